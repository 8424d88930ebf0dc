/*
 * Immutable value that pairs a resolved clip node with an offset and a non-negative duration,
 * built by ReadShotListCommand for each parsed segment; equality and hashing cover all three
 * fields.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.common.ToStringHelper;

public final class Segment {

  private final DbNode clip;

  private final long offset;

  private final long duration;

  /**
   * A null clip throws NullPointerException and a negative duration throws
   * IllegalArgumentException; offset is not range-checked.
   */
  public Segment( final DbNode clip, final long offset, final long duration ) {
    if ( clip == null ) {
      throw new NullPointerException( "masterMob" );
    }

    if ( duration < 0 ) {
      throw new IllegalArgumentException( "duration < 0" );
    }

    this.clip = clip;
    this.offset = offset;
    this.duration = duration;
  }

  public DbNode getClip() {
    return this.clip;
  }

  /**
   * @return the offset
   */
  public long getOffset() {
    return this.offset;
  }

  /**
   * @return the duration
   */
  public long getDuration() {
    return this.duration;
  }

  @Override
  public boolean equals( final Object o ) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || this.getClass() != o.getClass() ) {
      return false;
    }

    final Segment segment = (Segment)o;

    return this.duration == segment.duration && this.offset == segment.offset && this.clip.equals( segment.clip );

  }

  @Override
  public int hashCode() {
    int result = this.clip.hashCode();
    // Each long is folded to an int by XOR-ing its high and low halves. For an offset of 2^32 + 5
    // that is (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
    result = 31 * result + (int)( this.offset ^ ( this.offset >>> 32 ) );
    result = 31 * result + (int)( this.duration ^ ( this.duration >>> 32 ) );
    return result;
  }

  @Override
  public String toString() {
    return new ToStringHelper( this ).appendProperties( this ).toString();
  }

}

package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.util.Arrays;

/**
 * The segment list of a shot list (mob id, offset and duration of each segment, in order), used to
 * tell whether a shot list changed. A signature over no segments (null) equals only another such.
 */
public class ShotlistSignature {

  private final String signature;

  public ShotlistSignature( final ReadShotListCommand.InternalSegment[] segments ) {
    if ( segments == null ) {
      this.signature = null;
      return;
    }
    final StringBuilder b = new StringBuilder();
    for ( final ReadShotListCommand.InternalSegment s : segments ) {
      b.append( s.getMobId() ).append( '@' ).append( s.getOffset() ).append( '+' ).append( s.getDuration() ).append( ';' );
    }
    this.signature = b.toString();
  }

  @Override
  public boolean equals( final Object o ) {
    return o instanceof ShotlistSignature && Arrays.equals( new Object[] { signature }, new Object[] { ( (ShotlistSignature) o ).signature } );
  }

  @Override
  public int hashCode() {
    return signature == null ? 0 : signature.hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf( signature );
  }
}

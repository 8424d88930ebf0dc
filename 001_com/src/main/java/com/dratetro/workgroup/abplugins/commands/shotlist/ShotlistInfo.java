/*
 * Immutable result of ReadShotListCommand. It holds the resolved segments, the UpdateToken needed
 * to write changes back, the annotations and the sequence's start timecode.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.wghelpers.timecode.TimeCode;

public final class ShotlistInfo {

  private final List< Segment > segments;

  private final UpdateToken token;

  private final Collection< AnnotationInfo > annotations;

  private final TimeCode timeCodeOffset;

  /**
   * The token is the update token that getUpdateToken hands out.
   */
  static ShotlistInfo valueOf( final List< Segment > segments, final UpdateToken token,
                               final Collection< AnnotationInfo > annotations, final TimeCode timeCodeOffset ) {
    return new ShotlistInfo( segments, token, annotations, timeCodeOffset );
  }

  /**
   * Every argument is required. Segments and annotations are wrapped as unmodifiable views, so
   * callers cannot change them through the getters, though later changes to the passed collections
   * still show through.
   */
  private ShotlistInfo( final List< Segment > segments, final UpdateToken token,
                        final Collection< AnnotationInfo > annotations, final TimeCode timeCodeOffset ) {
    if ( segments == null ) {
      throw new NullPointerException( "segments" );
    }
    if ( token == null ) {
      throw new NullPointerException( "token" );
    }
    if ( annotations == null ) {
      throw new NullPointerException( "annotations" );
    }
    if ( timeCodeOffset == null ) {
      throw new NullPointerException( "timeCodeOffset" );
    }

    this.segments = Collections.unmodifiableList( segments );
    this.token = token;
    this.annotations = Collections.unmodifiableCollection( annotations );
    this.timeCodeOffset = timeCodeOffset;
  }

  public TimeCode getTimeCodeOffset() {
    return this.timeCodeOffset;
  }

  public List< Segment > getSegments() {
    return this.segments;
  }

  public UpdateToken getUpdateToken() {
    return this.token;
  }

  public Collection< AnnotationInfo > getAnnotations() {
    return this.annotations;
  }

}

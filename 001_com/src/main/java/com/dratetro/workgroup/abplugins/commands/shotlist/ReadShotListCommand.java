/*
 * Reads a shotlist sequence from the server into a ShotlistInfo. The visitor follows unbroken
 * links to their target. For an asset file node it checks that the node is a sequence flagged as a
 * shotlist, checks its AAF out to a temp file and parses it with the native readShotList under
 * MetaDataExtractor.LOCK. Each parsed segment's mob id is resolved to a clip node in the project,
 * and annotations are fetched. An UpdateToken records the temp file, the modification time and a
 * segment signature for UpdateShotlistCommand. resolveSignature and getSmot are package-level
 * helpers that UpdateShotlistCommand calls to compare the server state with that token.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.interfaces.FindObjectsByNamesCommand;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.media.util.UMID;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.attributes.NameAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import net.lorrerel.wghelpers.timecode.TimeCode;

import org.jetbrains.annotations.NonNls;

public final class ReadShotListCommand extends AbstractCommand<ShotlistInfo> {

  /**
   * Boolean node property that marks a sequence as a shotlist; isShotlist reads it with false as
   * the default, so a sequence without it is rejected.
   */
  static final PropertyKey IS_SHOTLIST = AvPropertyKeys.ISSHOTLIST;

  /**
   * Passed to GetAnnotationsCommand in readShotList; false unless it is set before the command
   * executes.
   */
  private boolean retrieveThumbnails = false;

  private static Logger LOG = Logger.getLogger( ReadShotListCommand.class.getName() );

  static {

    // Runs the MetaDataExtractor constructor once when this class loads, before any call to the
    // native readShotList; the instance is discarded, so only the constructor's side effects
    // count.
    new MetaDataExtractor();
  }

  protected ReadShotListCommand() {

  }

  /**
   * Parses the AAF at the given path with the native reader and wraps the segments in a signature
   * used to compare versions. Any Error from the native call, such as a link error, is swallowed
   * and yields a signature built from null instead. A null file throws NullPointerException, and
   * IOException passes through.
   */
  static ShotlistSignature resolveSignature( final PlatformFile aaf ) throws IOException {

    if ( aaf == null ) {
      throw new NullPointerException( "aaf" );
    }

    // Native reads and edits are serialized on the shared extractor lock, the same lock held in
    // readShotList below and in UpdateShotlistCommand.addLocators.
    synchronized ( MetaDataExtractor.LOCK ) {
      try {
        final InternalSegment[] segments = readShotList( aaf.getAbsolutePath() );
        return new ShotlistSignature( segments );
      } catch ( final Error err ) {
        return new ShotlistSignature( null );
      }
    }

  }

  public static ReadShotListCommand create() {
    return new ReadShotListCommand();
  }

  public boolean isRetrieveThumbnails() {
    return this.retrieveThumbnails;
  }

  /**
   * Returns this so the call can be chained after create().
   */
  public ReadShotListCommand setRetrieveThumbnails( final boolean retrieveThumbnails ) {
    this.retrieveThumbnails = retrieveThumbnails;

    return this;
  }

  @Override
  protected AbstractVisitorCommand< ShotlistInfo > internalCommand() {

    // Only these two node kinds produce a result; any other node leaves the result unset.
    return new AbstractVisitorCommand< ShotlistInfo >() {

      @Override
      public void visitLink( final LinkNode node ) throws CommandFailedException, OperationVetoException {
        // A broken link is skipped silently and leaves no result; otherwise the visitor is re-run
        // on the link's target, which reaches visitAbstractAssetFile for an asset.
        if ( !node.isBroken() ) {
          node.acceptOnTarget( this );
        }
      }

      @Override
      public void visitAbstractAssetFile( final AbstractAssetFileNode node ) throws CommandFailedException,
                                                                           OperationVetoException {
        // The result is null when the node is not a sequence.
        setResult( ReadShotListCommand.this.readShotList( getHandler(), node ) );
      }

    };
  }

  /**
   * Returns null for a non-sequence node, throws NotAShotlistException for a sequence without the
   * shotlist flag, and otherwise returns the parsed shotlist. Any Error raised inside, including
   * from the native parse, becomes NotAShotlistException, and IOException becomes
   * CommandFailedException. Other runtime exceptions pass through unchanged.
   */
  private ShotlistInfo readShotList( final ResponseHandler handler, final Node node ) throws CommandFailedException,
                                                                                     OperationVetoException {

    try {
      final List< PropertyKey > keys = new ListBuilder().addAll( MimeTypeAttribute.getInstance().getKeys() )
                                                        .addAll( NameAttribute.getInstance().getKeys() )
                                                        .addAll( DisplayNameAttribute.getInstance().getKeys() )
                                                        .create();
      // Mime type, name and display name are fetched in one properties call, and each attribute
      // then reads its value from this map.
      final PropertyMap values = node.properties().getAll( keys );

      final String type = (String)MimeTypeAttribute.getInstance().getInternal( node, values );
      if ( !type.equals( AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE ) ) {
        return null;
      }

      if ( !this.isShotlist( node ) ) {
        throw new NotAShotlistException();
      }
      final TimeCode offset = getOffset( node );

      // The name is the mob id. It selects what to check out and is stored in the UpdateToken,
      // which UpdateShotlistCommand later matches against the node name.
      final String id = NameAttribute.getInstance().getInternal( node, values );
      final String displayName = DisplayNameAttribute.getInstance().getInternal( node, values );

      final ProjectNode project = JXDKUtilities.getProjectNode( node );
      // On success this temp file outlives the call because the UpdateToken keeps it; see the
      // finally block.
      final PlatformFile local = PlatformManager.createTempFile( "sl", ".aaf" );
      // Set only once the ShotlistInfo is built, so any exception before that point deletes the
      // temp file at once.
      boolean handedOut = false;
      try {
        final AvCheckoutCmd checkOut = AvCheckoutCmd.create();
        checkOut.setId( id );
        checkOut.setOutputFile( local.getPath() );
        checkOut.execute( handler, project );

        final InternalSegment[] segments;
        synchronized ( MetaDataExtractor.LOCK ) {
          segments = readShotList( local.getPath() );
        }

        // The token is built from the same segments array that is resolved below, so its signature
        // matches what the caller receives.
        final UpdateToken token = this.createUpdateToken( node, id, local, segments );

        final List< Segment > result = new ArrayList<>( segments.length );
        // Example: segments with mob ids A, B, A cause two lookups, and the third segment reuses
        // the node found for A. A failed lookup throws rather than caching null.
        final Map< String, DbNode > clipCache = new HashMap<>( segments.length ); // clip may be referenced
                                                                             // multiple times
        for ( final InternalSegment segment : segments ) {

          final String mobId = segment.getMobId();
          final DbNode mob;
          if ( clipCache.containsKey( mobId ) ) {
            mob = clipCache.get( mobId );
          } else {
            mob = this.resolveMob( handler, displayName, project, mobId );
            clipCache.put( mobId, mob );
          }

          // Offset and duration are copied as parsed. A negative duration makes the Segment
          // constructor throw IllegalArgumentException, which neither catch below converts.
          result.add( new Segment( mob, segment.getOffset(), segment.getDuration() ) );
        }

        final GetAnnotationsCommand command = GetAnnotationsCommand.create();
        command.setRetrieveThumbnails( this.isRetrieveThumbnails() );

        // Only the map's values are used; the UMID keys are dropped when the info is built.
        final Map< UMID, AnnotationInfo > annotations = (Map)command.execute( handler, node );

        final ShotlistInfo info = ShotlistInfo.valueOf( result, token, annotations.values(), offset );
        handedOut = true;
        return info;

      } finally {
        // On success the file is not deleted now because the returned UpdateToken holds it, and
        // UpdateShotlistCommand later reads it as the local version.
        if ( handedOut ) {
          local.toFile().deleteOnExit();
        } else {
          local.toFile().delete();
        }
      }

    } catch ( final Error error ) {
      throw new NotAShotlistException( error );
    } catch ( final IOException e ) {
      throw new CommandFailedException( e );
    }
  }

  /**
   * Looks up a clip in the project whose name equals the mob id, excluding link objects, and takes
   * the first match. No match throws ShotlistCommandFailedException naming the shotlist. A match
   * whose mime type is a rendered effect makes the whole sequence count as not a shotlist. A clip
   * without a mime type is read as UNKNOWN and accepted.
   */
  private DbNode resolveMob( final ResponseHandler handler, final String displayName, final ProjectNode project,
                             final String mobId ) throws CommandFailedException, OperationVetoException {

    final FindObjectsByNamesCommand lookup = FindObjectsByNamesCommand.create();
    lookup.setNames( Collections.singletonList( mobId ) );
    lookup.setExclusionSet( Collections.singleton( "link" ) );

    final NodeCollection mobs = lookup.execute( handler, project );
    final DbNode mob = (DbNode)Algorithms.firstNode( mobs );

    if ( mob == null ) {
      throw new ShotlistCommandFailedException( "Shotlist \"" + displayName
                                                + "\" references a clip no longer in the database." );
    }

    final String mimeTypeString = (String)MimeTypeAttribute.getInstance().get( mob, InterplayMimeType.UNKNOWN.toString() );
    final InterplayMimeType clipMimeType = InterplayMimeType.get( mimeTypeString );
    if ( clipMimeType == InterplayMimeType.RENDEREDEFFECT ) {
      throw new NotAShotlistException();
    }
    return mob;
  }

  /**
   * Derives the sequence's start timecode from its START property at its FPS rate. The rate is
   * parsed with Float.valueOf, so an FPS string that is not a number throws NumberFormatException.
   */
  private TimeCode getOffset( final Node node ) throws CommandFailedException {
    final Collection< PropertyKey > all = Arrays.asList( PropertyKey.FPS, PropertyKey.START, PropertyKey.DURATION );
    final PropertyMap valueMap = node.properties().getAll( all );

    final String fpsString = node.properties().getString( PropertyKey.FPS );
    final float rate = Float.valueOf( fpsString ).floatValue();

    return getTimeCode( valueMap, PropertyKey.START, rate );
  }

  /**
   * Pairs the checked-out temp file with the node's current modification time and a signature of
   * the parsed segments; UpdateShotlistCommand compares these with the server before writing.
   */
  private UpdateToken createUpdateToken( final Node node, final String id, final PlatformFile local,
                                         final InternalSegment[] segments ) throws CommandFailedException {
    final Instant modifyDate = getSmot( node );
    final ShotlistSignature signature = new ShotlistSignature( segments );
    return new UpdateToken( id, local, modifyDate, signature );
  }

  /**
   * Reads the modification instant used for conflict checks; when the property is absent, the
   * current time is returned instead.
   */
  static Instant getSmot( final Node node ) throws CommandFailedException {
    return node.properties().direct()
               .getInstant( PropertyKey.get( PropertyKey.SMOT_DIRECT.getPropertyName(), 16 ),
                            Instant.now() );
  }

  private boolean isShotlist( final Node node ) throws CommandFailedException {
    return node.properties().getBoolean( IS_SHOTLIST, false );
  }

  static class ShotlistCommandFailedException extends CommandFailedException {

    private static final long serialVersionUID = -3860379249125885986L;

    public ShotlistCommandFailedException( @NonNls final String message ) {
      super( message );
    }
  }

  /**
   * Native parser that turns an AAF file into raw segments; callers hold MetaDataExtractor.LOCK
   * around each call.
   */
  private static native InternalSegment[] readShotList( final String filePath ) throws IOException;

  /**
   * Parses the string under the key as a timecode at the given rate. A missing value or a
   * ParseException (the latter is logged) both give the zero-valued timecode built below, so the
   * result is never null.
   */
  private TimeCode getTimeCode( final PropertyMap valueMap, final PropertyKey key, final float fps )
                                                                                                    throws CommandFailedException {

    try {
      final String s = valueMap.getString( key, null );
      if ( s != null ) {
        return TimeCode.valueOf( fps, s );
      }
    } catch ( final ParseException ex ) {
      LOG.log( Level.SEVERE, "Cannot resolve timecode. Key: " + key, ex );
    }
    return TimeCode.valueOf( fps, false, 0 );
  }

  /**
   * Raw segment as returned by the native reader, before its mob id is resolved to a clip. Only
   * the mob id is checked for null; offset and duration are taken as given.
   */
  static class InternalSegment {

    private final String mobId;

    private final long offset;
    private final long duration;

    public InternalSegment( final String mobId, final long offset, final long duration ) {
      if ( mobId == null ) {
        throw new NullPointerException( "mobId" );
      }
      this.mobId = mobId;
      this.offset = offset;
      this.duration = duration;
    }

    public String getMobId() {
      return this.mobId;
    }

    public long getOffset() {
      return this.offset;
    }

    public long getDuration() {
      return this.duration;
    }

    @Override
    public String toString() {
      return new ToStringHelper( this ).appendProperties( this ).toString();
    }
  }

}

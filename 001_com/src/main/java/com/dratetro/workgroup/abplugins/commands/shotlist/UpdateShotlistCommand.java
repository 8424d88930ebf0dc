/*
 * Writes edited annotations back into a shotlist on the server, using the UpdateToken from an
 * earlier ReadShotListCommand. The visitor handles sequence nodes only and works on the link node
 * inside its version-control folder. update checks the token's mob id, compares the server
 * modification time with the token's, and applies the policy when the server is newer. It then
 * checks out the server AAF, picks either that file or the token's local AAF, and writes the
 * display name and annotation locators into a new temp AAF through the native extractor. Finally
 * it checks that file in, stores annotation thumbnails and returns a fresh token for the next
 * update.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Lists;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public final class UpdateShotlistCommand extends AbstractCommand< UpdateToken > {

  /**
   * What to do when the server copy was modified after the token was taken; FAIL is the default,
   * and handlePolicy applies the choice.
   */
  public enum Policy {
    ASK_USER, SKIP, FAIL, Override
  };

  private static Logger LOG = Logger.getLogger( UpdateShotlistCommand.class.getName() );

  private Collection< AnnotationInfo > annotations;

  private UpdateToken token;

  private Policy policy = Policy.FAIL;

  public static UpdateShotlistCommand create( final Collection< AnnotationInfo > annotations, final UpdateToken token ) {
    return new UpdateShotlistCommand( annotations, token );
  }

  /**
   * Both arguments are required; annotations is stored through Lists.unmodifiableCopy, and the
   * token is kept as given.
   */
  UpdateShotlistCommand( final Collection< AnnotationInfo > annotations, final UpdateToken token ) {

    if ( annotations == null ) {
      throw new NullPointerException( "annotations" );
    }
    if ( token == null ) {
      throw new NullPointerException( "token" );
    }

    this.annotations = Lists.unmodifiableCopy( annotations );
    this.token = token;
  }

  /**
   * @return the policy
   */
  public Policy getPolicy() {
    return this.policy;
  }

  /**
   * @param policy the policy to set
   */
  public void setPolicy( final Policy policy ) {
    if ( policy == null ) {
      throw new NullPointerException( "policy" );
    }
    this.policy = policy;
  }

  @Override
  protected AbstractVisitorCommand< UpdateToken > internalCommand() {
    return new Internal();
  }

  private class Internal extends AbstractVisitorCommand< UpdateToken > {
    
    @Override
    public void visitLink( final LinkNode node ) throws CommandFailedException, OperationVetoException {

      // Non-sequence nodes are ignored and leave no result. A link is expected to sit directly in
      // a version-control folder, because the new version is checked into that folder.
      if ( this.acceptType( node ) ) {

        assert node.getParent() instanceof VersionControlFolderNode;
        this.setResult( this.update( node, (VersionControlFolderNode)node.getParent() ) );
      }
    }

    @Override
    public void visitAbstractAssetFile( final AbstractAssetFileNode node ) throws CommandFailedException,
                                                                          OperationVetoException {
      if ( this.acceptType( node ) ) {

        // An asset file is updated through its first link, whose parent folder receives the new
        // version; if no link exists, CommandFailedException is thrown.
        final Node link = AvUtil.findFirstLinkNode( node );
        if ( link == null ) {
          throw new CommandFailedException( "Cannot find a link" );
        }
        assert link instanceof DbNode;
        assert link.getParent() instanceof VersionControlFolderNode;

        this.setResult( this.update( (DbNode)link, (VersionControlFolderNode)link.getParent() ) );
      }

    }

    private boolean acceptType( final Node node ) throws CommandFailedException {

      return Filters.acceptMimeTypes( new InterplayMimeType[] { InterplayMimeType.SEQUENCE } ).accept( node );
    }

    /**
     * The steps run in a fixed order: identity check, conflict check and policy, server checkout,
     * choice of base file, locator edit, check-in, then thumbnail store. The server checkout is
     * always deleted at the end, while the locator-edited file is kept because the returned token
     * refers to it.
     */
    private UpdateToken update( final DbNode shotlist, final VersionControlFolderNode parentFolder )
                                                                                                    throws CommandFailedException,
                                                                                                    OperationVetoException {

      final MetaDataExtractor extractor = new MetaDataExtractor();

      try {

        if ( !this.isSameShotlist( shotlist ) ) {
          throw new CommandFailedException( "Illigal usage of UpdateToken." );
        }

        // Computed once and reused below, both to trigger the policy and to decide whether the
        // server signature must be compared.
        final boolean newerOnServer = isNewerOnServer( shotlist );

        if ( newerOnServer ) {
          this.handlePolicy( shotlist );
        }

        final PlatformFile serverVersionAAF = this.checkOut( shotlist );
        try {
          final PlatformFile localAAF = UpdateShotlistCommand.this.token.getFile();

          // The server checkout is the base unless the server is newer and its segment signature
          // differs from the token's. In that case the local AAF from the original read is used,
          // so the check-in replaces the server's segment changes.
          PlatformFile newAAF = serverVersionAAF;
          ShotlistSignature tokenSignature = UpdateShotlistCommand.this.token.getSignature();

          if ( newerOnServer ) {
            final ShotlistSignature serverSignature = ReadShotListCommand.resolveSignature( serverVersionAAF );
            if ( !serverSignature.equals( tokenSignature ) ) {
              newAAF = localAAF;
            }
          }

          final String displayName = (String)DisplayNameAttribute.getInstance().get( shotlist );

          // The display name is written back as the forward display-name property, together with
          // the locators.
          newAAF = addLocators( shotlist.getName(), displayName, extractor, newAAF );

          this.checkIn( shotlist, parentFolder, newAAF );

          // Runs after the check-in and sends this command's annotations again so that their
          // thumbnails are stored on the shotlist.
          getNodeAccessor().requests( shotlist ).storeAnnotationThumbnails()
                           .setAnnotations( UpdateShotlistCommand.this.annotations ).execute();

          // The new token points at the locator-edited file and at the server time read after
          // check-in, so a later update compares against this write. The signature is carried over
          // unchanged from the old token.
          return new UpdateToken( UpdateShotlistCommand.this.token.getMobId(), newAAF, ReadShotListCommand.getSmot( shotlist ),
                                  UpdateShotlistCommand.this.token.getSignature() );
        } finally {
          // Runs on success, failure and veto alike, so the server checkout never outlives this
          // call.
          this.deleteFile( serverVersionAAF );
        }
      } catch ( final IOException e ) {
        throw new CommandFailedException( e );
      }
    }

    /**
     * Deletion failures are logged rather than thrown, so cleanup inside a finally block cannot
     * replace the update's own result or exception.
     */
    private void deleteFile( final PlatformFile file ) {
      try {
        file.deleteFile();
      } catch ( final IOException ex ) {
        LOG.log( Level.SEVERE, "Cannot delete AAF file: " + file.getAbsolutePath(), ex );
      }
    }

    /**
     * Returns normally only when the update may go ahead, which happens for ASK_USER with consent
     * or for Override. SKIP and a refused ASK_USER veto the operation, and FAIL throws
     * CommandFailedException.
     */
    private void handlePolicy( final DbNode shotlist ) throws CommandFailedException, OperationVetoException {

      switch ( UpdateShotlistCommand.this.policy ) {

        case ASK_USER:
          if ( !this.askUser( shotlist ) ) {
            throw new SingleOperationVetoException();
          }
          break;

        case FAIL:
          throw new CommandFailedException( "Cannot update shotlist because server version is newer." );

        case SKIP:
          throw new SingleOperationVetoException();
          
        default:
          // policy must be Override
          break;
      }

    }

    private boolean askUser( final DbNode shotlist ) throws CommandFailedException, OperationVetoException {

      final int userResult = this.getHandler()
      .fireLocalizedYesNoUserEvent( shotlist, JXDKLocalization.getInstance(), "UpdateShotlistCommand.ServerVersionIsNewer",
                                    new Object[] {}, false );

      // A result of 0 counts as consent; any other value refuses the update.
      return userResult == 0;
    }

    /**
     * Checks the file in as a new version inside the parent folder, on the storage-server list
     * fetched through the same request factory, with only the principal mob updated.
     */
    private void checkIn( final DbNode shotlist, final VersionControlFolderNode parentFolder, final PlatformFile newAAF )
                                                                                                                          throws CommandFailedException,
                                                                                                                          OperationVetoException {

      final RequestFactory factory = getNodeAccessor().requests( shotlist );
      factory.checkInMob().binaryFile( newAAF ).overrideUserProp( true ).useStorageServers( true )
             .storageServers( factory.getStorageServers().execute().storageServers() )
             .checkInType( CheckInMobCommand.CheckInType.FOLDER ).container( parentFolder ).updatePrincipalMobOnly( true )
             .execute();
    }

    /**
     * Writes the display name, plus the annotations converted to native locator strings, into a
     * copy of the given AAF at a new temp path that is scheduled for deletion at exit. The edit
     * runs under MetaDataExtractor.LOCK. An OMF or AAF type code, or NoError, counts as success;
     * any other code throws CommandFailedException with the extractor's error string.
     */
    private PlatformFile addLocators( final String shotlistMobId, final String displayName, final MetaDataExtractor extractor,
                                      final PlatformFile aaf ) throws IOException, CommandFailedException {
      final String[] locators = AnnotationUtilities.toNativeRepresentation( UpdateShotlistCommand.this.annotations );

      final PlatformFile local = PlatformManager.createTempFile( "add_locators_shotlist", ".aaf" );
      local.toFile().deleteOnExit();

      final int editResult;
      synchronized ( MetaDataExtractor.LOCK ) {
        editResult = extractor.editMobsMetadata( aaf.getAbsolutePath(), shotlistMobId, new String[] { shotlistMobId },
                                                 new String[] { PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() },
                                                 new String[] { displayName }, locators, local.getAbsolutePath() );

        if ( editResult != MetaDataExtractor.METATYPEOMF && editResult != MetaDataExtractor.METATYPEAAF && editResult != MetaDataExtractor.NoError ) {
          throw new CommandFailedException( "Failed to modify locators of " + aaf + ": "
                                            + extractor.getErrorString( editResult ) );
        }
      }

      return local;
    }

    private PlatformFile checkOut( final DbNode shotlist ) throws OperationVetoException, CommandFailedException, IOException {

      UpdateShotlistCommand.this.token.getFile();

      // The server version is checked out uncompressed and without a DRM merge into a temp file,
      // which is also marked for deletion at exit.
      final PlatformFile local = PlatformManager.createTempFile( "checkout_shotlist", ".aaf" );
      local.toFile().deleteOnExit();

      getNodeAccessor().requests( shotlist ).checkOutMob().binaryFile( local ).mergeDRM( false ).compressed( false ).execute();

      return local;
    }

    /**
     * The token's mob id must equal the node's name, so a token taken from one shotlist cannot
     * update another.
     */
    private boolean isSameShotlist( final DbNode shotlist ) throws CommandFailedException {
      return UpdateShotlistCommand.this.token.getMobId().equals( shotlist.getName() );
    }

    /**
     * True when the server modification time is strictly after the token's. If the server has no
     * value, getSmot returns the current time, which then counts as newer.
     */
    private boolean isNewerOnServer( final DbNode shotlist ) throws CommandFailedException, IOException {

      final Instant current = ReadShotListCommand.getSmot( shotlist );
      final Instant orginalModTime = UpdateShotlistCommand.this.token.getModificationTime();

      return current.after( orginalModTime );
    }
  }

}

/*
 * Checks clips arriving from another server into an archive project by specializing the general
 * check-in command. Callers set the source host, and optionally a list of DETFileMob entries,
 * before execution. executeCheckIn refuses to run without a host or when the project is not an
 * archive node, and otherwise defers to the base class. The overridden hooks mark new file mobs as
 * archive files, record locator details, attach optional segment and frame-index files during
 * file-mob post-processing, and tag collected properties with the source server name.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * The CheckinArchive command is used to check in archived clips from a source server.
 */
public class AvCheckinArchiveCmd extends AvCheckinCmd
{
   /**
    * Optional side files for file mobs, matched by mob ID in getDETFileMob; null means there are
    * none.
    */
   private ArrayList<DETFileMob> detFileMobs; 
   private String srcHost = null;
   /**
    * Value written to both FILEMOBSTATUS and REMOTEDIRECT for file mobs that were not already
    * present in the project.
    */
   private final static String ARCHIVEFILE = "1";
   
   /**
    * Instances come from the JXDK command factory rather than a constructor, and the source host
    * must be set before the command executes.
    */
   public static AvCheckinArchiveCmd create()
   {
      return CommandFactory.getInstance()
               .createParam( AvCheckinArchiveCmd.class );
   }
   
   /**
    * @param host name of source server
    */
   public void setSourceHost( String host ) 
   {
      srcHost = host;
   }
   
   /**
    * 
    * @param fileMobs a list of optional binary files.
    */
   public void setDETFileMobs( ArrayList<DETFileMob> fileMobs ) 
   {
      this.detFileMobs = fileMobs;
   }

   @Override
   public boolean IsOnSameSSServer( String servername )
   {
      return true;
   }

   @Override
   protected boolean IsFileMobBinaryNeeded( DbNode node ) 
   {
      // Every filemob on the source server is assumed to be needed.
      return true;
   }
   
   /**
    * Performs a linear search in which the first entry with an equal ID wins. It returns null when
    * no list was set or no entry matches.
    */
   private DETFileMob getDETFileMob ( String id ) 
   {
      if ( detFileMobs == null ) return null;
      
      for (Iterator<DETFileMob> i = detFileMobs.iterator(); i.hasNext();) {
         DETFileMob m = i.next();
         String m_id = m.getID();
         if ( m_id.equals( id ) ) {
            return m;
         }        
      }
      return null;
   }
      
   @Override
   protected void createFileMobStatus( locator loc, PropertyMap resolutionList, PropertyMap pList )
            throws CommandFailedException, OperationVetoException
   {
      Log.writeDebug( "AvCheckinCmd::createFileMobStatus(" + loc + "," + resolutionList + ")" );
      // Check for FileMob ID
      String filemobid = loc.getID();
      // Only file mobs whose ID matches no existing asset in the project get the archive status.
      // For existing file mobs, pList is left untouched, because the base implementation is not
      // called here.
      List<AbstractAssetFileNode> filemobList = AvUtil.fastMobIDLookup( getProjectNode(), filemobid );
      if ( filemobList.isEmpty() ) {
         Log.writeDebug( "createFileMobStatus::put(" + AvPropertyKeys.FILEMOBSTATUS.getPropertyName() + " to offline" + " because filemob does not exist before)" );
         pList.put( AvPropertyKeys.FILEMOBSTATUS, ARCHIVEFILE );
         pList.put( AvPropertyKeys.REMOTEDIRECT, ARCHIVEFILE );
      }
   }
   
   @Override
   protected void createFileMobProperties( locator loc, PropertyMap pList ) throws CommandFailedException,
            OperationVetoException
   {
      // These keys are put after the base properties are built, so the base call cannot replace
      // them.
      super.createFileMobProperties( loc, pList );
      pList.put( AvPropertyKeys.FILEMOBTYPEDIRECT, "1" );
      String filemobid = loc.getOutputIDString();
      pList.put( AvPropertyKeys.FILE_MOB_LOCATORDIRECT, filemobid );// default is filemobID
      pList.put( AvPropertyKeys.FILE_MOB_ORIGINAL_FILENAME, loc.getLocator() );
   }
   
   /**
    * For each file mob, this looks up its bulk result by mob ID, and a missing file-mob node
    * aborts the whole command. File mobs without AAFBINARY_FORWARD_TO_TARGET are added to
    * requiredBinaryNodeList for the caller. A matching DETFileMob attaches its non-empty segment
    * and frame-index paths as compressed binaries.
    */
   @Override
   protected void postProcessingFMOB( ResponseHandler handler, ArrayList fmobList, Map setFMOBBulkResultMap, ArrayList requiredBinaryNodeList ) throws CommandFailedException
   {
      for (int i = 0; i < fmobList.size(); i++) {
         FileMobInfoSet fmobInfoset = (FileMobInfoSet) fmobList.get( i );
         String fmobid = fmobInfoset.getMobId();
         FileMobInfoBulkResultSet.FileMobInfoResultSet r = (FileMobInfoBulkResultSet.FileMobInfoResultSet)setFMOBBulkResultMap.get( fmobid );
         net.lorrerel.JXDK.Node filemob = r.getFileMob();
         if ( filemob==null ) {
            throw new CommandFailedException( "Failed to find filemobid during PostProcessingFMOB, fmobid="+ fmobid );
         }
         // Check if binary Media was sucessfully set already
         String hasbinaryMedia = filemob.properties().getString( AvPropertyKeys.AAFBINARY_FORWARD_TO_TARGET, null );
         if ( hasbinaryMedia == null ) {
            Log.writeDebug( "AvCheckin::getRequiredFMOBBinaryList adding to the requiredBinaryNodeList:"+fmobid ); 
            requiredBinaryNodeList.add( filemob );
         }
         // Check if there are optional binary files and set segment and frame index
         DETFileMob fmob = getDETFileMob ( fmobid );
         if ( fmob != null ) {
            String segmentFn = fmob.getSegment();
            String fiFn = fmob.getFrameIndexFilename();
            
            if ( (segmentFn != null) && (segmentFn.length() > 0) ) { 
               File hFile = new File(segmentFn);
               // The cast assumes the result node is a FileNode.
               setCompressedBinary( (FileNode) filemob, hFile, AvPropertyKeys.FILE_MOB_SEGMENT_DIRECT, ZipOutputStream.class.getName());
            }
            if ( (fiFn != null) && (fiFn.length() > 0) ) {
               File hFile = new File(fiFn);
               setCompressedBinary( (FileNode) filemob, hFile, AvPropertyKeys.FILE_MOB_FRAME_INDEX_DIRECT, ZipOutputStream.class.getName());
            }            
         }
      }
   }   

   @Override
   protected String collectProperties( mob m, PropertyMap targetNodePropertyList, PropertyMap pList ) throws CommandFailedException
   {
       // Add SourceServerName to filter list :
       AvCommand.collectAlwaysOverrideProperty( pList, "SourceServerName", srcHost );

       FolderNode containerNode = getContainerNode();
       // Override becomes true when the container's OVERRIDE_METADATA_INHERIT flag is set, which
       // it is by default when missing, or when there is no target property list. It stays false
       // only when both a false flag and a target list are present.
       boolean override = containerNode.properties().getBoolean( AvPropertyKeys.OVERRIDE_METADATA_INHERIT, true );
       Log.writeDebug("AvCheckinArchiveCmd::CollectProperties override flag is " + override + " targetNodepropertyList=" +targetNodePropertyList);       

       // without target node properties all properties are included
       if ( override || targetNodePropertyList == null ){
           override = true;
       }
       calculateMetadataUpdateAllowed( targetNodePropertyList, m );

       createUserProperties( m, override, targetNodePropertyList, pList );
       // User properties are created before system properties, and only the system-property result
       // is returned to the caller.
       return createSystemProperties( m, override, targetNodePropertyList, pList );
   }


   @Override
   protected Object executeCheckIn( ResponseHandler handler, Node node ) throws CommandFailedException, OperationVetoException
   {
      Log.writeDebug( "AvCheckinArchiveCmd::executeCheckIn" );
      Log.writeDebug( "DETFileMobs=" + detFileMobs);
      Log.writeDebug( "sourceHost=" + srcHost);       
      // source host is required
      if ( srcHost==null ) {
         String errorStr = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters" );
         Log.writeError ( errorStr );
         Log.writeError("sourceHost=" + srcHost);
         throw new CommandFailedException(errorStr);
      }
      
      if ( !AvUtil.isArchiveNode( getProjectNode() ) ) {
         String errorStr = InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.exception.CheckintoOnlineDatabaseFromUnSupportedCommand" );        
         Log.writeError( errorStr );
         throw new CommandFailedException( errorStr );
      }

      return super.executeCheckIn( handler, node );
   }
}

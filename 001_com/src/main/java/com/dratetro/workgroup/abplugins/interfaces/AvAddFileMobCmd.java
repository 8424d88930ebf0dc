/*
 * Adds one file mob, built from a locator, to the master mob that has a given ID in the folder's
 * project, and optionally attaches a binary file to it. execute checks the inputs, stores the
 * project node and calls executeAddFileMob while holding a lock on the class. executeAddFileMob
 * finds the master mob and opens a transaction on the folder. Inside it, it builds the file mob
 * properties, sends a bulk file mob update and then a bulk master mob update, and attaches the
 * binary. On failure it rolls the transaction back. A clip status update then runs on the same
 * node.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Log;

public class AvAddFileMobCmd extends AvCommand<Void> {
   /**
    * Master mob ID. It is used to find the master mob in the project and is also stored as the new
    * file mob's affinity.
    */
   private String mastermobid;

   private locator loc;

   /**
    * Optional path of a binary to attach to the new file mob. When null, the binary is left
    * unchanged.
    */
   private String binaryFile;

   public static AvAddFileMobCmd create() {
      return CommandFactory.getInstance().createParam(AvAddFileMobCmd.class);
   }

   public void setMasterMobId(String m) {
      this.mastermobid = m;
   }

   String getMastermobid() {
      return this.mastermobid;
   }

   public void setLocator(locator l) {
      this.loc = l;
   }

   locator getLocator() {
      return this.loc;
   }

   public void setBinaryFile(String f) {
      this.binaryFile = f;
   }

   String getBinaryFile() {
      return this.binaryFile;
   }

   /**
    * Searches the folder for nodes by name, using the master mob ID as the name, and returns the
    * first result of that search.
    */
   private static Node findMMobLinkNodeInFolder(FolderNode parentNode, String mastermobid)
            throws CommandFailedException, OperationVetoException {
      return Algorithms.firstNode(parentNode.findNodesByName(mastermobid));
   }

   /**
    * Builds a one-element file mob list from the locator and attaches it to setMMOBInfo. The
    * caller therefore submits the same file mob data through both the file mob and the master mob
    * bulk updates.
    */
   private static List<FileMobInfoSet> calculateFileMobs(String mastermobid, locator loc, MasterMobInfoSet setMMOBInfo,
            FolderNode destNode) throws CommandFailedException, OperationVetoException {
      Log.writeDebug("AvAddFileMobCmd::calculateFileMobs(" + mastermobid + ',' + loc + ',' + setMMOBInfo + ')');

      List<FileMobInfoSet> fmobInfoList = new ArrayList<FileMobInfoSet>();

      findMMobLinkNodeInFolder(destNode, mastermobid);

      PropertyList resolutionList = new PropertyList();
      // create propertylist for filemob
      PropertyList propList = new PropertyList();
      // add parent masterclip as affinity
      propList.put(AvPropertyKeys.FILEMOBAFFINITYDIRECT, mastermobid);

      // set all locator info in propertyList
      createFileMobProperties(loc, propList);

      // The file mob entry is keyed by the locator's output ID string.
      FileMobInfoSet fmobInfo = new FileMobInfoSet(loc.getOutputIDString(), propList);
      fmobInfoList.add(fmobInfo);

      // Mutates setMMOBInfo: it gets an empty property update list and the very list object this
      // method returns.
      setMMOBInfo.setPropertyUpdateList(resolutionList);
      // attach the fileMob info to the masterMob info
      setMMOBInfo.setFileMobInfoUpdateList(fmobInfoList);

      return fmobInfoList;
   }

   /**
    * Fills pList in place. Display name, locator, type, format, size, resolution and status are
    * always put; the remaining properties are put only when the locator has them.
    */
   private static void createFileMobProperties(locator loc, PropertyList pList) throws CommandFailedException,
            OperationVetoException {
      // set displayNameForward to the fileMob name
      pList.put(PropertyKey.DISPLAY_NAME_FORWARD, loc.getName());
      Log.writeDebug("createFileMobAux::put(" + PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName() + ", "
               + loc.getName() + ')');

      // fill required fileMob properties
      pList.put(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, loc.getLocator());
      Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.FILE_MOB_LOCATORDIRECT.getPropertyName() + ", "
               + loc.getLocator() + ')');

      pList.put(AvPropertyKeys.FILE_MOB_TYPEDIRECT, loc.getType());
      Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.FILE_MOB_TYPEDIRECT.getPropertyName() + ", "
               + loc.getType() + ')');

      pList.put(AvPropertyKeys.FILEMOBFORMATDIRECT, loc.getFormat());
      Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.FILEMOBFORMATDIRECT.getPropertyName() + ", "
               + loc.getFormat() + ')');

      pList.put(AvPropertyKeys.FILEMOBSIZEDIRECT, loc.getSize());
      Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.FILEMOBSIZEDIRECT.getPropertyName() + ", "
               + loc.getSize() + ')');

      pList.put(AvPropertyKeys.RESOLUTIONUIDDIRECT, loc.getResolutionUID());
      Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.RESOLUTIONUIDDIRECT.getPropertyName() + ", "
               + loc.getResolutionUID() + ')');

      // fill optional fileMob properties
      pList.put(AvPropertyKeys.FILEMOBSTATUS, "");
      Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.FILEMOBSTATUS.getPropertyName() + ", \"\")");

      // Sample rate and size are compared as text. Only the exact string "0" is skipped, so
      // "48000" is put, but "0.0" would also be put.
      if (!loc.getSampleRate().equals("0")) {
         pList.put(AvPropertyKeys.SAMPLE_RATE_DIRECT, loc.getSampleRate());
         Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.SAMPLE_RATE_DIRECT.getPropertyName() + ", "
                  + loc.getSampleRate() + ')');
      }
      if (!loc.getSampleSize().equals("0")) {
         pList.put(AvPropertyKeys.SAMPLE_SIZE_DIRECT, loc.getSampleSize());
         Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.SAMPLE_SIZE_DIRECT.getPropertyName() + ", "
                  + loc.getSampleSize() + ')');
      }
      // The channel count is put only when its text is non-empty.
      if (loc.getNumberOfChannels().length() > 0) {
         pList.put(AvPropertyKeys.NUM_CHANNELS_DIRECT, loc.getNumberOfChannels());
         Log.writeDebug("createFileMobAux::put(" + AvPropertyKeys.NUM_CHANNELS_DIRECT.getPropertyName() + ", "
                  + loc.getNumberOfChannels() + ')');
      }
   }

   /**
    * Sends the file mob list as one bulk request against the project node set by execute. The
    * caller reads the returned map by locator ID.
    */
   private Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> callSetFileMobInfoBulk(ResponseHandler handler,
            List<FileMobInfoSet> fmobList) throws CommandFailedException, OperationVetoException {
      Log.writeDebug("AvCheckin::callSetFileMobInfoBulk(" + fmobList.size() + ')');

      SetFileMobInfoBulkCommand command = SetFileMobInfoBulkCommand.create(fmobList);
      FileMobInfoBulkResultSet result = command.executeSetFileMobInfoBulk(handler, getProjectNode());
      return result.getFileMobSetInfoResults();
   }

   /**
    * Bulk master mob update against the project node. executeAddFileMob ignores the result map, so
    * only an exception from this call changes the outcome.
    */
   private Map<String, MasterMobInfoBulkResultSet.MasterMobInfoResultSet> callSetMasterMobInfoBulk(
            ResponseHandler handler, List<MasterMobInfoSet> mmobList) throws CommandFailedException,
            OperationVetoException {
      Log.writeDebug("AvCheckin::callSetMasterMobInfoBulk(" + mmobList.size() + ')');

      SetMasterMobInfoBulkCommand setMMOBCmd = SetMasterMobInfoBulkCommand.create(mmobList);
      MasterMobInfoBulkResultSet setMMOBResult = setMMOBCmd.executeSetMasterMobInfoBulk(handler, getProjectNode());

      return setMMOBResult.getResults();
   }

   /**
    * Runs the whole add as one transaction on parentNode. If no master mob matches the ID, nothing
    * is written and no transaction is opened.
    */
   private void executeAddFileMob(
	        ResponseHandler handler
		, FolderNode parentNode
        , String id
        , locator locator
        , String filemobBinaryFile
	) throws CommandFailedException, OperationVetoException {
      Log.writeDebug("executeAddFileMob(" + handler + ", " + parentNode + "," + id + "," + locator + ","
               + filemobBinaryFile + ')');

      FolderNode folderNode = parentNode;

      // look for mmob in project with such ID
      List<AbstractAssetFileNode> assetNodes =
               AvUtil.fastMobIDLookup(JXDKUtilities.getProjectNode(parentNode), id);
      try {
         // Only the first match is used when several master mobs share the ID.
         if (!assetNodes.isEmpty()) {
            // take the first mmob that is found
            AbstractAssetFileNode mmob = assetNodes.get(0);

            // start transaction
            folderNode.beginTransaction(handler);

            // add new filemob
            List<MasterMobInfoSet> setMMOBInfoList = new ArrayList<MasterMobInfoSet>();

            MasterMobInfoSet setMMOBInfo = new MasterMobInfoSet(folderNode, id, mmob.getMimeType());
            // it only deals with one fileMob update

            List<FileMobInfoSet> setFMOBInfoList = calculateFileMobs(id, locator, setMMOBInfo, parentNode);
            setMMOBInfoList.add(setMMOBInfo);

            // The file mob bulk update is sent before the master mob bulk update.
            Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> setFMOBBulkResultMap =
                     callSetFileMobInfoBulk(handler, setFMOBInfoList);

            callSetMasterMobInfoBulk(handler, setMMOBInfoList);

            // The result is looked up by locator.getID(), and its file mob is cast to FileNode
            // before the binary is attached.
            FileMobInfoBulkResultSet.FileMobInfoResultSet resultSet = setFMOBBulkResultMap.get(locator.getID());

            // attach binary file to the new filemob
            setBinary((FileNode) resultSet.getFileMob(), filemobBinaryFile);

            // end transaction
            folderNode.endTransaction(handler);
         }
         // Logged whether or not a master mob was found.
         Log.writeDebug("executeAddFileMob::end transaction, folderNode=" + folderNode);
      } catch (CommandFailedException e) {
         Log.write(e);
         // errors happened. start roll back
         Log.writeError("executeAddFileMob Rolling back transaction on folderNode=" + folderNode);
         // Rolls back on the same folder the transaction began on, then rethrows the original
         // exception so the caller still sees the failure.
         folderNode.rollbackTransaction(handler);
         Log.writeError("executeAddFileMob Finished rolling back transaction on folderNode=" + folderNode);
         throw e;
      } catch (OperationVetoException e) {
         Log.write(e);
         // errors happened. start roll back
         Log.writeError("executeAddFileMob Rolling back transaction on folderNode=" + folderNode);
         folderNode.rollbackTransaction(handler);
         Log.writeError("executeAddFileMob Finished rolling back transaction on folderNode=" + folderNode);
         throw e;
      }
   }

   /**
    * A null path leaves the file mob's binary untouched. Otherwise the path is wrapped in a File
    * and passed to setAAFBinary together with the zip output stream class name.
    */
   private static void setBinary(FileNode node, String binaryFilePath) throws CommandFailedException {
      if (binaryFilePath != null) {
         File binaryFile = new File(binaryFilePath);
         setAAFBinary(node, binaryFile, ZipOutputStream.class.getName());
      } else {
         Log.writeDebug("binary is not overridden");
      }
   }

   /*
    * (non-Javadoc)
    * @see net.lorrerel.JXDK.Command#execute(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)
    */
   @Override
   public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
      // enforce only one execute is called at a time
      synchronized (AvAddFileMobCmd.class) {
         // The lock is the class object, so runs on every instance are serialized, not only
         // repeated runs on one instance.
         Log.writeDebug("AvAddFileMobCmd starts");

         // A default handler is created so that the transaction and bulk calls always receive a
         // non-null handler.
         if (handler == null) {
            handler = new ResponseHandler();
         }

         Log.writeDebug("AvAddFileMobCmd::binaryFile=" + binaryFile);
         Log.writeDebug("AvAddFileMobCmd::folder node=" + node);

         // null node check
         if (node == null || !(node instanceof FolderNode)) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            Log.writeError(errorStr);

            throw new CommandFailedException(errorStr);
         }

         // The master mob ID and the locator are required; binaryFile may be null.
         if (mastermobid == null || loc == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            Log.writeError(errorStr);

            throw new CommandFailedException(errorStr);
         }

         // Must be set before executeAddFileMob, whose bulk calls read getProjectNode.
         setProjectNode(JXDKUtilities.getProjectNode(node));

         FolderNode parentNode = (FolderNode) node;

         executeAddFileMob(handler, parentNode, mastermobid, loc, this.binaryFile);

         // begin update client status
         Log.writeDebug("AvAddFileMobCmd::UpdateClipStatusCommand ");
         // Runs after the add, on the original node, with the media indexer disabled. It also runs
         // when no master mob matched the ID.
         UpdateClipStatusCommand clipStatusCommand = UpdateClipStatusCommand.create();

         // set parameter allowMediaIndexer
         clipStatusCommand.setAllowUseMediaIndexer(false);

         // run the clip status update
         clipStatusCommand.execute(handler, node);

         Log.writeDebug("AvAddFileMobCmd completed successfully");
      }

      // just return success
      return null;
   }
}

/*
 * Reads an XML mob description from `binaryFile` and, for each mob whose "type" is "clip",
 * attaches its file mobs to the master mob already in the project database. `execute` validates
 * input and stores the project node, and `executeAddFileMobWithoutFolder` reads the server
 * capability and parses the file. `processFileMob` then finds the master mob and, inside one
 * folder transaction, builds one `FileMobInfoSet` per locator, sends them in a single bulk call,
 * adds dependencies if needed and updates clip status. After the commit it may switch an OMF
 * master mob to AAF. Callers must set `binaryFile` before `execute`; the decoder is optional.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.metadata.SSServerCheckInterface;
import com.dratetro.workgroup.abplugins.metadata.XMLMobParsingHelper;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.Decoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * All runs of this command in the JVM are serialized by locking on the class object in `execute`,
 * so the instance fields below are set per run without interleaving.
 */
public class AvAddFileMobWithoutFolderCmd extends AvCommand<Void> implements SSServerCheckInterface {
	private static final Logger LOG = Logger.getLogger(AvAddFileMobWithoutFolderCmd.class.getName());
	
	/**
	 * Created once in the constructor and handed to every `XMLMobParsingHelper` built by
	 * `parseXML`.
	 */
	private MetaDataExtractor mappedFile;
	/**
	 * Path parsed as XML and also, for an OMF to AAF upgrade, wrapped in a `File` for
	 * `setAAFBinary`; `execute` throws if it is null.
	 */
	private String binaryFile;
	/**
	 * Optional; passed to the parser only when non-null.
	 */
	private Decoder decoder;
	/**
	 * False until `executeAddFileMobWithoutFolder` reads the server capabilities; when true,
	 * `processFileMob` skips the explicit dependency step.
	 */
	private boolean isSetFileMobInfoWithDependencyCapable;

	public AvAddFileMobWithoutFolderCmd() {
		mappedFile = new MetaDataExtractor();
		isSetFileMobInfoWithDependencyCapable = false;
	}
	
	public static AvAddFileMobWithoutFolderCmd create() {
		return CommandFactory.getInstance().createParam(AvAddFileMobWithoutFolderCmd.class);
	}
	
	public void setDecoder(Decoder d) {
		decoder=d;
	}
	
	Decoder getDecoder() {
		return decoder;
	}
	
	public void setBinaryFile(String file) {
		binaryFile=file;
	}
	
	String getBinaryFile() {
		return binaryFile;
	}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.abplugins.metadata.SSServerCheckInterface#IsOnSameSSServer(java.lang.String)
	 */
	public boolean IsOnSameSSServer(String servername) {
		
		// Reports true for any server name, null included, so this check never separates servers.
		return true;
	}

	
	/**
	 * Builds one entry per locator of the mob, keyed by the mob's AAF ID string and the locator's
	 * output ID; a mob with no locators yields an empty list. Every property list also carries the
	 * master mob node's name as its affinity value.
	 */
	private List<FileMobInfoSet> calculateFileMobs(DbNode mmobNode, mob m) throws CommandFailedException, OperationVetoException {
		List<FileMobInfoSet> fmobInfoList = new ArrayList<FileMobInfoSet>();
		for (Iterator<?> itor = m.locatorIterator();itor.hasNext();) {
			locator loc = (locator) itor.next();
			PropertyList propList = new PropertyList();
						
			propList.put(AvPropertyKeys.FILEMOBAFFINITYDIRECT, mmobNode.getName());
			createFileMobProperties(loc, propList);	
			
			FileMobInfoSet fmobInfo = new FileMobInfoSet(m.getID().toAAFIDString(), loc.getOutputIDString(), propList);
			fmobInfoList.add(fmobInfo);
		}
		return fmobInfoList;
	}
		
	/**
	 * Fills the property list for one locator: name, locator, type, format, size and resolution
	 * are always written, and status is written as an empty string. Sample rate and sample size
	 * are skipped when exactly "0", and channel count is skipped when empty; for example, rate
	 * "48000" is stored but rate "0" is omitted. The getters tested with `equals` or `length` must
	 * return non-null, or a NullPointerException is thrown.
	 */
	private void createFileMobProperties(locator loc, PropertyList pList) throws CommandFailedException, OperationVetoException {
		pList.put(PropertyKey.DISPLAY_NAME_FORWARD, loc.getName());
		LOG.log(Level.FINE, "createFileMobAux::put("+PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName()+", "+loc.getName()+ ')');
		
		pList.put(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, loc.getLocator());
		LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.FILE_MOB_LOCATORDIRECT.getPropertyName()+", "+loc.getLocator()+ ')');
		
		pList.put(AvPropertyKeys.FILE_MOB_TYPEDIRECT, loc.getType());
		LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.FILE_MOB_TYPEDIRECT.getPropertyName()+", "+loc.getType()+ ')');
		
		pList.put(AvPropertyKeys.FILEMOBFORMATDIRECT, loc.getFormat());
		LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.FILEMOBFORMATDIRECT.getPropertyName()+", "+loc.getFormat()+ ')');

		pList.put(AvPropertyKeys.FILEMOBSIZEDIRECT, loc.getSize());
		LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.FILEMOBSIZEDIRECT.getPropertyName()+", "+loc.getSize()+ ')');
		
		pList.put(AvPropertyKeys.RESOLUTIONUIDDIRECT, loc.getResolutionUID());
		LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.RESOLUTIONUIDDIRECT.getPropertyName()+", "+loc.getResolutionUID()+ ')');
		
		pList.put(AvPropertyKeys.FILEMOBSTATUS, "");
		LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.FILEMOBSTATUS.getPropertyName()+", \"\")");
		
		if(!loc.getSampleRate().equals("0"))
		{
			pList.put(AvPropertyKeys.SAMPLE_RATE_DIRECT, loc.getSampleRate());
			LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.SAMPLE_RATE_DIRECT.getPropertyName()+", "+loc.getSampleRate()+ ')');
		}
		
		if(!loc.getSampleSize().equals("0"))
		{
			pList.put(AvPropertyKeys.SAMPLE_SIZE_DIRECT, loc.getSampleSize());
			LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.SAMPLE_SIZE_DIRECT.getPropertyName()+", "+loc.getSampleSize()+ ')');
		}
		
		if(loc.getNumberOfChannels().length() > 0)
		{
			pList.put(AvPropertyKeys.NUM_CHANNELS_DIRECT, loc.getNumberOfChannels());
			LOG.log(Level.FINE, "createFileMobAux::put("+AvPropertyKeys.NUM_CHANNELS_DIRECT.getPropertyName()+", "+loc.getNumberOfChannels()+ ')');
		}
	}
	
	/**
	 * Sends the whole list in one bulk command against the project node and returns its per-entry
	 * result map. The caller uses only the map's values.
	 */
	private Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> callSetFileMobInfoBulk(ResponseHandler handler, List<FileMobInfoSet> fmobList) throws CommandFailedException, OperationVetoException {
		LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd::callSetFileMobInfoBulk("+fmobList.size()+ ')');
		SetFileMobInfoBulkCommand command = SetFileMobInfoBulkCommand.create(fmobList);
		FileMobInfoBulkResultSet result = command.executeSetFileMobInfoBulk(handler, getProjectNode());
		return result.getFileMobSetInfoResults();
	}

	/**
	 * Links the master mob to each returned file mob with a "Physical_Mob_Dependency". A null
	 * result is logged and skipped, so the remaining entries are still linked.
	 */
	private static void updatePhysicalDependencies(DbNode mmobNode, Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> setFMOBBulkResultMap) throws CommandFailedException, OperationVetoException {
		for (Map.Entry<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> entry : setFMOBBulkResultMap.entrySet()) {
			FileMobInfoBulkResultSet.FileMobInfoResultSet infoResultSet = entry.getValue();
			if (infoResultSet == null) {
				LOG.log(Level.SEVERE, "FileMobInfoResultSet is null");
				continue;
			}
			AvUtil.createDependencies(mmobNode, infoResultSet.getFileMob(), "Physical_Mob_Dependency");
		}
	}
	
	/**
	 * Any `CommandFailedException` or `OperationVetoException` raised in the try block rolls back
	 * the folder transaction and is rethrown unchanged.
	 */
	private void processFileMob(ResponseHandler handler, mob m) throws CommandFailedException, OperationVetoException {
		LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd::processFileMob(," + handler + ')');
		FolderNode folderNode = getProjectNode();
		
		try {
			String id = m.getID().toAAFIDString();
			// The first node found for the AAF ID is taken as the master mob; if that element is
			// null, the exception below goes through the rollback path.
			List<AbstractAssetFileNode> nodeList = AvUtil.fastMobIDLookup(folderNode, id);
			AbstractAssetFileNode mmobNode = nodeList.get(0);
			if (mmobNode==null) {
				throw new CommandFailedException("Failed to find master mob in database, id=" + id);
			}
			
			// The transaction starts only after the master mob is found; file mob creation,
			// dependencies and clip status then commit together.
			folderNode.beginTransaction(handler);
			
			List<FileMobInfoSet> setFMOBInfoList = calculateFileMobs(mmobNode, m);
			Map<String, FileMobInfoBulkResultSet.FileMobInfoResultSet> setFMOBBulkResultMap = callSetFileMobInfoBulk(handler, setFMOBInfoList);
			// When the server lacks the dependency capability, dependencies are created here from
			// the bulk results.
			if (!isSetFileMobInfoWithDependencyCapable) {
				LOG.log(Level.INFO, "SetFileMobInfoWithDependencyCapable not set; updatePhysicalDependencies called explicitly");
				updatePhysicalDependencies(mmobNode, setFMOBBulkResultMap);
			}
			
			UpdateClipStatusCommand clipStatusCommand = UpdateClipStatusCommand.create();
			// Clip status is recomputed without the media indexer, inside the same transaction.
			clipStatusCommand.setAllowUseMediaIndexer(false);
			clipStatusCommand.execute(handler, mmobNode);
			LOG.log(Level.FINE, "Called UpdateClipStatusCommand for mastermob "+mmobNode);
			
			folderNode.endTransaction(handler);
			// update mastermob
			// metadata section
			String inComingMetadataType = (String)m.getSysAttr("binarytype");
			String existingMetadataType = mmobNode.properties().direct().getString(AvPropertyKeys.META_DATA_TYPE, "");
			
			if ((existingMetadataType.length() > 0) && (inComingMetadataType != null) && (inComingMetadataType.equals("AAF")) && (existingMetadataType.equals("OMF"))) {
				setAAFBinary(mmobNode, new File(binaryFile));
				mmobNode.properties().set(AvPropertyKeys.META_DATA_TYPE, "AAF");
			}		
			
			LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd::processFileMob::end transaction, folderNode="+folderNode);
		} catch (CommandFailedException e) {
			LOG.log(Level.SEVERE, "AvAddFileMobWithoutFolderCmd::processFileMob Rolling back transaction on folderNode="+folderNode, e);
			folderNode.rollbackTransaction(handler);
			LOG.log(Level.SEVERE, "AvAddFileMobWithoutFolderCmd::processFileMob Finished rolling back transaction on folderNode="+folderNode);
			throw e;
		} catch (OperationVetoException e) {
			LOG.log(Level.SEVERE, "AvAddFileMobWithoutFolderCmd::processFileMob Rolling back transaction on folderNode="+folderNode, e);
			folderNode.rollbackTransaction(handler);
			LOG.log(Level.SEVERE, "AvAddFileMobWithoutFolderCmd::processFileMob Finished rolling back transaction on folderNode="+folderNode);
			throw e;
		}
	}
	
	protected List<mob> parseXML(String file) throws CommandFailedException {
		// The helper receives this command as its server check, so `IsOnSameSSServer` answers for
		// it. `getProjectNode` must already have been set by `execute`.
		XMLMobParsingHelper xmlHelper = new XMLMobParsingHelper(getProjectNode(), mappedFile, this);
		if (decoder!=null) {
			xmlHelper.setDecoder(decoder);
		}
		return xmlHelper.parse(file);
	}	
	
	protected void executeAddFileMobWithoutFolder(ResponseHandler handler) throws CommandFailedException, OperationVetoException {
		// Read once per run, before any mob is processed, so every mob in the file uses the same
		// setting.
		isSetFileMobInfoWithDependencyCapable = getProjectNode().getConnection().getServerInfo().getCapabilities().contains(CapabilityType.SET_FILE_MOB_INFO_WITH_DEPENDENCY_CAPABLE);
		List<mob> mobList = parseXML(binaryFile);
		for (mob m : mobList) {
			// Only mobs whose "type" is "clip" are processed, and other types are ignored. A mob
			// with no "type" attribute would throw a NullPointerException here.
			String mobType = (String)m.getSysAttr("type");
			if (mobType.equals("clip")) {
				processFileMob(handler,m);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.abplugins.interfaces.AvCommand#execute(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)
	 */
	@Override
	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		synchronized (AvAddFileMobWithoutFolderCmd.class) {
			LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd starts");
			// A missing handler is replaced with a new `ResponseHandler`, so the later calls
			// always receive one.
			if (handler == null) {
				handler = new ResponseHandler();
			}
			
			LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd::binaryFile=" + binaryFile);
			LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd::project node=" + node);
			
			// Rejects a null or non-project node and an unset binary file with a localized message
			// before any parsing or database work.
			if ((null == node) || (!(node instanceof ProjectNode)) || (null == binaryFile)) {
				String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
				LOG.log(Level.SEVERE, errorStr);
				throw new CommandFailedException(errorStr);
			} 
			
			// Stored first because `parseXML`, `callSetFileMobInfoBulk` and `processFileMob` all
			// read `getProjectNode`.
			setProjectNode(JXDKUtilities.getProjectNode(node));
			executeAddFileMobWithoutFolder(handler);
			LOG.log(Level.FINE, "AvAddFileMobWithoutFolderCmd completed successfully");
		}
		return null;
	}

}

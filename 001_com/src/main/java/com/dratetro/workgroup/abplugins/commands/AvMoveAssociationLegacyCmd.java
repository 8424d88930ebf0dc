package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.visitors.MoveUtilities;
import net.lorrerel.common.Log;

/**
 * This class provides association moving behavior by sub-classing AvCommand and implementing execute(). 
 */
class AvMoveAssociationLegacyCmd extends AvCommand {
	
	private List nodes;
	/**
	 * nodes wins: monikers are resolved only while nodes is null or empty.
	 */
	private List monikers;		// monikers of the nodes to move, used when no nodes are set.
	static final int RESPONSE_HANDLER_FREQUENCY = 10;
	
	void setMonikers(List n) {
		monikers = n;
	}
	
	public void setNodes(List n) {
		nodes = n;
	}

    /**
     * Moves the associations into the given destination container.
     * @param handler an optional response handler. this is used to listen to process events
     * as they occur. if this parameter is null, processing will continue without callbacks on the handler.
     * @param node the destination container.
     * @return an unmodifiable list of monikers for the moved nodes.
     */
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException,
			OperationVetoException{

    	Log.writeDebug("nodes=" + nodes);
		
		// The unmodifiable wrapper keeps callers from changing the returned moniker list.
		return Collections.unmodifiableList(executeMoveAssociation(handler,node));
	}
	
	/**
     * Moves the associations into the given destination container.
     * @param handler an optional response handler. this is used to listen to process events
     * as they occur. if this parameter is null, processing will continue without callbacks on the handler.
     * @param destContainer the destination container.
     * @return a list of monikers for the moved nodes.
     */
	public List executeMoveAssociation(ResponseHandler handler, Node destContainer)
			throws CommandFailedException, OperationVetoException {
		
		if(Log.getInstance().isLoggable(Log.DEBUG)){
			Log.writeDebug("AvMoveAssociationCmd::executeMoveAssociation(" + handler + "," + destContainer + ")");
			Log.writeDebug("monikers=" + monikers);
			Log.writeDebug("nodes=" + nodes);
		}
		
		// A default handler lets the events below fire without null checks.
		if(handler==null)
			handler = new ResponseHandler();
		
		// The start event fires before validation, so a validation failure sends no matching end
		// event.
		handler.fireOperationEvent(destContainer,this.getClass().getName(), true);
		if((monikers==null || monikers.isEmpty()) && (nodes==null || nodes.isEmpty()))
		{
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		
		// This check must stay ahead of the DbNode cast below.
		if(!(destContainer instanceof FolderNode)){
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.DestinationIsNotFolderNode");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		
		if(AvUtil.IsInLocalBin((DbNode) destContainer)){
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.MoveAssociationToLocalBinNotAllowed");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		
		FolderNode folder = (FolderNode)destContainer;
		if(folder instanceof ProjectNode){
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.AvidAssetNotAllowedInRootFolder");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		
		// The project node is needed both to resolve monikers and to query master mob usage.
		setProjectNode(JXDKUtilities.getProjectNode(destContainer));
		FolderNode dContainer = (FolderNode) destContainer;
		
		if(nodes==null || nodes.isEmpty())
		{
			// This replaces nodes, so a later execute on this instance reuses the resolved nodes.
			nodes = AvUtil.getNodesFromMonikers(getProjectNode(), monikers);
		}

		GetMasterMobUsageCommand cmd = GetMasterMobUsageCommand.create(nodes);
		MasterMobUsage result = cmd.executeGetMasterMobUsage(handler, getProjectNode());
		List masterMobs = result.getMasterMobEntryList();
		// Usage must be one entry per node; a mismatch aborts before any node is moved.
		if (masterMobs.size() != nodes.size()) {
			throw new CommandFailedException(
					"GetMasterMobUsageCommand returns the wrong size of list, nodes.size()="
							+ nodes.size() + "result.size()=" + masterMobs.size());
		}

		final ArrayList returnMonikers = new ArrayList(nodes.size());

		// go ahead ... move each element to the destination container
		for (int i = 0; i < nodes.size(); i++) {

			// Every entry must be a FileNode, or the cast throws ClassCastException mid-run after
			// earlier nodes were already moved.
			FileNode srcNode = (FileNode) nodes.get(i);

			ObjectMoniker mon = null;
			// fire the event
			if ((i + 1) % RESPONSE_HANDLER_FREQUENCY == 0)
				handler.fireOperationProgressEvent(destContainer, this.getClass()
						.getName(), i);

			// check if the node doesn't exist already on the destination directory
			Node nodeInContainer = AvUtil.findFirstChild(dContainer, srcNode.getName());
			// A name clash in the destination skips the node; it is not moved and gets no moniker.
			if( nodeInContainer != null ) {
				MoveUtilities.fireSkipCancelUserEvent(handler, srcNode);
				continue;
			}

			// check if this is a "master" asset or a "referenced" one.
			final MobRelationsResponse mrr = CommandsNodeAccessor.instance
					.requests(srcNode).mobRelations().backwards(true).execute();
			final NodeCollection nc = mrr.getRelations();
			
			// No backward relation means this is the master asset. It is moved with
			// doMoveReferencedAssets false, so AvMoveCommand won't call back into this class.
			if( Algorithms.firstNode(nc) == null ) {
				// do only a standard move when the "master" asset is moved.
				AvMoveCommand.createLegacy(dContainer, false).execute(handler, srcNode);
				srcNode.properties().set(AvPropertyKeys.REFERENCED_ASSET, false);
			} else if( srcNode.properties().getString(
					PropertyKey.MIMETYPE_DIRECT, "").equals( 
							AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT ) ) {
				// A referenced rendered effect is not moved and is flagged as not referenced.
				srcNode.properties().set(AvPropertyKeys.REFERENCED_ASSET, false);
			} else {
				// Referenced assets stay in place; only their flag changes and their child mobs
				// are mirrored below.
				srcNode.properties().set(AvPropertyKeys.REFERENCED_ASSET, true);
			}
			
			Collection<MasterMobInfoSet> mmobList = new ArrayList<MasterMobInfoSet>();
			
			mirrorChildMobsCmd c = new mirrorChildMobsCmd(dContainer,mmobList);
			FileNode parentNode = AvUtil.resolveNode(srcNode);
			
			// Walks the mob chain of the resolved node; the visitor collects children missing in
			// the destination.
			InterplayUtil.walkMobChain(parentNode, AvUtil.ASSOCIATION_FILTER , c ,false);
			
			// One bulk request per node, skipped when nothing is missing.
			if(!mmobList.isEmpty()){
				SetMasterMobInfoBulkCommand setMMOBCmd = SetMasterMobInfoBulkCommand.create(mmobList);
				Log.writeDebug("Calling SetMasterMobInfoBulkCommand.executeSetMasterMobInfoBulk(" + handler + ", " + JXDKUtilities.getProjectNode(dContainer) + ")");
				setMMOBCmd.executeSetMasterMobInfoBulk(handler,
				JXDKUtilities.getProjectNode(dContainer) );					
			}
			// A moniker is added for every node not skipped, including referenced assets that
			// stayed in place.
			mon = new ObjectMoniker(srcNode);
			returnMonikers.add(mon.toString());				
			
			if(Log.getInstance().isLoggable(Log.DEBUG))
				Log.writeDebug("adding moniker=" + mon);
		}

		// The end event is sent only on normal completion; any exception skips it.
		handler.fireOperationEvent(destContainer, this.getClass().getName(),
				false);

		return returnMonikers;
	}

	/**
	 * Collects master mob info for every visited child mob that does not yet exist in the container.
	 */
	final class mirrorChildMobsCmd implements Command {

		private FolderNode container;
		private Collection<MasterMobInfoSet> mmobList;
		
		public mirrorChildMobsCmd(FolderNode destContainer, Collection<MasterMobInfoSet> mmobList) {
			container = null;
			container = destContainer;
			this.mmobList = mmobList;
		}

		public Object execute(ResponseHandler handler, Node child)
		throws CommandFailedException, OperationVetoException {
			// Only names are compared, so any same-named child blocks mirroring.
			Node nodeInContainer = AvUtil.findFirstChild(container, child.getName());
			if (nodeInContainer == null) {
				if (handler == null)
					handler = new ResponseHandler();

				// mirrored mobs are marked as referenced assets
				PropertyList pList = new PropertyList();
				// Mirrored mobs are flagged as referenced assets.
				pList.put(AvPropertyKeys.REFERENCED_ASSET, true);
				MasterMobInfoSet mobInfoSet = new MasterMobInfoSet(container, child.getName(), child.properties().getString(PropertyKey.MIMETYPE_FORWARD));
				mobInfoSet.setPropertyUpdateList(pList);
				mmobList.add(mobInfoSet);
			}

			return null;
		}
		
	}
	
	@Override
	public Object clone(){
		AvMoveAssociationLegacyCmd clone = (AvMoveAssociationLegacyCmd) super.clone();

		if(monikers != null){
			// Lists are copied so a clone's list can be replaced or changed without touching this
			// instance.
			clone.monikers = new ArrayList(monikers);
		}
		
		if(nodes != null){
			clone.nodes = new ArrayList(nodes);
		}
		
		return clone;
	}

}

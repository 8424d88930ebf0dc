package com.dratetro.workgroup.abplugins.interfaces;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Command for Interplay Connect CheckinFolder call.
 */
public final class AvCheckinFolderCmd extends AvCheckinParam<LinkNode> {
	
	private static final Logger LOG = Logger.getLogger(AvCheckinFolderCmd.class.getName());

	/**
	 * Starts as an empty map, so getMobAttributes never returns null.
	 */
	private Map<PropertyKey, ?> mobAttributes = Collections.emptyMap();
	
	public static AvCheckinFolderCmd create() {
		
		return CommandFactory.getInstance().createParam(AvCheckinFolderCmd.class);
	}
	
	/**
	 * private constructor
	 */
	private AvCheckinFolderCmd() { }
	
	@Override
	public LinkNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		
		LOG.finest("AvCheckinFolderCmd::execute");
		
		if (handler == null) {
			LOG.warning("Command called without a response handler.");
			handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		}
		
		/* do common setup */
		setProjectNode(JXDKUtilities.getProjectNode(node));
		
		// The node must be a FolderNode, or the cast throws ClassCastException.
		FolderNode containerNode = (FolderNode)node;
		
		/* create and configure subcommand */
		CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.FOLDER);
		cmd.setBinaryFile(getBinaryFile());
		if (getHeadframeFile() != null) {
			cmd.setHeadframeFile(getHeadframeFile());
		}
		cmd.setStorageServers(getStorageServers(getProjectNode()));
		// Override is enabled only by exactly "T". Any other value, including null, disables it.
		cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
		cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
		cmd.setReferencedMob(isReferencedMob());
		cmd.setAMAMob(isAMAMob());
		// These attributes are applied to the master mob by the check-in subcommand.
		cmd.setMobAttributes(getMobAttributes());
		
		/* execute subcommand */
		@SuppressWarnings("unchecked")
		List<LinkNode> linkNodes = cmd.execute(handler, containerNode);
		
		/* return first LinkNode if available, otherwise null */
		return linkNodes.isEmpty() ? null : linkNodes.iterator().next();	
	}

	/**
	 * Sets the attributes for the master mob during checkin.
	 * @param mobAttributes Map of mob attributes
	 */
	public void setMobAttributes(Map<PropertyKey, ?> mobAttributes) {
		// Null is rejected so the non-null default stays guaranteed. Pass an empty map for no
		// attributes.
		if (mobAttributes == null) {
			throw new NullPointerException("mobAttributes == null");
		}
		this.mobAttributes = mobAttributes;
	}

	/**
	 * Returns the attributes that will be set on the master mob during checkin.
	 * @return Map of mob attributes
	 */
	public Map<PropertyKey, ?> getMobAttributes() {
		return mobAttributes;
	}
}

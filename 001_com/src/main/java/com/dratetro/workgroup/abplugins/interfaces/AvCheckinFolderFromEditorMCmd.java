/*
 * Checks in a folder binary through a folder-type `CheckInMobCommand` configured from the
 * inherited check-in settings, with frame locator and restriction merging turned off. The
 * resulting link nodes are turned into editor results. It then reserves the folder for the current
 * user when the folder's auto-reservation duration is positive. A failed reservation is only
 * logged, and the results are still returned.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;

import java.util.List;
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
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;

/**
 * Command for Interplay Connect CheckinFolderFromEditor call.
 */

public final class AvCheckinFolderFromEditorMCmd extends AvCheckinParam<List<AvCheckinParam.Result>> {
	
	private static final Logger LOG = Logger.getLogger(AvCheckinFolderFromEditorMCmd.class.getName());
	
	public static AvCheckinFolderFromEditorMCmd create() {
		
		return CommandFactory.getInstance().createParam(AvCheckinFolderFromEditorMCmd.class);
	}
	
	/**
	 * private constructor
	 */
	private AvCheckinFolderFromEditorMCmd() { 
		LOG.finest("AvCheckinFolderFromEditorMCmd created");
	}
	
	@Override
	public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		
		LOG.finest("AvCheckinFolderFromEditorMCmd::execute");
		
		if (handler == null) {
			LOG.warning("Command called without a response handler.");
			handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		}
		
		/* do common setup */
		setProjectNode(JXDKUtilities.getProjectNode(node));
		
		// The node must be a `FolderNode`; any other type fails with a ClassCastException before
		// the subcommand is built.
		FolderNode containerNode = (FolderNode)node;
		
		/* create and configure subcommand */
		CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.FOLDER);
		cmd.setBinaryFile(getBinaryFile());
		if (getHeadframeFile() != null) {
			cmd.setHeadframeFile(getHeadframeFile());
		}
		cmd.setStorageServers(getStorageServers(getProjectNode()));
		// The override flag is true only for exactly "T"; null or any other text gives false.
		cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
		cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
		cmd.setReferencedMob(isReferencedMob());
		cmd.setAMAMob(isAMAMob());
		cmd.setSuppressVersioning(getSuppressVersioning());
		// Both merges are turned off in this editor variant, whereas `AvCheckinFolderMCmd` leaves
		// them as the subcommand sets them.
		cmd.setMergeFrameLocators(false);
		cmd.setMergeRestrictions(false);
		
		/* execute subcommand */
		@SuppressWarnings("unchecked")
		List<LinkNode> linkNodes = cmd.execute(handler, containerNode);
		
		/* prepare results */
		List<Result> results = getEditorResultList(linkNodes);
		
		// The reservation runs after the results are built, so a logged reservation failure does
		// not change what is returned.
		createReservation(handler, containerNode);
		
		return results;
	}
	
	/**
	 * Reserves the checked in folder for the number of seconds given by the
	 * com.dratetro.workgroup.settings.AutoReservation.Duration property of the folder.
	 * If the property is not set or is 0, no reservation is made.
	 * A failed reservation is only logged.
	 * 
	 * @param handler
	 * @param containerNode
	 * @throws OperationVetoException
	 * @throws CommandFailedException
	 */
	private void createReservation(ResponseHandler handler,	FolderNode containerNode) throws OperationVetoException, CommandFailedException {
		try {
			Instant now = Instant.now();
			// The duration is read in seconds and defaults to 0 when the property is missing, so
			// no reservation is made.
			long duration = containerNode.properties().getLong(PropertyKey.get("com.dratetro.workgroup.settings.AutoReservation.Duration",1),0);
			LOG.finest("AvCheckinFolderFromEditorCmd com.dratetro.workgroup.settings.AutoReservation.Duration="+duration);
			if (duration>0) {
				// Seconds are converted to milliseconds from the current instant. For example,
				// 3600 becomes 3,600,000 ms, which is one hour from now.
				Instant expDate = now.add(Duration.valueOf(duration * 1000));
				LOG.finest("AvCheckinFolderFromEditorCmd Auto Reserving Folder " + containerNode.getDbPath() + " until " + expDate);
				// The reservation is created for the project's current user.
				CreateContainerReservationCommand reserveCmd = CreateContainerReservationCommand.create(getProjectNode().getCurrentUser());
				reserveCmd.setExpirationDate(expDate);
				reserveCmd.execute(handler, containerNode);
			} else {
				LOG.finest("No auto reservation because duration is not set or = 0 for folder="+containerNode);
			}
		} catch (CommandFailedException e) {
			LOG.warning("Failed to auto reserve folder: " + containerNode.getDbPath());
		}
	}				
}

/*
 * Checks in a folder binary through a folder-type `CheckInMobCommand` configured from the
 * inherited check-in settings, including versioning suppression. It returns editor results built
 * from all resulting link nodes, not just the first one as `AvCheckinFolderCmd` does, and it makes
 * no reservation.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Command for Interplay Connect CheckinFolder plural call.
 */
public final class AvCheckinFolderMCmd extends AvCheckinParam<List<AvCheckinParam.Result>> {

	private static final Logger LOG = Logger.getLogger(AvCheckinFolderMCmd.class.getName());

	public static AvCheckinFolderMCmd create() {

		return CommandFactory.getInstance().createParam(AvCheckinFolderMCmd.class);
	}

	/**
	 * private constructor
	 */
	private AvCheckinFolderMCmd() {
	}

	@Override
	public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {

		LOG.finest("AvCheckinFolderMCmd::execute");

		if (handler == null) {
			LOG.warning("Command called without a response handler.");
			handler = ResponseHandler.NULL_RESPONSE_HANDLER;
		}

		/* do common setup */
		setProjectNode(JXDKUtilities.getProjectNode(node));

		// The node must be a `FolderNode`, or the cast throws a ClassCastException.
		FolderNode containerNode = (FolderNode)node;

		/* create and configure subcommand */
		CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.FOLDER);
		cmd.setBinaryFile(getBinaryFile());
		if (getHeadframeFile() != null) {
			cmd.setHeadframeFile(getHeadframeFile());
		}
		cmd.setStorageServers(getStorageServers(getProjectNode()));
		// True only for exactly "T"; null or other text disables the override.
		cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
		cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
		cmd.setReferencedMob(isReferencedMob());
		cmd.setAMAMob(isAMAMob());
		// Unlike `AvCheckinFolderCmd`, no mob attributes are passed, and merge settings are left
		// as the subcommand sets them.
		cmd.setSuppressVersioning(getSuppressVersioning());
		/* execute subcommand */
		@SuppressWarnings("unchecked")
		List<LinkNode> linkNodes = cmd.execute(handler, containerNode);

		/* prepare results */
		return getEditorResultList(linkNodes);
	}
}

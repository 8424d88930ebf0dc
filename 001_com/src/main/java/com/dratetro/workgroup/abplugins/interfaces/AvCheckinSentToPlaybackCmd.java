/*
 * Checks a mob into a folder used for sending to playback by running a CheckInMobCommand of type
 * SENT_TO_PLAYBACK. execute stores the given node as the project node and requires a playback
 * devices folder under it. It then creates the output folder with createSentToPlaybackFolder,
 * copies the inherited check-in settings onto the inner command and runs it on that folder. It
 * returns the first resulting link node, or null when none is produced.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.hm.AvFolder;

import java.util.List;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInMobCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Command to check in mob to Playback Devices folder. <br>
 */
@SuppressWarnings("ClassWithoutLogger")
public final class AvCheckinSentToPlaybackCmd extends AvCheckinParam<LinkNode> {
    private static final Logger LOG = Logger.getLogger(AvCheckinSentToPlaybackCmd.class.getName());

    public static AvCheckinSentToPlaybackCmd create() {
        return CommandFactory.getInstance().createParam(AvCheckinSentToPlaybackCmd.class);
    }

    private AvCheckinSentToPlaybackCmd() {
    }

    @Override
    public LinkNode execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {

        LOG.finest("AvCheckinSentToPlaybackCmd::execute");

        /** If no handler was provided, uses the null response handler instead. */
        if (handler == null) {
            LOG.warning("Command called without a response handler.");
            handler = ResponseHandler.NULL_RESPONSE_HANDLER;
        }

        /** Caches the node we are called on */
        setProjectNode(node);

        /** Checks the node for PB Devices folder existence.*/
        FolderNode playbackFolder = AvFolder.getPlayBackDevicesNode(getProjectNode());
        // A missing playback devices folder stops the command before any output folder is created
        // or any check-in runs.
        if (playbackFolder == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.CannotAccessSentToPlaybackFolder");
            throw new CommandFailedException(errorStr);
        }

        /** Creates the output folder for the check-in. */
        FolderNode containerNode = createSentToPlaybackFolder(getProjectNode());

        /** Calls CheckInMobCommand to do the actual checkin.  */
        CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.SENT_TO_PLAYBACK);
        cmd.setBinaryFile(getBinaryFile());

        if (getHeadframeFile() != null) {
            cmd.setHeadframeFile(getHeadframeFile());
        }

        // Storage servers are requested from the stored node on every execution.
        cmd.setStorageServers(getStorageServers(getProjectNode()));

        // Only the exact string "T" turns the override on; any other value, including null, turns
        // it off.
        cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
        cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
        cmd.setReferencedMob(isReferencedMob());
        cmd.setAMAMob(isAMAMob());

        // The check-in targets the newly created container folder, not the stored project node.
        final List<LinkNode> linkNodes = cmd.execute(handler, containerNode);
        // Only the first link node is returned; an empty result gives null.
        return linkNodes.isEmpty() ? null : linkNodes.iterator().next();
    }
}

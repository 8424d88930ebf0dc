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
 * ABPlugin for the Interplay SDK
 * Supporting the command CheckInSentToPlaybackMob:
 * <br>Check-in the selected sequence to a "Week#/Day" folder under the PlayBack Device folder.
 * The "Week#/Day" folders will be created if they're not existing.
 * <ul>
 *      <li>Frame locators and restrictions are not merged into the new sequence</li>
 *	</ul>
 */
public final class AvCheckinSentToPlaybackMCmd extends AvCheckinParam<List<AvCheckinParam.Result>> {
    private static final Logger LOG = Logger.getLogger(AvCheckinSentToPlaybackMCmd.class.getName());

    /**
     * Instances come from the CommandFactory, not the private constructor; the factory is asked
     * for this exact class and the result is cast to it.
     */
    public static AvCheckinSentToPlaybackMCmd create() {
        return CommandFactory.getInstance().createParam(AvCheckinSentToPlaybackMCmd.class);
    }

	/**
	 * Private constructor.
	 */
    private AvCheckinSentToPlaybackMCmd() {
	}

    /**
     * Executes the AvCheckinSentToPlaybackMob command.
     *
     * @param handler
     *            the response handler to use
     * @param node
     *            the db node on which to execute the command.
     * @return List<Result> of new sequences
     * @throws CommandFailedException
     *             if anything else goes wrong
     * @throws OperationVetoException
     *             if the plug-in server has vetoed the operation.
     */
    @Override
    public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        LOG.finest("AvCheckinSentToPlaybackMCmd::execute");

        // A null handler is swapped for the no-op handler, so the check-in command below always
        // gets a handler; only a warning is logged.
        if (handler == null) {
            LOG.warning("Command called without a response handler.");
            handler = ResponseHandler.NULL_RESPONSE_HANDLER;
        }

        // Throws CommandFailedException unless node is a ProjectNode, so getProjectNode() is
        // non-null from here on.
        setProjectNode(node);

        // get  "Sent to Playback" folder
        FolderNode playbackFolder = AvFolder.getPlayBackDevicesNode(getProjectNode());
        // Checked before any Week/Day folder is created, so a missing Playback Devices folder
        // fails the command with a localized message and nothing is created.
        if(playbackFolder == null) {
        	String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.CannotAccessSentToPlaybackFolder");
        	throw new CommandFailedException(errorStr);
        }

        // create  "Week<Week of the Year>/Day" folder as containerNode
        // "Week#/Day" folder will be used to host the new sequence(mob)
        FolderNode containerNode = createSentToPlaybackFolder(getProjectNode());

        // create CheckInMobCommand
        CheckInMobCommand cmd = CheckInMobCommand.create(CheckInMobCommand.CheckInType.SENT_TO_PLAYBACK);
        cmd.setBinaryFile(getBinaryFile());
        // The headframe is optional and only passed when set; the binary file is always passed.
        if(getHeadframeFile()!=null)
        	cmd.setHeadframeFile( getHeadframeFile() );
        cmd.setStorageServers(getStorageServers(getProjectNode()));
        // Only the exact string "T" turns override on; null, "t" or "true" leave it off.
        cmd.setOverrideUserProp("T".equals(getOverrideUserProp()));
        cmd.setUpdatePrincipalMobOnly(getUpdatePrincipalMobOnly());
        cmd.setReferencedMob(isReferencedMob());
        cmd.setAMAMob(isAMAMob());
        // checkInMob options mergeFrameLocators/mergeRestrictions are forced to false.
        cmd.setMergeFrameLocators(false);
        cmd.setMergeRestrictions(false);
        // execute the CheckInMobCommand
        @SuppressWarnings("unchecked")
		List<LinkNode> linkNodes = (List) cmd.execute(handler, containerNode);

        // returns the editor result
        return getEditorResultList(linkNodes);
    }
}

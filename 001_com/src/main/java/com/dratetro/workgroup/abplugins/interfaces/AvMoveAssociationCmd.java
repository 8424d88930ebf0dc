package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.MoveResult;
import com.dratetro.workgroup.abplugins.commands.MoveToolkit;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * Moves nodes, given directly or as monikers, into a destination folder. Returns monikers of the
 * mobs the move created.
 */
public class AvMoveAssociationCmd extends AvCommand {

    private List<? extends Node> nodes;
    private List monikers;
    static final int RESPONSE_HANDLER_FREQUENCY = 10;
    private final Logger log = Logger.getLogger(AvMoveAssociationCmd.class.getName());

    static public AvMoveAssociationCmd create() {
        return CommandFactory.getInstance().createParam(AvMoveAssociationCmd.class);
    }

    public void setMonikers(List monikers) {
        this.monikers = monikers;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    /**
     * executes command
     * 
     * @param handler the response handler
     * @param node the node the command is executed on
     * @return a List of new element Monikers that were created at the destinationFolder
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public Object execute(final ResponseHandler handler, final Node node) throws CommandFailedException, OperationVetoException {
        log.log(Level.FINER, "nodes=" + nodes);

        // The returned moniker list is read-only.
        return Collections.unmodifiableList(executeMoveAssociation(handler, node));
    }

    /**
     * executes command
     * 
     * @param handler the response handler
     * @param destContainer the destination folder of the move
     * @return a List of new element Monikers that were created at the destinationFolder
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public List<String> executeMoveAssociation(ResponseHandler handler, Node destContainer) throws CommandFailedException,
            OperationVetoException {
        if (log.isLoggable(Level.FINER)) {
            log.log(Level.FINER, "AvMoveAssociationCmd::executeMoveAssociation(" + handler + "," + destContainer + ")");
            log.log(Level.FINER, "monikers=" + monikers);
            log.log(Level.FINER, "nodes=" + nodes);
        }

        // Supplying a default handler means the event below and the move always have a handler to
        // report to.
        if (null == handler) {
            handler = new ResponseHandler();
        }
        // This event is fired before any validation, so it is sent even when a check below throws.
        handler.fireOperationEvent(destContainer, getClass().getName(), true);

        // parameter verification
        if (monikers == null || monikers.isEmpty()) {
            // Input is rejected only when both monikers and nodes are null or empty. Either one
            // alone is enough.
            if (nodes == null || nodes.isEmpty()) {
                final String errorStr = InterplayLegacyLocalization.getInstance()
                        .getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
                throw new CommandFailedException(errorStr);
            }
        }
        // This check must stay before the casts to DbNode and FolderNode below.
        if (!(destContainer instanceof FolderNode)) {
            final String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.DestinationIsNotFolderNode");
            throw new CommandFailedException(errorStr);
        }
        if (AvUtil.IsInLocalBin((DbNode) destContainer)) {
            final String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.MoveAssociationToLocalBinNotAllowed");
            throw new CommandFailedException(errorStr);
        }

        final FolderNode folder = (FolderNode) destContainer;
        // The project root counts as a FolderNode, so it is excluded explicitly.
        if (folder instanceof ProjectNode) {
            final String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.AvidAssetNotAllowedInRootFolder");
            throw new CommandFailedException(errorStr);
        }

        setProjectNode(JXDKUtilities.getProjectNode(destContainer));
        // Directly set nodes take precedence. Monikers are resolved only when nodes is null or
        // empty. The HashSet below drops duplicate nodes before the move.
        if (nodes == null || nodes.isEmpty()) {
            nodes = AvUtil.getNodesFromMonikers(getProjectNode(), monikers);
        }
        // move selection with skip existing policy fail
        final MoveResult result = MoveToolkit.moveSelection(new HashSet<Node>(nodes),
                MoveToolkit.createParam(folder, MoveSkipExistingPolicy.FAIL), handler);

        // create a moniker for each created mob
        final List<String> monikerList = new ArrayList<String>();
        for (final Node node : result.getCreatedMobs()) {
            monikerList.add(new ObjectMoniker(node).toString());
        }

        return monikerList;
    }

    /**
     * clones this object
     * 
     * @return the clone
     */
    public Object clone() {
        // The lists are copied so that setting or changing one command's input does not affect the
        // clone. The elements themselves are shared.
        final AvMoveAssociationCmd clone = (AvMoveAssociationCmd) super.clone();
        if (monikers != null) {
            clone.monikers = new ArrayList(monikers);
        }
        if (nodes != null) {
            clone.nodes = new ArrayList(nodes);
        }
        return clone;
    }

}

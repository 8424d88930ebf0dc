package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * Command to find the link nodes of an asset node. If the given node is not an asset node, it is resolved to one
 * first.
 */
public class AvFindLinkNodesCmd extends AvCommand<NodeCollection> {

    /**
     * Constructs a new Command to be dispatched by a Context.
     */
    private AvFindLinkNodesCmd() {
        super();
    }

    /**
     * create the command
     * 
     * @return a new AvFindLinkNodesCmd to dispatch
     */
    public static AvFindLinkNodesCmd create() {
        return CommandFactory.getInstance().createParam(AvFindLinkNodesCmd.class);
    }

    /** {@inheritDoc} */
    @Override
    public NodeCollection execute(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException {
        // Checked first because the error log below dereferences node.
        if (node == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            Log.writeError("AvFindLinkNodesCmd : input node is null");
            throw new CommandFailedException(errorStr);
        }

        AbstractAssetFileNode assetNode;
        // Asset nodes are used as they are; any other node is resolved to an asset node.
        if (node instanceof AbstractAssetFileNode) {
            assetNode = (AbstractAssetFileNode) node;
        } else {
            assetNode = AvUtil.resolveNode(node);
        }

        // Resolution may give null. That case is reported with the same invalid-input error as a
        // null node.
        if (assetNode == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            Log.writeError("AvFindLinkNodesCmd : input node failed to find abstratcedAssetaNode, node=" + node
                    + ", type=" + node.getClass().getName());
            throw new CommandFailedException(errorStr);
        }

        return AvUtil.findLinkNodes(assetNode);
    }
}

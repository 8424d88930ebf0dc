/*
 * Moves a link node into a new folder through a single server move-mob-links request. It then
 * updates local folder children and the node cache from the handles the response lists as removed
 * and added. The outer command keeps the MoveParam and hands execution to an inner visitor. That
 * visitor ignores referenced-asset nodes, and its visitLink fires operation events, sends the
 * request and stores a MoveResult. A ServerCommandFailedException with one particular error code
 * is routed through the skip-existing policy; any other server error is rethrown.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.MoveMobLinksResponse;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.visitors.MoveUtilities;
import net.lorrerel.common.Configuration;

class MoveMobLinkCommand extends AbstractCommand<MoveResult> {

    private final MoveParam param;

    /**
     * A null param fails at construction rather than during the visit.
     */
    MoveMobLinkCommand(MoveParam param) {
        if (param == null) {
            throw new NullPointerException("param");
        }
        this.param = param;
    }

    @Override
    protected AbstractVisitorCommand<MoveResult> internalCommand() {
        return new InternalAvLinkMoveCommand();
    }

    class InternalAvLinkMoveCommand extends AbstractVisitorCommand<MoveResult> {

        @Override
        public void visitReferencedAsset(ReferencedAssetNode node)
                throws CommandFailedException, OperationVetoException  {
            //do nothing
        }

        @Override
        public void visitLink(LinkNode node)
                throws CommandFailedException, OperationVetoException  {
            try {

                FolderNode newParent = param.getNewParent();
                // The old parent is read before the request is sent, because the node's parent
                // changes once the move is made. A parent that is not a FolderNode throws
                // ClassCastException here.
                FolderNode oldParent = (FolderNode)node.getParent();

                // A true flag opens the operation; the matching false call is made only in the
                // branch below that handles a changed response.
                getHandler().fireOperationEvent(node, MoveMobLinkCommand.this.getOperationId(), true);

                // Whether the request overrides a reservation depends on both the configured
                // policy and this particular node.
                boolean reservationOverrideEnabled = MoveUtilities.isOverrideReservationEnabled(getHandler(),
                        param.getOverrideReservedPolicy(), node);

                MoveMobLinksResponse out = CommandsNodeAccessor.instance.requests(node).moveMobLinks().
                        nodes(Collections.singletonList(node)).targetFolder(newParent).reservationOverride(reservationOverrideEnabled).execute();
                Collection<Handle> deleted = out.removedNodes();
                Collection<Handle> created = out.addedNodes();

                // When the response lists no removed and no added handles, the result reports the
                // moved node itself as both deleted and created, and no children lists are
                // changed.
                if (deleted.isEmpty() && created.isEmpty()) {

                    setResult(new MoveResult(Collections.singletonList(node), Collections.singletonList(node)));

                } else {

                    // The setting defaults to true when unset. When it is true and the node has
                    // the capability, both folders' local children are left untouched and only the
                    // result is filled.
                    boolean referencedAssets = Configuration.getInstance().getBoolean("net.lorrerel.JXDK.showReferencedAssets", true) &&
                            node.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE);

                    Children oldParentsChildren = oldParent.children();
                    List<Node> nodesToRemove = new ArrayList<Node>();
                    NodeCache cache = newParent.getConnection().getNodeCache();
                    // Only handles already present in the new parent connection's cache become
                    // nodes. Uncached handles are skipped and are left out of the result's deleted
                    // list.
                    for (Handle handle : deleted) {
                        DbNode rnode = cache.get(handle);
                        // if this works, then we know, that we have nodes
                        // cached for this handle
                        if( rnode != null ) {

                            nodesToRemove.add(rnode);
                            if (!referencedAssets) {
                                // The node is invalidated against the old parent before it is
                                // removed from that parent's children.
                                getNodeAccessor().invalidate(rnode, getHandler(), oldParent, null);
                                oldParentsChildren.remove(rnode);
                            }
                        }
                    }

                    // Added handles are resolved against the new parent into a fresh list. The
                    // same list feeds both the new parent's children and the result.
                    List<Node> addedNodes = Algorithms.toCollection(new HandleNodeCollection(newParent, created), new ArrayList<Node>());
                    if (!referencedAssets) {
                        Children newParentsChildren = newParent.children();
                        for (Node addNode : addedNodes) {
                            newParentsChildren.add(addNode);
                        }
                        // The added event is fired only when at least one node was resolved, so an
                        // empty addition sends no event.
                        if (!addedNodes.isEmpty()) {
                            NodeEventModel.getInstance().fireNodesAddedEvent(newParent, addedNodes);
                        }
                    }

                    getHandler().fireOperationEvent(node, MoveMobLinkCommand.this.getOperationId(), false);
                    setResult(new MoveResult(nodesToRemove, addedNodes));
                }

            } catch (ServerCommandFailedException ex) {
                // target already holds an entry with this name
                if (ex.getErrorCode() == -1986461598) {

                    // SKIP vetoes only this one operation through SingleOperationVetoException,
                    // while FAIL rethrows the original server exception.
                    switch (param.getMoveSkipExistingPolicy()) {
                        case ASK:
                            MoveUtilities.fireSkipCancelUserEvent(getHandler(), node);
                            throw new UnsupportedOperationException("Not implemented yet.");
                        case REPLACE:
                            throw new UnsupportedOperationException("Not implemented yet.");
                        case SKIP:
                            throw new SingleOperationVetoException();
                        case FAIL:
                            throw ex;
                    }

                } else {
                    // Server errors with any other code are rethrown unchanged.
                    throw ex;
                }
            }
        }
    }
}

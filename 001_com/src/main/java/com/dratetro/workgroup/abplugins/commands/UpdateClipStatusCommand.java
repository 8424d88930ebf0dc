/*
 * Sends a clip-status update request for each node a generator visits, with per-pass state shared
 * across those calls. updateEachNode drives a pass: it times generator.foreach with this command
 * as the visitor, logs the metrics, and afterwards clears the set of already-updated mob IDs and
 * resets the metrics. Each execute unwraps a referenced asset to its target, sends a request that
 * skips mob IDs updated earlier in the pass, adds the IDs the server reports as updated, and fires
 * a node-updated event.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.UpdateMetrics;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusRequest;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusResponse;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

public class UpdateClipStatusCommand implements Command<Void>, Param {

    /**
     * Passed to each request as useMediaIndexer; true unless a caller turns it off.
     */
    private boolean allowUseMediaIndexer = true;
    private Set<String> changedMasterMobIds = null;
    /**
     * Grows across every execute in one pass and is emptied only when updateEachNode finishes, so
     * direct execute calls keep accumulating IDs.
     */
    private Set<String> alreadyUpdatedMobIds = new HashSet<>();
    private UpdateMetrics metrics = new UpdateMetrics();

    protected UpdateClipStatusCommand() {
    }

    public boolean isAllowUseMediaIndexer() {
        return allowUseMediaIndexer;
    }

    public void setAllowUseMediaIndexer(boolean allowUseMediaIndexer) {
        this.allowUseMediaIndexer = allowUseMediaIndexer;
    }

    public void setChangedMasterMobIds(Set<String> masterMobIds) {
        // Copies the input and wraps it as unmodifiable, so later changes to the caller's set have
        // no effect; a null argument throws from the HashSet constructor.
        this.changedMasterMobIds = Collections.unmodifiableSet(new HashSet<>(masterMobIds));
    }

    public Set<String> getChangedMasterMobIds() {
        return this.changedMasterMobIds;
    }

    public static void updateEachNode(final NodeGenerator generator, final ResponseHandler handler, final UpdateClipStatusCommand command) throws CommandFailedException, OperationVetoException {
        try {
            command.metrics.timeOperation("UpdateClipStatus", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    generator.foreach(handler, command);
                    return null;
                }
            });
            command.metrics.dumpToLog();
        } finally {
            // Runs in finally so a failed or vetoed pass still leaves the command reset for its
            // next use.
            command.alreadyUpdatedMobIds.clear();
            command.metrics.reset();
        }
    }

    @Override
    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException {

        // A referenced asset is updated through its target node, while the event below is still
        // fired for the node as given.
        DbNode dbNode = (DbNode) ((node instanceof ReferencedAssetNode) ? ((ReferencedAssetNode) node).getTarget() : node);
        // Handing over the growing ignore set means a mob shared by two clips is updated once: if
        // clips A and B share mob M, A's response adds M and B's request then skips it.
        UpdateClipStatusRequest request
                = CommandsNodeAccessor.instance.requests(dbNode).updateClipStatus()
                .useMediaIndexer(allowUseMediaIndexer)
                .ignoreMobIds(alreadyUpdatedMobIds)
                .updateMetrics(metrics);

        UpdateClipStatusResponse response = request.execute();

        alreadyUpdatedMobIds.addAll(response.updatedMobIds());

        NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 2);

        return null;
    }

    public static UpdateClipStatusCommand create() {
        return CommandFactory.getInstance().createParam(UpdateClipStatusCommand.class);
    }

    @Override
    public UpdateClipStatusCommand clone() {
        try {
            UpdateClipStatusCommand result = (UpdateClipStatusCommand) super.clone();
            // The copy gets its own sets and metrics, so copies never share per-pass state with
            // the original.
            result.changedMasterMobIds = (changedMasterMobIds != null) ? new HashSet<>(changedMasterMobIds) : null;
            result.alreadyUpdatedMobIds = new HashSet<>();
            result.metrics = new UpdateMetrics();
            return result;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}

/*
 * Asks the server how each mob in a fixed list of master mob nodes is used, and returns a
 * MasterMobUsage built from two lists of entries. A caller builds the command with create, which
 * stores an unmodifiable snapshot of the nodes, and then calls executeGetMasterMobUsage. That call
 * goes through the inherited execute to the visitor from internalCommand, which overrides only
 * visitVersionControlFolder. The visitor sends the mob handles as input and gathers file mob and
 * master mob entries from every block of the reply. It sets the result once, after all blocks have
 * been handled.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

/**
 * Corresponding server command is {@literal NxNServer_WgsGetMasterMobUsage}.
 */
public class GetMasterMobUsageCommand extends AbstractCommand<MasterMobUsage> {

    /**
     * Holds the snapshot stored by setMasterMobList and stays null until that setter runs;
     * internalCommand reads it, so it must be set before execution.
     */
    private List<DbNode> masterMobList;

    /**
     * Gets the instance from CommandFactory instead of the protected constructor, then sets the
     * required list, so a null element is rejected here.
     */
    public static GetMasterMobUsageCommand create(Collection<? extends DbNode> masterMobList) {
        CommandFactory factory = CommandFactory.getInstance();
        GetMasterMobUsageCommand cmd =
            factory.createParam(GetMasterMobUsageCommand.class);
        cmd.setMasterMobList(masterMobList);
        return cmd;
    }

    protected GetMasterMobUsageCommand() {
    }

    /**
     * mandatory
     */
    public void setMasterMobList(Collection<? extends DbNode> masterMobList) {
        // Null elements are rejected up front because each element's handle is read later when the
        // request is built; a null collection also fails here, with a NullPointerException from
        // the contains call.
        if (masterMobList.contains(null)) {
            throw new NullPointerException("list element is null");
        }
        // The list is copied before it is wrapped, so later changes to the caller's collection do
        // not alter the request; passing three nodes and then clearing the source still sends
        // three handles.
        this.masterMobList = Collections.unmodifiableList(new ArrayList<DbNode>(masterMobList));
    }

    /**
     * Returns the stored list itself, which is unmodifiable when it was set through
     * setMasterMobList.
     */
    public Collection<DbNode> getMasterMobList() {
        return masterMobList;
    }

    /**
     * Typed entry point that forwards to the inherited execute; node is the target the visitor is
     * dispatched on.
     */
    public MasterMobUsage executeGetMasterMobUsage(ResponseHandler responseHandler, Node node)
        throws net.lorrerel.JXDK.CommandFailedException, net.lorrerel.JXDK.OperationVetoException {
        return execute(responseHandler, node);
    }

    protected AbstractVisitorCommand<MasterMobUsage> internalCommand() {
        return new AbstractVisitorCommand<MasterMobUsage>() {
            @Override
            public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
                OperationVetoException {
                // Count goes alongside the list of handles, so two nodes give Count 2 followed by
                // two Mob values.
                ParamList inParams = new ParamList(); // ServerParams
                // prepare input parameter
                inParams.set("Count", masterMobList.size());

                ParamList inMasters = new ParamList(); // ServerParam
                // For a ReferencedAssetNode the handle of its target is sent instead of its own,
                // so the server sees the referenced mob; any other node sends its own handle.
                for (DbNode dbNode : masterMobList) {
                    inMasters.add("Mob",
                        (dbNode instanceof ReferencedAssetNode
                            ? ((DbNode) ((ReferencedAssetNode) dbNode).getTarget()).getHandle() : dbNode.getHandle()));
                }
                inParams.set("Masters", inMasters);

                // These lists live outside the block handler because the reply can arrive in
                // several blocks, and each handleBlock call appends to them.
                final List<MasterMobUsage.FileMobEntry> fileMobEntryList = new ArrayList<>();
                final List<MasterMobUsage.MasterMobEntry> masterMobEntryList = new ArrayList<>();

                BlockIteratorUtilities.foreachIterationBlock(getHandler(),
                                             node,
                                             "NxNServer_WgsGetMasterMobUsage",
                                             inParams,
                                             new BlockHandler() {

                    @Override
                    public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
                        // Fmobs
                        ParamList fileMobs = (ParamList) outParams.getRequired("Fmobs");
                        // The declared count must equal the number of parsed Fmob nodes, because
                        // the loop below reads the node list and the Online flags at the same
                        // index; a mismatch is reported as malformed data and no index error can
                        // occur.
                        int fmobCount = outParams.getInt("FmobsCount");
                        List<DbNode> fileMobNodes = fileMobs.getAllNodes(node.getConnection(), "Fmob");
                        if (fileMobNodes.size() != fmobCount) {
                            throw new MalformedDataException("FmobsCount and returned mob list don't match");
                        }

                        for (int i = 0; i < fmobCount; i++) {
                            boolean online = fileMobs.getBoolean("Online", i);
                            fileMobEntryList.add(new MasterMobUsage.FileMobEntry(fileMobNodes.get(i), online));
                        }

                        // masters
                        ParamList masterMobs = (ParamList) outParams.getRequired("Masters");
                        int masterMobCount = outParams.getInt("MastersCount");
                        List<DbNode> masterMobNodes = masterMobs.getAllNodes(node.getConnection(), "Mmob");
                        if (masterMobNodes.size() != masterMobCount) {
                            throw new MalformedDataException("masterMobCount and returned mob list don't match");
                        }

                        // Each index i pairs the i-th Mmob node with the i-th IsPurgable,
                        // HasUndeletedEssence and HasOtherwiseUnreferencedEssence flags, which is
                        // why the count check above must pass first.
                        for (int i = 0; i < masterMobCount; i++) {
                            // mmob
                            DbNode mMob = masterMobNodes.get(i);
                            // ispurgable
                            boolean purgable = masterMobs.getBoolean("IsPurgable", i);
                            // has undeleted essence
                            boolean hasUndeleted = masterMobs.getBoolean("HasUndeletedEssence", i);
                            // has otherwise unreferenced essence
                            boolean unreferencedEssence = masterMobs.getBoolean("HasOtherwiseUnreferencedEssence", i);
                            masterMobEntryList
                                .add(new MasterMobUsage.MasterMobEntry(mMob, purgable, hasUndeleted, unreferencedEssence));
                        }
                    }
                });
                // The result is set only after iteration ends, so it holds entries from all
                // blocks; if any block throws, no result is set.
                setResult(new MasterMobUsage(masterMobEntryList, fileMobEntryList));
            }
        };
    }

    /**
     * {@inheritDoc}
     * @return a shallow copy of this instance
     * @see Object#clone()
     */
    @Override
    public GetMasterMobUsageCommand clone() {
        // The superclass clone copies only the field reference, so the list is copied again and
        // the clone does not share the original's list object; a null list stays null.
        GetMasterMobUsageCommand clone = (GetMasterMobUsageCommand) super.clone();
        if (this.masterMobList != null) {
            clone.masterMobList = new ArrayList<DbNode>(this.masterMobList);
        }
        return clone;
    }
}

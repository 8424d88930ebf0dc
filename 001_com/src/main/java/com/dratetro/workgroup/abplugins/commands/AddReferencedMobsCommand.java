/*
 * Sends one "NxNServer_AddReferencedMobs" request that adds mob references under one or more
 * master mobs. Each AddReferenceMobInfo names a parent folder, a parent mob id and the mob ids to
 * add. The create factories either wrap one info or copy a list of them into mobInfoList.
 * executeAddReferencedMobs runs the inherited execute, and the visitor from internalCommand turns
 * the whole list into one nested parameter list and runs the server command on the database item
 * it visits.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;

public class AddReferencedMobsCommand extends AbstractCommand<Void>
{

    public static class AddReferenceMobInfo
    {
        private FolderNode parentFolder;
        private String parentMob;
        private List<String> addedMobs;

        public AddReferenceMobInfo(FolderNode parentFolder, String parentMob, List<String> addedMobs)
        {
            this.parentFolder = parentFolder;
            this.parentMob = parentMob;
            // The mob ids are copied, so later changes to the caller's list do not alter this
            // info; getAddedMobs hands out that copy itself.
            this.addedMobs = new ArrayList<String>(addedMobs);
        }

        public FolderNode getParentFolder()
        {
            return parentFolder;
        }

        public String getParentMob()
        {
            return parentMob;
        }

        public List<String> getAddedMobs()
        {
            return addedMobs;
        }

    }

    /**
     * Set only through the create factories and holds a private copy of the caller's list, while
     * the info objects inside it are shared.
     */
    private List<AddReferenceMobInfo> mobInfoList;

    protected AddReferencedMobsCommand()
    {
    }

    List<AddReferenceMobInfo> getMobInfoList()
    {
        return mobInfoList;
    }

    public static AddReferencedMobsCommand create(FolderNode parentFolder, String parentMob,
                                                  List<String> addedMobs)
    {
        AddReferencedMobsCommand cmd = CommandFactory
                .getInstance()
                .createParam(AddReferencedMobsCommand.class);
        // The single entry is wrapped in an immutable singleton list, which setMobInfoList then
        // copies into a mutable ArrayList.
        cmd.setMobInfoList(Collections.singletonList(new AddReferenceMobInfo(parentFolder,
                                                                             parentMob,
                                                                             addedMobs)));
        return cmd;
    }

    public static AddReferencedMobsCommand create(List<AddReferenceMobInfo> mobInfoList)
    {
        AddReferencedMobsCommand cmd = CommandFactory
                .getInstance()
                .createParam(AddReferencedMobsCommand.class);
        // A null list makes the ArrayList copy in setMobInfoList throw NullPointerException.
        cmd.setMobInfoList(mobInfoList);
        return cmd;
    }

    private void setMobInfoList(List<AddReferenceMobInfo> mobInfoList)
    {
        this.mobInfoList = new ArrayList<AddReferenceMobInfo>(mobInfoList);
    }

    public Void executeAddReferencedMobs(ResponseHandler handler, Node node)
            throws CommandFailedException,
            OperationVetoException
    {
        execute(handler, node);
        return null;
    }

    protected AbstractVisitorCommand<Void> internalCommand()
    {
        return new AbstractVisitorCommand<Void>()
        {
            public void visitDbItem(DbNode node) throws CommandFailedException,
                    OperationVetoException
            {
                // MasterCount holds the number of entries, and each entry adds one MasterMobInfo
                // with ParentHandle, MobId and an AddReferenceList of MobId values. For example,
                // two infos with three and one added ids give MasterCount 2 and two MasterMobInfo
                // blocks holding three and one MobId.
                ParamList inParams = new ParamList();
                inParams.set("MasterCount", mobInfoList.size());

                for (AddReferenceMobInfo addReferenceMobInfo : mobInfoList)
                {
                    ParamList mobInfo = new ParamList();
                    mobInfo.set("ParentHandle", addReferenceMobInfo.getParentFolder().getHandle());
                    mobInfo.set("MobId", addReferenceMobInfo.getParentMob());
                    ParamList addMobList = new ParamList();
                    addMobList.addAll("MobId", addReferenceMobInfo.getAddedMobs());
                    mobInfo.set("AddReferenceList", addMobList);
                    inParams.add("MasterMobInfo", mobInfo);
                }

                node.runCommand(getHandler(), "NxNServer_AddReferencedMobs", inParams);
            }
        };
    }

    /**
     * Returns a copy of this instance with its own copy of the mob info list.
     * 
     * @return A copy of this instance.
     */
    @SuppressWarnings("unchecked")
    public AddReferencedMobsCommand clone()
    {

        AddReferencedMobsCommand clone = (AddReferencedMobsCommand) super.clone();
        if (mobInfoList != null)
        {
            // The clone gets its own list, so adding or replacing entries in one command does not
            // affect the other; the AddReferenceMobInfo objects stay shared.
            clone.mobInfoList = new ArrayList<AddReferenceMobInfo>(mobInfoList);

        }
        return clone;
    }

}

/*
 * Finds the nodes in the project's properties folder whose direct name starts with the fixed
 * resolution-list prefix. create() is the public way to get an instance. The work happens in the
 * visitor returned by internalCommand, which runs a FindCommand and stores its collection as the
 * command result. How the search is scoped depends on whether the project has a particular search
 * capability.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;

/**
 * Finds the resolution list properties stored in the properties folder of the project.
 */
public class AvGetResolutionPropertiesCommand extends AbstractCommand<NodeCollection> {

    protected AvGetResolutionPropertiesCommand() {
    }

    /**
     * The constructor is protected, so callers outside the package or subclasses go through this
     * factory.
     */
    public static AvGetResolutionPropertiesCommand create() {
        return new AvGetResolutionPropertiesCommand();
    }

    @Override
    protected AbstractVisitorCommand<NodeCollection> internalCommand() {
        return new AbstractVisitorCommand<NodeCollection>() {

            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                // Any node in the database works as input, because the search is always rooted at
                // its project or that project's properties folder.
                ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
                DbNode searchRoot;
                boolean below;
                Condition condition = Conditions.beginsWith(PropertyKey.NAME_DIRECT, "com.dratetro.workgroup.ResolutionList.");
                // With the capability, the search starts at the project root with searchBelow
                // false, and a below() condition limits hits to the properties folder. Without it,
                // the search starts at the properties folder itself with searchBelow true.
                if (projectNode.hasCapability(CapabilityType.SEARCH_WITHOUT_CONTAINMENT_CAPABLE)) {
                    searchRoot = projectNode;
                    below = false;
                    condition = Conditions.and(Conditions.below(ProjectNode.FolderType.FOLDER_PROPERTIES), condition);
                } else {
                    searchRoot = projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_PROPERTIES);
                    below = true;
                }
                FindCommand cmd = FindCommand.create(condition);
                cmd.setSearchBelow(below);
                // The find runs with this command's handler, and its collection becomes the
                // visitor's result unchanged.
                setResult(cmd.execute(getHandler(), searchRoot));
            }
        };
    }

}

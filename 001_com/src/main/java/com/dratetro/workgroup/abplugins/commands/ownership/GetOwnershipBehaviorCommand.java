/*
 * Reads the project-wide setting that decides who owns newly created folders and returns it as an
 * OwnershipBehavior. Instances come from the command factory. execute resolves the project node
 * for whatever node it is given, reads one integer property from it, and maps that code onto the
 * enum. executeGetOwnershipBehaviorValue returns the same result as its integer code.
 */
package com.dratetro.workgroup.abplugins.commands.ownership;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

/**
 * Command to read the registered ownership behavior.
 * <p>
 * The returned ownership behavior defines who owns newly created folders: The user who created 
 * the folder or the user who owns the parent folder.
 */
public class GetOwnershipBehaviorCommand implements Command<OwnershipBehavior>, Param {

    /**
     * The key is shared: SetOwnershipBehaviorCommand writes this same property, and this command
     * reads it.
     */
    public static final PropertyKey OWNER_SHIP_BEHAVIOR_KEY = 
            PropertyKey.get("NxNServer_CreatedByMode", 0);

    private String propertyName;

    protected GetOwnershipBehaviorCommand() {
    }

    public static GetOwnershipBehaviorCommand create() {
        // The constructor is protected, so instances are built through CommandFactory instead of
        // with new.
        return CommandFactory.getInstance().createParam(GetOwnershipBehaviorCommand.class);
    }

    /**
     * {@inheritDoc}
     *
     * @return the ownership behavior 
     */
    public OwnershipBehavior execute(ResponseHandler handler, Node node) 
            throws CommandFailedException, OperationVetoException {

        final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        // A missing property reads as -1, which falls through to the default branch.
        final int value = projectNode.properties().getInt(OWNER_SHIP_BEHAVIOR_KEY, -1);
        // Only the codes 1 and 2 select an explicit mode; for example, a stored 2 gives
        // OwnerIsParentOwner, while -1, 0 or 7 give Default.
        switch (value) {
        case 1:
            return OwnershipBehavior.OwnerIsCreator;
        case 2:
            return OwnershipBehavior.OwnerIsParentOwner;
        default:
            return OwnershipBehavior.Default;
        }
    }

    public int executeGetOwnershipBehaviorValue(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
        // Default reports 1, so the integer form of an unset property matches OwnerIsCreator.
        return execute(responseHandler, node).getValue();
    }

    @Override
    public Object clone() {
        // A CloneNotSupportedException is treated as impossible and rethrown as an AssertionError.
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}

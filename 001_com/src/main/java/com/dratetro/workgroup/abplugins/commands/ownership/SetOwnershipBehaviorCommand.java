package com.dratetro.workgroup.abplugins.commands.ownership;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

/**
 * Command to set the ownership behavior.
 * <p>
 * Define who owns the newly created folders:  The user who created the folder or the owner
 * from the parent folder. 
 * 
 * @see GetOwnershipBehaviorCommand
 * @see OwnershipBehavior
 */
public class SetOwnershipBehaviorCommand implements Command, Param {

    /**
     * Stays null until set. The factory method assigns whatever it is given, including null.
     */
    private OwnershipBehavior ownershipBehavior;

    protected SetOwnershipBehaviorCommand() {
        // so the default ctor is protected and no client can create an instance only the factory method
    }

    /**
     * A null behavior is accepted here but makes execute throw NullPointerException when it calls
     * getValue().
     */
    public static SetOwnershipBehaviorCommand create(final OwnershipBehavior ownershipBehavior) {
        final SetOwnershipBehaviorCommand cmd = 
                CommandFactory.getInstance().createParam(SetOwnershipBehaviorCommand.class);
        cmd.setOwnershipBehavior(ownershipBehavior);
        return cmd;
    }

    public OwnershipBehavior getOwnershipBehavior() {
        return ownershipBehavior;
    }

    public void setOwnershipBehavior(final OwnershipBehavior ownershipBehavior) {
        this.ownershipBehavior = ownershipBehavior;
    }

    /**
     * Sets the ownership behvior for newly created folder.
     * 
     * @return null
     */
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        // The numeric code goes under the key GetOwnershipBehaviorCommand reads. Default is
        // written as 1, so it reads back as OwnerIsCreator.
        projectNode.properties().set(GetOwnershipBehaviorCommand.OWNER_SHIP_BEHAVIOR_KEY, this.getOwnershipBehavior().getValue());
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}

/*
 * Returns the user property nodes of a node's project with custom attribute values requested. It
 * creates a new GetUserPropertiesCommand, turns that flag on and calls its node lookup directly.
 * The helper command keeps its default prefix, and its enabled-and-disabled flag stays off. It is
 * in the same package, so its protected getUserPropertyNodes can be called.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

public class GetUserPropertiesWithCustomAttributesCommand implements Command<NodeCollection>, Param {

    private GetUserPropertiesWithCustomAttributesCommand() {
    }

    public static GetUserPropertiesWithCustomAttributesCommand create() {
        return CommandFactory.getInstance().createParam(GetUserPropertiesWithCustomAttributesCommand.class);
    }

    @Override
    public NodeCollection execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
        OperationVetoException {
        GetUserPropertiesCommand command = GetUserPropertiesCommand.create();
        command.setRetrieveHasCustomAttributeValue(true);
        // This calls the lookup directly, so the error-code handling in the helper's foreach does
        // not apply, and every server failure reaches the caller.
        return command.getUserPropertyNodes(responseHandler, node);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).toString();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}

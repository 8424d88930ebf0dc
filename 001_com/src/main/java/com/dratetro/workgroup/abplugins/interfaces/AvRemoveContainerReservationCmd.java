/*
 * Removes the current user's reservation on the node's container, as the hook that the
 * AvContainerReservationCmd base calls through executeContainerReservation. create() gets
 * instances from the CommandFactory.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.RemoveContainerReservationCommand;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CommandFactory;

public class AvRemoveContainerReservationCmd extends AvContainerReservationCmd {
    /**
     * creates an AvRemoveContainerReservationCmd
     * 
     * @return a cmd instance
     */
    public static AvRemoveContainerReservationCmd create() {
        return CommandFactory.getInstance().createParam(AvRemoveContainerReservationCmd.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.abplugins.interfaces.AvContainerReservationCmd#executeContainerReservation(net.lorrerel.JXDK.ResponseHandler,
     * net.lorrerel.JXDK.Node)
     */
    protected Boolean executeContainerReservation(final ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // The returned value is always true. A failure reaches the caller only as an exception
        // from the delegated command.
        Boolean result = new Boolean(true);

        ProjectNode project = JXDKUtilities.getProjectNode(node);
        // The reservation is removed on behalf of the project's current user, not a user the
        // caller chooses.
        UserNode userNode = project.getCurrentUser();
        RemoveContainerReservationCommand cmd = RemoveContainerReservationCommand.create(userNode);
        // The caller's handler and the original node are passed on, so progress events and the
        // target container match what the caller gave.
        cmd.executeRemoveContainerReservation(handler, node);

        return result;
    }

}

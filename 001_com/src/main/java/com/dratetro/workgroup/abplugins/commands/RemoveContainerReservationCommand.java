package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.params.Param;

/**
 * Removes a user's reservation of a folder.
 */
public class RemoveContainerReservationCommand implements Command<Void>, Param, Cloneable {

	private UserNode user;

	public static RemoveContainerReservationCommand create(UserNode user) {
		RemoveContainerReservationCommand cmd = CommandFactory.getInstance().createParam(RemoveContainerReservationCommand.class);
		cmd.user = user;
		return cmd;
	}

	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		executeRemoveContainerReservation(handler, node);
		return null;
	}

	public void executeRemoveContainerReservation(ResponseHandler handler, Node node) throws CommandFailedException {
		if (!(node instanceof DbNode))
			throw new CommandFailedException("Not a database folder: " + node);
		((DbNode) node).runCommand(handler, "NxNServer_RemoveContainerReservation", new ParamList().add("User", user.getHandle()));
	}

	@Override
	public RemoveContainerReservationCommand clone() {
		try {
			return (RemoveContainerReservationCommand) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}

package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.Instant;

/**
 * Reserves a folder for a user until the expiration date (none: no expiration).
 */
public class CreateContainerReservationCommand implements Command<Void>, Param, Cloneable {

	private UserNode user;
	private Instant expirationDate;

	public static CreateContainerReservationCommand create(UserNode user) {
		CreateContainerReservationCommand cmd = CommandFactory.getInstance().createParam(CreateContainerReservationCommand.class);
		cmd.user = user;
		return cmd;
	}

	public void setExpirationDate(Instant expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		if (!(node instanceof FolderNode))
			throw new CommandFailedException("Only folders can be reserved: " + node);
		executeCreateContainerReservation(handler, (FolderNode) node);
		return null;
	}

	public void executeCreateContainerReservation(ResponseHandler handler, FolderNode folder) throws CommandFailedException {
		ParamList in = new ParamList().add("User", user.getHandle());
		if (expirationDate != null)
			in.add("Expiration", expirationDate.getMillis());
		folder.runCommand(handler, "NxNServer_CreateContainerReservation", in);
	}

	@Override
	public CreateContainerReservationCommand clone() {
		try {
			return (CreateContainerReservationCommand) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}

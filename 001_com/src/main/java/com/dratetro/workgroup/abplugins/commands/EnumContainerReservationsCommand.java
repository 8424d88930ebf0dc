package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.List;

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
 * Lists the unexpired reservations of a folder, with those of the folders above it when inherited
 * ones are asked for.
 */
public class EnumContainerReservationsCommand implements Command<List<ContainerReservation>>, Param, Cloneable {

	private boolean inherited;

	public static EnumContainerReservationsCommand create() {
		return CommandFactory.getInstance().createParam(EnumContainerReservationsCommand.class);
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public List<ContainerReservation> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		if (!(node instanceof FolderNode))
			throw new CommandFailedException("Not a database folder: " + node);
		return executeEnumContainerReservations(handler, (FolderNode) node);
	}

	public List<ContainerReservation> executeEnumContainerReservations(ResponseHandler handler, FolderNode folder) throws CommandFailedException {
		ParamList out = folder.runCommand(handler, "NxNServer_EnumContainerReservations", new ParamList().add("Inherited", inherited));
		List<ContainerReservation> result = new ArrayList<ContainerReservation>();
		for (int i = 0; i < out.getCount("User"); i++) {
			Object exp = out.get("Expiration", i);
			result.add(new ContainerReservation((UserNode) DbNode.createFromHandle(folder, out.getHandle("User", i)),
					exp instanceof Long ? Instant.valueOf((Long) exp) : null));
		}
		return result;
	}

	@Override
	public EnumContainerReservationsCommand clone() {
		try {
			return (EnumContainerReservationsCommand) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}

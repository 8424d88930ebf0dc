package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;

/** Container reservation command that creates a container reservation for the current user and the configured duration. */
public class AvCreateContainerReservationCmd extends AvContainerReservationCmd {
	
	/**
	 * Returns a new instance of a create container reservation command.
	 */
	public static AvCreateContainerReservationCmd create() {
		return CommandFactory.getInstance().createParam(AvCreateContainerReservationCmd.class);
	}

	@Override
	protected Boolean executeContainerReservation(ResponseHandler handler, Node parent) throws CommandFailedException, OperationVetoException {
		Boolean result = new Boolean(true);
		ProjectNode project = JXDKUtilities.getProjectNode(parent);
		// The username and userNode fields are not read here. The reservation is always for the
		// project's current user.
		UserNode userNode = project.getCurrentUser();
		CreateContainerReservationCommand cmd = CreateContainerReservationCommand.create(userNode);
		
		// A non-positive duration means no expiration date
		Instant newExpTime = (expTimeInSeconds > 0) ? (Instant.now().add(Duration.valueOf(expTimeInSeconds * 1000))) : null;
		
		cmd.setExpirationDate(newExpTime);
		cmd.execute(handler, parent);
			
		// This always returns true. Failures surface only as exceptions from cmd.execute.
		return result;
	}


}

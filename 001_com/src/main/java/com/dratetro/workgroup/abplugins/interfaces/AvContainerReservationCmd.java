package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;

/** Abstract base class for container reservation commands. */
public abstract class AvContainerReservationCmd extends AvCommand {
    protected int expTimeInSeconds;
	protected String username;

	protected UserNode userNode;
	
	/**
	 * Set the user name. 
	 * 
	 * @param uname The user name
	 */
	public void setUsername(String uname) {
		this.username = uname;
	}

	/**
	 * Set the time in seconds. 
	 * 
	 * @param duration The duration in seconds
	 */
	public void setDuration(String duration) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text. Zero and
		// negative values are kept as given.
		this.expTimeInSeconds = Integer.parseInt(duration);
	}

	/** Not supported.
	 * 
	 * @param flag If <code>Boolean.True</code> then include all children folders.
	 */
	public void setSubFolders(String flag) {}

	/**
	 * Every subclass runs through this method, so the reservation result is always a Boolean.
	 */
	@Override
	public Object execute(ResponseHandler handler, Node parent) throws CommandFailedException, OperationVetoException {
		return executeContainerReservation(handler, parent);
	}
	
	protected abstract Boolean executeContainerReservation(ResponseHandler handler, Node parent) throws CommandFailedException, OperationVetoException;
}

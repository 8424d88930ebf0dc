package com.dratetro.workgroup.remoting.command.client;

import net.jini.core.lookup.ServiceID;

/**
 * Finds the services of a template and hands out a remote client for each.
 */
public interface IServiceFinder
{
	void addServiceListener(IRemoteServiceListener remoteServiceListener);

	void removeServiceListener(IRemoteServiceListener remoteServiceListener);

	/** Starts discovery. */
	void initialize() throws ConnectionException, InitializationException;

	/** Stops discovery and disconnects the clients. */
	void dispose();

	/** @return the client of the service, or null if the service is unknown */
	IRemoteClient getRemoteClient(ServiceID serviceId);
}

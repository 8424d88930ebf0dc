package com.dratetro.workgroup.remoting;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;

import net.jini.core.lookup.ServiceID;

/**
 * A service that runs in a redundancy set (one primary, the others backups). Its registered proxy
 * implements this type too, and it registers a RedundantServiceEntry.
 */
public interface IRedundantService extends Remote
{
	/** @return a copy of the service's redundancy entry */
	RedundantServiceEntry getRedundantServiceEntry() throws RemoteException;

	/** @return the software version of each member of the redundancy set */
	Map<ServiceID, String> getRedundancySetVersions() throws RemoteException;
}

/*
 * Declares a remote interface, so every call may throw RemoteException, for reading and setting a
 * service's redundancy weight and set name, starting an election, and listing set members keyed by
 * service ID.
 */
package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

public interface IRedundantServiceManagement extends Remote 
{
	public int getRedundancyWeight() throws RemoteException;
	
	public void setRedundancyWeight(int redundancyWeight) throws RemoteException;

	public String getRedundancySetName() throws RemoteException;

	public void setRedundancySetName(String name) throws RemoteException;
	
	public void startElection() throws RemoteException;
	
	public Map<ServiceID, RedundantServiceEntry> getRedundancySetMembers() throws RemoteException;
	
}

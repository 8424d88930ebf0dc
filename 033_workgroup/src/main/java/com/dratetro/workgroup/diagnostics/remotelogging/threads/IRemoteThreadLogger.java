/*
 * Declares an RMI remote call that returns thread details as one string.
 */
package com.dratetro.workgroup.diagnostics.remotelogging.threads;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRemoteThreadLogger extends Remote {

    String getThreadDetails() throws RemoteException;
}

package com.dratetro.workgroup.diagnostics.remotelogging;

import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote service that streams a process's log records to the registered socket listeners.
 */
public interface IRemoteLoggingProducer extends Remote
{
    void addListener(InetSocketAddress address) throws RemoteException;

    void removeListener(InetSocketAddress address) throws RemoteException;
}

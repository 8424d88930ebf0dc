package com.dratetro.workgroup.diagnostics.remotelogging;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Remote control of a process's logging level override; a null level clears the override.
 */
public interface IRemoteLoggingConfiguration extends Remote
{
    Level getOverrideLoggingLevel() throws RemoteException;

    void setOverrideLoggingLevel(Level level) throws RemoteException;
}

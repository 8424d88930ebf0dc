package com.dratetro.workgroup.framework.systemconfig.common;

import com.dratetro.workgroup.configuration.IConfigurationObject;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Jini service that keeps the workgroup's system configuration, one configuration object per
 * scope.
 */
public interface ISystemConfigurationService extends Remote
{
    /**
     * @param sScope the scope name.
     * @return the configuration of that scope.
     */
    public IConfigurationObject getSystemConfiguration( String sScope ) throws RemoteException;

    /**
     * Stores the configuration under its default path, which names its scope.
     */
    public void setSystemConfiguration( IConfigurationObject oSystemConfiguration ) throws RemoteException;

    public void clearSystemConfiguration( String sScope ) throws RemoteException;
}

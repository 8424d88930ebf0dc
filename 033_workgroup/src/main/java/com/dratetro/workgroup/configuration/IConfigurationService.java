package com.dratetro.workgroup.configuration;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The <code>IConfigurationService</code> interface defines the remote methods
 * exposed by the <code>ConfigurationService</code> implementation.
 *
 */
public interface IConfigurationService extends Remote
{
    /**
     * @return a List of MarshalledObject, each being a marshalled configuration factory.
     *
     * @throws RemoteException
     */
    public List<Object> getAdminUIFactories() throws RemoteException;


    /**
     * @param identifier The ID identifying the factory being requested
     * @return the identified configuration factory
     *
     * @throws RemoteException
     */
    public IConfigurationFactory getConfigurationFactory(String identifier) throws RemoteException;


    /**
     * Updates configuration object.
     * @param marshalledFactory the marshalled configuration factory
     * @throws ConfigurationServiceException
     */
    public void updateConfigurationObject (MarshalledObject marshalledFactory) throws RemoteException, ConfigurationServiceException;

}

package com.dratetro.workgroup.ui.components.discoverytree;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.EventListener;

import net.jini.core.lookup.ServiceItem;

/**
 * This is the interface that all classes expected to be notified of service
 * discovery changes must implement.
 * 
 */
public interface IWorkgroupDiscoveryListener extends EventListener
{    
    /**
     * 
     * Signals to the implementor of this interface that a new service with the
     * specified {@link ServiceItem} has been discovered by the {@link IWorkgroupDiscovery}
     * object.
     * 
     * @param serviceItem the service proxy, attributes, and id of the newly discovered service
     */
    public void serviceAdded( final ServiceItem serviceItem );

    /**
     * Signals to the implementor of this interface that a service discovered by the 
     * {@link IWorkgroupDiscovery} object has been discarded.
     * 
     * @param serviceItem the service that was removed.
     */
    public void serviceRemoved( final ServiceItem serviceItem );

    /**
     * Signals to the implementor of this interface that a service discovered by the 
     * {@link IWorkgroupDiscovery} object has changed data. 
     * 
     * @param before The service before change.
     * @param after The service now.
     */
    public void serviceChanged( final ServiceItem before, final ServiceItem after );
    
    /**
     * Indicate to the implementing class that the name of a host has been added
     * to the local unicast discovery list.
     * 
     * @param newHost the name of the host that was added
     */
    public void requiredHostAdded( @NonNull String newHost );
    
    /**
     * Indicate to the implementing class that the name of a host has been
     * removed from the local unicast discovery list.
     * 
     * @param removedHost the name of the host that was removed
     */
    public void requiredHostRemoved( @NonNull String removedHost );

}

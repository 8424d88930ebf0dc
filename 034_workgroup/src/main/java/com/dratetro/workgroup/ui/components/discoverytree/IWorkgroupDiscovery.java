package com.dratetro.workgroup.ui.components.discoverytree;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
 * This interface defines the service discovery functionality.
 * 
 */
public interface IWorkgroupDiscovery
{
    /**
     * Add a listener for discovery events to the object that implements this interface. Events include Add, Change, and Remove.
     * Also when hosts are added to the set of hosts that are explicitly targeted for service discovery.
     * 
     * @param listener the listener to be added for notification of events.
     */
    public void addDiscoveryListener( IWorkgroupDiscoveryListener listener );
    
    /**
     * Remove a listener for discovery events from the set of listeners maintained by the object
     * that implements this interface.
     * 
     * @param listener the listener to be removed from notification of events.
     */
    public void removeDiscoveryListener( IWorkgroupDiscoveryListener listener );
    
    /**
     * Discovers services associated with the filter and template currently specified.
     */
    public void beginDiscovery();
    
    /**
     * Ends service discovery.
     */
    public void endDiscovery();
    
    /**
     * Set the array of service interfaces that service discovery should use to filter the
     * returned services.
     * @param filter
     */
    public void setServiceFilter( @CheckForNull Class<?> [] filter );

    /**
     * Get the array of service interfaces that service discovery is using to filter the
     * returned services.
     * @return
     */
    public @CheckForNull Class<?>[] getServiceFilter();

    /**
     * Set the array of {@link Entry}s that discovery should use to filter the
     * returned services.
     * @param template
     */
    public void setAttributeSetTemplate( @CheckForNull Entry[] template );
    
    /**
     * Get the {@link Entry} template that discovery is using to filter the
     * returned services.
     * @return
     */
    public @CheckForNull Entry[] getAttributeSetTemplate();
    
    /**
     * Annotated non-null, so DiscoveryTreeModel.getServiceIDs passes the result on without a
     * check. An implementation with no services must return an empty array, not null.
     */
    public @NonNull ServiceID[] getAllServiceIDs(); 

    /**
     * Has no documented contract of its own here. Its treatment of required hosts depends on
     * setDiscoverRequiredHosts.
     */
    public void refresh();

    /**
     * If set to true, service discovery will be performed for any hosts that
     * have been explicitly specified. If this is set to true and refresh()
     * is called, then discovery will be repeated for all required hosts.
     * @param discoverRequiredHosts
     */
    public void setDiscoverRequiredHosts( boolean discoverRequiredHosts );
    
    /**
     * Adds a host to the set of hosts that services discovery is explicitly targeted at. If <code>setDiscoverRequiredHosts()</code> is
     * set to true for this discovery component, then discovery will be done for this host individually and added to
     * the set of services.
     */

    public void requiredHostAdded( String hostname );
    
    /**
     * Removes a host from the set of hosts that service discovery is explicitly targeted at. However, if the host
     * that is being removed was originally discovered, then the services associated with the host are not removed
     * from the set of services.
     */
    public void requiredHostRemoved( String hostname );
}

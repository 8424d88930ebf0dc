package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.JiniConfigurationProvider;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.net.MalformedURLException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Discovers the services of the workgroup (the groups and lookup locators of the installed
 * discovery configuration) that match the service filter and attribute template, and passes each
 * added, changed and removed service to the listeners. Required hosts are also searched by unicast
 * discovery when that is switched on.
 */
@SuppressWarnings("nls")
public class WorkgroupDiscovery implements IWorkgroupDiscovery
{
    private static final Logger s_logger = Logger.getLogger( WorkgroupDiscovery.class.getPackage().getName() );

    private final CopyOnWriteArrayList<IWorkgroupDiscoveryListener> m_listeners = new CopyOnWriteArrayList<IWorkgroupDiscoveryListener>();
    private final Set<String> m_requiredHosts = new LinkedHashSet<String>();
    private Class<?>[] m_serviceFilter;
    private Entry[] m_attributeSetTemplate;
    private boolean m_fDiscoverRequiredHosts;
    private LookupDiscoveryManager m_discoveryManager;
    private ServiceDiscoveryManager m_serviceDiscoveryManager;
    private LookupCache m_cache;

    private final ServiceDiscoveryListener m_cacheListener = new ServiceDiscoveryListener() {
        public void serviceAdded( ServiceDiscoveryEvent event )
        {
            for ( IWorkgroupDiscoveryListener l : m_listeners )
                l.serviceAdded( event.getPostEventServiceItem() );
        }

        public void serviceRemoved( ServiceDiscoveryEvent event )
        {
            for ( IWorkgroupDiscoveryListener l : m_listeners )
                l.serviceRemoved( event.getPreEventServiceItem() );
        }

        public void serviceChanged( ServiceDiscoveryEvent event )
        {
            for ( IWorkgroupDiscoveryListener l : m_listeners )
                l.serviceChanged( event.getPreEventServiceItem(), event.getPostEventServiceItem() );
        }
    };

    public void addDiscoveryListener( IWorkgroupDiscoveryListener listener )
    {
        m_listeners.addIfAbsent( listener );
    }

    public void removeDiscoveryListener( IWorkgroupDiscoveryListener listener )
    {
        m_listeners.remove( listener );
    }

    /**
     * Starts discovery if it is not running. A failure is logged and leaves discovery stopped.
     */
    public synchronized void beginDiscovery()
    {
        if ( m_serviceDiscoveryManager != null )
            return;
        try
        {
            m_discoveryManager = new LookupDiscoveryManager( DiscoveryConfiguration.getGroups(), DiscoveryConfiguration.getLocators(), null );
            m_serviceDiscoveryManager = new ServiceDiscoveryManager( m_discoveryManager, null, JiniConfigurationProvider.getConfiguration() );
            if ( m_fDiscoverRequiredHosts )
                for ( String host : m_requiredHosts )
                    addHostLocator( host );
            createCache();
        }
        catch ( Exception e )
        {
            s_logger.log( Level.WARNING, "Could not start workgroup discovery", e );
            endDiscovery();
        }
    }

    public synchronized void endDiscovery()
    {
        if ( m_serviceDiscoveryManager != null )
            m_serviceDiscoveryManager.terminate();
        if ( m_discoveryManager != null )
            m_discoveryManager.terminate();
        m_cache = null;
        m_serviceDiscoveryManager = null;
        m_discoveryManager = null;
    }

    private void createCache() throws java.rmi.RemoteException
    {
        m_cache = m_serviceDiscoveryManager.createLookupCache( new ServiceTemplate( null, m_serviceFilter, m_attributeSetTemplate ), null, m_cacheListener );
    }

    public void setServiceFilter( @CheckForNull Class<?>[] filter )
    {
        m_serviceFilter = filter;
    }

    public @CheckForNull Class<?>[] getServiceFilter()
    {
        return m_serviceFilter;
    }

    public void setAttributeSetTemplate( @CheckForNull Entry[] template )
    {
        m_attributeSetTemplate = template;
    }

    public @CheckForNull Entry[] getAttributeSetTemplate()
    {
        return m_attributeSetTemplate;
    }

    public synchronized @NonNull ServiceID[] getAllServiceIDs()
    {
        if ( m_cache == null )
            return new ServiceID[0];
        ServiceItem[] items = m_cache.lookup( null, Integer.MAX_VALUE );
        ServiceID[] ids = new ServiceID[items.length];
        for ( int i = 0; i < ids.length; i++ )
            ids[i] = items[i].serviceID;
        return ids;
    }

    /**
     * Discovers the services again: a new cache reports every current service as added. With
     * required-host discovery on, the required hosts are announced again too.
     */
    public synchronized void refresh()
    {
        if ( m_fDiscoverRequiredHosts )
            for ( String host : m_requiredHosts )
                for ( IWorkgroupDiscoveryListener l : m_listeners )
                    l.requiredHostAdded( host );
        if ( m_cache == null )
            return;
        LookupCache oldCache = m_cache;
        try
        {
            createCache();
            oldCache.terminate();
        }
        catch ( java.rmi.RemoteException e )
        {
            s_logger.log( Level.WARNING, "Could not refresh workgroup discovery", e );
        }
    }

    public void setDiscoverRequiredHosts( boolean discoverRequiredHosts )
    {
        m_fDiscoverRequiredHosts = discoverRequiredHosts;
    }

    public synchronized void requiredHostAdded( String hostname )
    {
        if ( !m_requiredHosts.add( hostname ) || !m_fDiscoverRequiredHosts )
            return;
        for ( IWorkgroupDiscoveryListener l : m_listeners )
            l.requiredHostAdded( hostname );
        if ( m_discoveryManager != null )
            addHostLocator( hostname );
    }

    /**
     * The host's services stay if they were also discovered otherwise.
     */
    public synchronized void requiredHostRemoved( String hostname )
    {
        if ( !m_requiredHosts.remove( hostname ) || !m_fDiscoverRequiredHosts )
            return;
        for ( IWorkgroupDiscoveryListener l : m_listeners )
            l.requiredHostRemoved( hostname );
        if ( m_discoveryManager != null )
        {
            try
            {
                m_discoveryManager.removeLocators( new LookupLocator[] { new LookupLocator( "jini://" + hostname ) } );
            }
            catch ( MalformedURLException e )
            {
                s_logger.log( Level.FINE, "Not a host name: " + hostname, e );
            }
        }
    }

    private void addHostLocator( String hostname )
    {
        try
        {
            m_discoveryManager.addLocators( new LookupLocator[] { new LookupLocator( "jini://" + hostname ) } );
        }
        catch ( MalformedURLException e )
        {
            s_logger.log( Level.WARNING, "Not a host name: " + hostname, e );
        }
    }
}

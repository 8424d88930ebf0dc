/*
 * Discovers services matching a template through a Jini lookup cache and groups them by the
 * redundancy set name in their attributes, keeping one IRemoteClient per set. initialize must run
 * first: it creates the discovery manager and a cache whose DiscoveryListener feeds added, removed
 * and changed items into updateService. updateService maps each service ID to its set name and,
 * for a set seen for the first time, creates, stores and connects a client limited to that set.
 * Client events return through one shared listener, which updates the maps and forwards the event
 * to registered listeners. One lock guards the shared state, and dispose tears everything down
 * outside it.
 */
package com.dratetro.workgroup.remoting.command.client;

import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.RedundancySetNameEntry;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Redundancy aware service finder.
 * 
 * This identifies services which are members of Redundancy Sets and gives access to a proxy Outer Proxy for Primary redundant services.
 * Clients can use this class to look-up for OuterProxies to service exporting the Redundancy Set Name RedundancySetNameEntry entry.
 * This class maintains an internal Map of the matching OuterProxies indexed by the ServiceID of the actual services.
 */
public class RedundantServiceFinder implements IServiceFinder {
    private static final Logger s_logger = Logger.getLogger(RedundantServiceFinder.class.getName());

    /**
     * Caller's template; its service types and attribute templates are reused for discovery and
     * for each per-set client, but its service ID is not.
     */
    private final ServiceTemplate m_lookupArgs;
    /**
     * Guards both maps, the listener list and the cache and manager references; connect,
     * disconnect and terminate are called outside it.
     */
    private final Object m_lock = new Object();
    private final Map<ServiceID, String> m_services = new HashMap<ServiceID, String>();
    /**
     * Filled by updateService and emptied only by dispose; removing a set's last service does not
     * remove its client.
     */
    private final Map<String, IRemoteClient> m_clients = new HashMap<String, IRemoteClient>();
    private final List<IRemoteServiceListener> m_listeners = new ArrayList<IRemoteServiceListener>();

    /**
     * Null before initialize and after dispose; updateService treats null as the signal to ignore
     * events.
     */
    private LookupCache m_discoveryCache = null;
    private ServiceDiscoveryManager m_discoveryManager = null;
    /**
     * Attached to every client created here, so client events both update the maps and reach
     * outside listeners.
     */
    private final IRemoteServiceListener m_serviceListener;
    
    /**
     * Constructor.
     * @param lookupArgs args for lookup
     */
    public RedundantServiceFinder(ServiceTemplate lookupArgs) {
        m_lookupArgs = lookupArgs;

        m_serviceListener = new IRemoteServiceListener() {
            @Override
            public void notify(ServiceEvent event) {
                // Only a RemoteServiceEvent whose source is a discovery event changes the maps;
                // any other event is just forwarded.
                if (event instanceof RemoteServiceEvent) {
                    RemoteServiceEvent rse = (RemoteServiceEvent) event;
                    Object source = rse.getSource();
                    if (source instanceof ServiceDiscoveryEvent) {
                        ServiceDiscoveryEvent sde = (ServiceDiscoveryEvent) source;
                        switch (rse.getServiceStateChange()) {
                            case RemoteServiceEvent.SERVICE_AVAILABLE:
                            case RemoteServiceEvent.SERVICE_CHANGED:
                                updateService(sde.getPostEventServiceItem(), false);
                                break;
                            // Uses the item as it was before the event, as serviceRemoved does
                            // below.
                            case RemoteServiceEvent.SERVICE_UNAVAILABLE:
                                updateService(sde.getPreEventServiceItem(), true);
                                break;
                            default:
                                // Producer events (4 and 5) and unknown codes are only logged
                                // here, but the event is still forwarded below.
                                s_logger.finer("Unknown RemoteServiceEvent type: " + rse.getServiceStateChange());
                        }
                    }
                }

                List<IRemoteServiceListener> listenerList = null;
                
                synchronized (m_lock) {
                    // The listeners are notified from this copy outside the lock, so a listener
                    // may add or remove listeners without breaking the loop.
                    listenerList = new ArrayList<IRemoteServiceListener>(m_listeners);
                }
                
                for(IRemoteServiceListener listener : listenerList) {
                    try {
                        listener.notify(event);
                    }
                    catch(Exception e) {
                        // A failing listener is logged and skipped so the rest are still notified.
                        s_logger.log(Level.WARNING, "Failed to invoke service listener", e);
                    }
                }
            }
        };
    }

    @Override
    public void addServiceListener(IRemoteServiceListener remoteServiceListener) {
        synchronized (m_lock) {
           m_listeners.add(remoteServiceListener);                
        }
    }

    @Override
    public void removeServiceListener(IRemoteServiceListener remoteServiceListener) {
        synchronized (m_lock) {
            m_listeners.remove(remoteServiceListener);                
         }
    }
    
    @Override
    public void initialize() throws ConnectionException, InitializationException {
        synchronized (m_lock) {
            try {
                m_discoveryManager = DiscoveryConfiguration.getServiceDiscoveryManager();
            } catch (IOException e) {
                s_logger.log(Level.SEVERE, "Can't create Service Discovery Manager, Details: ", e);
                throw new InitializationException("Can't Create Service Discovery Manager", e);
            } catch (ConfigurationException e) {
                s_logger.log(Level.SEVERE, "Can't create Service Discovery Manager, Details: ", e);
                throw new InitializationException("Can't Create Service Discovery Manager", e);
            }

            // A null service ID lets every service of the given types and attributes match, not
            // just one instance.
            ServiceTemplate template = new ServiceTemplate(null, m_lookupArgs.serviceTypes,m_lookupArgs.attributeSetTemplates);
            try {
                // The null filter accepts every match; on RemoteException m_discoveryCache stays
                // null, so updateService ignores all events.
                m_discoveryCache = m_discoveryManager.createLookupCache(template, null, new DiscoveryListener());
            } catch (RemoteException e) {
                s_logger.log(Level.SEVERE, "Failed to connect, can't create Discovery Cache.", e);
                throw new ConnectionException("Failed to connect, can't create Discovery Cache", e);
            }
        }
    }

    @Override
    public void dispose() {
        // References are taken and the fields cleared under the lock; clearing the cache reference
        // first makes any later updateService return early.
        LookupCache discoveryCache = null;
        ServiceDiscoveryManager discoveryManager = null;
        List<IRemoteClient> clientsCopy = null;
        synchronized (m_lock) {
            discoveryCache = m_discoveryCache;
            discoveryManager = m_discoveryManager;
            clientsCopy = new ArrayList<IRemoteClient>(m_clients.values());

            m_discoveryCache = null;
            m_discoveryManager = null;
            m_clients.clear();
            m_services.clear();
            m_listeners.clear();
        }

        // With these null checks, dispose can run before initialize or a second time without
        // error.
        if (discoveryCache != null) {
            discoveryCache.terminate();
        }

        if (discoveryManager != null) {
            discoveryManager.terminate();
        }

        // Call disconnect to clean all resources without holding locks
        for (IRemoteClient client : clientsCopy) {
            client.disconnect();
        }
    }

    /**
     * A null name, as for a service ID with no recorded set, returns null without a map lookup.
     */
    private IRemoteClient getRemoteClient(String redundancySetName) {
        if(redundancySetName == null) {
            return null;
        }
        
        // The lock is reentrant, so the public overload can call this while already holding it.
        synchronized (m_lock) {
            return m_clients.get(redundancySetName);
        }
    }
        
    /**
     * Resolves an ID to its set name and then to that set's client; a null or unknown ID, or a
     * call after dispose, gives null.
     */
    @Override
    public IRemoteClient getRemoteClient(ServiceID serviceId) {
        if(serviceId == null) {
            return null;
        }
        
        synchronized (m_lock) {
            return getRemoteClient(m_services.get(serviceId));
        }
    }

    /**
     * Receives events from the discovery cache and from clients; it connects only after leaving
     * the lock, since connect may block.
     */
    private void updateService(ServiceItem serviceItem, boolean removed) {
        // Retrieve the Redundancy Set name for this item
        ServiceID serviceID = serviceItem.serviceID;
        s_logger.fine("Finder: updateService[" + serviceID + "]: removed: " + removed);
        Entry[] attrs = serviceItem.attributeSets;
        String redundancySetName = null;
        // Only the first RedundancySetNameEntry counts.
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i] instanceof RedundancySetNameEntry) {
                redundancySetName = ((RedundancySetNameEntry) attrs[i]).m_name;
                break;
            }
        }

        // No RedundantSetName, ignore
        if (redundancySetName == null) {
            // Such items are neither stored nor removed, so they never get a client.
            s_logger.warning("Finder: updateService: Ignoring non-redundant service");
            return;
        }
        s_logger.finest("Finder: updateService[" + serviceID + "]: " + redundancySetName);

        // Create ServiceTemplate for this RedundancySet
        IRemoteClient client = null;
        synchronized (m_lock) {
            // This check uses the lock that dispose also takes, so no client is created after
            // dispose has cleared the maps.
            if (m_discoveryCache == null) {
                // Not initialized or disposed
                return;
            }

            // Removal drops only the ID mapping; the set's client stays, so a later service of
            // that set reuses it without connecting again.
            if (removed) {
                // No updates, just remove the service
                m_services.remove(serviceID);
            } else {

                // Add this service
                m_services.put(serviceID, redundancySetName);

                // look for its added client
                IRemoteClient findClient = m_clients.get(redundancySetName);

                // This is a new Client (Set), add it to the map
                if (findClient == null) {

                    // The set entry is placed first, followed by the original templates. For
                    // example, 2 templates give 3 entries: [set entry, t0, t1].
                    // A null attributeSetTemplates counts as no templates.
                    Entry[] templates = m_lookupArgs.attributeSetTemplates == null ? new Entry[0] : m_lookupArgs.attributeSetTemplates;
                    Entry[] entries = new Entry[templates.length + 1];
                    // Putting the set entry among the templates makes the client match only
                    // services of this one set.
                    entries[0] = new RedundancySetNameEntry(redundancySetName);
                    System.arraycopy(templates, 0, entries, 1, templates.length);

                    // Build the Service Template with the prepared entries
                    ServiceTemplate template = new ServiceTemplate(null, m_lookupArgs.serviceTypes, entries);

                    s_logger.finest("Finder: Create RemoteClient[" + serviceID + "]: " + redundancySetName);
    
                    // The client is stored under the lock, so a concurrent update for the same set
                    // finds it instead of creating a second client.
                    client = new RemoteClient(template);
                    m_clients.put(redundancySetName, client);
                    // Registered before connect so that any events the client raises while
                    // connecting reach the shared listener.
                    client.addServiceListener(m_serviceListener);
                }
            }
        }
        
        // If we have to connect...
        if(null != client) {
            try {
                client.connect();
                // If dispose ran meanwhile, this client is no longer stored and must be released here.
                boolean released;
                synchronized (m_lock) {
                    // Compared by identity, so a missing entry and a different client stored under
                    // the same name both count as released.
                    released = m_clients.get(redundancySetName) != client;
                }
                if (released) {
                    client.disconnect();
                }
            } catch (ConnectionException e) {
                // A failed connect is only logged, and the client stays stored, so later events
                // for this set will not retry the connection.
                s_logger.log(Level.SEVERE, "Can't initialize RemoteClient for redundancy set: " + redundancySetName, e);
            } catch (InitializationException e) {
                s_logger.log(Level.SEVERE, "Can't initialize RemoteClient for redundancy set: " + redundancySetName, e);
            }
        }
    }

    /**
     * Bridges the lookup cache to updateService: additions and changes pass the item after the
     * event, removals the item before it.
     */
    private class DiscoveryListener implements ServiceDiscoveryListener {

        @Override
        public void serviceAdded(ServiceDiscoveryEvent evt) {
            ServiceItem serviceItem = evt.getPostEventServiceItem();
            s_logger.finest("Finder: serviceAdded[" + serviceItem.serviceID + "]");
            updateService(serviceItem, false);
        }

        @Override
        public void serviceRemoved(ServiceDiscoveryEvent evt) {
            ServiceItem serviceItem = evt.getPreEventServiceItem();
            s_logger.finest("Finder: serviceRemoved[" + serviceItem.serviceID + "]");
            updateService(serviceItem, true);
        }

        @Override
        public void serviceChanged(ServiceDiscoveryEvent evt) {
            ServiceItem serviceItem = evt.getPostEventServiceItem();
            s_logger.finest("Finder: serviceChanged[" + serviceItem.serviceID + "]");
            updateService(serviceItem, false);
        }
    }
}

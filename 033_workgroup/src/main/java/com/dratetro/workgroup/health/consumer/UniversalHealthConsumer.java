package com.dratetro.workgroup.health.consumer;

import com.dratetro.workgroup.health.common.CloneableItem;
import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.HeartBeat;
import com.dratetro.workgroup.health.common.ServiceIDItem;
import com.dratetro.workgroup.health.producer.IHealthProducer;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationConsumer;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.ISubscriptionUpdateListener;
import com.dratetro.workgroup.notification.NotificationConsumerFactory;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.notification.SubscriptionUpdateType;
import com.dratetro.workgroup.remoting.JiniConfiguration;
import com.dratetro.workgroup.remoting.RemotingSetup;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Location;

/**
 * A client-side consumer of health information published by health producers.
 * 
 * @deprecated this class is deprecated
 */
@Deprecated
final class UniversalHealthConsumer implements ServiceDiscoveryListener, INotificationListener, ISubscriptionUpdateListener
{
    /**
     * Both maps are keyed by the producer's serviceID string and always gain or lose entries
     * together.
     */
    private Map<String, ServiceItem> m_healthProducerSvcItems;
    private Map<String, HealthInformation> m_healthInformationMap;
    private static UniversalHealthConsumer s_consumerInstance;
    private boolean m_bRegistered;
    private INotificationConsumer m_notificationConsumer;
    private Subscription m_notificationSubscription;
    private static Logger s_logger = Logger.getLogger(UniversalHealthConsumer.class.getPackage().getName());

    /**
     * Synchronization object used to protect the service item and health information maps.
     */
    private final Object m_synch;

    /**
     * manages service discovery for us.
     */
    private ServiceDiscoveryManager m_discoveryManager;

	/**
	 * Gets the single instance of the UniversalHealthConsumer, creating it
	 * if needed.
	 * @param serviceGroups groups we want to discover from
	 * @return the health consumer for this client.
	 * @throws HealthException
	 */
    public synchronized static UniversalHealthConsumer getInstance(String[] serviceGroups) throws HealthException
    {
    	// The serviceGroups argument only matters on the first call; later calls return the
    	// existing instance and ignore it.
    	if (s_consumerInstance == null)
    	{
    		s_consumerInstance = new UniversalHealthConsumer(serviceGroups);
    	}
    	
    	return s_consumerInstance;
    }

    /**
     * Constructor.  Sets up discovery of health producers.
     * Doesn't subscribe to notifications.  See {@link #register()}
     * @param serviceGroups the service groups we're discovering.
     * @throws HealthException if this consumer couldn't be created.
     */
    private UniversalHealthConsumer(String[] serviceGroups) throws HealthException
    {
        // Installs an RMI security manager for the whole JVM, replacing any existing one.
        System.setSecurityManager(new RMISecurityManager());
        
        // Matches any service implementing IHealthProducer, with no ID or attribute filter.
        ServiceTemplate template = new ServiceTemplate(null, new Class[] { IHealthProducer.class }, null);

        m_synch = new Object();
        
        synchronized (m_synch)
        {
            m_healthProducerSvcItems = new HashMap<String, ServiceItem>();
            m_healthInformationMap = new HashMap<String, HealthInformation>();
        }

        LookupDiscoveryManager lookupMgr = null;
        try
        {
            JiniConfiguration jc = JiniConfiguration.makeStandardInstance();
            RemotingSetup.getInstance().applyUniversalConfiguration(jc);
            lookupMgr = new LookupDiscoveryManager(serviceGroups, null, null, jc);
            m_discoveryManager = new ServiceDiscoveryManager(lookupMgr, null, jc);
            // This object receives serviceAdded and serviceRemoved callbacks for every producer in
            // the cache.
            m_discoveryManager.createLookupCache(template, null, this);
        }
        catch (IOException e)
        {
            s_logger.log(Level.SEVERE, "IOException while creating LookUpCache! Details : " + e, e);
            terminateDiscovery(lookupMgr);
            throw new HealthException("UniversalHealthConsumer could not create LookUpCache!", e);
        }
        catch (ConfigurationException e)
        {
        	s_logger.log(Level.SEVERE, "config error while creating LookUpCache! Details : " + e, e);
            terminateDiscovery(lookupMgr);
            throw new HealthException("UniversalHealthConsumer could not create LookUpCache!", e);
        }

        m_bRegistered = false;
    }
    
    /**
     * Registers the consumer - must be done in order to receive
     * any notifications from health producers.
     * @throws HealthException if registration fails.
     */
    public void register() throws HealthException
    {
        // Calling this again while registered does nothing.
        if (!m_bRegistered)
        {
			System.setSecurityManager(new RMISecurityManager());
			
			// initialize the notification consumer
            try
            {
                m_notificationConsumer = NotificationConsumerFactory.createConsumer();
            }
            catch (NotificationException e)
            {
                throw new HealthException("Error initializing notification consumer! Details: " + e.toString(), e);
            }
            
            // Subscribe to all HeartBeat notifications!
            m_notificationSubscription = m_notificationConsumer.subscribe(HeartBeat.class, this, null);
            
            // Set only after subscribe returns, so a failure above leaves the consumer
            // unregistered.
            m_bRegistered = true;
            s_logger.info("Universal Health Consumer set up to subscribe to notifications from health sources");
        }
    }

    /**
     * Unregisters the consumer from the notification service - no notifications
     * will be received after this.
     * @throws HealthException if the consumer couldn't be unregistered.
     */
    public void unregister() throws HealthException
    {
        // Does nothing when not registered. If dispose throws, the flag stays true.
        if (m_bRegistered)
        {
    		// unsubscribe from the notification
            m_notificationSubscription.unsubscribe();
            
            // terminate the notification consumer.
            try
            {
                m_notificationConsumer.dispose();
            }
            catch (NotificationException e)
            {
                throw new HealthException("Error uninitializing notification consumer! Details : " + e.toString(), e);
            }
            catch (RemoteException e)
            {
                throw new HealthException("Remote Exception while uninitializing notification consumer! Details : "
                        + e.toString(), e);
            }
            
            m_bRegistered = false;
            s_logger.info("Universal Health Consumer unsubscribed from notifications from health services");
        }
    }
    
    /**
     * Frees up any resources used by this consumer.
     */
    public static synchronized void terminate() throws HealthException
    {
        // Requires getInstance to have been called; with no instance this throws
        // NullPointerException.
        s_consumerInstance.stop();        
        // Maps and fields become null, so an old reference held elsewhere must not be used after
        // this.
        s_consumerInstance.clearReferences();
        // The next getInstance call builds a fresh instance with new discovery.
        s_consumerInstance = null;
        
        s_logger.info("Universal Health Consumer Terminated.");
        
    }
    
    /**
     * Gets all the service items used in this consumer.
     * @return a Vector of service items used.
     */
    public Vector<ServiceItem> getHealthProducers()
    {
        synchronized (m_synch)
        {
            // Returns a snapshot, so later discovery changes don't show up in it.
            return new Vector<ServiceItem>(m_healthProducerSvcItems.values());
        }
    }
    
    /**
     * Frees up any resources used by this consumer instance.
     * @throws HealthException if the shutdown fails.
     */
    private void stop() throws HealthException
    {
        // Notifications are dropped before discovery stops.
        if (m_bRegistered)
        {
            unregister();
        }

        if (m_discoveryManager != null)
        {
            m_discoveryManager.terminate();
        }

    }
    
    /**
     * Terminates discovery created during a failed construction.
     * @param lookupMgr the lookup discovery manager, or null if not created.
     */
    private void terminateDiscovery(LookupDiscoveryManager lookupMgr)
    {
        if (m_discoveryManager != null)
        {
            m_discoveryManager.terminate();
            m_discoveryManager = null;
        }
        if (lookupMgr != null)
        {
            lookupMgr.terminate();
        }
    }

    /**
     * Frees up any internal references
     */
    private void clearReferences()
    {
    	synchronized (m_synch)
        {
    		m_healthInformationMap.clear();
			m_healthInformationMap = null;
			m_healthProducerSvcItems.clear();
			m_healthProducerSvcItems = null;
        }
        
    	m_notificationConsumer = null;
    	m_notificationSubscription = null;
        m_discoveryManager = null;  
        
        s_logger.info("All references cleared from Health Consumer");
    }

    /**
     * Service Discovery Callback - Called when some one publishes a new Health Producer!
     */
    public void serviceAdded(ServiceDiscoveryEvent event)
    {
        // For an added service, the post-event item is the one holding the new service.
        ServiceItem item = event.getPostEventServiceItem();
        
        String source = item.serviceID.toString();
        
        s_logger.info("Service Added: svc ID : " + source);
        
        synchronized (m_synch)
        {
            // A repeated serviceID replaces its state with a new empty HealthInformation.
            m_healthProducerSvcItems.put(source, item);
            HealthInformation healthInf = new HealthInformation();
            m_healthInformationMap.put(source, healthInf);    
            // The remote call is made while m_synch is held. Any return value is ignored; data
            // only arrives through triggered().
            requestCompleteSet(item);
        }
             
    }

    /** 
     * Service Discovery Callback - Called when some one removes a Health Producer Object From JINI!
     */
    public void serviceRemoved(ServiceDiscoveryEvent event)
    {
        // For a removal, only the pre-event item describes the service.
        ServiceItem item = event.getPreEventServiceItem();      
        String source = item.serviceID.toString();
        
        s_logger.info("Service Removed: svc ID : " + source);
        
        synchronized (m_synch)
        {
            m_healthProducerSvcItems.remove(source);
            // Once removed, later heartbeats carrying this ID are dropped in triggered().
            m_healthInformationMap.remove(source);
        }        
    }

    /**
     * Service Discovery Callback -- Not implemented
     */
    public void serviceChanged(ServiceDiscoveryEvent event)
    {

    }
    
    /**
     * Gets a specific health key for a given source.
     * @param source The source that emitted the health key.
     * @param name the name of the health key to be retrieved.
     * @return an ItemBase object implementation containing
     * information for the given key/source.  Null is returned
     * if no information exists.
     */
    public Object getItem(String source, String name)
    {
        Object entry = null;
        synchronized (m_synch)
        {
            HealthInformation healthInf = m_healthInformationMap.get(source);
            if (healthInf != null)
            {
                // HealthInformation already returns a clone, or null for an unknown name.
                entry = healthInf.getItem(name);
            }            
        }
        return entry;
    }

    /**
     *
	 * @param subscription - the subscription that triggered
	 * @param notification - the notification that was published.
	 * 
	 * Implementation of the Health Consumer Notification...
	 */
	@SuppressWarnings("unchecked")
	public void triggered( Subscription subscription, AbstractNotification notification) 
	{
        synchronized (m_synch)
        {
    		// Class objects are compared by identity, so only the HeartBeat class seen by this
    		// loader matches.
    		if (subscription.getTopic() == HeartBeat.class)
            {
            	Vector<Object> healthPackV = (Vector<Object>)notification.getPayload();
            	// The payload must be a Vector whose element 0 is a ServiceIDItem; anything else
            	// throws ClassCastException out of this callback.
            	ServiceIDItem serviceIdItem = (ServiceIDItem)healthPackV.get(0);
            	String snm = serviceIdItem.getServiceID();
            		
            	ServiceItem scItemSrc = m_healthProducerSvcItems.get(snm);
            	// Heartbeats from producers not currently discovered are ignored.
            	if (scItemSrc == null)
            	{
            	    // The producer has been removed; ignore its heartbeat.
                    s_logger.info("The healthproducer " + snm + " has been removed!");
            		return;
            	}
            	
            	boolean fullDataRequired = false;
            	HealthInformation healthInf = m_healthInformationMap.get(snm);
            	if (healthInf != null)
            	{
                	try
                	{
                		healthInf.update(healthPackV);
                	}
                	catch (HealthException e)
                	{
                		// A failed update triggers a request for a whole new complete set rather
                		// than a retry of the same data.
                		fullDataRequired = true;
                	}
            	}
            	
            	if (fullDataRequired) // need to get full data set again.
            	{
            		requestCompleteSet(scItemSrc);
            	}
           }
        }        
    }

    /**
     * Requests the complete set of health data from a health source given
     * its service item.  
     * @param scItemSrc the service item of the health source.
     */
    private void requestCompleteSet(ServiceItem scItemSrc)
    {
    	IHealthProducer healthProd = (IHealthProducer) scItemSrc.service; 
    	try
    	{
    	    // A RemoteException is only logged. No retry happens until another update fails or the
    	    // service is re-added.
    	    healthProd.getCompleteSet();
    	}
    	catch (RemoteException e)
    	{
            s_logger.severe("Remote Exception while requesting the complete set from health producer! " 
                    + scItemSrc.serviceID + " Details : " + e.toString());
    	}
    }
    
    /**
     * Gets the status items for a given source.
     * @param snm the name of the source we're getting status items for.
     * @return a Vector of status items (as <code>IItem</code> or
     * <code>CategoryItem</code> objects) for a given source.  
     * Returns null if there is no information for the given source.
     */
    public Vector<Object> getStatusItems(String snm)
    {
    	s_logger.fine("Getting status items for :: " + snm);
    	
        HealthInformation statusitemlist;
        Vector<Object> resultsvect;
        
        synchronized (m_synch)
        {
            // getStatusItems already returns clones and clears the source's fresh-complete-set
            // flag; the result is cloned again below.
            statusitemlist = m_healthInformationMap.get(snm);
            if (statusitemlist == null)
            {
                resultsvect = null;
            }
            else
            {
                // now deep copy!
                resultsvect = this.deepCopy(statusitemlist.getStatusItems());                
            }
        }
        return resultsvect;
    }
    
    /**
     * Deep copies items using CloneableItem.clone().
     * This implementation assumes all objects in the source are CloneableItems
     * @param vectorToClone a vector of items to be cloned.
     * @return A deep clone of the vector.
     */
    @SuppressWarnings("unchecked")
    private Vector<Object> deepCopy(Vector<Object> vectorToClone)
    {
    	synchronized (m_synch)
        {

    		Vector<Object> resultsvect = new Vector<Object>();
        	
    		for (Object item : vectorToClone)
    		{
                try
                {
                    Object clone = ((CloneableItem)item).clone();
                    resultsvect.add(clone);
                }
                catch (Exception ex)
                {
                    // Elements that fail to clone are logged and left out of the result.
                    s_logger.severe("Exception in deepCopy: " + ex.toString());
                }
    		}
    		
    		return resultsvect;
        }
    }
    
    /**
     * Gets the service item for a given service ID in a thread-safe manner.
     * @param snm the service ID of the service item to get.
     * @return the corresponding service item from the hash.  Returns null if
     * the given service ID doesn't exist!
     */
    private ServiceItem getServiceItem(String snm)
    {
        synchronized (m_synch)
        {
            return m_healthProducerSvcItems.get(snm);
        }
    }

    /**
     * Gets a location associated with a service.
     * @param servName the service name to look for
     * @return the first location associated with the given service, or null if not found.
     */
    public Location getLocation(String servName)
    {
        Location location = null;
        ServiceItem item = getServiceItem(servName);
        if (item != null)
        {
            // This is what we need to find a location item
            Entry[] attrsets = item.attributeSets;
            // Assumes attributeSets is non-null.
            int len = attrsets.length;
            for (int i = 0; i < len; i++)
            {
                // The first Location attribute wins; any later ones are ignored.
                if (attrsets[i] instanceof Location)
                {
                    location = (Location) attrsets[i];
                    break;
                }
            }
        }
        
        return location;
    }

	/**
	 * Subscription update events are accepted and discarded.
	 */
	public void subscriptionEventOccurred(SubscriptionUpdateType type,
			Subscription subscription, Object sourceObject) {
		// Subscription updates need no handling here.
		
	}
    


}

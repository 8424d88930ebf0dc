package com.dratetro.workgroup.uls;

import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.ServiceItemFilter;

/**
 * The ULSServiceConsumer is a convenience class used to find and listen for the IULSService
 * singleton found on the network.
 */
public class ULSServiceConsumer 
{
    /** Logger. */
    private static final Logger s_logger = Logger.getLogger(ULSServiceConsumer.class.getPackage().getName());

	/**
	 * Listener to the lookup cache of ULS services
	 */
    private LookupCacheListener		m_lookupCacheListener;

    /**
     * My service discovery manager
     */
    private ServiceDiscoveryManager m_myDiscMgr = null;   
    
    /**
     * Search template to find the ULS service
     */
    private final static ServiceTemplate SEARCH_TEMPLATE	= 
        new ServiceTemplate( null, new Class[]{ IULSService.class }, null );
    
    /**
     * LookupCache
     */
    private LookupCache	m_cacheOfULSServices = null;
    
    /**
     * All of the service discovery listeners
     */
    private EventListenerList m_ulsServiceListeners	= new EventListenerList();
    
    /**
     * The ServiceID of the primary ULSService
     */
    private final Object m_idLock = new Object();
    /**
     * Guarded by m_idLock. Set on every "added" event and not cleared on removal.
     */
    private ServiceID    m_primary = null;

    /**
     * Number of milliseconds to delay if failed lookup
     */
    private final static int RETRY_DELAY = 5000;
    
    /**
     * Maximum matches to look up.
     */
    private final static int MAX_MATCHES = 5;
    
    /**
     * Our presidency filter
     */
    ServiceItemFilter	m_presidentFilter	= new PresidentFilter();
    
    /**
     * Filter accepting only the primary ULS service
     */
    private static class PresidentFilter implements ServiceItemFilter
    {
		@Override
		public boolean check(ServiceItem item)
		{
			// Delegates to the static check, so the filter holds no state of its own.
			return checkForPresident( item );
		}
    }
    
    /**
     * Creates the lookup cache used to discover the ULS service.
     * 
     * @throws ConfigurationException if there's an error reading the configuration settings.
     * @throws IOException if the discovery manager cannot be created.
     */
    public void register() throws ConfigurationException, IOException
    {
        s_logger.fine("Creating DiscoveryManager and LookupCache");
        
        //
        // Get the shared discovery manager.
        //
        m_myDiscMgr	= DiscoveryConfiguration.getServiceDiscoveryManager();
        
        // create listener for cache
        m_lookupCacheListener = new LookupCacheListener();
        // No extra cache filter is given, so every IULSService is cached and the primary test is
        // applied per event and per lookup.
        m_cacheOfULSServices = m_myDiscMgr.createLookupCache(SEARCH_TEMPLATE, null, m_lookupCacheListener);

        s_logger.info("ULSService consumer has registered with the workgroup.");
    }
    
    /**
     * Terminates the lookup cache and the discovery manager.
     * <p>
     * <b>Note:</b> Whoever created this object is responsible for calling this method.
     */
    public void unregister()
    {
        s_logger.info("Unregistering from the workgroup...");
        
        //
        // Get rid of the cache.
        //
        m_cacheOfULSServices.terminate();
        // Precondition: register() must have completed. Otherwise both fields are still null.
        m_myDiscMgr.terminate();

        s_logger.info("ULSService consumer has unregistered from the workgroup.");
    }
    
    /**
     * Class which listens to lookup cache events and notifies the
     * discovery listeners when the primary ULS service is added or removed.
     * 
     */
    class LookupCacheListener implements ServiceDiscoveryListener {
    	
    	/**
    	 * A new instance of an ULS Service has been added to a
    	 * Jini lookup service
    	 */
    	public void serviceAdded(ServiceDiscoveryEvent event) {
    		s_logger.info("Service added to LookupCache.  "+event.getPostEventServiceItem().serviceID);
    		// The log line above is written for every service, primary or not.
    		if( checkForPresident( event.getPostEventServiceItem() ) )
    		{
    			fireULSServiceAdded(event.getPostEventServiceItem());
    		}
    	}
    	
    	/**
    	 * One of the ULS instances has been removed from
    	 * the network
    	 */
    	public void serviceRemoved(ServiceDiscoveryEvent event) {
    		s_logger.info("Service removed from LookupCache.  "+event.getPreEventServiceItem().serviceID);
    		// A removal is forwarded only if the item was primary before the event.
    		// fireULSServiceRemoved also requires it to be the last recorded primary.
    		if( checkForPresident( event.getPreEventServiceItem() ) )
			{
				fireULSServiceRemoved(event.getPreEventServiceItem());
			}
    	}
    	
    	/**
    	 * One of the instances of ULS has changed attributes
    	 */
    	public void serviceChanged(ServiceDiscoveryEvent event) {
    		s_logger.info("Service changed in LookupCache.  "+event.getPostEventServiceItem().serviceID);
    		boolean wasPresident = checkForPresident( event.getPreEventServiceItem() );
    		boolean isPresident = checkForPresident( event.getPostEventServiceItem() );
    		// Primary to non-primary fires "removed". Any change that leaves the item primary
    		// fires "added", including one that was already primary, so listeners can be told
    		// about the same service more than once. Non-primary to non-primary fires nothing.
    		if     ( wasPresident && !isPresident ) { fireULSServiceRemoved(event.getPreEventServiceItem()); }
    		else if( isPresident                  ) { fireULSServiceAdded(event.getPostEventServiceItem  ()); }
    	}
   	
    }
   
	/**
	 * Adds an ULS service listener.
	 * 
	 * @param listener The listener.
	 */
	public void addDiscoveryListener(IULSServiceDiscoveryListener listener)
	{
		// EventListenerList replaces its array on add and remove, so a listener added or removed
		// during a fire takes effect from the next fire.
		m_ulsServiceListeners.add(IULSServiceDiscoveryListener.class, listener);
	}
	
	/**
	 * Removes an ULS service listener.
	 * 
	 * @param listener The listener.
	 */
	public void removeDiscoveryListener(IULSServiceDiscoveryListener listener)
	{
		m_ulsServiceListeners.remove(IULSServiceDiscoveryListener.class, listener);
	}
	
	/**
	 * Method used to notify listeners that a ULS service has been added to the network
	 * @param serviceItem the item of the ULS service
	 */
	private void fireULSServiceAdded(ServiceItem serviceItem)
	{
		// paranoid
		if (!(serviceItem.service instanceof IULSService))
			return;
		
		// save the ID of this one as the primary
		synchronized( m_idLock )
		{
			// Recorded before listeners run, so a later removal of this service passes the primary
			// check.
			m_primary = serviceItem.serviceID;
		}
		// The listener array holds class/listener pairs. The loop below starts at the last pair
		// and steps by two, so the most recently added listener is notified first.
		IULSService ulsService		= (IULSService)serviceItem.service;
		
		// Guaranteed to return a non-null array
        final Object[] listeners = m_ulsServiceListeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2 ) {

            ((IULSServiceDiscoveryListener)listeners[i+1]).ulsServiceDiscovered(ulsService, serviceItem.serviceID);
        }
	}
	
	/**
	 * Method used to notify listeners that a ULS service has been removed from the network
	 * @param serviceItem the item of the ULS service
	 */
	private void fireULSServiceRemoved(ServiceItem serviceItem)
	{
		// paranoid
		if (!(serviceItem.service instanceof IULSService))
			return;
		
		// we only consider messages from the primary
		synchronized( m_idLock )
		{
			// A removal from any service other than the last one reported as added is dropped.
			if( !serviceItem.serviceID.equals( m_primary ) ) { return; }
		}

		IULSService ulsService = (IULSService)serviceItem.service;
		
		// Guaranteed to return a non-null array
        final Object[] listeners = m_ulsServiceListeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2 ) {

            ((IULSServiceDiscoveryListener)listeners[i+1]).ulsServiceRemoved(ulsService, serviceItem.serviceID);
        }
	}
	
	/**
	 * Checks to see if there is an ULS service instance available on the network.
	 */
	public boolean isULSServiceAvailable()
	{
		IULSService	instance = null;
		try {
			// May block for up to RETRY_DELAY when the cache holds no primary, because of the
			// direct lookup inside.
			instance = getULSServiceInstance();
		} catch (NoSuchObjectException e) {
			// Not available
			return false;
		}
		return (instance != null);
	}

    /**
     * Returns the election time of the item's RedundantServiceEntry, or 0 if it has none.
     */
    private long getElectionTime(ServiceItem item)
    {
    	Entry[]	entries = item.attributeSets;
    	long	time    = 0L;
    	// The first RedundantServiceEntry decides. With none, the time is 0, which loses to any
    	// positive election time.
    	for(int i=0; i<entries.length; i++ )
    	{
    		if( entries[i] instanceof RedundantServiceEntry )
    		{
    			time = ((RedundantServiceEntry)entries[i]).getElectionTime();
    			break;
    		}
    	}
    	return time;
    }
    
	/**
	 * @return the instance of an ULS service (the one that's primary with the latest election time)
	 * @throws NoSuchObjectException If there is no ULS it throws an exception.
	 */
	IULSService getULSServiceInstance() throws NoSuchObjectException
	{
		// The filter lets through only primaries and services without a RedundantServiceEntry, and
		// at most MAX_MATCHES (5) are returned.
		ServiceItem[] items = m_cacheOfULSServices.lookup(m_presidentFilter, MAX_MATCHES );
		
		// If the lookup failed to find anything, let's query the lookup services directly once
		// before giving up.
		if( items.length == 0 ) {
		    
            s_logger.fine("NO ULSService found in the Lookup cache which is Primary.  Waiting "
                    + RETRY_DELAY
                    + " milliseconds for cache to possibly catch up.");

		    try {
		        
		        s_logger.fine("Attempting to query the Lookup Services directly (up to 5 seconds)...");
		        // Blocks the calling thread until at least one match is found or RETRY_DELAY (5000
		        // ms) passes. A RemoteException or an interrupt leaves items as the empty cache
		        // result, which leads to the throw below.
		        items = m_myDiscMgr.lookup(SEARCH_TEMPLATE, 1, MAX_MATCHES, m_presidentFilter, RETRY_DELAY );
		    }
		    catch( RemoteException  re ) { /* failed to find, eat */ }
		    catch( InterruptedException ee ) { Thread.currentThread().interrupt(); }            
            
            // If that still didn't match any in the lookup fail for this call
            if( items.length == 0 )
            {
            	s_logger.warning("No ULSService found in the Lookup cache or services on second try.");
				// Thrown only after both the cache and the direct query found nothing.
				throw new NoSuchObjectException( "No ULSService is currently in the Lookup Cache." );
            }
		}
		
		// search all of the items, looking for one with the latest election time
		ServiceItem	winner      = items[0];
		// Only a strictly later time replaces the winner, so ties keep the earlier item. For times
		// 100, 250, 250, the second item wins.
		long		winningTime = getElectionTime( winner );
		for(int i=1; i<items.length; i++ )
		{
			// later timestamp wins the election
			long time = getElectionTime(items[i]);
			if (time > winningTime)
			{
				winner		= items[i];
				winningTime = time;
			}
		}

		// return the resulting instance
        return (IULSService) winner.service;
	}

	/**
     * Return <code>true</code> if the provided ServiceItem is primary, or if it
     * is not redundant at all.
     * 
     * @param item Service item to check for having a primary entry.
     */
    private static boolean checkForPresident(ServiceItem item) {
        // The first RedundantServiceEntry decides the result. A non-primary entry excludes the
        // service.
        for ( int j = 0; j < item.attributeSets.length; j++ ) {
            if ( (item.attributeSets[j] instanceof RedundantServiceEntry ) ) {
                RedundantServiceEntry rse = (RedundantServiceEntry)item.attributeSets[j];
                return rse.isPrimary();
            }
        }
        
        // Did not find redundant service entry so we will assume this 
        // service is primary. Print out whaterver service attributes exist 
        // if we fail to find a RedundantServiceEntry attribute.
        
        s_logger.warning("Could not find a Primary SysConfigSvc.  The Service was found, but it did not have a "
                + "RedundantServiceEntry.");
        
        Entry[] attrs = item.attributeSets;
        
        s_logger.warning("Attributes currently attached to ULSService [" + item.serviceID
                       + "]");
        
        for ( int j = 0; j < attrs.length; j++ ) {
            s_logger.warning("  " + attrs[j]);
        }
        
        s_logger.warning("Since the ULS Service is not marked as Redundant"
                       + ", we'll use it even though there may be "
                       + "another redundant version somewhere else");
        
        // Services without a RedundantServiceEntry count as primary. The filter runs this on every
        // lookup and event, so these warnings repeat each time.
        return true;
    }
    
    public boolean authenticateAdministrator(String userID, String password) {
    	// Default so that no one can get in by default 
    	boolean administrator = false;
    	
    	try {
			IULSService tacServer = getULSServiceInstance();
			if (null != tacServer) {
				String displayName = null;
				// Any non-null display name counts as administrator; its value is not checked.
				displayName = tacServer.logonUser(userID, password);
				if (null != displayName) {
					administrator = true;
				}
			}
			else
			{
				s_logger.warning("No ULS Service available to authenticate user.");
			}
		} catch (Exception e) {
			// Any failure, including no ULS service being found, is logged and leaves the result
			// false.
			s_logger.log(Level.SEVERE,"Could not authenticate User.  Details: " + e,e);
		}
		finally {
    	    s_logger.info("Finished checking user authentication");
		}
		
		return administrator;
    }
    
}

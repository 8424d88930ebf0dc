package com.dratetro.workgroup.framework.systemconfig.consumer;

import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;
import com.dratetro.workgroup.framework.systemconfig.common.AuthenticationMethodEnum;
import com.dratetro.workgroup.framework.systemconfig.common.AvidSystemConfigurationServiceException;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationDiscoveryListener;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationService;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationUpdatedListener;
import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;
import com.dratetro.workgroup.framework.systemconfig.common.SystemConfigurationUpdatedNotification;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationConsumer;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.NotificationConsumerFactory;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;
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
 * Utility Java class for the @{link AvidSystemConfigurationService}.
 * 
 * This class provides a simplified, consumer-side API to the AvidSystemConfigurationService service.
 * The implementation of this interface is essentially a wrapper around a discovered instance of
 * the AvidSystemConfigurationService service.  It is not required that you use this utility wrapper
 * to access the AvidSystemConfigurationService service.  In fact, you could create a much more 
 * complex system that handles such notifies as LookupService removal and election events from 
 * scratch, but this utility greatly simplifies this task and provides APIs similar to those you
 * would get if the AvidSystemConfigurationService was a single instance local service.
 * 
 *  This utility AvidSystemConfigurationService wrapper works as follows:
 *  - It caches all instances of AvidSystemConfigurationService that it can access.
 *  - It maps local service method calls to the one AvidSystemConfigurationService that is the
 *    current 'President'.
 */
public class AvidSystemConfigurationServiceConsumer implements INotificationListener
{
    /**
     * The logging interface
     */
    private static final Logger s_logger = Logger.getLogger(AvidSystemConfigurationServiceConsumer.class.getPackage().getName ());
    
    /**
     * The notification consumer used to receive SystemConfigurationUpdated notifications
     */
    private INotificationConsumer m_notificationConsumer;
    
    /**
     * The instance of the LookupCacheListener used to listen for service discovery events from the LUS
     */
    private LookupCacheListener m_lookupCacheListener;
    
    /**
     * The instance of the {@link ServiceDiscoveryManager} to access LUS.
     */
    private ServiceDiscoveryManager m_myDiscMgr = null;
    
    
    /**
     * The instance of {@link LookupCache} to access AvidSystemConfigurationService.
     */
    private LookupCache m_cacheOfConfigurationServices = null;
    
    /**
     * Value that is returned when the required machine list cannot be retrieved
     */
    public static final Enumeration< String > INVALID_REQUIRED_MACHINE_LIST = null;
    
    /**
     * Static {@link ServiceTemplate} used to search for instances of the 
     * {@link ISystemConfigurationService}.
     */
    private static final ServiceTemplate SEARCH_TEMPLATE = 
        new ServiceTemplate( null, new Class[]{ ISystemConfigurationService.class }, null );
    
    /**
     * List of listeners who should be notified when a new avidsystemconfigurationservice
     * instance has come to the front of the queue to handle calls to the interface.
     * 
     */
    private EventListenerList m_discoveryListeners = new EventListenerList();
    
    /**
     * Vector of listeners who should be notified when the avidsystemconfigurationservice
     * reports that some system configuration data has been updated.
     */
    private final Vector < ISystemConfigurationUpdatedListener > m_updatedConfigListeners =
        new Vector < ISystemConfigurationUpdatedListener >();

    /**
     * The lock for ID
     */
    private final Object m_idLock = new Object ();
    
    /**
     * The ID of the service that is currently at the front of the queue
     */
    private ServiceID m_primary = null;
    
    /**
     * The utility interface implementation. This layer will simply forward remote calls to
     * our on service item which is currently at the front of the queue.
     */
    private SystemConfigurationServiceInterfaceImpl m_myInterfaceImpl = null;    
    
    /**
     * Register the AvidSystemConfigurationService consumer with the workgroup 
     * for discovery and any other notifications it may require from the 
     * LUS.
     */
    public void register() throws ConfigurationException, IOException
    {
        try{
            s_logger.info( "Registering with the workgroup..." );
            
            s_logger.fine( "Registering for SystemConfigurationUpdated notfications" );
            m_notificationConsumer = NotificationConsumerFactory.createConsumer();
            m_notificationConsumer.subscribe( SystemConfigurationUpdatedNotification.class, 
                                              this, 
                                              null );
        }catch( NotificationException ne ){
            s_logger.log( Level.SEVERE, "Could not subscribe for notifications.  Details: " + ne, ne );
        }
        
    
        // Now create the LookupCache to find this service
        s_logger.fine( "Creating DiscoveryManager and LookupCache" );
        
        //Create a discovery manager and lookup cache
        m_myDiscMgr = DiscoveryConfiguration.getServiceDiscoveryManager();
        
        // Register the servicediscovery listener that will manage the
        // service item cache.
        s_logger.info( "Listening for LookupCache updates..." );
        m_lookupCacheListener = new LookupCacheListener();
        m_cacheOfConfigurationServices = 
            m_myDiscMgr.createLookupCache( SEARCH_TEMPLATE, 
                                           null, 
                                           m_lookupCacheListener );

        
        s_logger.info( "avidsystemconfigurationservice consumer has registered with the " +
                        "workgroup." );
    }
    
    /**
     * Shutdown the discovery manager and lookup cache.  Any outstanding service calls are
     * not guaranteed to succeeed.
     */
    public void unregister()
    {
        s_logger.info( "Unregistering from the workgroup..." );
        
        try{
            m_notificationConsumer.dispose();
        }catch( RemoteException re ){
            s_logger.log( Level.WARNING, "Could not dispose Notification Consumer", re );    
        }catch( NotificationException ne ){
            s_logger.log( Level.WARNING, "Could not dispose Notification Consumer", ne );    
        }

        //Clean up the lookup cache and discovery manager
        m_cacheOfConfigurationServices.terminate();
        m_myDiscMgr.terminate();

        s_logger.info( "avidsystemconfigurationservice consumer has unregistered from the " +
                       "workgroup." );
    }
    
    /**
     * The {@link ISystemConfigurationService#getSystemConfiguration} call.  
     * 
     * This method will discover the primary AvidSystemConfigurationService and
     * forward this request.
     * 
     * @param sScope The scope name 
     * @return IConfigurationObject for the requested sScope
     * @throws Exception If an error occurs
     */
    public IConfigurationObject getSystemConfiguration(
                final String sScope 
           ) throws Exception
    {
       try{
           s_logger.fine( "Getting System Configuration for [" + sScope + "]" );
           return getInterfaceImpl().getSystemConfiguration( sScope );
       }catch( RemoteException re ){
           s_logger.log( Level.SEVERE, "Could not call getSystemConfiguration [local].  Details: " + re, re );
           throw new AvidSystemConfigurationServiceException( "Call to getSystemConfiguration failed.", re );
       
       }
        
    }
   /**
    * setSystemConfiguration interface for System Configuration service. This method will
    * discover the primary AvidSystemConfigurationService and forward this request.
    * @param oSystemConfiguration 
    * @throws AvidSystemConfigurationServiceException
    */
    public void setSystemConfiguration( final IConfigurationObject oSystemConfiguration ) throws 
        Exception
    {
        try{
            s_logger.fine( "Setting System Configuration object" );
            getInterfaceImpl().setSystemConfiguration( oSystemConfiguration );
       }catch( RemoteException re ){
           s_logger.log( Level.SEVERE, "Could not call setSystemConfiguration [local].  Details: " + re, re );
           throw new AvidSystemConfigurationServiceException( "Call to setSystemConfiguration failed.", re );
       }
    }
    
   /**
    * This method will discover the primary AvidSystemConfigurationService and
    * forward this request.
    * 
    * @param sScope - The scope name of which the internal wid configuration is to be cleared
    * @throws AvidSystemConfigurationServiceException
     */
    public void clearSystemConfiguration( final String sScope ) throws 
        Exception
    {
        try{
            s_logger.fine( "Clearing System Configuration path" );
            getInterfaceImpl().clearSystemConfiguration( sScope );
       }catch( RemoteException re ){
           s_logger.log( Level.SEVERE, "Could not call clearSystemConfiguration [local].  Details: " + re, re );
           throw new AvidSystemConfigurationServiceException( "Call to clearSystemConfiguration failed.", re );
       }
    }
    
    /**
     * Add a listener for any events indicating that a new Service has come to the
     * head of the queue.
     */
    public void addDiscoveryListener( final ISystemConfigurationDiscoveryListener listener )
    {
        m_discoveryListeners.add( ISystemConfigurationDiscoveryListener.class, listener );
    }
    
    /**
     * Remove a listener for any events indicating that a new Service has come to
     * the head of the queue.
     */
    public void removeDiscoveryListener( final ISystemConfigurationDiscoveryListener listener )
    {
        m_discoveryListeners.remove( ISystemConfigurationDiscoveryListener.class, 
                                               listener );
    }
    
    /**
     * This method will create an event for anyone who is listening to the system 
     * config service over Jini discovery.  The given service becomes the primary.
     */
    private void fireSystemConfigServiceAdded( final ServiceItem item )
    {
        if (!( item.service instanceof ISystemConfigurationService )){
            // This Service is NOT compatible with the AvidSystemConfigurationService
            // interface...
            return;
        }
        
        //Remember this instance as the primary
        synchronized( m_idLock )
        {
            m_primary = item.serviceID; 
        }
        
        final ISystemConfigurationService configService = (ISystemConfigurationService)item.service;
        
        //Notify any listeners that the new system config data is available
        Object listeners[] = m_discoveryListeners.getListenerList();
                                             
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            //Call the listener with the service info.
            ((ISystemConfigurationDiscoveryListener)listeners[ i + 1 ])
                .systemConfigServiceDiscovered( configService, 
                                                item.serviceID );
        }
    }
    
    /**
     * This method will indicate to anyone registered over Jini that the primary
     * avidsystemconfigurationservice has been removed.
     */
    private void fireSystemConfigServiceRemoved( final ServiceItem item )
    {
        if (!( item.service instanceof ISystemConfigurationService )){
            // This Service is NOT compatible with the AvidSystemConfigurationService
            // interface...ignore...
            return;
        }

        //Check to see if this instance was marked as the primary...
        synchronized( m_idLock )
        {
            // If this wasn't marked as the primary Service, then it couldn't
            // have been the source of the update.  We'll just ignore it...
            if( false == item.serviceID.equals( m_primary ) ){
                return;  // nothing
            }
        }
        
        final ISystemConfigurationService configService = (ISystemConfigurationService)item.service;
        
        //Notify any listeners that the service has been removed
        Object listeners[] = m_discoveryListeners.getListenerList();
                                             
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            //Call the listener with the service info.
            ((ISystemConfigurationDiscoveryListener)listeners[ i + 1 ])
                .systemConfigServiceRemoved( configService, 
                                             item.serviceID );
        }        
    }

    /**
     * Utility method that wraps the call to the component that implements
     * the ISystemConfigurationService interface.
     */
    private SystemConfigurationServiceInterfaceImpl 
                    getInterfaceImpl()
    {
        if( null == m_myInterfaceImpl )
        {
            m_myInterfaceImpl = new SystemConfigurationServiceInterfaceImpl();
        }
        return( m_myInterfaceImpl );
    }

    /*
     * This notification interface lets the consumer listen to the remote updates on the System
     * Configuration service, as those events are delivered using the Notification Framework
     * (non-Javadoc)
     * @see com.dratetro.workgroup.notification.INotificationListener#triggered(com.dratetro.workgroup.notification.Subscription, com.dratetro.workgroup.notification.AbstractNotification)
     */
    public void triggered(	final Subscription subscription,
        final AbstractNotification notification )
    {
        if( notification instanceof SystemConfigurationUpdatedNotification ) {
            final IConfigurationObject oUpdatedConfiguration = 
            	((SystemConfigurationUpdatedNotification)notification)
            				.getNotificationPayload()
            					.getUpdatedConfigurationPayload();
            notifySystemConfigurationUpdatedListeners( oUpdatedConfiguration );
        }
    }
    
    /**
     * Add a listener interested in notifications indicating that the SystemConfiguration data
     * has been updated.
     * 
     * @param listener The listener reference
     */
    public void addSystemConfigurationUpdatedListener( 
                    final ISystemConfigurationUpdatedListener listener )
    {
        synchronized( m_updatedConfigListeners )
        {
            removeSystemConfigurationUpdatedListener( listener );
            m_updatedConfigListeners.add( listener );
        }   
    }
    
    /**
     * @param listener The listener to remove from the registered list of listeners
     */
    public void removeSystemConfigurationUpdatedListener( 
                    final ISystemConfigurationUpdatedListener listener )
    {
        synchronized( m_updatedConfigListeners )
        {
            m_updatedConfigListeners.remove( listener );
        }   
    }
    
    
    /**
     * Notify all of the registered SystemConfigurationUpdatedListeners
     */
    private void notifySystemConfigurationUpdatedListeners( final IConfigurationObject oUpdatedConfig )
    {
        synchronized( m_updatedConfigListeners )
        {
            final Enumeration listEnum = m_updatedConfigListeners.elements();
            while( listEnum.hasMoreElements()  )
            {
                final ISystemConfigurationUpdatedListener notificationListener = 
                    (ISystemConfigurationUpdatedListener)listEnum.nextElement();
                
                notificationListener.systemConfigurationUpdated( oUpdatedConfig );
            }
        }   
    }
    
    
    /**
     * Checks to see if there is a AvidSystemConfigurationService available in the lookup cache
     * 
     * @return True if there is a system config service available
     */
    public boolean isSystemConfigurationServiceAvailable()
    {
        boolean bAvailable = false;
        try
        {
            bAvailable = (getInterfaceImpl().getAvidSystemConfigurationServiceInstance() != null);
        }
        catch( NoSuchObjectException e )
        {
            bAvailable = false;
        }
        
        return bAvailable;
    }
    
    
    /**
     * Inner class that helps implement the IAvidSystemConfigurationService. 
     * It uses the lookup cache and service discovery manager of the consumer to find the
     * primary instance of the AvidSystemConfigurationService.
     * 
     * It does this by forwarding all calls to the primary AvidSystemConfigurationService.
     */
    private final class SystemConfigurationServiceInterfaceImpl 
            implements ISystemConfigurationService
    {
        /**
         * The delay when retrying for the service
         */
        private static final int RETRY_DELAY = 5000;
        
        /**
         * The maximum number of matches to request from a search
         */
        private static final int MAX_MATCHES = 5;
        
        
        /**
         * The ServiceItemFilter used to match the Redundant,Primary instance of the
         * AvidSystemConfigurationService service.  
         */
        private final ServiceItemFilter m_presidentFilter 
            = new PresidentFilter();
        
        /**
         * Internal class that tests each discovered ServiceItem 
         */
        private class PresidentFilter implements ServiceItemFilter 
        {
            public boolean check( final ServiceItem item ) 
            {
                return ( checkForPresident( item ) );
            }
        }
        
        /**
         * @returns The 'election time' attribute attached to the ServiceItem.
         */
        private long getElectionTime( final ServiceItem item )
        {
           final Entry []  attrsets = item.attributeSets;
           
           long electionTime = 0;
                
           for(int i = 0; i < attrsets.length; i++) {
                if (attrsets[i] instanceof RedundantServiceEntry ) {
                    electionTime = ((RedundantServiceEntry)attrsets[i]).getElectionTime();
                    break;
                }
            }
           return electionTime;
        }

        /**
         * Implementation of IAvidSystemConfigurationService's method.  This
         * method returns the instance of the SystemConfig service that IS
         * currently marked as primary.
         */
        ISystemConfigurationService getAvidSystemConfigurationServiceInstance()
        throws NoSuchObjectException 
        {
            if( null == m_cacheOfConfigurationServices )
            {
                throw new NoSuchObjectException( "The consumer is not registered" );
            }
            
            // Find all of the AvidSystemConfigurationService services registered with 
            // discovery (up to MAX_MATCHES of them). Since this may include
            // a number of SystemConfig services, find the one with the
            // newest election time (this "newest" service is ensured to be 
            // NOT stale).
            //
            ServiceItem[] items = m_cacheOfConfigurationServices.lookup( m_presidentFilter, 
                                                                         MAX_MATCHES );
            
            if( items.length == 0 )
            {
                //Unable to find one.  Wait a bit and try it again
                s_logger.fine( "NO AvidSystemConfigurationService found in the " +
                               "Lookup cache which is Primary.  Waiting " +
                               RETRY_DELAY +
                               " milliseconds for cache to possibly catch up." );
                
                
                try
                {
                    s_logger.fine( "Attempting to query the Lookup Services " +
                                   "directly (up to " +  
                                   MAX_MATCHES +
                                   " seconds)..." );
                    items = m_myDiscMgr.lookup( SEARCH_TEMPLATE, 
                                                1, 
                                                MAX_MATCHES, 
                                                m_presidentFilter, 
                                                RETRY_DELAY );
                }
                catch( RemoteException re )
                {
                    //Ignore
                }
                catch( InterruptedException ie )
                {
                    Thread.currentThread().interrupt();
                }
                
                // Now that we waited, if we still have nothing
                if( items.length == 0 )
                {
                    s_logger.warning( "No AvidSystemConfigurationService found in the " +
                                      "Lookup cache or services on second try." );
                    
                    //throw the exception
                    throw new NoSuchObjectException( "No AvidSystemConfigurationService is " +
                                                     "currently in the Lookup Cache." );
                }
            }
            
            ServiceItem usethis  = items[0];
            long electionTime = getElectionTime(usethis);
            // Choose the Service with the newest election time
            for (int i=1; i < items.length; i++) {
                final long times = getElectionTime( items[i] );
                if( times > electionTime )
                {
                    // This one was more recent than anything we had
                    // found to this point.
                    //
                    usethis = items[i];
                    electionTime = times;
                }
            }
            
            // Finally return the selected as the AvidSystemConfigurationService we 
            // will use.
            return ( (ISystemConfigurationService)usethis.service );
        }

        /**
         * @see ISystemConfigurationService#getSystemConfiguration
         */
        public IConfigurationObject getSystemConfiguration( final String sScope ) throws RemoteException
        {
            s_logger.info( "Calling getSystemConfiguration [remote]..." );
            return getAvidSystemConfigurationServiceInstance().getSystemConfiguration( sScope );
        }

        /**
         * @see ISystemConfigurationService#setSystemConfiguration
         */
        public void setSystemConfiguration( final IConfigurationObject oSystemConfiguration ) throws
        RemoteException 
        {
            s_logger.info( "Calling setSystemConfiguration [remote]..." );
            getAvidSystemConfigurationServiceInstance().setSystemConfiguration( 
                                                            oSystemConfiguration );
        }
        
        /**
         * @see ISystemConfigurationService#clearSystemConfiguration
         */
        public void clearSystemConfiguration( final String sScope ) throws RemoteException 
        {
            s_logger.info( "Calling clearSystemConfiguration [remote]..." );
            getAvidSystemConfigurationServiceInstance().clearSystemConfiguration( sScope );
        }
        
    }

    /**
     * Utility that returns a list of required hosts to connect to.  If there is a problem parsing the 
     * list of required hosts, this method returns INVALID_REQUIRED_MACHINE_LIST.
     * 
     * @returns List of string indicating the hostnames of machines to connect to.
     */
    public Enumeration< String > getRequiredMachineList()
    {
        try
        {
            //First get the system configuration
            IConfigurationObject oSysConfig = getSystemConfiguration( "requiredmachinessettings" );
            
            Vector< String > listOfRequiredMachines = new Vector< String >();
            final int numOfRequiredMachines = 
                oSysConfig.getProperty( "requiredmachinessettings", 
                                        "NumOfRequiredMachines" ).intValue();
                
            for( int nCurrentMachine = 0; 
                 nCurrentMachine < numOfRequiredMachines; 
                 nCurrentMachine++ )
            {
                final String sMachineKeyName = "RequiredMachines" + nCurrentMachine;
                final IConfigurationProperty keyProperty = 
                    oSysConfig.getProperty( "requiredmachinessettings", sMachineKeyName );
                    
                final String sCurrentRequiredMachineName = keyProperty.stringValue();
                
                listOfRequiredMachines.add( sCurrentRequiredMachineName );
            }
            
            return listOfRequiredMachines.elements();
        }
        catch( Exception e )
        {
            
            s_logger.log( Level.SEVERE, 
                          "Could not retrieved the RequiredMachines list.  Details: " + e, 
                          e );
            return INVALID_REQUIRED_MACHINE_LIST;
        }
    }
    
    
    /**
     * Static utility method that helps filter the AvidSystemConfigurationService 
     * 'president' from other redundant AvidSystemConfigurationService versions.
     * 
     * This method inspects the ServiceItem looking for a RedundantServiceEntry.  If one is found
     * then this method uses the isPrimary() method of the RedundantServiceEntry to determine if 
     * this will pass the filter.
     */
    private static boolean checkForPresident( final ServiceItem item )
    {
        final Entry[] attributeSets = item.attributeSets;
        for (int i = 0; i < attributeSets.length; i++) {
            if (attributeSets[i] instanceof RedundantServiceEntry){
                return ( (RedundantServiceEntry)attributeSets[i] ).isPrimary();
            }
        }
        
        s_logger.warning( "Could not find a Primary SysConfigSvc.  " + 
            "The Service was found, but it did not have a RedundantServiceEntry." );
        final Entry[] attrEntries = attributeSets;
        s_logger.warning( "Attributes currently attached to SysConfigSvc [" + 
            item.serviceID + "]" );
        
        for (int i = 0; i < attrEntries.length; i++)
        {
            s_logger.warning( "  " + attrEntries[i] );
        } 

        s_logger.warning( "Since the SysConfigSvc is not marked as Redundant, we'll use it even " +
            "though there may be another redundant version somewhere else" );
        return( true );
    }
    
    /**
     * Listener class registered with the LookupCache to listen for service discovery events.
     * Changes of the primary service are forwarded to the registered discovery listeners.
     */
    class LookupCacheListener implements ServiceDiscoveryListener
    {
        /**
         * @see ServiceDiscoveryListener#serviceAdded
         */
        public void serviceAdded(final ServiceDiscoveryEvent event)
        {
            s_logger.info( "Service added to LookupCache.  " + 
                event.getPostEventServiceItem().serviceID );
            
            // Is the item from the primary AvidSystemConfigurationService, and if so mark 
            // it as the primary servicer.
            if( checkForPresident( event.getPostEventServiceItem() ) )
            {
                fireSystemConfigServiceAdded( event.getPostEventServiceItem() );
            }
        }

        /**
         * @see ServiceDiscoveryListener#serviceChanged
         */
        public void serviceChanged(final ServiceDiscoveryEvent event)
        {
            s_logger.info( "Service changed in LookupCache.  " + 
                event.getPostEventServiceItem().serviceID );
            
            // We want to figure out here if the election status changed
            final boolean wasPresident = checkForPresident( event.getPreEventServiceItem() );
            final boolean isPresident = checkForPresident( event.getPostEventServiceItem() ); 

            if( wasPresident && false == isPresident )
            {
                fireSystemConfigServiceRemoved( event.getPreEventServiceItem() );
            }
            //If the new one is president, mark it as the primary
            else if( isPresident )            
            {
                fireSystemConfigServiceAdded( event.getPostEventServiceItem() );
            }
        }
        
        /**
         * @see ServiceDiscoveryListener#serviceRemoved
         */
        public void serviceRemoved(final ServiceDiscoveryEvent event)
        {
            s_logger.info( "Service removed from LookupCache.  " + 
                event.getPreEventServiceItem().serviceID );
            
            // Is the item from the primary avidsystemconfigurationservice, and if so 
            // report its removal.
            if( checkForPresident( event.getPreEventServiceItem() ) )
            {
                fireSystemConfigServiceRemoved( event.getPreEventServiceItem() );
            }            
        }
    }
    /******************************************************************************
     * 
     * Utility method for reading the authentication method configured for this workgroup.
     * @return the configured authentication method, or INTERNAL by default
     * 
     ***************************************************************************/  
    public AuthenticationMethodEnum getAuthenticationMethod()
    {   
        try
        {            
            s_logger.info( "Attempting to check Authentication Method" );
            
            //First get the system configuration
            IConfigurationObject oSysConfig = getSystemConfiguration( "administratorsettings" );
            
            IConfigurationProperty confProperty = 
                oSysConfig.getProperty( "administratorsettings", "AuthenticationMethod" );
     
            if( confProperty != null )
            {
                String sAuthMethod = confProperty.stringValue();
                
                if( sAuthMethod.equalsIgnoreCase( "internal" ))
                {
                    s_logger.info( "Using Internal authentication." );
                    return AuthenticationMethodEnum.INTERNAL;
                }
                
                if( sAuthMethod.equalsIgnoreCase( "interplayengine" ))
                {
                    s_logger.info( "Using Interplay Engine authentication." );
                    return AuthenticationMethodEnum.INTERPLAYENGINE;       
                }
            }
        }
        catch( Exception e )
        {
            s_logger.log( Level.SEVERE, 
                          "Could not retrieve the Authentication Method setting from the " + 
                          "System Configuration Service.  Using default of Internal.  Details: " + e, 
                          e );
        }
        finally
        {
            s_logger.info( "Finished checking Authentication Method" );
        }
        
        s_logger.info( "Using Internal authentication." );
        return AuthenticationMethodEnum.INTERNAL;
    }
    
    
    /******************************************************************************
     * 
     * Utility method for confirming the password for the administrator of this workgroup.
     * @param sPassword password for admin
     * @return boolean indicating if the admin password is valid
     * 
     ***************************************************************************/  
    public boolean checkAdministratorPassword( final String sPassword )
    {   
        try
        {
            s_logger.info( "Attempting to check Administrator password" );
            
            //First get the system configuration
            IConfigurationObject oSysConfig = getSystemConfiguration( "administratorsettings" );
            
            String sSavedPassword = 
                oSysConfig.getProperty( "administratorsettings", 
                                        "AdministratorPasswordDigest" ).stringValue();
            
            String sEnteredPasswordDigest = PasswordEncryption.encrypt( sPassword );
            
            if( sSavedPassword.equals( sEnteredPasswordDigest ) )
            {
                return true;
            }
     
            //Also accept a previous "plain" password, but not a stored digest (BASE64 of 20 bytes)
            if( sSavedPassword.equals( sPassword ) && !sSavedPassword.matches( "[A-Za-z0-9+/]{27}=\\s*" ) )
            {
                return true;
            }
        }
        catch( NoSuchObjectException e )
        {
            s_logger.log( Level.SEVERE, 
                          "Could not check Administrator password.  No System Configuration " +
                          "Service is accessible.  Details: " + e, 
                          e );    
        }
        catch( Exception e )
        {
            //Unable to retrieve the password
            s_logger.log( Level.SEVERE, 
                          "Could not retrieve the Administrator password.  Details: " + e, 
                          e );
        }
        finally
        {
            s_logger.info( "Finished checking Administrator password" );
        }
        
        return false;
    }
    
    
    
}

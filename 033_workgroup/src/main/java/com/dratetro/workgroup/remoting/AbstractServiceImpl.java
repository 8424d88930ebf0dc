package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.lookup.JoinManager;

/**
 * Provides a framework for a Jini service that includes
 * ServiceRegistrant.   As a convenience, it takes
 * care of registering for shutdown events.   This is 
 * necessary because the JoinManager should be explicitly
 * terminated but isn't sometimes when we, for example, 
 * kill an associated Java process.
 */
public abstract class AbstractServiceImpl implements Remote, IServiceRegistrant
{
    /**
     * Provides same functionality as the finalizer because 
     * finalizers are not always called.  
     */
    private class ShutdownHook extends Thread
    {
        /**
         * Here this is the hook thread, so the name is always "Shutdown - ShutdownHook".
         */
        private ShutdownHook()
        {
            super();
            this.setName( "Shutdown - " + this.getClass().getSimpleName() );
        }
        /** {@inheritDoc} */
        @Override
        public void run()
        {
            // Passes itself so that unregister skips removeShutdownHook, which throws
            // IllegalStateException while shutdown is running.
            unregister( this );
        }
    }
    private static final Logger s_logger = Logger.getLogger(AbstractServiceImpl.class.getPackage().getName());
    /** All this to have an object mutex */    
    private final Object m_mutex = new Object();

    private final transient ServiceRegistrantImpl m_serviceRegistrantImpl;
    /**
     * Guarded by m_mutex. It is null whenever no hook is installed.
     */
    private ShutdownHook m_shutdownHook = null;
    /**
     * Field initializers run before the constructor body, so this is already set when
     * getServiceIDPrefix is called at construction.
     */
    private final String m_leafClassName = getClass().getName();
    private final Object m_listenerLock = new Object();
    /**
     * Identity-keyed, so listeners with their own equals are still kept apart, while adding the
     * same instance twice stores it once.
     */
    private final Map<IRegistrationListener,IRegistrationListener> m_registrationListeners = new IdentityHashMap<IRegistrationListener,IRegistrationListener>(); 

    
    /**
     * Partially initializes a service.  
     * Prepares but does not run protocols for registering or discovering existence of Jini
     * services.   Module must call the {@link #register() } method for registration 
     * of its service with Jini.   
     *
     * @throws ConfigurationException 
     */
    public AbstractServiceImpl()
                        throws ConfigurationException
    {
       this( (ServiceConfigurationParameters)null );
    }

    /**
     * Partially initializes a service.  
     * Prepares but does not run protocols for registering or discovering existence of Jini
     * services.   Module must call the {@link #register() } method for registration 
     * of its service with Jini.   
     *
     * @param parameters Overridden service configuration parameters.  
     * @throws ConfigurationException 
     */
    public AbstractServiceImpl( final @CheckForNull ServiceConfigurationParameters parameters  )
                        throws ConfigurationException
    {
        // getServiceIDPrefix is called from the constructor. An override runs before the
        // subclass's own fields are initialized, so it must not depend on them.
        m_serviceRegistrantImpl = new ServiceRegistrantImpl( this, this.getServiceIDPrefix(), parameters  );
    }


    /**
     * Partially initializes a service.  
     * Prepares but does not run protocols for registering or discovering existence of Jini
     * services.   Module must call the {@link #register() } method for registration 
     * of its service with Jini.   
     *
     * @param subsectionName Name of configuration subsection for this service. 
     *    Can be null.
     * @param params Overridden service configuration parameters.
     * @throws ConfigurationException 
     */
    public AbstractServiceImpl( @CheckForNull final String subsectionName, final @CheckForNull ServiceConfigurationParameters params )
                        throws ConfigurationException
    {
       // The subsection name is passed where the other constructors pass the ID prefix.
       m_serviceRegistrantImpl = new ServiceRegistrantImpl( this, subsectionName, params  );
    }

    
    /**
     * Provides a prefix for the ServiceID to be generated for this class. 
     * */
    public String getServiceIDPrefix()
    {
        return this.m_leafClassName;
    }

    /** {@inheritDoc} */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // unregister does nothing when already unregistered, so this is harmless after an
            // explicit call.
            unregister();
        }
        finally
        {
            super.finalize();
        }
    }
    
    /** Allows implementation of strategy for creating outer proxy.   
     * 
     * @param outerProxyFactory
     */
    public void setOuterProxyFactory( IOuterProxyFactory outerProxyFactory )
    {
        m_serviceRegistrantImpl.setOuterProxyFactory( outerProxyFactory );        
    }
    
    public final ServiceConfiguration getServiceConfiguration()
    {
       // Shares m_mutex with register and unregister, so callers never see a half-finished
       // registration change.
       synchronized( m_mutex )
       {
           return m_serviceRegistrantImpl.getServiceConfiguration();
       }
    }

    public final boolean isRegistered()
    {
       synchronized( m_mutex )
       {
           return m_serviceRegistrantImpl.isRegistered();
       }
    }

    public final Remote getRemoteProxy()
    {
       synchronized( m_mutex )
       {
           return m_serviceRegistrantImpl.getRemoteProxy();
       }
    }

    public final Object getOuterProxy()
    {
       synchronized( m_mutex )
       {
           return m_serviceRegistrantImpl.getOuterProxy();
       }
    }

    public final JoinManager getJoinManager()
    {
       synchronized( m_mutex )
       {
           return m_serviceRegistrantImpl.getJoinManager();
       }
    }

    /** If the listener is added after registration, it will not be told about that registration */
    public final void addListener( IRegistrationListener listener )
    {
    	if ( null !=  listener )
    	{
    		synchronized ( m_listenerLock )
    		{
    			m_registrationListeners.put( listener, listener );
    		}
    	}
    }
    
    public final void removeListener( IRegistrationListener listener )
    {
    	if ( null != listener )
    	{
    		synchronized ( m_listenerLock )
    		{
    			m_registrationListeners.remove( listener );
    		}
    	}
    }
    
    private final Collection< IRegistrationListener > getListeners()
    {
    	synchronized ( m_listenerLock )
    	{
    		// Returns a copy, so listeners are called without the lock held and may add or remove
    		// listeners while being notified.
    		return( new ArrayList<IRegistrationListener>( m_registrationListeners.values() ));
    	}
    }
   
    /**
     * Read once at class initialization and defaults to true. Changing the property later has no
     * effect.
     */
    private static final boolean CHECK_IPV6_LOOPBACK = Boolean.parseBoolean( System.getProperty( "com.dratetro.workgroup.remoting.checkIPv6Loopback", "true" ));
    
    /**
     * Checks a host address against a list of illegal address prefixes (like 127.0.0.1 or
     * 169.254.xxx.xxx). Set the system property "com.dratetro.workgroup.remoting.checkIPv6Loopback"
     * to false to skip the extra loopback check for the 127.0.0.1 filter.
     * @return True if the address is valid, false if its invalid. 
     */
    public static boolean isValidServiceHostAddr( final String hostAddr, final Collection<String> illegalAddresses  )
    {
        InetAddress [] iAddrs = null;
        for ( String illegalAddrPrefix: illegalAddresses )
        {
            // Keeps the filter as written, for the log message.
            final String ipv4IllegalAddrPrefix = illegalAddrPrefix;
            illegalAddrPrefix = illegalAddrPrefix.toLowerCase();
            
            /* Chop down metachars used for wildcarding */ 
            final int toDotX = illegalAddrPrefix.indexOf( ".x" );
            if ( toDotX != -1 )
            {
            	illegalAddrPrefix = illegalAddrPrefix.substring(0, toDotX );
            }
            if ( hostAddr.toLowerCase().startsWith(illegalAddrPrefix))
            {
                s_logger.info( "Invalid address detected (" + hostAddr + ") - matched filter (" + ipv4IllegalAddrPrefix + ")" );
                return( false );
            }
            
            if ( CHECK_IPV6_LOOPBACK && "127.0.0.1".equals( illegalAddrPrefix ))
            {
            	/* The loopback may show up as an IPv6 address, so resolve the
            	 * host and check whether any of its addresses is a loopback.
            	 */
            	if ( null == iAddrs )
            	{
            		iAddrs = toInetAddress( hostAddr );
            	}
            	for ( InetAddress iAddr: iAddrs )
            	{
            		if ( iAddr.isLoopbackAddress() )
            		{
                        s_logger.info( "Invalid address detected (" + hostAddr + ") - matched filter (" + ipv4IllegalAddrPrefix + ")" );
                        return( false );            	                        		    
            		}
            	}
            }
        }
        return true;
    }

    /**
     * Resolves a host without throwing exceptions.
     * @param hostAddr Host address to convert to array of inet addresses
     * @return Array of InetAddresses; empty if the host cannot be resolved.
     */
    private static InetAddress [] toInetAddress( final String hostAddr )
    {
    	InetAddress [] iAddrs;
        try
		{
			// An unresolvable or forbidden host yields an empty array, so it passes the loopback
			// check.
			iAddrs = InetAddress.getAllByName( hostAddr );
		} 
        catch (SecurityException e)
        {
        	iAddrs = new InetAddress[] {};
		}
        catch (UnknownHostException e)
		{
        	iAddrs = new InetAddress[] {};
		}
		return iAddrs;
    }
    

    /**
     * Registers service with Jini, adds a shutdown hook that unregisters it
     * and notifies the registration listeners.
     * 
     * @throws RegistrationException if registration fails
     */
    public void register()
                    throws RegistrationException
    {
        synchronized( m_mutex )
        {
            try
            {
                // The listeners below are notified outside m_mutex, so a listener calling back
                // into this object from another thread cannot deadlock against it.
                m_serviceRegistrantImpl.register();
            }
            catch( IServiceRegistrant.RegistrationException e )
            {
                s_logger.log( Level.SEVERE, "Registration of Jini service " + m_leafClassName + " failed.", e );
                // A RegistrationException is rethrown as is. Any other exception is wrapped. In
                // either case no shutdown hook is installed and no listener is notified.
                throw e;
            }
            catch( Exception e )
            {
                s_logger.log( Level.SEVERE, "Registration of Jini service " + m_leafClassName + " failed due to unexpected exception.", e );
                throw new RegistrationException( "Unexpected exception during service registration", e );
            }

            assert m_serviceRegistrantImpl.isRegistered() : "Not registered.";
            
            try
            {
                // register must not be called again until unregister has run.
                assert null == this.m_shutdownHook : "Shutdown hook not null";
                ShutdownHook shutdownHook = new ShutdownHook();
                
                Runtime.getRuntime().addShutdownHook( shutdownHook );
                m_shutdownHook = shutdownHook;
            }
            catch( IllegalStateException e )
            {
                // Shutdown is already in progress 
            }
            catch( SecurityException e )
            {
                // You need RuntimePermission("shutdownHooks")
                s_logger.log( Level.WARNING, "Shutdown hook could not be added for " + m_leafClassName + "; need RuntimePermission(\"shutdownHooks\")", e );
            }
        }
        
        for ( IRegistrationListener listener: this.getListeners() )
		{
            try
			{
				listener.registered( this );
			}
			catch (Exception e)
			{
				s_logger.log( Level.WARNING, "Unexpected exception from registration listener for " + m_leafClassName, e );
			}
		}
    }

    /**
     * Unregisters the service.  This should be called explicitly
     * before you destroy object.  This method can be successively called
     * because it checks the flag for whether object is unregistered.
     * Listeners are notified only if the service was registered.
     */
    public void unregister()
    {
    	// Decided under the lock. Listeners are then notified outside it, and only if this call
    	// did the unregistering, so repeated calls notify nothing.
    	boolean shouldNotify = false;
        synchronized( m_mutex )
        {
            if (m_serviceRegistrantImpl.isRegistered() ) 
            {
                unregister( null );
                shouldNotify = true;
            }
        }
        if ( shouldNotify )
        {
        	for ( IRegistrationListener listener: this.getListeners() )
        	{
        		try
        		{
        			listener.unregistered( this );
        		}
        		catch (Exception e)
        		{
        			s_logger.log( Level.WARNING, "Unexpected exception from unregistration listener.", e );
        		}
        	}        	
        }
    }

    /**
     * Called both from the shutdown hook and from {@link #unregister()}.
     * It does not check the registration state and always unregisters
     * from the Jini discovery protocol.
     * 
     * @param shutdownHook the shutdown hook object if this call comes from
     *            a shutdown hook, else null.
     */
    private void unregister( ShutdownHook shutdownHook )
    {
        synchronized( m_mutex )
        {
            if( null != shutdownHook )
            {
                s_logger.info( "Shutdown hook called on Jini service " + m_leafClassName );
            }
            m_serviceRegistrantImpl.unregister();
            
            // When running inside the hook, removal is skipped because the JVM forbids removing
            // hooks during shutdown. In that path m_shutdownHook is left set.
            if( null == shutdownHook && null != m_shutdownHook )
            {
                try
                {
                    Runtime.getRuntime().removeShutdownHook( m_shutdownHook );
                }
                catch( IllegalStateException e )
                {
                    // Shutdown is already in progress
                }
                catch( SecurityException e )
                {
                    // You need RuntimePermission("shutdownHooks")
                    s_logger.log( Level.WARNING, "Shutdown hook could not be removed for " + m_leafClassName + "; need RuntimePermission(\"shutdownHooks\")", e );
                }
                finally
                {
                	// Cleared even if removal failed, so a later register can install a fresh
                	// hook.
                	m_shutdownHook = null;
                }
            }
        }
    }

    /**
     * Guarded by the class lock through the two static synchronized methods. Null means the system
     * property is read again on the next get.
     */
    private static String [] s_illegalPrefixes = null;
    
    /**
     * <p>Allows the mainline code to set up
     * addresses that are bogus from certain points of view.  For example,
     * certains address that are valid
     * within one VPN are not valid in another. 
     * Without this information the Jini lookup service will think of these 
     * addresses as valid because they are present on the local machine. </p>
     * 
     * <p>Another solution to this problem is to set up better controls on which
     * interfaces you use on your Jini services. </p>
     * 
     *  @deprecated see {@link #isValidServiceHostAddr(String, Collection)}
     */
    @Deprecated
    public static synchronized String[] getIllegalPrefixes()
    {
        if( s_illegalPrefixes == null )
        {
            final String preference = System.getProperty( "com.dratetro.workgroup.illegaladdresses" );
            if( preference == null )
            {
                // Default illegal addresses
                s_illegalPrefixes = new String[] {
                                        "169.254.xxx.xxx",
                                        "127.0.0.1"
                };
            }
            else
            {
                // Entries are split on ";" and not trimmed, so "a; b" yields " b".
                s_illegalPrefixes = preference.split( ";" );
            }
        }
        
        // Returns a copy, so callers cannot change the cached prefixes.
        return s_illegalPrefixes.clone();
    }
    
    /**
     * <p>Overrides the default, hard coded illegal addresses</p>
     */
    @Deprecated
    public static synchronized void setIllegalPrefixes( final String[] illegalPrefixes )
    {
        // Stores a copy. Passing null restores the property-based or default list on the next get.
        s_illegalPrefixes = 
            null == illegalPrefixes ? null : illegalPrefixes.clone();
    }
}

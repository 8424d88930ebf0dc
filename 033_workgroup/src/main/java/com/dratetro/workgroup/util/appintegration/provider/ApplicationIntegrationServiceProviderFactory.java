package com.dratetro.workgroup.util.appintegration.provider;

import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Simple factory for creating the Application Integration Service provider.
 *
 */
public class ApplicationIntegrationServiceProviderFactory
{
	
    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    private static ApplicationIntegrationServiceProviderFactory s_ourInstance = new ApplicationIntegrationServiceProviderFactory();
	private static final Logger s_logger = Logger.getLogger( ApplicationIntegrationServiceProviderFactory.class.getPackage().getName() );
    public static ApplicationIntegrationServiceProviderFactory getInstance()
    {
        return s_ourInstance;
    }
    
    private ApplicationIntegrationServiceProviderFactory()
    {
    }
    
    /**
     * Creates and registers a provider for the given application name.
     * @param name application name
     * @return the registered provider, or null if it could not be configured
     * @throws IServiceRegistrant.RegistrationException if registration fails
     */
    public IApplicationIntegrationService createProvider( String name ) throws IServiceRegistrant.RegistrationException
    {
    	ApplicationIntegrationServiceProvider provider = null;
        try
        {
            // A ConfigurationException here or from the constructor yields a null return rather
            // than an exception, so callers must check for null. A failing register() instead
            // propagates RegistrationException.
            provider = new ApplicationIntegrationServiceProvider(name);
        
            provider.register();
        
            // A hook is added only after register() succeeds, and one more is added for every
            // successful call.
            Runtime.getRuntime().addShutdownHook( new ShutdownThread() );
        
            return provider;
        }
        catch (ConfigurationException e)
        {
        	s_logger.log( Level.SEVERE, "The ApplicationIntegrationServiceProvider could not be created.", e);
            return null;
        }
    }
    
    /**
     * Only logs on JVM shutdown; it does not unregister providers.
     */
    static class ShutdownThread extends Thread
    {
        public void run()
        {
        	s_logger.info("The Application Integration Service and Workgroup Framework is stopping");
        }
    }
    
    /**
     * The provider must come from createProvider; any other implementation fails the cast with
     * ClassCastException.
     */
    public void remove( IApplicationIntegrationService provider )
    {
        ((ApplicationIntegrationServiceProvider)provider).unregister();
    }
}

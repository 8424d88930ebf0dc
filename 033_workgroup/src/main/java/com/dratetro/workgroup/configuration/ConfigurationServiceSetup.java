/*
 * Offers a single entry point for turning on configuration in a process. install creates and
 * registers the ConfigurationService singleton, while addConfigurationFactory registers a factory
 * and its configured object with the separate ConfigurationServiceUI singleton, creating it on
 * first use. Both first read the enable system property and only log when it is "false"; each
 * wraps the three checked failures of service creation into InstallException.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

public class ConfigurationServiceSetup
{
    private final static Logger s_logger = Logger.getLogger( ConfigurationServiceSetup.class.getPackage().getName() );

    private final static ConfigurationServiceSetup INSTANCE = new ConfigurationServiceSetup();

    /**
     * Only the value "false", in any case, turns configuration off; an absent property or any
     * other value, such as "no", leaves it on.
     */
    public static final String PROPERTY_CONFIGURATION_ENABLE = "com.dratetro.workgroup.configuration.enable";
    
    /**
     * Tells calling code that configuration install failed.
     *
     */
    public static class InstallException extends Exception
    {
        private static final long serialVersionUID = -4046148314464569700L;

        public InstallException( String message, Throwable cause )
        {
            super( message, cause );
        }
    }

    /**
     * Constructor.
     */
    private ConfigurationServiceSetup() { }

    public static ConfigurationServiceSetup getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns this so calls can be chained, as in getInstance().addConfigurationFactory(a,
     * x).addConfigurationFactory(b, y); when disabled, the factory is dropped with only a
     * fine-level log line.
     */
    public ConfigurationServiceSetup addConfigurationFactory( IConfigurationFactory adminFactory, IConfigured toBeConfigured ) throws InstallException
    {
        String disableConfig = System.getProperty( PROPERTY_CONFIGURATION_ENABLE );
        if ( disableConfig != null && disableConfig.equalsIgnoreCase( "false" ) )
        {
            s_logger.fine( "AdminUI not added.  Configuration capability is off because it is disabled via system property [" + PROPERTY_CONFIGURATION_ENABLE + "]." );
        }
        else
        {
            try
            {
                ConfigurationServiceUI.getInstance().addAdminUIFactory( adminFactory, toBeConfigured );
            }
            catch ( ConfigurationServiceException e )
            {
                throw new InstallException( "Configuration install failed", e);
            }
            catch ( ConfigurationException e )
            {
                throw new InstallException( "Configuration install failed", e );
            }
            catch ( IServiceRegistrant.RegistrationException e )
            {
                throw new InstallException( "Configuration install failed", e );
            }
        }
        return this;
    }

    public void install() throws InstallException
    {
        String disableConfig = System.getProperty( PROPERTY_CONFIGURATION_ENABLE );
        if ( disableConfig != null && disableConfig.equalsIgnoreCase( "false" ) )
        {
            s_logger.warning( "Configuration capability is off because it is disabled via system property [" + PROPERTY_CONFIGURATION_ENABLE + "]." );
        }
        else
        {
            try
            {
                s_logger.info( "Setting up Configuration service..." );
                // Only the side effect of creating and registering the singleton is needed; a
                // second install reuses the existing instance.
                ConfigurationService.getInstance();
            }
            catch ( ConfigurationException e )
            {
                throw new InstallException( "Configuration install failed", e );
            }
            catch ( IServiceRegistrant.RegistrationException e )
            {
                throw new InstallException( "Configuration install failed", e );
            }
            catch ( ConfigurationServiceException e )
            {
                throw new InstallException( "Configuration install failed", e );
            }
        }
    }
}

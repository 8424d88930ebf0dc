/*
 * Keeps a second configuration service singleton, advertised under its own name and stored apart
 * from the one in ConfigurationService, with registration on creation switchable through a static
 * flag.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.remoting.IServiceRegistrant;

import net.jini.config.ConfigurationException;

public class ConfigurationServiceUI extends ConfigurationService implements IConfigurationServiceUI
{
    protected static ConfigurationService UI_INSTANCE = null;
    /**
     * Read only while the instance is first created; changing it afterwards has no effect on an
     * existing instance.
     */
    protected static boolean s_registerOnInstantiation = true;

    static final String s_configurationServiceUIName = "ConfigurationServiceUI";

    private ConfigurationServiceUI( final String serviceName ) throws ConfigurationException
    {
        super(serviceName);
    }

    /**
     * Hides, rather than overrides, the static getInstance of ConfigurationService; which one runs
     * depends on the class named in the call.
     */
    public synchronized static ConfigurationService getInstance()
            throws ConfigurationException, IServiceRegistrant.RegistrationException, ConfigurationServiceException
    {
        if ( UI_INSTANCE == null )
        {
            s_log.info( "creating the singleton ConfigurationService" );
            UI_INSTANCE = new ConfigurationServiceUI( s_configurationServiceUIName );
            if ( s_registerOnInstantiation )
            {
                // If register throws, the finally block clears UI_INSTANCE before the exception
                // propagates, so the half-built instance is never returned and the next call
                // starts over.
                boolean registered = false;
                try
                {
                    UI_INSTANCE.register();
                    registered = true;
                }
                finally
                {
                    if ( !registered )
                    {
                        UI_INSTANCE = null;
                    }
                }
            }
        }
        return UI_INSTANCE;

    }

    /**
     * @return whether to register automatically on instantiation
     */
    public static boolean isRegisterOnInstantiation()
    {
        return s_registerOnInstantiation;
    }

    /**
     * @param registerOnInstantiation whether to register automatically on instantiation
     */
    public static void setRegisterOnInstantiation( boolean registerOnInstantiation )
    {
        ConfigurationServiceUI.s_registerOnInstantiation = registerOnInstantiation;
    }

}

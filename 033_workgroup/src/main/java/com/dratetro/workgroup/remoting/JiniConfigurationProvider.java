/*
 * Keeps one process-wide Jini Configuration, read from the jini.config file in the program Jini
 * config directory under the state directory. Access to it goes through a shared mutex.
 * getConfiguration loads the standard file on first use and caches the result. setConfiguration
 * replaces the cached value, and clearConfiguration drops it so the next getConfiguration reloads
 * from disk.
 */
package com.dratetro.workgroup.remoting;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;

/**
 * Standard configuration for all Jini services.
 */
public final class JiniConfigurationProvider {
    
	static final Logger s_logger = Logger.getLogger("com.dratetro.workgroup.remoting.JiniConfigurationProvider");
	static final String JINI_CONFIG_FILE_NAME = "jini.config";
    
    
    /**
     * Mutex for instance.
     */
    private static final Object s_mutex = new Object();
    
    /**
     * Standard configuration for the system.
     */
    private static Configuration s_configuration = null;
    
    
    
    private
    JiniConfigurationProvider() {
        // Only reachable through reflection; with assertions enabled the call fails here.
        assert false;
    }
    
    
    
    /**
     * Return standard configuration for the Jini services.
     * @return the standard configuration.
     * @throws ConfigurationException if a problem retrieving the configuration occurred.
     */
    public static Configuration
    getConfiguration()
    throws ConfigurationException
    {
        Configuration ret = null;
        
        synchronized( s_mutex ) {
            if ( null == s_configuration ) {
                // setConfiguration takes s_mutex again; Java monitors are reentrant, so this
                // nested lock does not deadlock.
                setConfiguration( getStandardConfiguration() );
            }
            
            ret = s_configuration;
        }
        
        return ret;
    }
    
    
    
    static boolean isStandardConfigurationSpecified() {
        boolean spec;
        
        try {
        	File config = JiniConfigUtility.getJiniProgramConfigFile( JINI_CONFIG_FILE_NAME );
        	// Resolving the path may create the state directory; an IOException or
        	// SecurityException from that lands in the catch and counts as unspecified.
        	spec = config.exists() && config.canRead();
		} catch (Exception e) {
			spec = false;			
		}
                
        return spec;
    }
    
    static Configuration getStandardConfiguration()  
    throws ConfigurationException {
    	
    	if (!isStandardConfigurationSpecified()) {
    		// Checking first gives this setup hint instead of a parse or file error from the
    		// provider.
    		throw new ConfigurationException("Standard configuration is not specified.  Run WorkgroupProcessSetup.install() first");
        }

    	try {
    		File config = JiniConfigUtility.getJiniProgramConfigFile( JINI_CONFIG_FILE_NAME );
			// The absolute file path is the sole option, so the provider reads that one file.
			return ConfigurationProvider.getInstance( new String[] { config.getAbsolutePath() } );
		} catch (IOException e) {
			throw new ConfigurationException("Unexpected IOException prevented computing Jini config path.", e);
		}
    }
    
    
    
    static void clearConfiguration() {
        synchronized( s_mutex ) {
            s_configuration = null;
        }
    }
    
    
    
    public static void
    setConfiguration( Configuration config ) {
        if( null == config ) {
            // Null is refused because getConfiguration takes a null cache to mean not yet loaded
            // and would reload.
            throw new NullPointerException( "Configuration cannot be null." );
        }
        
        synchronized (s_mutex) {
            s_configuration = config;
            s_logger.fine( "Set Jini configuration to " + s_configuration + "." );
        }
    }
}

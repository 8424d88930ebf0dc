package com.dratetro.workgroup.framework.dns;

import java.io.IOException;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * InetAddress name resolution setup for Platforms.  It sets the
 * JVM name service cache for InetAddress to 1 minute for success, and 10
 * seconds for fail.
 */
public class NameResolutionSetup
{
	private static final Logger s_logger =
		Logger.getLogger (NameResolutionSetup.class.getName ());
	
	/**
	 * Whether install() has been called.
	 */
	private boolean m_isInstalled;
	
	// Singleton:
	// ----------
	
	private static NameResolutionSetup s_instance = null;
	
	/**
	 * Get singleton instance.
	 * @return singleton instance
	 */
	public static synchronized NameResolutionSetup getInstance ()
	{
		// Synchronized so concurrent first callers share one instance.
		if (s_instance == null)
		{
			s_instance = new NameResolutionSetup ();
		}
		return s_instance;
	}

	/** 
	 * For use only by this class.
	 */
	NameResolutionSetup ()
	{
		m_isInstalled = false;
	}
	
    /**
     * Set the name service cache properties and install the shutdown hook.
     *
     * @throws net.jini.config.ConfigurationException if already installed
     * @throws IOException declared for callers; not thrown here.
     */
    public void install ()
        throws ConfigurationException, IOException
    {
        if (m_isInstalled)
        {
            // install() itself is not synchronized. Only a sequential second call is guaranteed to
            // reach this throw.
            throw new ConfigurationException ("NameResolutionSetup.install() called more than once. " +
                                              "Currently, only a single install() is supported.");
        }
        // Positive lookups are cached for 60 seconds and failures for 10. These take effect only
        // if set before InetAddress reads its cache policy.
        Security.setProperty ("networkaddress.cache.ttl", "60");
        Security.setProperty ("networkaddress.cache.negative.ttl", "10");

        // set up shutdown hook that calls uninstall().
        try
        {
            // The hook keeps no reference to this object; it fetches the singleton when the JVM
            // shuts down.
            Runtime.getRuntime().addShutdownHook (new ShutdownHook ());
        }
        catch (IllegalStateException e)
        {
            // Ignore... VM is already shutting down.
        }
        catch (SecurityException e)
        {
            s_logger.log (Level.WARNING, "Shutdown hook could not be added for NameResolutionSetup; need RuntimePermission(\"shutdownHooks\")", e);
        }
        // Marked installed even when the hook could not be added, so a retry still throws.
        m_isInstalled = true;
        s_logger.config ("Installation of NameResolutionSetup completed.");
    }

    /**
     * Uninstall.  This is called by the shutdown hook.
     */
    private void uninstall ()
    {
    	if (!m_isInstalled)
    	{
    		return;
    	}
    }
    
    /**
     * Whether install() has been called.
     * @return whether install() has been called.
     */
    public boolean isInstalled ()
    {
    	return m_isInstalled;
    }

    
    /**
     * The name resolver shutdown hook, causing NameResolutionSetup.uninstall() to be called.
     */
    private static class ShutdownHook extends Thread
    {
        ShutdownHook ()
        {
        }

        /**
         * Perform uninstall.
         */
        @Override
        public void run ()
        {
        	// Always acts on the singleton, not on an instance created through the package
        	// constructor.
        	NameResolutionSetup.getInstance().uninstall ();
        }
    }

}

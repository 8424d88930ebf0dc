package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Singleton for Notification that maintains default settings used by AbstractNotificationConsumer
 * and also permits parameterization of these settings to control behavior.
 * 
 * Initial values can be configured by Java system properties,
 * or overridden in code.
 * 
 * The Java system properties are read when {@link #install()} is called.
 */
public class AbstractNotificationConsumerSetup {
	
	private static final String PROPERTY_SUBSCRIPTION_UPDATES_THREADPOOL_SIZE = "com.dratetro.workgroup.notification.subscriptionupdatesthreadpoolsize";

	private static final Logger s_logger = Logger.getLogger(AbstractNotificationConsumerSetup.class.getPackage().getName());
	
	private static final AbstractNotificationConsumerSetup s_instance = new AbstractNotificationConsumerSetup();
	
	// ---- default value
	private static final int DEFAULT_THREADPOOL_SIZE = 0;
	
	private boolean m_isInstalled = false; // prevent duplicate calls to install()
	private final Object m_synch = new Object();
	
	private int m_subscriptionUpdatesThreadpoolSize = DEFAULT_THREADPOOL_SIZE;
	
	AbstractNotificationConsumerSetup() {
		super();
	}

	/**
	 * Controlled access to singleton
	 * @return our instance 
	 */
	public static AbstractNotificationConsumerSetup getInstance() {
		return s_instance;
	}
	
	/**
	 * @return m_subscriptionUpdatesThreadpoolSize
	 * @throws NotificationException if {@link #install()} has not been called
	 */
	int getSubscriptionUpdatesThreadpoolSize() throws NotificationException {
		// Readable only after install(), so callers never see a value the system property might
		// still replace.
		ensureInstalled(true);
		return m_subscriptionUpdatesThreadpoolSize;
	}
	
	public void setResendCacheSize(int threadpoolSize) throws NotificationException {
		// Allowed only before install(). Negative values become 0.
		ensureInstalled(false);
		if (threadpoolSize < 0) {
			threadpoolSize = 0;
		}
		m_subscriptionUpdatesThreadpoolSize = threadpoolSize;
	}
	
	public boolean isInstalled() {
		synchronized (m_synch) {
			return m_isInstalled;
		}
	}
	/**
	 * Reads the configured properties; may be called only once.
	 * @throws ConfigurationException if already installed or if the size cannot be resolved from configured properties
	 */
	public void install() throws ConfigurationException {
		synchronized(m_synch) {
			if (m_isInstalled) {
				throw new ConfigurationException("Install should be called only once");
			}
			// snarf the Java system properties:
			m_subscriptionUpdatesThreadpoolSize = intPropertyValue(PROPERTY_SUBSCRIPTION_UPDATES_THREADPOOL_SIZE, m_subscriptionUpdatesThreadpoolSize);
			// ... all done; set the flag:
			m_isInstalled = true;
		}
	}

	/**
	 * @param propertyName
	 * @param defaultVal
	 * @return the integer value of System.getProperty(propertyName), or defaultVal if not set
	 * @throws ConfigurationException if the property value is not an integer
	 */
	private int intPropertyValue(String propertyName, int defaultVal)
	throws ConfigurationException {
		final String sizeStr = System.getProperty(propertyName);
		try {
			// "4" gives 4. " 4" or "4.0" throws NumberFormatException, which becomes a
			// ConfigurationException.
			return null == sizeStr ? defaultVal : Integer.valueOf(sizeStr);
		} catch (NumberFormatException ex) {
			final String message = "Expected integer for property '" + propertyName + "', found '" + sizeStr + "'.";
			s_logger.log(Level.FINE, message, ex);
			throw new ConfigurationException(message, ex);
		}
	}

	private void ensureInstalled(boolean flag) throws NotificationException {
		// A flag of true requires install() to have been called. A flag of false requires that it
		// has not.
		if (isInstalled() != flag) {
			final String message = getClass().getName() + ".install()" + (flag ? "has not yet been called." : "has already been called.");
			s_logger.fine(message);
			throw new NotificationException(message);
		}
	}
}

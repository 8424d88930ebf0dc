package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * This class is a registry for the installed parameters of the
 * TCPNotification component. Its scope is the JVM instance.
 */
public class TCPNotificationConsumerSetup 
{
	private static final int DEFAULT_CONNECTION_WAIT = 5000;
	
	/** Default read buffer size for each producer/consumer TCP exchange
	 * (3/4 * 128K).
	 */
	private static final int DEFAULT_READBUFFERSIZE = (3 * 128 *1024)/4;
	
	/** Default socket receive buffer size for producer/consumer TCP exchange. */
	private static final int DEFAULT_TCP_RECEIVEBUFFERSIZE = 512 * 1024;
	
	private static final boolean DEFAULT_USE_SHARED_HEARTBEATCHECKER = false;
	
	private static final String PROPERTY_CONNECTION_WAIT = 
		"com.dratetro.workgroup.notification.tcp.connection.wait";
	
	static final String PROPERTY_READBUFFERSIZE =
		"com.dratetro.workgroup.notification.tcp.readbuffersize";
	
	static final String PROPERTY_TCP_RECEIVEBUFFERSIZE =
		"com.dratetro.workgroup.notification.tcp.receivebuffersize";
	
	static final String PROPERTY_USE_SHARED_HEARTBEATCHECKER =
		"com.dratetro.workgroup.notification.tcp.usesharedheartbeatchecker";
	
	private static final Logger s_logger =
		Logger.getLogger( // com.dratetro.workgroup.notification
				TCPNotificationConsumerSetup.class.getPackage().getName());
	
	/** The singleton instance of this class, created at start time. */
	private static final TCPNotificationConsumerSetup s_instance =
		new TCPNotificationConsumerSetup();

	private boolean m_isInstalled = false;
	private final Object m_synch = new Object();
	
	private int m_connectionWait = DEFAULT_CONNECTION_WAIT;
	private int m_readBufferSize = DEFAULT_READBUFFERSIZE;
	private int m_receiveBufferSize = DEFAULT_TCP_RECEIVEBUFFERSIZE;
	private boolean m_useSharedHeartbeatChecker = DEFAULT_USE_SHARED_HEARTBEATCHECKER;
	
	/**
	 * Package private constructor; the singleton is created at class initialization.
	 */
	TCPNotificationConsumerSetup() {}
	
	/**
	 * Gets the unique instance of this class.
	 * 
	 * @return The unique instance of this class.
	 */
	public static TCPNotificationConsumerSetup getInstance() {
		return s_instance;
	}
	
	/**
	 * Gets the connection wait period, in milliseconds, during which the connection attempt
	 * is retried on a new producer.
	 * 
	 * @return The connection wait period, in milliseconds, during which the connection attempt
	 * is retried on a new producer.
	 * 
	 * @throws NotificationException If the default consumer has not been installed yet.
	 */
	int getConnectionWait() throws NotificationException {
		ensureInstalled( true);
		return m_connectionWait;
	}
	
	/**
	 * Sets the connection wait period, in milliseconds, during which the connection attempt
	 * is retried on a new producer.
	 * 
	 * @param connectionWait The connection wait period, in milliseconds, during which the connection attempt
	 * is retried on a new producer.
	 * 
	 * @throws NotificationException If the default consumer has already been installed.
	 */
	public void setConnectionWait( int connectionWait) throws NotificationException {
		ensureInstalled( false);
		m_connectionWait = connectionWait;
	}

	/**
	 * Gets the default size of intermediate notification reader buffers.
	 * 
	 * @return The default size of intermediate notification reader buffers.
	 * 
	 * @throws NotificationException If the default consumer has not been installed yet.
	 */
	int getReadBufferSize() throws NotificationException {
		ensureInstalled( true);
		return m_readBufferSize;
	}

	/**
	 * Sets the default size of intermediate notification reader buffers.
	 * 
	 * @param readBufferSize Requested size.
	 * 
	 * @throws NotificationException If the default consumer has already been installed.
	 */
	public void setReadBufferSize( int readBufferSize) throws NotificationException {
		ensureInstalled( false);
		m_readBufferSize = readBufferSize;
	}
	
	/**
	 * Gets the TCP socket receive buffer size to use for the consumer connections to the producers.
	 * 
	 * @return The TCP socket receive buffer size to use for the consumer connections to the producers.
	 * 
	 * @throws NotificationException If the default consumer has not been installed yet.
	 */
	int getTCPReceiveBufferSize() throws NotificationException {
		ensureInstalled( true);
		return m_receiveBufferSize;
	}

	/**
	 * Sets the TCP socket receive buffer size to use for the consumer connections to the producers.
	 * 
	 * @param receiveBufferSize Requested size.
	 * 
	 * @throws NotificationException If the default consumer has already been installed.
	 */
	public void setTCPReceiveBufferSize( int receiveBufferSize) throws NotificationException {
		ensureInstalled( false);
		m_receiveBufferSize = receiveBufferSize;
	}

	/**
	 * Whether the TCP notification consumer should use the shared
	 * heartbeat checker, where a unique shared thread checks the
	 * heartbeats coming from all the producers, instead of one
	 * monitoring thread per producer.
	 * 
	 * @return <code>true</code> if the consumer should use the shared
	 * 			heartbeat checker, <code>false</code>otherwise.
	 * 		 
	 * @throws NotificationException If the default consumer has not been installed yet.
	 */
	boolean isUseSharedHeartbeatChecker() throws NotificationException {
		ensureInstalled( true);
		return m_useSharedHeartbeatChecker;
	}

	/**
	 * Sets whether the producer heartbeat is checked by a shared, unique
	 * heartbeat checking thread within the JVM (if set to <code>true</code>)
	 * or by private, one thread per producer threads.
	 *
	 * @param useSharedHeartbeatChecker	<code>true</code>if the heartbeats
	 * 			are monitored by a unique shared thread, <code>false</code>if
	 * 			watchdog threads are attached to the producers.
	 * 
	 * @throws NotificationException If the default consumer has already been installed.
	 */
	public void setUseSharedHeartbeatChecker(boolean useSharedHeartbeatChecker) throws NotificationException {
		ensureInstalled( false);
		m_useSharedHeartbeatChecker = useSharedHeartbeatChecker;
	}

	/**
	 * Returns <code>true</code> if {@link #install()} has previously been called.
	 * 
	 * @return <code>true</code> if {@link #install()} has previously been called, <code>false</code>otherwise.
	 */
	public boolean isInstalled() {
		synchronized (m_synch) {
			return m_isInstalled;
		}
	}
	
	/**
	 * Prepares the installation of this component in the JVM.
	 * Reads the specific <code>System</code> properties, if present, and applies them.
	 * 
	 * @throws ConfigurationException If the installation were already done,
	 *                                or if a system property value cannot be parsed. 
	 */
	public void install() throws ConfigurationException {
		synchronized (m_synch) {
			if (m_isInstalled) {
				throw new ConfigurationException("Install should be called only once");
			}
			
			m_connectionWait = intPropertyValue( PROPERTY_CONNECTION_WAIT, m_connectionWait);
			m_readBufferSize = intPropertyValue( PROPERTY_READBUFFERSIZE, m_readBufferSize);
			m_receiveBufferSize = intPropertyValue( PROPERTY_TCP_RECEIVEBUFFERSIZE, m_receiveBufferSize);
			m_useSharedHeartbeatChecker = boolPropertyValue( PROPERTY_USE_SHARED_HEARTBEATCHECKER,
					m_useSharedHeartbeatChecker);
			
			m_isInstalled = true;
		}
	}

	// ---------------------------------------------------------
	// Private utility methods.
	// ---------------------------------------------------------
	
	/**
	 * Checks whether a system property contains a valid int value.
	 * Returns either the property value, or the specified default value.
	 * If the property exists but does not contain a valid integer,
	 * throws a <code>ConfigurationException</code>.
	 * 
	 * @param propName Name of the property to read.
	 * @param defaultValue Default value to use if the property does not exist.
	 * @return Either the property value, or the default value.
	 * 
	 * @throws ConfigurationException If the property value is not void and not a valid integer.
	 */
	private int intPropertyValue( String propName, int defaultValue) throws ConfigurationException {
		int retval;
		final String value = System.getProperty( propName);
		if ( null == value) {
			retval = defaultValue;
		}
		else {
			try {
				retval = Integer.valueOf( value).intValue();
			}
			catch( NumberFormatException ex) {
				final String errMsg = "Expected integer for property '" + propName +
						"', found '" + value + "'.";
				
				s_logger.log(Level.FINE, errMsg, ex);
				throw new ConfigurationException( errMsg, ex);
			}
		}
		return retval;
	}
	
	/**
	 * Reads a boolean system property.
	 * Returns either the property value, or the specified default value
	 * if the property does not exist. Any value other than "true"
	 * (ignoring case) yields <code>false</code>.
	 * 
	 * @param propName		Name of the property to read.
	 * @param defaultValue	Default value to use if the property does not exist.
	 * 
	 * @return	Either the property value, or the default value.
	 */
	private boolean boolPropertyValue( final String propName, final boolean defaultValue) {
		final String value = System.getProperty( propName);
		return null == value ? defaultValue : Boolean.valueOf( value).booleanValue();
	}
	
	/**
	 * Verifies that the configuration of this component is in the expected state :
	 * <ul>
	 * <li/><code>wasSet == true</code> if the configuration must have been done.
	 * <li/><code>wasSet == false</code> if the configuration must not have been done.
	 * </ul>
	 * 
	 * @param wasSet In which state the component should be, <code>true</code>or <code>false</code>.
	 * 
	 * @throws NotificationException If the component configuration state is different
	 * 			from the expected state provided as a parameter.
	 */
	private void ensureInstalled( boolean wasSet) throws NotificationException {
		if (isInstalled() != wasSet) {
			final String message = this.getClass().getName() + ".install()" + 
					(wasSet ? "has not yet been called." : "has already been called.");
			s_logger.fine(message);
			throw new NotificationException(message);
		}
	}
}

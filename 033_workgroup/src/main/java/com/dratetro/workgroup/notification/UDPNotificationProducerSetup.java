package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * This class is a singleton class that sets up values (configuration info) needed by the notification producer.
 *
 */
public class UDPNotificationProducerSetup
	{
	// Constants
	final static int DEFAULT_NOTIFICATION_RESEND_INTERVAL = 100;
	/**
	 * Defaults: a 100 ms pause between rounds, two rounds, and a request for a 65536-byte send
	 * buffer.
	 */
	final static int DEFAULT_NOTIFICATION_RESEND_COUNT = 2;			// Resend only twice
	final static int DEFAULT_UDP_SENDBUFFERSIZE = 65536;			// Default SEND buffer size.

	// Delay between resends, and how many times to resend.
	final static String PROPERTY_NOTIFICATION_RESEND_INTERVAL = "com.dratetro.workgroup.notification.resend.interval";
	final static String PROPERTY_NOTIFICATION_RESEND_COUNT = "com.dratetro.workgroup.notification.resend.count";

	/**
     * Java property indicating the size of the default UDP Send Buffer.
    * The default UDP Send buffer size is platform-dependent.
    *   
    * This property is used for UDP only.
	 */
	final static String PROPERTY_UDP_SENDBUFFERSIZE = "com.dratetro.workgroup.notification.udp.sendbuffersize";

	
	private static final Logger s_logger = Logger.getLogger( UDPNotificationProducerSetup.class.getPackage().getName() );

	// Singleton instance
	private static final UDPNotificationProducerSetup s_instance = new UDPNotificationProducerSetup();
	
	
	/**
	 * m_Installed is only set to true once per JVM run, but this variable
	 * is still protected because otherwise no guarantee is made that a writer
	 * will "flush" its writes; another thread might not see the write.
	 * You must synchronize before using this variable.
	 */
	private boolean m_isInstalled = false;
	
	/**
	 * Synchronize on this to protect any member variable that might be
	 * accessed by multiple thread at the same time.
	 */
	private final Object m_synch = new Object();

	/*
	 * Various properties
	 */
	private int m_notificationResendInterval = UDPNotificationProducerSetup.DEFAULT_NOTIFICATION_RESEND_INTERVAL;
	private int m_notificationResendCount = UDPNotificationProducerSetup.DEFAULT_NOTIFICATION_RESEND_COUNT;
	private int m_sendBufferSize = UDPNotificationProducerSetup.DEFAULT_UDP_SENDBUFFERSIZE;
	
	
	/**
	 * Construct the setup instance with default values.
	 */
	UDPNotificationProducerSetup()
		{
		// Do nothing
		}


	/**
	 * Return the singleton instance.
	 */
	public static UDPNotificationProducerSetup getInstance()
		{
		// Setters succeed only before install(), getters only after it, and install() succeeds
		// only once per instance.
		return s_instance;
		}


	/**
	 * May return the default or customized value for the notification resend interval.
	 * @return the value as an int
	 * @throws NotificationException if Install() was never called.
	 */
	int getNotificationResendInterval() throws NotificationException
		{
	    synchronized( m_synch )
	    	{
	    	ensureInstalled( true );
	    	return m_notificationResendInterval;
	    	}
		}

	
	/**
	 * May return the default or customized value for the notification resend count.
	 * @return the value as an int
	 * @throws NotificationException if Install() was never called.
	 */
	int getNotificationResendCount() throws NotificationException
		{
	    synchronized( m_synch )
	    	{
	    	ensureInstalled( true );
	    	return m_notificationResendCount;
	    	}
		}


	/**
	 * Set the notification resend interval (how many milliseconds between resends)
	 * @param newNotificationResendInterval
	 * @throws NotificationException if Install() was already called.
	 */
	public void setNotificationResendInterval( final int newNotificationResendInterval ) throws NotificationException
		{
	    synchronized( m_synch )
	    	{
	    	ensureInstalled( false );
	    	m_notificationResendInterval = newNotificationResendInterval;
	    	}
		}

	
	/**
	 * Set the notification resend count (how many times to resend)
	 * @param newNotificationResendCount
	 * @throws NotificationException if Install() was already called.
	 */
	public void setNotificationResendCount( final int newNotificationResendCount ) throws NotificationException
		{
	    synchronized( m_synch )
	    	{
	    	ensureInstalled( false );
	    	m_notificationResendCount = newNotificationResendCount;
	    	}
		}

	/**
	 * May return the default or customized value for the UDP send buffer size.
	 * @return the value as an int
	 * @throws NotificationException if Install() was never called.
	 */
	int  getUDPSendBufferSize()  throws NotificationException
		{
	    synchronized( m_synch )
	    	{
	    	ensureInstalled( true );
	    	return m_sendBufferSize;
	    	}
		}


	/**
	 * Set the UDP send buffer size.
	 * @param newBufferSize the size of the buffer in bytes
	 * @throws NotificationException if Install() was already called.
	 */
	public void  setUDPSendBufferSize( final int newBufferSize )  throws NotificationException
		{
	    synchronized( m_synch )
	    	{
	    	ensureInstalled( false );
	    	m_sendBufferSize = newBufferSize;
	    	}
		}

		
	/**
	 * Return if this transport has been installed
	 * @return if this transport has been installed
	 */
	public boolean isInstalled()
		{
		synchronized ( m_synch )
			{
			return m_isInstalled;
			}
		}


	
	/**
	 * This function should be called to setup a transport.
	 * @throws ConfigurationException
	 */
	public void install() throws ConfigurationException
		{
		// Each property falls back to the field's current value. A setter called before install()
		// therefore supplies the default, and a system property overrides it.
		synchronized ( m_synch )
			{
			// This function gets just called once
			if (m_isInstalled)
				throw new ConfigurationException( "Install should be called only once" );
			
			//
			// Get the notification resend interval
			//
			m_notificationResendInterval = intPropertyValue( PROPERTY_NOTIFICATION_RESEND_INTERVAL, m_notificationResendInterval );

			//
			// Get the notification resend count
			//
			m_notificationResendCount = intPropertyValue( PROPERTY_NOTIFICATION_RESEND_COUNT, m_notificationResendCount );

			//
			// Get the UDP Send Buffer size
			//
			m_sendBufferSize = intPropertyValue( PROPERTY_UDP_SENDBUFFERSIZE, m_sendBufferSize );
			
			// Set only after all three properties parse. An unparsable one throws
			// ConfigurationException and leaves the flag false, though fields read earlier in this
			// call keep their new values; install() may then be called again.
			m_isInstalled = true;
			}
		}
	
	
	/**
	 * Return an int property value including the property value itself,
	 * or return the default value if the property isn't set.
	 * @param propertyName string identifying the property to set
	 * @param dflt default value
	 * @return the value of that property
	 * @throws ConfigurationException 
	 */
	private int intPropertyValue( String propertyName, int dflt ) throws ConfigurationException
		{
		String value = System.getProperty( propertyName );
		try
			{
			// Integer.valueOf accepts a leading sign, and no range check follows, so zero or
			// negative values are stored as given.
			return null == value ? dflt : Integer.valueOf( value );
			}
		catch ( NumberFormatException e )
			{
			String message = "Expected integer for property '" + propertyName + "', found '" + value + "'.";
			s_logger.log( Level.FINE, message, e );
			throw new ConfigurationException( message, e );
			}
		}

	/**
	 * Throws an exception if install has not been
	 * called or if it has already been called, depending on expectation.
	 * @param expected the expected value to be returned by isInstalled()
	 * @throws NotificationException if isInstalled() is different than expected.
	 */
	private void ensureInstalled( boolean expected ) throws NotificationException
		{
		// isInstalled() takes m_synch again, which every caller already holds; Java monitors are
		// reentrant.
		if (isInstalled() != expected)
			{
			String message = getClass().getName() + ".install()" + (expected ? "has not yet been called." : "has already been called.");
			s_logger.fine( message );
			throw new NotificationException( message );
			}
		}
	}

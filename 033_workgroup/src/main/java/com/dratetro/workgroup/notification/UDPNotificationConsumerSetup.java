package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Configurable settings for the UDP Notification Consumer. Configured from system properties.
 */
public class UDPNotificationConsumerSetup
{

    protected static final int DEFAULT_RESEND_CACHE_SIZE = 10;
    protected static final int DEFAULT_SUBSCRIBER_THREAD_COUNT = 10;  //TBD: think about right default value
    protected static final int DEFAULT_RENEWAL_THREAD_COUNT = 20;     //TBD: think about right default value
    protected static final int DEFAULT_DELIVERY_THREAD_COUNT = 10;
    protected static final int DEFAULT_UDP_RECEIVEBUFFERSIZE = 0x10000;

    
    /**
     * The size of the resend cache on the consumer.
     */
    static final String PROPERTY_RESEND_CACHE_SIZE =
            "com.dratetro.workgroup.notification.resend.cache.size";

    /** The number of threads used to notify subscribers. */
    static final String PROPERTY_SUBSCRIBER_THREAD_COUNT =
            "com.dratetro.workgroup.notification.subscriber.thread.count";

    /**
     * The number of threads used to renew producer consumer leases.
     */
    static final String PROPERTY_RENEWAL_THREAD_COUNT = 
            "com.dratetro.workgroup.notification.renewal.thread.count";

    /**
     * The number of threads to deliver incoming notifications to notification
     * listeners.
     */
    static final String PROPERTY_DELIVERY_THREAD_COUNT =
            "com.dratetro.workgroup.notification.delivery.thread.count";
    
    /**
     * The size of the UDP buffer used to receive notifications from publishers.
     */
    static final String PROPERTY_UDP_RECEIVEBUFFERSIZE =
            "com.dratetro.workgroup.notification.udp.receivebuffersize";

    
    /**
     * Return a singleton UDPNotificationConsumerSetup object.
     * 
     * @return the UDPNotificationConsumerSetup singleton.
     */
    public static UDPNotificationConsumerSetup getInstance ()
    {
    	return s_instance;
    }
    
    /**
     * Query the resend cache size configured.
     * 
     * @return (int) the configured resend cache size, or the default, if not configured.
     * @throws NotificationException if Setup object's {@link #install()} has not been called yet.
     */
    int getResendCacheSize () throws NotificationException
    {
    	ensureInstalled(true);
        return m_resendCacheSize;
    }
    
    public void setResendCacheSize(int resendCacheSize) throws NotificationException
    {
        ensureInstalled(false);
        m_resendCacheSize = resendCacheSize;
    }
    
    /**
     * Query the subscriber thread count configured.
     * 
     * @return (int) the configured subscriber thread count, or the default, if not configured.
     * @throws NotificationException if Setup object's {@link #install()} has not been called yet.
     */
    int getSubscriberThreadCount () throws NotificationException
    {
    	ensureInstalled(true);
        return m_subscriberThreadCount;
    } 
    
    public void setSubscriberThreadCount(int threadCount) throws NotificationException
    {
        ensureInstalled(false);
        m_subscriberThreadCount = threadCount;
    }
    
    /**
     * Query the renewal thread count configured.
     *  
     * @return (int) the configured renewal thread count, or the default, if not configured.
     * @throws NotificationException if Setup object's {@link #install()} has not been called yet.
     */
    int getRenewalThreadCount () throws NotificationException
    {
    	ensureInstalled(true);
        return m_renewalThreadCount;
    }

    public void setRenewalThreadCount(int threadCount) throws NotificationException
    {
        ensureInstalled(false);
        m_renewalThreadCount = threadCount;
    }
    
    int getDeliveryThreadCount () throws NotificationException
    {
        ensureInstalled(true);
        return m_deliveryThreadCount;
    }
    
    public void setDeliveryThreadCount(int threadCount) throws NotificationException
    {
        ensureInstalled(false);
        m_deliveryThreadCount = threadCount;
    }
    
    /**
     * Query the UDP datagram receive buffer size configured.
     *  
     * @return (int) the configured receive buffer size, or the default, if not configured.
     * @throws NotificationException if Setup object's {@link #install()} has not been called yet.
     */
    int getUDPReceiveBufferSize() throws NotificationException
    {
        ensureInstalled(true);
        return m_receiveBufferSize;
    }
    
    public void setUDPReceiveBufferSize(int receiveBufferSize) throws NotificationException
    {
        ensureInstalled(false);
        m_receiveBufferSize = receiveBufferSize;
    }
    
    /**
     * Query whether the configuration setup has occurred yet.
     * 
     * @return true: if and only if the { @link #install()} method has occurred once in the life of this singleton.
     */
    public boolean isInstalled()
    {
    	synchronized (m_synch)
    	{
    		return m_isInstalled;
    	}
    }

    /**
     * Reads the settings from system properties, keeping the current values
     * for properties that are not set. May be called only once.
     *
     * @exception ConfigurationException if already installed or a property value is not an integer.
     */
    public void install () throws ConfigurationException
    {
    	synchronized (m_synch)
    	{
    		if ( m_isInstalled)
    		{
    			throw new ConfigurationException("Install should be called only once");
    		}
    		m_resendCacheSize = intPropertyValue(PROPERTY_RESEND_CACHE_SIZE, m_resendCacheSize);
    		m_subscriberThreadCount = intPropertyValue(PROPERTY_SUBSCRIBER_THREAD_COUNT, m_subscriberThreadCount);
    		m_renewalThreadCount = intPropertyValue(PROPERTY_RENEWAL_THREAD_COUNT, m_renewalThreadCount);
            m_deliveryThreadCount = intPropertyValue(PROPERTY_DELIVERY_THREAD_COUNT, m_deliveryThreadCount);
            m_receiveBufferSize = intPropertyValue(PROPERTY_UDP_RECEIVEBUFFERSIZE, m_receiveBufferSize);
    		m_isInstalled = true;
    	}
    }
    
    private int intPropertyValue (String property, int desirableValue)
    throws ConfigurationException
    {
        final String serviceParam = System.getProperty(property);
        try
        {
            return null == serviceParam
                           ? desirableValue
                           : Integer.valueOf(serviceParam).intValue();
        }
        catch (NumberFormatException numberFormatException)
        {
            final String message =
                "Expected integer for property '" + property + "', found '" +
                serviceParam + "'.";
            s_logger.log(
                Level.FINE,
                message,
                numberFormatException);
            throw new ConfigurationException(
                message,
                numberFormatException);
        }
    }
    /**
     * Throw a NotificationException if the expectInstalled flag does not correspond with the state of 
     * whether the Setup object has been installed or not.
     * 
     * @param expectInstalled query
     * @exception NotificationException if the query is not as expected.
     */
    private void ensureInstalled(boolean expectInstalled)
    throws
        NotificationException
    {
        if (isInstalled() != expectInstalled)
        {
            String message = getClass().getName() + ".install()" + 
                ( expectInstalled ? "has not yet been called." : "has already been called.");
            s_logger.fine(message);
            throw new NotificationException(message);
        }
    }
    
    UDPNotificationConsumerSetup()
    {
    }

    private static final Logger s_logger =
        Logger.getLogger(UDPNotificationConsumerSetup.class.getPackage().getName());
    private static final UDPNotificationConsumerSetup s_instance = new UDPNotificationConsumerSetup();
    private boolean			m_isInstalled = false;	// Not installed yet.
    private final Object	m_synch = new Object();	// Synchronize edits of this object.
    private int				m_resendCacheSize = DEFAULT_RESEND_CACHE_SIZE; 
    private int				m_subscriberThreadCount = DEFAULT_SUBSCRIBER_THREAD_COUNT;
    private int				m_renewalThreadCount = DEFAULT_RENEWAL_THREAD_COUNT;
    private int				m_deliveryThreadCount = DEFAULT_DELIVERY_THREAD_COUNT;
    private int             m_receiveBufferSize = DEFAULT_UDP_RECEIVEBUFFERSIZE;
     
}

package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;

import net.jini.core.lookup.ServiceID;

/**
 * INotificationConsumer implementation that can receive notifications
 * via Java Messaging Service (JMS). Used internally by the
 * NotificationConsumerFactory class to create JMS-based notification
 * consumers.
 * 
 * @see NotificationConsumerFactory
 * @see ZeroconfNotificationConsumer
 * @see JMSNotificationProducer
 */
class JMSNotificationConsumer implements INotificationConsumer, IPackageNotificationConsumer
{
    /**
     * The logger to use for this class.
     */
    private static final Logger s_logger = Logger.getLogger(JMSNotificationConsumer.class .getPackage().getName());

    /**
     * Cache of shared JMS broker connections.
     */
    private static JMSConnectionCache s_jmsConnectionCache = new JMSConnectionCache();

    /**
     * Provides broker URL, user, password, and client ID for the
     * connection.
     * 
     * @see #getBrokerURL()
     * @see #getUsername()
     * @see #getPassword()
     * @see #getClientID()
     */
    private String m_strBrokerURL;

    /**
     * @see #getUsername()
     */
    private String m_strUsername;

    /**
     * @see #getPassword()
     */
    private String m_strPassword;

    /**
     * @see #getClientID()
     */
    private String m_strClientID;

    /**
     * Map of SubscriptionManagers for each active subscription of this
     * notification consumer.
     */
    private Map<Subscription, SubscriptionManager> m_subscriptions = new HashMap<Subscription, SubscriptionManager>();

    /**
     * Single-threaded executor to perform asynchronous jobs for this
     * consumer. Each instance of this class has its own executor.
     */
    private Executor m_jobs = Executors.newSingleThreadExecutor(new ThreadFactory()
	    {
		    public Thread newThread(Runnable runnable)
		    {
			    final Thread thread = new Thread(runnable, JMSNotificationConsumer.class.getName() + " jobs");
			    // The thread is a daemon, so a consumer that is never disposed does not keep the
			    // JVM from exiting.
			    thread.setDaemon(true);
			    return thread;
		    }
	    });

    /**
     * Mutex used to ensure thread-safe access to
     * the data of this notification consumer.
     */
    private final Object m_objMutex = new Object();

    /**
     * JMS connection URL.
     * @see #getBrokerURL()
     */
    public static final String PROPERTY_JMS_BROKER_URL = "com.dratetro.workgroup.notification.jms.brokerurl";

    /**
     * The username to authenticate with the JMS broker.
     * @see #getUsername()
     */
    public static final String PROPERTY_JMS_USERNAME = "com.dratetro.workgroup.notification.jms.username";

    /**
     * The password to authenticate with the JMS broker.
     * @see #getPassword()
     */
    public static final String PROPERTY_JMS_PASSWORD = "com.dratetro.workgroup.notification.jms.password";

    /**
     * The client ID to associate with JMS broker connections.
     * @see #getClientID()
     */
    public static final String PROPERTY_JMS_CLIENT_ID = "com.dratetro.workgroup.notification.jms.clientID";

    /**
     * Handles JMS messages for one active subscription.
     * <p>
     * This class is used by the parent class to create a new message
     * consumer and get a message listener interface for each active
     * subscription to a topic of the JMS notification consumer.
     * </p>
     * 
     * @see MessageConsumer
     * @see Session
     */
    private class SubscriptionManager implements JMSConnectionCache.IConnectionListener, MessageListener
    {
        /**
         * The subscription parameters.
         * @see #getParms()
         */
        private final JMSSubscriptionParms m_jmsParms;

        /**
         * Subscription which is serviced by this manager.
         * 
         * @see #getSubscription()
         */
        private final Subscription m_subscription;
	
        /**
	 * Manager of the connection to our broker.
	 */
        private final JMSConnectionManager m_connectionManager;

        /**
         * Helper class to deliver notifications to the owning subscription.
         */
        private final Subscription.NotificationCourier m_notificationCourier;

        /**
         * The message consumer object for this subscription.
         * This can be null, until the broker makes a successful
         * connection, in which case it will be created after
         * the connectionAvailable method is called.
         * 
         * @see javax.jms.MessageConsumer
         * @see #connectionAvailable(JMSConnectionManager)
         */
        private MessageConsumer m_messageConsumer;

        /**
         * The session of the message consumer, or null until one is created.
         */
        private volatile Session m_session;

        /**
         * Set once this manager is disposed. Guarded by this manager.
         */
        private boolean m_disposed;
        
        /**
         * Create a SubscriptionManager data object which represents
         * the specified subscription.
         * 
         * @param jmsParms Parameter block for the subscription.
         */
        SubscriptionManager(JMSSubscriptionParms jmsParms)
        {
            m_jmsParms = jmsParms;
            // The subscription and its courier are set before this manager registers itself as a
            // connection listener below, because the connection callbacks read them.
            m_subscription = new Subscription(JMSNotificationConsumer.this, null, m_jmsParms);
            m_notificationCourier = m_subscription.createNotificationCourier();
            // The client ID is only passed on for durable subscriptions.
            String strClientID = null;
            // The client ID is used only if it is non-empty and not the literal text "null". Any
            // other value is treated as unset, and null is passed to the connection cache.
            if (m_jmsParms.isDurable() && m_strClientID != null && m_strClientID.length() > 0 && !m_strClientID.equals("null"))
        	{
        	    strClientID = m_strClientID;
        	}
            // This manager is passed as the listener, so connectionAvailable and
            // connectionUnavailable reach it for the life of the subscription until dispose
            // removes it.
            m_connectionManager = s_jmsConnectionCache.getConnection(m_strBrokerURL, m_strUsername, m_strPassword, strClientID, this);
        }

        /**
         * @return The subscription parameters used to create this
         * SubscriptionManager.
         * 
         * @see #SubscriptionManager(JMSSubscriptionParms)
         */
        JMSSubscriptionParms getParms()
        {
            return m_jmsParms;
        }

        /**
         * @return The subscription associated with this
         * SubscriptionManager.
         * 
         * @see #SubscriptionManager(JMSSubscriptionParms)
         */
        Subscription getSubscription()
        {
            return m_subscription;
        }

	/**
         * Disposes of the resources created for this subscription.
         * 
         * @throws JMSException If JMS resources could not be
         * released.
         * @see JMSNotificationConsumer#unsubscribe(Subscription)
         */
        void dispose()
            throws JMSException
        {
            // The listener is removed before closing, so later connection changes no longer
            // schedule work for this manager. The consumer is closed only if one was ever created.
            m_connectionManager.removeListener(this);
            synchronized (this)
            {
                m_disposed = true;
                try
                {
                    if (m_messageConsumer != null)
                    {
                        m_messageConsumer.close();
                    }
                }
                finally
                {
                    if (m_session != null)
                    {
                        m_session.close();
                    }
                }
            }
        }

        /**
         * Commits the session after a delivery when the subscription is transacted.
         */
        private void commitIfTransacted()
        {
            if (m_jmsParms.isTransacted() && m_session != null)
            {
                try
                {
                    m_session.commit();
                }
                catch (JMSException e)
                {
                    s_logger.log(Level.WARNING, "The JMS session could not be committed: subscriptionManager=" + this, e);
                }
            }
        }
	
        /**
	 * Schedules a job which creates our message consumer.
	 */
        public void connectionAvailable(JMSConnectionManager connectionManager)
        {
	    // Consumer creation is queued on the single-thread executor instead of running on the
	    // caller's thread. Creation and all update deliveries for this consumer therefore run one
	    // at a time, in the order they were submitted.
	    m_jobs.execute(new CreateMessageConsumerJob(this));
        }

        /**
	 * Informs the subscription that the producer is no longer
	 * available.
	 */
        public void connectionUnavailable(JMSConnectionManager connectionManager)
        {
            deliverProducerUnavailable();
        }
	
        /**
	 * Forward a JMS message to the consumer that owns this
	 * subscription by generating a Notification object, and
	 * calling the deliver() method of m_notificationCourier.
	 */
        public void onMessage(Message jmsMessage)
        {
            try
            {
                // This runs on the JMS provider's delivery thread. The notification is delivered
                // directly on that thread, while subscription updates go through m_jobs.
                final AbstractNotification notification = createNotification(jmsMessage, m_subscription .getTopic());
		    m_notificationCourier.deliver(notification);
		    commitIfTransacted();
            }
            catch (NotificationException e)
            {
                s_logger.log(Level.WARNING, "The JMS message could not be converted to a notification: subscriptionManager={0}", new Object[] {this, e});
                // A message that cannot be converted is not passed on. If an update listener
                // exists, it receives MISSED_NOTIFICATION.
                commitIfTransacted();
                Subscription.UpdateCourier updateCourier = m_subscription.createUpdateCourier();
                if (updateCourier != null)
                {
                    m_jobs.execute(new DeliverSubscriptionUpdate(updateCourier, SubscriptionUpdateType.MISSED_NOTIFICATION, "The JMS message could not be converted to a notification"));                    
                }
            }
        }
	
        /**
         * Hand the active message consumer to this class.  This also
         * triggers us to inform the subscription listener that the
         * producer is back on-line.
         */
        void setMessageConsumer(MessageConsumer messageConsumer)
        {
            // This is called on the m_jobs thread from CreateMessageConsumerJob, which is the only
            // writer of this field apart from construction.
            m_messageConsumer = messageConsumer;
            Subscription.UpdateCourier updateCourier = m_subscription.createUpdateCourier();
    	    if (updateCourier != null)
    		{
                    m_jobs.execute(new DeliverSubscriptionUpdate(updateCourier, SubscriptionUpdateType.PRODUCER_AVAILABLE, m_connectionManager.toString()));
    		}
        }
	
    	/**
    	 * Get the active connection to our broker.  This could be
    	 * null, if we don't have a connection yet.
    	 */
        Connection getConnection()
        {
            return m_connectionManager.getConnection();
        }
        
        /**
    	 * Called if our broker connection went away.
    	 */
        void deliverProducerUnavailable()
        {
            Subscription.UpdateCourier updateCourier = m_subscription.createUpdateCourier();
            if (updateCourier != null)
            {
        	m_jobs.execute(new DeliverSubscriptionUpdate(updateCourier, SubscriptionUpdateType.PRODUCER_UNAVAILABLE, m_connectionManager.toString()));
            }
        }

        /**
         * Check if we have an active connection to our broker.
         */
    	boolean isHot()
    	{
    	    // This returns true only while the shared connection is up. A consumer may still be
    	    // pending creation at that point.
    	    return (m_connectionManager.getConnection() != null);
    	}
        
    	
	@Override
	public String toString()
	{
    	    StringBuilder result = new StringBuilder();
    	    result.append(getClass().getName());
    	    result.append("[subscription=");
    	    result.append(m_subscription);
    	    result.append(",connectionManager=");
    	    result.append(m_connectionManager);
    	    result.append("]");
    	    return result.toString();
	}
    }

    /**
     * Job to create the message consumer for our subscription.
     */
    private static class CreateMessageConsumerJob implements Runnable
    {
	/**
    	 * We operate on this data object.
    	 */
	private final SubscriptionManager m_subscriptionManager;
	
    	/**
	 * Construct a job which will create the messageConsumer for
	 * the specified subscriptionManager.
	 */
        CreateMessageConsumerJob(SubscriptionManager subscriptionManager)
        {
            m_subscriptionManager = subscriptionManager;
        }
	
        public void run()
        {
	    s_logger.log(Level.FINE, "Creating message consumer: subscriptionManager={0}", m_subscriptionManager); 

	    final Connection jmsConnection = m_subscriptionManager.getConnection();
	    // The job runs some time after it was queued, so the connection may already be gone when
	    // it runs. In that case it returns without creating a consumer or sending an update.
	    if (jmsConnection == null)
	    {
        	// Without an active connection to the broker no
        	// consumer can be created.
    	        s_logger.log(Level.FINE,
    			"Connection to broker not available - consumer will not be created: subscriptionManager={0}",
    			    m_subscriptionManager); 
    		return;
	    }

	    // JMS Consumer Initialization

	    final JMSSubscriptionParms parms = m_subscriptionManager.getParms();
	    Session session = null;

	    s_logger.log(Level.FINE,
	        "Using message consumer subscription paramters: isTransacted={0}, ackMode={1}, dstType={2}, topic={3}, isDurable={4}, consumerName={5}, messageSelector=\"{6}\"", new Object[] { Boolean.valueOf(parms.isTransacted()), parms.getAckMode(), parms.getDestinationType(), parms.getTopic().getName(), Boolean.valueOf(parms.isDurable()), parms.getConsumerName(), parms.getMessageSelector() });

            try
    	    {
    		// The session is created with the transaction and acknowledge modes from the
    		// subscription parameters. Each subscription gets its own session on the shared
    		// connection.
    		session = jmsConnection.createSession(parms.isTransacted(), parms.getAckMode().jmsValue());
    		Destination dst = null;
		
    		if (parms.getDestinationType() == JMSSubscriptionParms.DestinationType.TOPIC)
    		{
    	            dst = session.createTopic(parms.getTopic().getName());
    		}
    		else
    		{
    		    dst = session.createQueue(parms.getTopic().getName());
    		}

		
    		MessageProducer producer = session.createProducer(null);  // producer without a fixed destination
    		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		
    		MessageConsumer messageConsumer = null;
		
    		// Durability applies only to topics. A durable queue subscription falls through to a
    		// plain consumer.
    		if (parms.isDurable() && parms.getDestinationType() == JMSSubscriptionParms.DestinationType.TOPIC)
            {
                // A durable subscription is identified on the broker by the connection's client ID
                // together with this consumer name. The noLocal value of false means messages
                // published on this same connection are also delivered.
                messageConsumer = session.createDurableSubscriber((Topic) dst, parms.getConsumerName(), parms.getMessageSelector(), false);
            }
    		else
            {
                messageConsumer = session.createConsumer(dst, parms.getMessageSelector());
            }
		
    	        synchronized (m_subscriptionManager)
    	        {
    	            // A manager disposed while this job was queued or running gets no consumer.
    	            if (m_subscriptionManager.m_disposed)
    	            {
    	                session.close();
    	                return;
    	            }
    	            m_subscriptionManager.m_session = session;

    	        // The listener is attached before the manager records the consumer, so messages
    	        // can arrive before PRODUCER_AVAILABLE has been queued.
    	        messageConsumer.setMessageListener(m_subscriptionManager);

    	        // PRODUCER_AVAILABLE is queued from inside this job, so it always follows a
    	        // successful consumer creation and is never sent after a failed one.
    	        m_subscriptionManager.setMessageConsumer(messageConsumer);
    	        }
    	    }
    	    catch (final JMSException jmse)
    	    {
    	        s_logger.log(Level.WARNING, "Could not create message consumer: subscriptionManager=" + m_subscriptionManager, jmse);
    	        if (session != null)
    	        {
    	            try
    	            {
    	                session.close();
    	            }
    	            catch (JMSException e)
    	            {
    	                s_logger.log(Level.FINE, "Session could not be closed: subscriptionManager=" + m_subscriptionManager, e);
    	            }
    	        }
    	        m_subscriptionManager.deliverProducerUnavailable();
    	    }
        }
    }
    
    /**
     * Runnable job to deliver subscription
     * updates for one consumer registration.
     */
    private static class DeliverSubscriptionUpdate implements Runnable
    {
        /**
         * Mechanism to actually deliver the update.
         * @see Subscription.UpdateCourier#deliver(SubscriptionUpdateType, Object)
         */
        private final Subscription.UpdateCourier m_updateCourier;
        /**
         * The type of subscription update to deliver to the
         * subscriptions owned by the consumer.
         */
        private final SubscriptionUpdateType m_updateType;
        /**
         * Optional information passed along with the notice.
         * @see ISubscriptionUpdateListener#updateReceived(Subscription, SubscriptionUpdateType, Object)
         */
        private final Object m_information;

        /**
         * Constructor-- populates the subscription update parameters of this job.
         * These parameters are passed to the update courier when the job runs.
         * 
         * @param updateCourier The courier which delivers the update to the subscription.
         * @param updateType The type of subscription update to deliver to the
         * subscriptions owned by the consumer.
         * @param information Message to deliver along with the notice.
         */
        DeliverSubscriptionUpdate(final Subscription.UpdateCourier updateCourier,
                final SubscriptionUpdateType updateType, 
                final Object information)
        {
    	    m_updateCourier = updateCourier;
    	    m_updateType = updateType;
    	    m_information = information;
    	}
        
        public void run()
        {
            s_logger.log(Level.FINE, "Delivering subscription update: updateType={0}, information={1}", new Object[] { m_updateType, m_information });

            m_updateCourier.deliver(m_updateType, m_information);
        }
    }
    
    /**
     * Constructor.  Sets up all the connection parameters from the
     * various ways these parameters can be set.
     * 
     * @param parms Additional parameters to set up the JMS
     * connection.  Can be null.
     * @throws NotificationException.
     */
    JMSNotificationConsumer(final NotificationConsumerFactory.IParms parms)
        throws NotificationException
    {
    	// Get the defaults from the setup class.
    	JMSNotificationConsumerSetup setup = JMSNotificationConsumerSetup.getInstance();
    	// Precedence runs from lowest to highest: setup values, then the parameter block, then
    	// system properties. Each later source replaces a value only when it is non-null. The
    	// setup getters throw NotificationException unless JMSNotificationConsumerSetup.install()
    	// has already been called.
    	m_strBrokerURL = setup.getBrokerURL();
    	m_strUsername = setup.getUser();
    	m_strPassword = setup.getPassword();
    	m_strClientID = setup.getClientID();
    	
        // Override values from the supplied parameter block.
    	if (parms != null)
    	{
    	    // A null parameter block is allowed and keeps the setup values. A block of any other
    	    // type is rejected.
    	    if (!(parms instanceof JMSNotificationConsumerParms))
    	    {
		throw new IllegalArgumentException("Parameters for JMSNotificationConsumer must be of type JMSNotificationConsumerParms");
    	    }
	    
    	    final JMSNotificationConsumerParms jmsParms = (JMSNotificationConsumerParms) parms;
    	    final String brokerURL = jmsParms.getBrokerURL();
    	    if (brokerURL != null)
    	    {
        		if (m_strBrokerURL != null)
        		{
        		    s_logger.log(Level.FINE, "Overriding broker URL ({0}) with value from value from consumer parameters ({1})", new Object[] { m_strBrokerURL, brokerURL});
        		}
        		
        		m_strBrokerURL = brokerURL;
    	    }
    	    final String username = jmsParms.getUsername();
    	    if (username != null)
    	    {
        		if (m_strUsername != null)
        		{
        		    s_logger.log(Level.FINE, "Overriding username ({0}) with value from value from consumer parameters ({1})", new Object[] {m_strUsername, username});
        		}
        		
        		m_strUsername = username;
    	    }
    	    final String password = jmsParms.getPassword();
    	    if (password != null)
    	    {
        		if (m_strPassword != null)
        		{
        		    // Both passwords are logged masked. A non-null value shows as "*" and a null
        		    // value shows as null.
        		    s_logger.log(Level.FINE, "Overriding password ({0}) with value from value from consumer parameters ({1})", new Object[] { getHiddenPassword(), getHiddenValue(password) });
        		}

        		m_strPassword = password;
    	    }
    	    final String clientID = jmsParms.getClientID();
    	    if (clientID != null)
    	    {
        		if (m_strClientID != null)
        		{
        		    s_logger.log(Level.FINE, "Overriding client ID ({0}) with value from value from consumer parameters ({1})", new Object[] {m_strClientID, clientID});
        		}
        		
        		m_strClientID = clientID;
    	    }
    	}
	
        // Override whatever is set with system property settings.
    	String url = System.getProperty(PROPERTY_JMS_BROKER_URL);
    	if (url != null)
    	{
    	    if (m_strBrokerURL != null)
    	    {
    	        s_logger.log(Level.FINE, "Overriding broker URL ({0}) with value from value from system properties ({1})", new Object[] { m_strBrokerURL, url });
    	    }

    	    m_strBrokerURL = url;
    	}

        String username = System.getProperty(PROPERTY_JMS_USERNAME);
        if (username != null)
        {
            if (m_strUsername != null)
            {
                s_logger.log(Level.FINE, "Overriding username ({0}) with value from value from system properties ({1})", new Object[] {m_strUsername, username});
            }
            
            m_strUsername = username;
        }

        String password = System.getProperty(PROPERTY_JMS_PASSWORD);
        if (password != null)
        {
            if (m_strPassword != null)
            {
                s_logger.log(Level.FINE, "Overriding password ({0}) with value from value from system properties ({1})", new Object[] { getHiddenPassword(), getHiddenValue(password) });
            }

            m_strPassword = password;
        }
	
        String clientID = System.getProperty(PROPERTY_JMS_CLIENT_ID);
        if (clientID != null)
        {
            if (m_strClientID != null)
            {
                s_logger.log(Level.FINE, "Overriding client ID ({0}) with value from value from system properties ({1})", new Object[] {m_strClientID, clientID});
            }
        	    
            m_strClientID = clientID;
        }
        
        // toString masks the password, so this log line does not reveal it.
        s_logger.log(Level.CONFIG, "Created {0}", this);
    }
    
    
    // ## NotificationConsumer interface methods and helper methods
    
    
    /**
     * @return Returns the notification transport supported by this consumer.
     */
    public NotificationTransportType getTransportType()
    {
	return NotificationTransportType.JMS;
    }

    /**
     * Convenience method for creating a notification subscription to a topic or
     * message queue with no filter.
     * 
     * @param topic The topic or message queue to subscribe to.
     * @param notificationListener The listener that will receive notifications on the
     * specified topic or message queue.
     * @param updateListener The listener that will receive subscription updates
     * applying to the subscription. This parameter may be null.
     * @return Returns a subscription representing the subscription.
     */
    public Subscription subscribe(Class<? extends AbstractNotification> topic, 
                INotificationListener notificationListener,
                ISubscriptionUpdateListener updateListener)
    {
        JMSSubscriptionParms parms = new JMSSubscriptionParms(topic, notificationListener);
        parms.setUpdateListener(updateListener);
        return subscribe(parms);
    }
    
    /**
     * Convenience method for creating a notification subscription to a topic or
     * message queue with a filter, or from a specific producer.
     * 
     * @param topic The topic or message queue to subscribe to.
     * @param filter The filter to apply to the notification stream. Use
     * NotificationFilter.NO_FILTER for no filter, but null is not allowed.
     * @param producerID The ID of the notification producer that will send the notifications.
     * Use null to allow any producer.  This consumer does not support a
     * non-null value and will throw an IllegalArgumentException for it.
     * @param notificationListener The listener that will receive notifications on the
     * specified topic or message queue.
     * @param updateListener The listener that will recieve subscription updates
     * applying to the subscription. This parameter may be null.
     * @return Returns a subscription representing the subscription.
     */
    public Subscription subscribe(Class<? extends AbstractNotification> topic,
                NotificationFilter filter, 
                ServiceID producerID,
                INotificationListener notificationListener,
                ISubscriptionUpdateListener updateListener)
    {
        JMSSubscriptionParms parms = new JMSSubscriptionParms(topic, notificationListener);
        parms.setFilter(filter);
        parms.setProducerID(producerID);
        parms.setUpdateListener(updateListener);
        return subscribe(parms);
    }
    
    /**
     * Subscribe to notifications according to the specified parameters.
     * 
     * @param parms The parameters controlling the subscription.
     * @return Returns a subscription for the notification topic or queue
     * specified in the parameters.
     */
    public Subscription subscribe(Subscription.Parms parms)
    {
	if (!(parms instanceof JMSSubscriptionParms))
	    {
		throw new IllegalArgumentException("JMSNotificationConsumer only accepts JMSSubscriptionParms for subscription parameters");
	    }

	final JMSSubscriptionParms jmsParms = (JMSSubscriptionParms) parms;
	// The update listener is passed but not checked, so it may be null.
	checkSubscribeParameters(jmsParms.getTopic(), jmsParms.getFilter(), 
            jmsParms.getProducerID(), jmsParms.getNotificationListener(), 
            jmsParms.getUpdateListener());

	// The manager registers with the shared connection here, outside the mutex. A callback can
	// therefore fire before the map entry exists, and isHot returns false until the put below.
	final SubscriptionManager subscriptionManager = new SubscriptionManager(jmsParms);
	final Subscription result = subscriptionManager.getSubscription();
	
	synchronized (m_objMutex)
        {
            m_subscriptions.put(result, subscriptionManager);
        }
        return result;
    }
    
    /**
     * Check the subscription parameters of a notification consumer.
     * 
     * @param topic The topic to check. Cannot be null.
     * @param filter The filter to check. Cannot be null.
     * @param producerID The producer ID to check. Must be null.
     * @param notificationListener The notification listener to check. May not be null.
     */
    void checkSubscribeParameters(Class<? extends AbstractNotification> topic, 
                NotificationFilter filter, 
                ServiceID producerID,
                INotificationListener notificationListener,
                ISubscriptionUpdateListener updateListener)
    {
        if (topic == null)
        {
            throw new IllegalArgumentException("JMSNotificationConsumer.subscribe: null topic parameter not allowed");
        }

        if (filter == null)
        {
            throw new IllegalArgumentException("JMSNotificationConsumer.subscribe: null filter parameter not allowed");
        }
        

        if (notificationListener == null)
        {
            throw new IllegalArgumentException("JMSNotificationConsumer.subscribe: null topic notificationListener parameter not allowed");
        }
        // This runs after the null check because isTopic is given a non-null topic.
        if (!NotificationUtil.isTopic(topic))
        {
            throw new IllegalArgumentException("JMSNotificationConsumer.subscribe: " + topic + " is not a subclass of AbstractNotification");
        }
        
        // A filter other than NO_FILTER is accepted only if the transport type reports that it can
        // filter.
        if (! getTransportType().canFilter() && !NotificationFilter.NO_FILTER.equals(filter))
        {
            throw new IllegalArgumentException("JMSNotificationConsumer.subscribe: this version can only support NO_FILTER");
        }
        
        // Only null is accepted, meaning any producer.
        if (producerID != null)
        {
            throw new IllegalArgumentException("JMSNotificationConsumer.subscribe: this version can only support null producerID (any producer)");
        }
    }
    
    /** 
     * Dispose of all subscriptions created by this notification
     * consumer and release their resources.
     * 
     * @throws NotificationException If some resources could not be disposed.
     * 
     * @see Subscription#dispose()
     */
    public void dispose()
        throws NotificationException, RemoteException
    {
	// Every manager is disposed even if earlier ones fail. The map is cleared regardless, and a
	// single exception is thrown afterwards if any release failed. Unlike unsubscribe, no
	// PRODUCER_UNAVAILABLE update is sent.
	boolean failure = false;
	synchronized(m_objMutex)
	{
	    for (SubscriptionManager subscriptionManager : m_subscriptions.values())
	    {
		try
		{
	            subscriptionManager.dispose();
		}
		catch (JMSException e)
		{
		    s_logger.log(Level.WARNING, "Subscription resources could not be released: {0}", new Object[] { subscriptionManager, e });
		    failure = true;
		}
	    }
	    m_subscriptions.clear();
	    if (failure)
	    {
		throw new NotificationException("Some subscription resources could not be released");
	    }
	}
    }
    
    /**
     * Create a notification of the given topic from a JMS message,
     * copying the message payload and properties into it.
     * 
     * @param jmsMessage The message to tranlate.
     * @param notificationTopic The notification class to instantiate.
     * @return The notification constructed from <code>jmsMessage</code>.
     * @throws NotificationException  Thrown to indicate a problem in creating a Notification 
     *          from a JMS message.  Also can be thrown in the process creating
     *          the notification payload.
     */
    private static final AbstractNotification createNotification(
            Message jmsMessage,
            Class<? extends AbstractNotification> notificationTopic)
        throws NotificationException
    {
        try
        {
            // The topic class must have an accessible no-argument constructor. Otherwise the
            // failure surfaces as NotificationException.
            final AbstractNotification result = notificationTopic.newInstance();
            result.setPayload(createPayload(jmsMessage));
            // All JMS message properties are copied by name after the payload is set, with their
            // values kept as objects.
            final Enumeration<?> propsNames = jmsMessage.getPropertyNames();
            while (propsNames.hasMoreElements())
            {
                final String name = (String) propsNames.nextElement();
                result.setObjectProperty(name, jmsMessage.getObjectProperty(name));
            }
            return result;
        }
        catch (InstantiationException e)
        {
            throw new NotificationException("Could not create notification from message", e);
        }
        catch (IllegalAccessException e)
        {
            throw new NotificationException("Could not create notification from message", e);
        }
        catch (JMSException e)
        {
            throw new NotificationException("Could not create notification from message", e);
        }
        catch (NotificationFormatException e)
        {
            throw new NotificationException("Could not create notification from message", e);
        }
        catch (NotificationException e)
        {
            throw new NotificationException("Could not create notification from message", e);
        }
    }

    /**
     * Extract a payload from one of the message types supported by
     * JMS.  This routine determines the type of message received and
     * instantiates a JMSxxxPayload class as appropriate.  Returns
     * null if the message type is not supported.
     * 
     * @param jmsMessage The message to tranlate.
     * @return The Payload object constructed from <code>jmsMessage</code>.
     */
    private static final AbstractJMSPayload<?> createPayload(Message jmsMessage)
    {
	AbstractJMSPayload<?> result = null;
	
	// For a non-null message, isAssignableFrom here matches the instanceof test. A message
	// implementing several body types takes the first match in this order.
	if (BytesMessage.class.isAssignableFrom(jmsMessage.getClass()))
	    {
		result = new JMSBytesPayload((BytesMessage)jmsMessage);
	    }
	    else if (MapMessage.class.isAssignableFrom(jmsMessage.getClass()))
	    {
		result = new JMSMapPayload((MapMessage)jmsMessage);
	    }
	    else if (ObjectMessage.class.isAssignableFrom(jmsMessage.getClass()))
	    {
		result = new JMSObjectPayload((ObjectMessage)jmsMessage);
	    }
	    else if (StreamMessage.class.isAssignableFrom(jmsMessage.getClass()))
	    {
		result = new JMSStreamPayload((StreamMessage)jmsMessage);
	    }
	    else if (TextMessage.class.isAssignableFrom(jmsMessage.getClass()))
	    {
		result = new JMSTextPayload((TextMessage)jmsMessage);
	    }

	// A plain Message with none of the five body types yields a null payload.
	return result;
    }
    
    
    // ## IPackageNotificationConsumer interface methods. 
    
    
    /**
     * This method is not supported by the JMS notification consumer -
     * it will throw an UnsupportedOperationException if called.
     * 
     * @param notification The notification to deliver.
     * 
     * @throws UnsupportedOperationException Is always thrown.
     * 
     * @see com.dratetro.workgroup.notification.IPackageNotificationConsumer#deliverNotification(com.dratetro.workgroup.notification.AbstractNotification)
     */
    public void deliverNotification(AbstractNotification notification)
    {
        // This consumer receives notifications only through JMS listeners, so direct delivery is
        // rejected.
        throw new UnsupportedOperationException("deliverNotification(AbstractNotification notification) not implemented in " + JMSNotificationConsumer.class.getSimpleName());
    }
    
    /**
     * This method is not supported by the JMS notification consumer -
     * it will throw an UnsupportedOperationException if called.
     * 
     * @param topic
     * @param filter
     * @param producerID
     * @param updateType
     * @param information
     * 
     * @throws UnsupportedOperationException Is always thrown.
     * 
     * @see com.dratetro.workgroup.notification.IPackageNotificationConsumer#deliverUpdate(java.lang.Class, com.dratetro.workgroup.notification.NotificationFilter, net.jini.core.lookup.ServiceID, com.dratetro.workgroup.notification.SubscriptionUpdateType, java.lang.Object)
     */
    public void deliverUpdate(Class<? extends AbstractNotification> topic, 
                NotificationFilter filter, 
                ServiceID producerID, 
                SubscriptionUpdateType updateType,
                Object information)
    {
        throw new UnsupportedOperationException("deliverUpdate(Class topic, NotificationFilter filter, ServiceID producerID, SubscriptionUpdateType updateType, Object information) not implemented in " + JMSNotificationConsumer.class.getSimpleName());
    }
    
    /**
     * This method returns whether the specified subscription of this
     * consumer has an active connection to its broker.  Returns
     * false for unknown subscriptions.
     * 
     * @see IPackageNotificationConsumer#isHot(Subscription)
     */
    public boolean isHot(Subscription subscription)
    {
	// The manager is looked up under the lock, and its connection is checked outside it.
	SubscriptionManager subscriptionManager = null; 
	synchronized (m_objMutex)
            {
    	        subscriptionManager = m_subscriptions.get(subscription);
            }
        if (subscriptionManager != null)
        {
    	    return subscriptionManager.isHot();
        }
        return false;
    }
    
    /**
     * This method is not supported by the JMS notification consumer -
     * it will always return false.
     * 
     * @param producerID The producer ID to check.
     * @return Always returns false.
     * @see com.dratetro.workgroup.notification.IPackageNotificationConsumer#isSpecificProducerKnown(net.jini.core.lookup.ServiceID)
     */
    public boolean isSpecificProducerKnown(ServiceID producerID)
    {
        // Producer IDs are never tracked, because subscribe accepts only a null producer ID.
        return false;
    }
    
    /**
     * Cancel the specified subscription.  The subscription is informed
     * that the producer is no longer available and its resources are
     * released.
     * 
     * @param subscription Previously returned by
     * <code>INotificationConsumer.subscribe(Subscription.Parms parms)</code>.
     */
    public void unsubscribe(Subscription subscription)
    {
	SubscriptionManager subscriptionManager = null;
	synchronized (m_objMutex)
	{
	    // The entry is removed under the lock, and the manager is then used outside it. An unknown
	    // or already removed subscription makes this call a no-op.
	    subscriptionManager = m_subscriptions.remove(subscription);
	}
	if (subscriptionManager != null)
	{
	    try
	    {
		// tell subscriptions that this producer is no longer available
		subscriptionManager.deliverProducerUnavailable();
	        // The PRODUCER_UNAVAILABLE update above is only queued on m_jobs. It reaches the
	        // listener asynchronously, possibly after dispose has returned.
	        subscriptionManager.dispose();
    	    }
	    catch (JMSException e)
	    {
		s_logger.log(Level.WARNING, "Subscription resources could not be released: {0}", new Object[] { subscriptionManager, e });
	    }
	}
    }
    
	
	// ## helper functions

    
	/**
	 * @return Returns the url of the JMS broker, taken from the setup,
	 * the consumer parameters and the system properties, where later
	 * sources override earlier ones.
	 */
	String getBrokerURL()
    {
		return this.m_strBrokerURL;
	}
	

    /**
     * @return Returns the user, taken from the setup, the consumer
     * parameters and the system properties, where later sources
     * override earlier ones.
     */
    String getUsername()
    {
	return this.m_strUsername;
    }

    /**
     * @return Returns the password, taken from the setup, the consumer
     * parameters and the system properties, where later sources
     * override earlier ones.
     */
    String getPassword()
    {
	return this.m_strPassword;
    }

    /**
     * @return Returns the client ID, taken from the setup, the consumer
     * parameters and the system properties, where later sources
     * override earlier ones.
     */
    String getClientID()
    {
	return this.m_strClientID;
    }
    
    public String toString()
    {
	StringBuilder result = new StringBuilder();
	result.append(getClass().getName());
	result.append("[brokerURL=");
	result.append(m_strBrokerURL);
	result.append(",username=");
	result.append(m_strUsername);
	result.append(",password=");
	result.append(getHiddenPassword());
	result.append("]");
	return result.toString();
    }

    /**
     * @return Returns a hidden version of the password parameter.
     */
    private String getHiddenPassword()
    {
	return getHiddenValue(m_strPassword);
    }

    /**
     * @return Returns a hidden version of the parameter.
     */
    private String getHiddenValue(String value)
    {
	// A null value stays null, so logs show that nothing is set. Any other value, including an
	// empty one, becomes a single "*", which hides its length.
	return (value == null) ? value : "*";
    }
}

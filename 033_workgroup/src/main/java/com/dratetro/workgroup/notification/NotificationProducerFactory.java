package com.dratetro.workgroup.notification;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;

/**
 * The central class to produce Notification Producers, framework
 * classes which publish Notification events onto a notification
 * transport.
 */
public class NotificationProducerFactory
{
    /**
     * Private constructor: never instantiate this class!
     */
    private NotificationProducerFactory()
    {
        // Every member is static. The assert fires only with assertions enabled.
        assert false : "cannot create NotificationConsumerFactory directly";
    }

    /**
     * Subclass of which instances are used to pass parameters to the various
     * producers.
     */
    static public class Parms
    {
        /**
         * Creates a new instance of Parms.
         * @param notificationTransportType The transport type of the producer.
         * @param topicClasses  Class for the topics you will produce. 
         */
        public Parms( NotificationTransportType notificationTransportType,
                          Class< ? extends AbstractNotification>[] topicClasses )
        {
            // Both references are required. Null elements inside topicClasses are not checked.
            if ( ( notificationTransportType == null ) || ( topicClasses == null ) )
                throw new IllegalArgumentException( "transport type and topic classes array must both be nonnull" );

            m_transportType = notificationTransportType;
            // Shallow copy, so later writes to the caller's array do not change this Parms.
            m_topicClasses = topicClasses.clone();

            // Defaults to an empty array, never null, so consumers of getMatchEntries can iterate
            // without a null check.
            m_matchEntries = new Entry[0];
        }

        /**
         * Creates a new instance of Parms.
         * @param notificationTransportType The transport type of the producer.
         * @param topicClass  Class for the topic you will produce. 
         */
        @SuppressWarnings("unchecked")
        public Parms( NotificationTransportType notificationTransportType,

                          Class< ? extends AbstractNotification> topicClass )
        {
            // Uses a raw Class array because generic arrays cannot be created directly. A null
            // topicClass becomes a one-element array holding null.
            this( notificationTransportType, new Class[] { topicClass } );
        }

        /**
         * Sole accessor for the notification transport type.
         * @return the transport type specified in this Parms
         */
        public NotificationTransportType getTransportType()
        {
            return m_transportType;
        }

        /**
         * Accessor for topic classes.
         * @return the topic classes in this Parms instance; this is a defensive copy.
         */
        public Class< ? extends AbstractNotification>[] getTopicClasses()
        {
            return m_topicClasses.clone();
        }

        /**
         * Appends a topic to this Parms instance. 
         *@return This Parms instance, with one additional topic to produce.
         */
        public Parms appendTopic( Class< ? extends AbstractNotification> topicClass )
        {
            @SuppressWarnings( "unchecked" )
            Class< ? extends AbstractNotification>[] newTopicClasses = new Class[m_topicClasses.length + 1];

            for ( int i = 0; i < m_topicClasses.length; i++ )
                newTopicClasses[i] = m_topicClasses[i];

            newTopicClasses[m_topicClasses.length] = topicClass;
            m_topicClasses = newTopicClasses;

            // Returns this so calls can be chained.
            return this;
        }

        /** 
         * Attach extra Entries to "don't care" entries associated with topic and transport matching entries. 
         * The notification framework takes care of the topic and transport.
         * 
         * @param matchEntries The attached matching Entries for the service registrar. 
         */
        public void setMatchEntries( Entry[] matchEntries )
        {
            // Null resets to an empty array instead of being stored.
            if ( matchEntries == null )
                m_matchEntries = new Entry[0];
            else
                m_matchEntries = matchEntries.clone();
        }

        /** Gets a defensive copy of the additional matching Entries for the service registrar.
         * @return an array of extra matching entries
         */
        public Entry[] getMatchEntries()
        {
            return m_matchEntries.clone();
        }
        
        /**
         * Sets the notification queue for this parms instance.  Not all 
         * transport types support queuing, so specifying is has been made explicit
         * rather than implicit.
         */
        public void setQueue( final INotificationQueue queue)
        {
        	// Null is allowed. For TCP, a null queue makes createProducer build
        	// TCPNotificationProducer instead of TCPNotificationProducer2.
        	m_queue = queue;
        }
        
        /**
         * Get the notification queue for this parms instance.  By default it's
         * a <code>TCPDefaultNotificationQueue</code>.
         *
         */
        public INotificationQueue getQueue()
        {
            return m_queue;
        }
        
        // === data ===
        private NotificationTransportType                  m_transportType;
        private Class< ? extends AbstractNotification>[] m_topicClasses;
        private Entry[]                                    m_matchEntries;
        /**
         * Each Parms gets its own default queue. TCP therefore uses TCPNotificationProducer2
         * unless setQueue(null) is called.
         */
        private INotificationQueue m_queue = new TCPDefaultNotificationQueue();
    }

    /**
     * Create a NotificationProducer.
     * 
     * @param parms
     *            The transport type, topics and further settings of the producer.
     * @return The NotificationProducer of the specified type. if
     *         transportType is NotificationTransportType.UDP, will return
     *         UDPNotificationProducer, etc.
     */
    @SuppressWarnings("unchecked")
    public static INotificationProducer createProducer( final Parms parms ) throws NotificationException
    {
        INotificationProducer producer;

        try
        {
            // Matched by identity (==), as in the consumer factory. A null parms throws
            // NullPointerException here, and it is not wrapped.
            if ( parms.m_transportType == NotificationTransportType.UDP )
            {
            	producer = new UDPNotificationProducer( parms );
            }
            else if ( parms.m_transportType == NotificationTransportType.TCP )
            {
            	// The queue decides which TCP producer class is used.
            	if (null == parms.m_queue)
            	{
            		producer = new TCPNotificationProducer( parms );
            	} else {
            		producer = new TCPNotificationProducer2( parms, parms.m_queue );
            	}
            }
            else if ( parms.m_transportType == JavaSpaceNotificationProducer.JAVASPACE )
            {
                producer = new JavaSpaceNotificationProducer( parms );
            }
            else
            {
                // JMS, IPMULTICAST, UNIVERSAL and non-constant instances are rejected.
                // IllegalArgumentException is unchecked and escapes unwrapped.
                throw new IllegalArgumentException( "NotificationTransportType:" + parms.m_transportType + " is not supported" );
            }
        }
        catch ( ConfigurationException e )
        {
            // Only ConfigurationException is converted to NotificationException; other exceptions
            // propagate as they are.
            throw new NotificationException( "Configuration error for " + parms.m_transportType.toString() + " notification producer.", e );
        }

        return producer;
    }

    /**
     * Create a NotificationProducer.
     * 
     * @param transportType
     *            One of the pre-defined NotificationTransportType values. See <A
     *            HREF="NotificationTransportType.html">NotificationTransportType</A>.
     * @param topicClasses
     *            An array of some topics, i.e., sub-classes of
     *            AbstractNotification.
     * @return The NotificationProducer of the specified type. if
     *         transportType is NotificationTransportType.UDP, will return
     *         UDPNotificationProducer, etc.
     */
    public static INotificationProducer createProducer( final NotificationTransportType transportType,
    		                                            final Class< ? extends AbstractNotification>[] topicClasses )  throws NotificationException
    {
        // Parms rejects null arguments and copies the array before dispatch.
        return createProducer( new Parms( transportType, topicClasses ) );
    }

    /**
     * Create a NotificationProducer.
     * 
     * @param transportType
     *            One of the pre-defined NotificationTransportType values.See <A
     *            HREF="NotificationTransportType.html">NotificationTransportType</A>.
     * @param topicClass
     *            The class of some topic.
     * @return The NotificationProducer of the specified type. if
     *         transportType is NotificationTransportType.UDP, will return
     *         UDPNotificationProducer, etc.
     */
    public static INotificationProducer createProducer( final NotificationTransportType transportType,
                                                            final Class< ? extends AbstractNotification> topicClass ) throws NotificationException
    {
        // Equivalent to the single-topic Parms constructor; a null topicClass becomes a null
        // element.
        return createProducer( new Parms( transportType, new Class[] { topicClass } ) );
    }
}

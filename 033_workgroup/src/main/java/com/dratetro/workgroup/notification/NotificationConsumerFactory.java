package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The central super class to produce empty Notification Consumers, framework
 * classes which consume and respond to Notification updates published to a
 * notification transport service provider.
 */

public class NotificationConsumerFactory
{
    /**
     * Parameters map for consumer initialization.
     */
    public static interface IParms
    {
        // no special methods required...
    }

    /**
     * Every member is static. The assert fires only if assertions are enabled.
     */
    private NotificationConsumerFactory()
    {
        assert false : "cannot create NotificationConsumerFactory directly";
    }

    /**
     * Create a NotificationConsumer.
     * 
     * @param transportType
     *            One of the pre-defined NotificationTransportType values. See
     *            <A HREF="NotificationTransportType.html">
     *            NotificationTransportType</A>.
     * @return The NotificationConsumer of the specified type. If
     *         transportType is JavaSpaceTransport, will return
     *         JavaSpaceNotificationConsumer, etc. <br>
     *         Note - consumers require some pre-subscription config, so will
     *         not do much until subscribe() is invoked to add
     *         NotificationListeners.
     */
    public static INotificationConsumer createConsumer( final NotificationTransportType transportType ) throws NotificationException
    {
        // Same as passing null parms, which every transport branch accepts.
        return createConsumer( transportType, null );
    }

    /**
     * Create a NotificationConsumer.
     * 
     * @param transportType
     *            One of the pre-defined NotificationTransportType values.
     * @param parms
     *            optional map of configuration parms
     * @return The NotificationConsumer of the specified type. If
     *         transportType is JavaSpaceTransport, will return
     *         JavaSpaceNotificationConsumer, etc.
     */
    public static INotificationConsumer createConsumer( final NotificationTransportType transportType,
                                                            IParms parms ) throws NotificationException
    {
        INotificationConsumer consumer = null;

        // Transport types are matched by identity (==), not equals. The argument must therefore be
        // the shared constant instance; an instance that is only equal to it, such as a
        // deserialized copy, falls through to the final branch.
        if ( transportType == JavaSpaceNotificationConsumer.JAVASPACE )
        {
            // JavaSpace and universal consumers take no parms. Non-null parms are rejected, not
            // ignored.
            if ( parms != null )
                throw new IllegalArgumentException( "Parameters not supported for transport type " + transportType + ": parms=" + parms );
            consumer = new JavaSpaceNotificationConsumer();
        }
        else if ( transportType == NotificationTransportType.UDP )
        {
            consumer = new UDPNotificationConsumer( parms );
        }
        else if ( transportType == NotificationTransportType.TCP )
        {
            consumer = new TCPNotificationConsumer( parms );
        }
        else if ( transportType == NotificationTransportType.JMS )
        {
            // Throws IllegalStateException before any JMS consumer is built if the ActiveMQ
            // factory class cannot be loaded.
            validateJMSImpl();

            consumer = new JMSNotificationConsumer( parms );
        }
        else if ( transportType == NotificationTransportType.UNIVERSAL )
        {
            if ( parms != null )
                throw new IllegalArgumentException( "Parameters not supported for transport type " + transportType + ": parms=" + parms );

            // Same consumer as the no-argument createConsumer.
            consumer = createConsumer();
        }
        else
        {
            // IPMULTICAST, a null type, and any non-constant instance all end here.
            throw new IllegalArgumentException( "NotificationTransportType:" + transportType + " is not supported" );
        }

        return consumer;
    }
    
    /**
     * Create a {@link NotificationTransportType#UNIVERSAL universal} notification consumer.
     */
    public static INotificationConsumer createConsumer() throws NotificationException
    {
        return new UniversalNotificationConsumer();
    }

    /**
     * Throw an exception if the JMS implementation does not appear to be in the
     * classpath.
     */
    static synchronized void validateJMSImpl()
    {
        // The method is static synchronized, so the two flags are read and written under the class
        // lock.
        if ( s_fJMSImplFound )
            return;

        final String detail = "Consuming JMS notifications relies on ActiveMQ being in your classpath.  " + JMS_IMPL_CLASS_NAME
                + " could not be found.";

        // if we haven't attempted to locate the Factory
        // class, try now...

        if ( !s_fJMSImplValidated )
        {
            try
            {
                // Class.forName also initializes the class, so static initialization failures
                // appear here as errors, not as ClassNotFoundException.
                Class.forName( JMS_IMPL_CLASS_NAME );
                s_fJMSImplFound = true;
            }
            catch ( ClassNotFoundException e )
            {
                // Logged only on the first failed attempt; later calls throw without logging.
                s_logger.log( Level.SEVERE, detail, e );
            }
        }
        // Marked validated even after a failure, so the lookup happens once per class load. A jar
        // added later is not noticed.
        s_fJMSImplValidated = true;

        if ( !s_fJMSImplFound )
            throw new IllegalStateException( detail );
    }

    // ==========================
    private static final Logger s_logger = Logger.getLogger( NotificationConsumerFactory.class.getPackage().getName() );

    private static final String JMS_IMPL_CLASS_NAME = "org.apache.activemq.ActiveMQConnectionFactory";

    private static boolean s_fJMSImplValidated = false;
    private static boolean s_fJMSImplFound = false;
}

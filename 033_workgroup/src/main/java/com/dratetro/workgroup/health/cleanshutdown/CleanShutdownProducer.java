package com.dratetro.workgroup.health.cleanshutdown;

import com.dratetro.workgroup.notification.INotificationProducer;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationProducerFactory;
import com.dratetro.workgroup.notification.NotificationTransportType;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

/**
 * Starts the clean shutdown notification producer, which sends a clean
 * shutdown notification over UDP from a JVM shutdown hook.
 * @deprecated
 */
@Deprecated
public class CleanShutdownProducer {
	
	private static final Logger s_logger = Logger.getLogger(CleanShutdownProducer.class.getPackage().getName());
	
    private INotificationProducer m_notificationProducer;
    private ServiceID m_healthProviderID;
    
    public CleanShutdownProducer() {
       // Field initializers run before the constructor body, so the hook thread already exists
       // here. setDaemon has to be called before the thread starts, and the JVM starts it when
       // shutdown begins.
       m_shutdownThread.setDaemon(true);
    }
    
    /**
     * Starts the notification producer and registers the shutdown hook.
     * 
     * @param healthProviderID The service ID of the service producing the notification.
     */
    public synchronized void startProducer(ServiceID healthProviderID) {
                
        s_logger.info("Start notification producer, health provider id: " + healthProviderID);
       
        m_healthProviderID = healthProviderID;

        try {
        	// If creation fails, the producer stays null and a later stopProducer sends nothing.
        	// Only a NotificationException is caught here.
        	m_notificationProducer = NotificationProducerFactory.createProducer(NotificationTransportType.UDP, CleanShutdownNotification.class);  
        	
        	// The hook is registered only after the producer was created. Registering the same
        	// thread twice makes Runtime throw IllegalArgumentException, which is not caught, so a
        	// second call to startProducer fails at this point.
        	Runtime.getRuntime().addShutdownHook(m_shutdownThread);
        	        	
        } catch (NotificationException nx) { 
            /* Failure to start is critical, but not much can be done at this point. So simply log */
            s_logger.log(Level.SEVERE, "Unable to start notification producer", nx);
        }
       
    }

    /**
     * Stops the notification producer.
     * <p>
     * Before the producer stops it sends a clean shutdown notification.
     */
    public synchronized void stopProducer() {
        s_logger.info("Stop notification producer, health provider id: " + m_healthProviderID);

        // Null covers both a failed start and an earlier stop. After an explicit stop, the hook
        // calling this again sends nothing more.
        if (m_notificationProducer != null) {
            try {
                final CleanShutdownNotification notification = 
                	 new CleanShutdownNotification(new CleanShutdownNotification.Payload(m_healthProviderID));
                s_logger.info("Sending CleanShutdownNotification : " + notification);

                m_notificationProducer.trigger(notification);

                // If trigger or dispose throws, the producer is not cleared. A later call, such as
                // the one from the hook, then tries to send again.
                m_notificationProducer.dispose();
                m_notificationProducer = null;
                
            } catch (RemoteException rx) {
                /* Failure to stop is critical, but if we get to here we won't recover, so simply log */
                s_logger.log(Level.SEVERE, "Unable to stop notification producer and send out clean shutdown notification", rx);
            } catch (NotificationException nx) {
                /* Failure to stop is critical, but if we get to here we won't recover, so simply log */
                s_logger.log(Level.SEVERE, "Unable to stop notification producer and send out clean shutdown notification", nx);
            }
        }
    }

    /**
     * This runs stopProducer at JVM shutdown. It takes the same instance lock as startProducer and
     * stopProducer, so it waits for a call already in progress. Catching Exception keeps a failure
     * from escaping the hook thread.
     */
    private final Thread m_shutdownThread = new Thread(new Runnable() {
        public void run() {
        	s_logger.info("Starting Thread : CleanShutdown - ShutdownHook");
            try {
                // Send the last CleanShutdownNotification.
            	stopProducer();
            } catch (Exception e) {
                s_logger.log(Level.WARNING, "Unable to send clean shutdown.", e);
            } finally {
            	s_logger.info("Thread Stopped : CleanShutdown - ShutdownHook");
            }
        }
    }, "CleanShutdown - ShutdownHook");
}

package com.dratetro.workgroup.health.cleanshutdown;

import com.dratetro.workgroup.notification.AbstractNotification;

import java.io.Serializable;

import net.jini.core.lookup.ServiceID;

/**
 * This specifies the clean shutdown notification.
 * <p>
 * It is sent while the JVM and hence the service is still running, when the
 * service is stopped deliberately, so that monitoring can tell the service is
 * down intentionally.
 * <p>
 * NB the clean shutdown notification is only sent when a clean shutdown hook
 * runs, so it is not sent if the service is killed or crashes.
 */
@Deprecated
public class CleanShutdownNotification extends AbstractNotification {

    // This is the serial version UID
    private static final long serialVersionUID = -2831795608670144734L;

    /**
     * Constructs a new clean shutdown notification.
     * 
     * @param payload The payload must not be <code>null</code>.
     */
    public CleanShutdownNotification(Payload payload) {
        // The payload is kept in the inherited m_payload field and read back by
        // getNotificationPayload, which casts it to Payload.
        super();
        // The assert only runs when assertions are enabled. Otherwise a null payload is stored as
        // it is.
        assert payload != null;
        m_payload = payload;
    }

    /**
     * Returns the notification payload.
     * 
     * @return The notification payload.
     */
    public Payload getNotificationPayload() {
        // The cast holds for any payload set through this constructor, whose parameter type only
        // admits Payload.
        return (Payload) m_payload;
    }

    /**
     * The payload carried by this notification.
     * <p>
     * It holds the ID of the service that has shut down cleanly and the
     * reason for the shutdown.
     */
    public static class Payload implements Serializable {

        // This is the serial version UID
        private static final long serialVersionUID = -1570134561998335979L;

        // This is the service ID of the service sending the notification
        private final ServiceID fId;

        private final String fReason;

        /**
         * Constructs a clean shutdown payload with the default reason.
         * 
         * @param id The service ID of the service sending the notification.
         */
        public Payload(ServiceID id) {
            fId = id;
            // This default is used when no cause is given for the shutdown.
            fReason = "No Reason";
        }

        /**
         * Neither the ID nor the reason is checked. A null reason is stored and returned as null.
         */
        public Payload(ServiceID id, String reason) {
            fId = id;
            fReason = reason;
        }

        /**
         * Returns the service ID of the service sending the notification.
         * 
         * @return The service ID of the service sending the notification.
         */
        public ServiceID getId() {
            return fId;
        }

        /**
         * Returns the reason for the clean shutdown.
         *  
         * @return the reason
         */
        public String getReason() {
            return fReason;
        }
    }
}

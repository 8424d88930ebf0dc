package com.dratetro.workgroup.timesync.common;

import com.dratetro.workgroup.notification.AbstractNotification;

import java.io.Serializable;

/** The notification the time synchronization service sends in answer to a latency check request. */
public class AvidTimeSynchronizationLatencyCheckNotification extends AbstractNotification {

    private static final long serialVersionUID = 1L;

    public AvidTimeSynchronizationLatencyCheckNotification() {
        super();
        m_payload = new AvidTimeSynchronizationLatencyCheckNotificationPayload();
    }

    public AvidTimeSynchronizationLatencyCheckNotificationPayload getNotificationPayload() {
        return (AvidTimeSynchronizationLatencyCheckNotificationPayload) m_payload;
    }

    /** Payload of the latency check notification. */
    public static class AvidTimeSynchronizationLatencyCheckNotificationPayload implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The request ID passed to requestLatencyCheck. */
        public Serializable m_requestID;
    }
}

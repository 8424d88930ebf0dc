package com.dratetro.workgroup.timesync.common;

import com.dratetro.workgroup.notification.AbstractNotification;

import java.io.Serializable;
import java.util.Date;

/** The notification object contains the workgroup time synchronization service time stamp notification object. */
public class AvidTimeSynchronizationTimeStampNotification extends AbstractNotification {

    private static final long serialVersionUID = -1121770808793324198L;

    public AvidTimeSynchronizationTimeStampNotification() {
        super();
        // Every instance starts with a payload of this type, so getNotificationPayload can cast
        // m_payload; storing another type there would make that cast throw ClassCastException.
        m_payload = new AvidTimeSynchronizationServiceNotificationPayload();
    }

    public AvidTimeSynchronizationServiceNotificationPayload getNotificationPayload() {
        return (AvidTimeSynchronizationServiceNotificationPayload) m_payload;
    }

    /** Inner class - wrapping the payload of the time stamp notification object. */   
    public static class AvidTimeSynchronizationServiceNotificationPayload implements Serializable {
        
        private static final long serialVersionUID = 1L;

        /**
         * Public and mutable; null until a caller assigns it.
         */
        public Date m_timeStamp;
    }
}

package com.dratetro.workgroup.framework.systemconfig.common;

import com.dratetro.workgroup.notification.AbstractNotification;

import java.io.Serializable;
import java.util.Date;

/**
 * A POJO notification definition for requesting a full configuration update.
 *
 */
public class RequestLatestSystemConfigurationNotification extends AbstractNotification
{
    private static final long serialVersionUID = -289072855590843363L;

    /**
     * Constructor
     */
    public RequestLatestSystemConfigurationNotification()
    {
        m_payload = new RequestLatestSystemConfigurationNotificationPayload();
    }

    /**
     * Retrieve a reference to the notification payload.
     * @return the notification's payload.
     */
    public RequestLatestSystemConfigurationNotificationPayload getNotificationPayload()
    {
        return (RequestLatestSystemConfigurationNotificationPayload) m_payload;
    }

    /**
     * Definition of the notification payload object, containing typed get/set methods.
     *
     */
    public static class RequestLatestSystemConfigurationNotificationPayload implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /** Last update time. */
        private Date lastUpdateTimePayload = null;

        /**
         * Sets the last update time; a defensive copy is stored.
         * @param lastUpdateTime The date to set.
         */
        public void setLastUpdateTimePayload( Date lastUpdateTime )
        {
            lastUpdateTimePayload = lastUpdateTime == null ? null : new Date( lastUpdateTime.getTime() );
        }

        /**
         * @return  a copy of the last update date/time.
         */
        public Date getLastUpdateTimePayload() {
            return lastUpdateTimePayload == null ? null : new Date(lastUpdateTimePayload.getTime());
        }
        
    }

}

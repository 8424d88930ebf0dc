package com.dratetro.workgroup.framework.systemconfig.common;

import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.notification.AbstractNotification;

import java.io.Serializable;
import java.util.Date;

/**
 * A POJO notification definition for configuration update notifications.
 *
 */
public class SystemConfigurationUpdatedNotification extends AbstractNotification
{
    private static final long serialVersionUID = -6062800641130940540L;

    /**
     * Constructor
     */
    public SystemConfigurationUpdatedNotification()
    {
        m_payload = new SystemConfigurationUpdatedNotificationPayload();
    }

    /**
     * Retrieve a reference to the notification payload.
     * @return the notification's payload.
     */
    public SystemConfigurationUpdatedNotificationPayload getNotificationPayload()
    {
        return (SystemConfigurationUpdatedNotificationPayload) m_payload;
    }

    /**
     * Definition of the notification payload object, containing typed get/set methods.
     *
     */
    public static class SystemConfigurationUpdatedNotificationPayload implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /** Configuration object update. */
        private IConfigurationObject m_updatedConfigurationPayload = null;
        
        /** Last update time. */
        private Date m_lastUpdateTimePayload = null;

        /**
         * Sets the updated configuration object.
         * @param updatedConfiguration The updated configuration object.
         */
        public void setUpdatedConfigurationPayload( IConfigurationObject updatedConfiguration )
        {
            m_updatedConfigurationPayload = updatedConfiguration;
        }

        /**
         * Gets the updated configuration object.
         * @return  the updated configuration object.
         */
        public IConfigurationObject getUpdatedConfigurationPayload() {
            return m_updatedConfigurationPayload;
        }
        
        /**
         * Sets the last update time; a defensive copy is stored.
         * @param lastUpdateTime The date to set.
         */
        public void setLastUpdateTimePayload( Date lastUpdateTime )
        {
            m_lastUpdateTimePayload = lastUpdateTime == null ? null : new Date( lastUpdateTime.getTime() );
        }

        /**
         * @return  a copy of the last update date/time.
         */
        public Date getLastUpdateTimePayload() {
            return m_lastUpdateTimePayload == null ? null : new Date(m_lastUpdateTimePayload.getTime());
        }
        
    }

}

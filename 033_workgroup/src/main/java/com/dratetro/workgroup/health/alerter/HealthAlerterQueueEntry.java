package com.dratetro.workgroup.health.alerter;

import com.dratetro.workgroup.health.common.IStatusItem;

/**
 * Container used to hold entries for the processing by the HealthAlerter
 * It contains a type of alert, and two other objects that make up the 
 * parameters that are passed to the alert when requested to send the alert.
 */
class HealthAlerterQueueEntry {
    
    // Member Variables
    private int m_typeOfAlert;
    /**
     * Both are null for a health confirmation entry. Both are set for warning, critical and normal
     * entries.
     */
    private HealthSourceInfo m_healthSourceInfo;
    private IStatusItem m_statusItem;
    
    /**
     * Constructor for a new HealthAlerterQueueEntry.  Sets up the entry based on the parameters given.
     * @param typeOfAlert The integer value of the type of alert being sent (i.e. HEALTH_CONFIRMATION, WARNING_ALERT, CRITICAL_ALERT)
     * @param healthSourceInfo The source info about the health alert being sent
     * @param statusItem The status item about the health alert being sent
     */
    public HealthAlerterQueueEntry ( int typeOfAlert, HealthSourceInfo healthSourceInfo, 
            IStatusItem statusItem ) {
        // There are no setters, so an entry does not change after construction. This lets the
        // processor thread read it without locking once it is dequeued.
        m_typeOfAlert = typeOfAlert;
        m_healthSourceInfo = healthSourceInfo;
        m_statusItem = statusItem;        
    }
    
    public int getTypeOfAlert() {
        return m_typeOfAlert;
    }

    public HealthSourceInfo getHealthSourceInfo() {
        return m_healthSourceInfo;
    }

    public IStatusItem getStatusItem() {
        return m_statusItem;
    }
}

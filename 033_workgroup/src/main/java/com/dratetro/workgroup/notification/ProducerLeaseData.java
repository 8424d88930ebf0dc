/*
 * Holds the notification filter tied to a producer lease, checked non-null at construction.
 */
package com.dratetro.workgroup.notification;

/**
 * Data associated with producer lease (like filter).
 */
class ProducerLeaseData implements IProducerLeaseData
{
	ProducerLeaseData(NotificationFilter filter)
    {
		// Fails fast on a null filter instead of storing it.
		if (null == filter)
			throw new NullPointerException("filter");
		m_filter = filter;
    }

    public NotificationFilter getNotificationFilter()
    {
        return m_filter;
    }
    
    NotificationFilter m_filter;
}

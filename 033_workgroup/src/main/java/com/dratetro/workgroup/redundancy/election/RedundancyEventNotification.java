/*
 * Wraps a RedundancyEvent as a notification; the constructor stores it in the inherited m_payload
 * field and the getter casts it back to RedundancyEvent.
 */
package com.dratetro.workgroup.redundancy.election;

import com.dratetro.workgroup.notification.AbstractNotification;

public class RedundancyEventNotification extends AbstractNotification
{
	private static final long serialVersionUID = -4547618053988513139L;
	/**
	 * @param payload to be delivered at notification time.
	 */
	public RedundancyEventNotification( RedundancyEvent payload )
	{
		m_payload = payload;
	}

	public RedundancyEvent getNotificationPayload()
	{
		return( (RedundancyEvent)this.m_payload );
	}
}

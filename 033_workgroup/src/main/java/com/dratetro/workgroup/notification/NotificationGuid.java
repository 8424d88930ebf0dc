package com.dratetro.workgroup.notification;

import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Identifies a notification by its topic, sequence number, service ID and filter.
 */
@Deprecated
@SuppressWarnings("serial")
public class NotificationGuid extends AbstractNotification
{
	private static final long serialVersionUID = -4020537785444045332L;

	NotificationGuid( AbstractNotification ni )
	{
		// topic + "," + seqNo + "," + service ID
		m_string = ni.getMatchTopic().getName() + "," + ni.m_seqNo.toString() + "," + ni.m_serviceID.toString();
		m_filter = ni.m_filter;
	}

	private NotificationGuid()
	{
	}

	public static NotificationGuid getGuidOf( AbstractNotification ni )
	{
		return new NotificationGuid( ni );
	}

	public static NotificationGuid getUniqueGuid()
	{
		Uuid guid = UuidFactory.generate();
		ServiceID sid = new ServiceID( guid.getMostSignificantBits(), guid.getLeastSignificantBits() );
		NotificationGuid newID = new NotificationGuid();
		// Dashes fill the topic and sequence slots so the three-field shape matches getGuidOf. The
		// service ID built from a freshly generated Uuid is what makes it unique.
		newID.m_string = "-,-," + sid.toString();
		newID.m_filter = NotificationFilter.NO_FILTER;
		return newID;
	}

	/**
	 * If this is a NotificationGuid, it must not match unless the string and
	 * filter match too.
	 */
	public boolean equals( Object obj )
	{
		boolean result = false;
		if ( obj instanceof NotificationGuid ) {
			NotificationGuid ng = (NotificationGuid) obj;
			// Both the string and the filter must match. Two guids with the same string but
			// different filters are unequal.
			result = ( this.m_string.equals( ng.m_string ) && this.m_filter.equals( ng.m_filter ) );
		}
		return result;
	}

	public int hashCode()
	{
		// Combines the same two fields that equals compares, so equal guids hash alike.
		int hash = 17;
		hash = 37 * hash + m_string.hashCode();
		hash = 37 * hash + m_filter.hashCode();
		return hash;
	}

	private String m_string;
	private NotificationFilter m_filter;
}

package com.dratetro.workgroup.notification;

import java.util.HashMap;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
 * Base class of every notification (topic). A topic is a concrete subclass; its instances carry a
 * payload plus the fields that the producers stamp on them (producer service ID, sequence number,
 * filter and match topic). It is a Jini {@link Entry} so that the JavaSpace transport can write it
 * and read it back by template: the public fields are the entry fields, and a null field in a
 * template matches any value.
 */
public abstract class AbstractNotification implements Entry
{
	private static final long serialVersionUID = 256L;

	/** The service ID of the producer that sent this notification. */
	public ServiceID m_serviceID;

	/** The producer's sequence number of this notification within its topic. */
	public Long m_seqNo;

	/** The filter the notification was sent with; NO_FILTER unless a producer filters. */
	public NotificationFilter m_filter = NotificationFilter.NO_FILTER;

	/** The topic the notification is matched under; its own class once a producer stamped it. */
	public Class<? extends AbstractNotification> m_matchTopic;

	/** The topic's data. */
	public Object m_payload;

	/** Message properties copied from a JMS message (JMS transport only). */
	private Map<String, Object> m_properties;

	public AbstractNotification()
	{
	}

	/**
	 * @return the topic this notification is matched under: the stamped match topic, else its class
	 */
	public Class<? extends AbstractNotification> getMatchTopic()
	{
		return (m_matchTopic != null) ? m_matchTopic : getClass();
	}

	public ServiceID getServiceID()
	{
		return m_serviceID;
	}

	/**
	 * @return the sequence number, or -1 when none was stamped
	 */
	public long getSeqNo()
	{
		return (m_seqNo != null) ? m_seqNo.longValue() : -1;
	}

	public void setSeqNo(final long seqNo)
	{
		m_seqNo = Long.valueOf(seqNo);
	}

	public NotificationFilter getFilter()
	{
		return m_filter;
	}

	public Object getPayload()
	{
		return m_payload;
	}

	public void setPayload(final Object payload)
	{
		m_payload = payload;
	}

	/**
	 * Sets a property, as a JMS message property: the value must be null, a String or a primitive
	 * wrapper.
	 *
	 * @throws NotificationFormatException if the value has another type
	 */
	public void setObjectProperty(final String name, final Object value) throws NotificationFormatException
	{
		if (value != null && !(value instanceof String || value instanceof Boolean || value instanceof Number
				|| value instanceof Character))
			throw new NotificationFormatException("Invalid property type for " + name + ": " + value.getClass().getName());
		synchronized (this) {
			if (m_properties == null)
				m_properties = new HashMap<String, Object>();
			m_properties.put(name, value);
		}
	}

	/**
	 * @return the property set with {@link #setObjectProperty(String, Object)}, or null
	 */
	public synchronized Object getObjectProperty(final String name)
	{
		return (m_properties == null) ? null : m_properties.get(name);
	}

	@Override
	public String toString()
	{
		return getClass().getName() + "[producer:" + m_serviceID + ", seqNo:" + m_seqNo + ", filter:" + m_filter + ", payload:" + m_payload + "]";
	}
}

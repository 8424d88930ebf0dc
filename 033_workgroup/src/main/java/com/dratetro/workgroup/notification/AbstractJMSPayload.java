package com.dratetro.workgroup.notification;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Base of the payloads that wrap a message received from a JMS broker.
 *
 * @param <T> the JMS message type
 */
public abstract class AbstractJMSPayload<T extends Message> implements Serializable
{
	private static final long serialVersionUID = 256L;

	private final T m_message;

	protected AbstractJMSPayload(final T message)
	{
		m_message = message;
	}

	/** @return the wrapped JMS message */
	public T getMessage()
	{
		return m_message;
	}

	/** @return the details shown by {@link #toString()}; subclasses append their body */
	protected String toStringDetails()
	{
		String id;
		try {
			id = m_message.getJMSMessageID();
		} catch (JMSException e) {
			id = "<unknown>";
		}
		return "messageID=" + id;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + toStringDetails() + "]";
	}
}

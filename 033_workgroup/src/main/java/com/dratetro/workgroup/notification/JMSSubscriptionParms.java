/*
 * Holds the JMS settings for a subscription on top of the topic and listener kept by
 * Subscription.Parms: durability, transactions, acknowledgement mode, destination kind, consumer
 * name and message selector. The values are only stored here. Defaults are auto-acknowledge on a
 * topic, not durable and not transacted, with a null name and selector.
 */
package com.dratetro.workgroup.notification;

import javax.jms.Session;

public class JMSSubscriptionParms extends Subscription.Parms
{
	/**
	 * Defines the acknowledgement mode to use.  See relevant JMS documentation.
	 */
	public enum AckMode {
		AUTO_ACKNOWLEDGE(Session.AUTO_ACKNOWLEDGE),
		CLIENT_ACKNOWLEDGE(Session.CLIENT_ACKNOWLEDGE),
		DUPS_OK_ACKNOWLEDGE(Session.DUPS_OK_ACKNOWLEDGE);
	
		private int m_nValue;
		
		AckMode(int jmsValue)
		{
			m_nValue = jmsValue;
		}
	
		/**
		 * Gives the matching javax.jms.Session constant; for example CLIENT_ACKNOWLEDGE yields
		 * Session.CLIENT_ACKNOWLEDGE.
		 */
		public int jmsValue()
		{
			return m_nValue;
		}
	}
	
	public enum DestinationType {TOPIC,QUEUE};
	
	private boolean m_fDurable;
	private boolean m_fTransacted;
	/**
	 * The enum setters reject null, so the ack mode and destination type keep a non-null value
	 * from these defaults onward.
	 */
	private AckMode m_ackMode = AckMode.AUTO_ACKNOWLEDGE;
	private DestinationType m_type = DestinationType.TOPIC;
	/**
	 * These two have no null check, so the consumer name and selector may stay null.
	 */
	private String m_strConsumerName;
	private String m_strMessageSelector;

	public JMSSubscriptionParms(Class<? extends AbstractNotification> topic,
			INotificationListener notificationListener)
	{
		super(topic, notificationListener);
	}
	
	public boolean isDurable()
	{
		return m_fDurable;
	}
	
	public void setDurable(boolean fDurable)
	{
		m_fDurable = fDurable;
	}
	
	public boolean isTransacted()
	{
		return m_fTransacted;
	}
	
	public void setTransacted(boolean fTransacted)
	{
		m_fTransacted = fTransacted;
	}
	
	public AckMode getAckMode()
	{
		return m_ackMode;
	}
	
	/**
	 * Set the acknowledge mode to use.  
	 * @param ackMode AckMode to use for this Subscription.  Cannot be null.
	 */
	public void setAckMode(AckMode ackMode)
	{
		if ( ackMode == null)
		{
			throw new IllegalArgumentException("ackMode cannot be null");
		}
		m_ackMode = ackMode;
	}
	
	public String getConsumerName()
	{
		return m_strConsumerName;
	}
	
	public void setConsumerName(String strName)
	{
		m_strConsumerName = strName;
	}
	
	public DestinationType getDestinationType()
	{
		return m_type;
	}
	
	public void setDestinationType(DestinationType type)
	{
		if ( type == null)
		{
			throw new IllegalArgumentException("type cannot be null");
		}
		m_type = type;
	}
	
	public String getMessageSelector()
	{
		return m_strMessageSelector;
	}
	
	public void setMessageSelector(String strSelector)
	{
		m_strMessageSelector = strSelector;
	}
}

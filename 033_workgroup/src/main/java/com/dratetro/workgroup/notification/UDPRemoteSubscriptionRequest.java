package com.dratetro.workgroup.notification;

import java.io.Serializable;

/**
 * A remote consumer's request to subscribe to a topic over UDP.
 */
public class UDPRemoteSubscriptionRequest implements Serializable
	{
	/**
	 * Fixed at 0. Changing it makes instances serialized by peers that still use 0 fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 0L;

	
	private UDPNotificationConsumerInfo m_consumerInfo;
	private Class<? extends AbstractNotification> m_topic;
	private NotificationFilter m_filter;

	/**
	 * You can only construct instances of this class using the 'package private' constructor.
	 * 
	 * @param consumerInfo transport-specific information about the consumer.
	 * @param topic she subscribes to.
	 * @param filter should be filtered by this filter.
	 */
	UDPRemoteSubscriptionRequest( UDPNotificationConsumerInfo consumerInfo, Class<? extends AbstractNotification> topic, NotificationFilter filter )
		{
		// Each argument is rejected when null, so an instance built by this constructor never
		// holds a null field.
		if (null == consumerInfo)
			throw new NullPointerException( "consumerInfo" );
		if (null == topic)
			throw new NullPointerException( "topic" );
		if (null == filter)
			throw new NullPointerException( "filter" );
		
		m_consumerInfo = consumerInfo;
		m_topic = topic;
		m_filter = filter;
		}


	UDPNotificationConsumerInfo getConsumerInfo()
		{
		return m_consumerInfo;
		}
	
	
	Class<? extends AbstractNotification> getTopic()
		{
		return m_topic;
		}
	
	
	NotificationFilter getFilter()
		{
		return m_filter;
		}
	}

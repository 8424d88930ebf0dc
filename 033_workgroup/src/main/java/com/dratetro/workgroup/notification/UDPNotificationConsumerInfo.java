package com.dratetro.workgroup.notification;

import java.io.Serializable;
import java.net.SocketAddress;

/**
 * Represents the package between the consumer and the service end-point of how to get to the consumer.
 * Initially only the resident UDP socket info is required.
 */
class UDPNotificationConsumerInfo
implements Serializable
{
	
	/**
	 * Create UDPNotificationConsumerInfo, a Serializable friendly version 
	 * of SocketAddress.
	 * @param socketAddress
	 */
	UDPNotificationConsumerInfo (SocketAddress socketAddress)
	{
	    if ( null == socketAddress)
	    {
	        throw new NullPointerException("address");
	    }
	    m_address = socketAddress;
	}
	
	/**
	 * Returns the described socket address encapsulated. 
	 * @return SocketAddress that this instance of UDPNotificationConsumer is described by.
	 */
	SocketAddress getSocketAddress ()
	{
	    return m_address;
	}
	
	private SocketAddress		m_address;
    private static final long serialVersionUID = 0L;
   
} /* UDPNotificationConsumerInfo */

package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;

/**
 * Remote interface of a TCP producer: a consumer states the topics it wants and the producer
 * connects back to the consumer's socket.
 */
public interface IRemoteTCPNotificationProducer extends IRemoteNotificationProducer
{
	/**
	 * @return the connect ID the producer sends first on the new connection
	 */
	String interested(TCPProducerRequest request) throws RemoteException, NotificationException;

	void uninterested(TCPProducerRequest request) throws RemoteException, NotificationException;
}

package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;

/**
 * A notification producer, as made by {@link NotificationProducerFactory}.
 */
public interface INotificationProducer
{
	/**
	 * Sends a notification to the subscribers of its topic.
	 */
	void trigger(AbstractNotification notification) throws NotificationException;

	/**
	 * Stops the producer and withdraws it from the network.
	 */
	void dispose() throws RemoteException, NotificationException;
}

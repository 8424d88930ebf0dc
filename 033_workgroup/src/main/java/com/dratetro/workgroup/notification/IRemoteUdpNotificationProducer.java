package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;

/**
 * Remote interface of a UDP producer: a consumer takes a leased subscription and the producer
 * sends datagrams to the consumer's address while the lease lasts.
 */
public interface IRemoteUdpNotificationProducer extends IRemoteNotificationProducer
{
	SubscriptionLeaseKit getLeasedSubscription(UDPRemoteSubscriptionRequest request) throws RemoteException, NotificationException;
}

package com.dratetro.workgroup.notification;

/**
 * Data a producer keeps with each subscription lease.
 */
interface IProducerLeaseData
{
	NotificationFilter getNotificationFilter();
}

package com.dratetro.workgroup.notification;

/**
 * Receives the notifications of a subscription.
 */
public interface INotificationListener
{
	/**
	 * Called for each notification delivered to the subscription.
	 *
	 * @param subscription the subscription the notification matched
	 * @param notification the notification
	 */
	void triggered(Subscription subscription, AbstractNotification notification);
}

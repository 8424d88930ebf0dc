package com.dratetro.workgroup.notification;

/**
 * Receives the state changes of a subscription (producer available or gone, missed
 * notifications, ...).
 */
public interface ISubscriptionUpdateListener
{
	/**
	 * @param updateType what happened
	 * @param subscription the subscription concerned
	 * @param context details of the update (for example the producer's ServiceItem or a
	 *            MissedNotificationInformation), may be null
	 */
	void subscriptionEventOccurred(SubscriptionUpdateType updateType, Subscription subscription, Object context);
}

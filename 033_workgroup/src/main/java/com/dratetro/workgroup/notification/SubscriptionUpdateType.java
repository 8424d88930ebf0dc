package com.dratetro.workgroup.notification;

/**
 * Typesafe enum: the constructor is private, so only the four constants below exist, and equals is
 * not overridden, so they compare by identity.
 */
public class SubscriptionUpdateType
{
	private final String m_name;

	private SubscriptionUpdateType(String name)
	{
		m_name = name;
	}

	@Override
	public String toString()
	{ 
		// The display text given to the constant, e.g. "producer added" for PRODUCER_AVAILABLE.
		return m_name;
	}

	/**
	 * Indicates that a problem occured during delivery of a notification. 
	 * Problems are:
	 * - accuracy problem: notifications were missed (indicated by a missing revision differential)
	 * - integrity problem: notification received ouf of order
	 */
	public static final SubscriptionUpdateType MISSED_NOTIFICATION = new SubscriptionUpdateType("notification missed");

	/** Indicates for whatever reason the subscription is gone and cannot be renewed. */
	public static final SubscriptionUpdateType LEASE_RENEWAL_FAILED = new SubscriptionUpdateType("lease renewal failed");

	/** Indicates that a producer service has been discovered for an "open" subscription. */
	public static final SubscriptionUpdateType PRODUCER_AVAILABLE = new SubscriptionUpdateType("producer added");

	/** Indicates that a producer service has been lost for an "open" subscription. */
	public static final SubscriptionUpdateType PRODUCER_UNAVAILABLE = new SubscriptionUpdateType("producer removed");
}

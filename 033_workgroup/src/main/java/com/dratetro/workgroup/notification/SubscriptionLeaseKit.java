package com.dratetro.workgroup.notification;

import java.io.Serializable;

import net.jini.core.lease.Lease;

/**
 * What a producer hands back for a leased subscription: the lease and the sequence number the
 * subscriber starts reading at.
 */
public class SubscriptionLeaseKit implements Serializable
{
	private static final long serialVersionUID = 256L;

	/** The subscription lease; the consumer renews it while subscribed. */
	public Lease m_lease;

	/** The producer's current sequence number of the topic when the lease was granted. */
	public long m_seqNo;
}

package com.dratetro.workgroup.notification;

import net.jini.core.lease.Lease;
import net.jini.lease.LeaseListener;

/**
 * Renews the subscription leases a consumer holds.
 */
interface IPackageConsumerLeasing
{
	void addSubscriptionLease(Lease lease, LeaseListener listener);

	void cancelSubscriptionLease(Lease lease);
}

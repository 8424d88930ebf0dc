package com.dratetro.workgroup.notification;

import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordLease;
import com.sun.jini.landlord.LeaseFactory;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Manages producer lease times for the custom lease landlord.
 */
class SubscriptionLandlord implements Landlord {

	/**
	 * The producer table used for lease management.
	 */
	private final LeasingProducerTopicTable m_producerTopicTable;

	/**
	 * The exporter used to export this landlord.
	 */
	private final Exporter m_exporter;

	/**
	 * The lease factory used to create leases.
	 */
	private final LeaseFactory m_leaseFactory;

	/**
	 * Indicates how long leases should be renewed for, in milliseconds.
	 */
	private final long m_leaseMilliseconds;

	/**
	 * Total Constructor.
	 * 
	 * @param producerTopicTable The table used for lease management.
	 * @param exporter The exporter used to export this landlord
	 * @param leaseMilliseconds The duration of the lease in milliseconds.
	 * @throws NotificationException if the landlord cannot be exported
	 */
	SubscriptionLandlord(LeasingProducerTopicTable producerTopicTable, Exporter exporter, long leaseMilliseconds) throws NotificationException {
		m_producerTopicTable = producerTopicTable;
		m_exporter = exporter;
		m_leaseMilliseconds = leaseMilliseconds;
		// Identifies this landlord within its lease factory; each lease gets its own cookie.
		final Uuid cookieUUID = UuidFactory.generate();
		Landlord landlord;
		try {
			// Exported before the factory is built, because the factory must hand out leases that
			// refer to the exported proxy.
			landlord = (Landlord) m_exporter.export(this);
		} catch (ExportException e) {
			throw new NotificationException("Unable to export lease landlord", e);
		}
		m_leaseFactory = new LeaseFactory(landlord, cookieUUID);
	}

	/**
	 * Get a lease and associate it with producer data.
	 * 
	 * @param topic The topic for which the lease is being requested.
	 * @param data The producer request data.
	 * @return The lease that was granted.
	 * @throws NotificationException
	 */
	Lease getLease(Class<? extends AbstractNotification> topic, IProducerLeaseData data) throws NotificationException {
		final Uuid cookie = UuidFactory.generate();
		// Expiration is absolute: with 30000 ms leases, a lease granted at time T expires at T +
		// 30000.
		final LandlordLease lease = m_leaseFactory.newLease(cookie, System.currentTimeMillis() + m_leaseMilliseconds);
		m_producerTopicTable.addLease(topic, data, lease);
		return lease;
	}

	/**
	 * Shut down the associated RMI exporter.
	 */
	void dispose() {
		// true forces the unexport even while calls are in progress.
		m_exporter.unexport(true);
	}

	// Jini Interface methods

	/**
	 * Renew this lease.
	 */
	public long renew(Uuid cookie, long requestedDuration) throws LeaseDeniedException, UnknownLeaseException, RemoteException {
		// The requested duration is not used; every renewal grants m_leaseMilliseconds.
		return m_producerTopicTable.renewLease(cookie, m_leaseMilliseconds);
	}

	/**
	 * Cancel this lease.
	 */
	public void cancel(Uuid cookie) throws UnknownLeaseException, RemoteException {
		m_producerTopicTable.removeLease(cookie);
	}

	/**
	 * Renew multiple leases at once.
	 */
	public RenewResults renewAll(Uuid[] cookies, long[] requestedDurations) throws RemoteException {
		// Durations are parallel to cookies: a failed renewal gets -1, and its exception is listed
		// in order among the failures only. requestedDurations must be at least as long as cookies.
		long[] durations = new long[cookies.length];
		Exception[] denials = new Exception[cookies.length];
		int failed = 0;
		for (int i = 0; i < cookies.length; i++) {
			try {
				durations[i] = renew(cookies[i], requestedDurations[i]);
			} catch (Exception ex) {
				durations[i] = -1;
				denials[failed++] = ex;
			}
		}
		if (failed == 0) {
			return new RenewResults(durations, null);
		}
		Exception[] failures = new Exception[failed];
		System.arraycopy(denials, 0, failures, 0, failed);
		return new RenewResults(durations, failures);
	}

	/**
	 * Cancel multiple leases at once.
	 */
	public Map cancelAll(Uuid[] cookies) throws RemoteException {
		Map<Uuid,Exception> exceptions = new HashMap<Uuid,Exception>();
		for (int i = 0; i < cookies.length; ++i) {
			try {
				cancel(cookies[i]);
			} catch (Exception ex) {
				exceptions.put(cookies[i], ex);
			}
		}
		// Null means every cancel succeeded; otherwise each failed cookie maps to its exception.
		return exceptions.isEmpty() ? null : exceptions;
	}
}
/* EOF */

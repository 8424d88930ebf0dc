package com.dratetro.workgroup.notification;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.lease.LeaseListener;

/** Implementation of IConsumerLeasing that just keeps a list of leases
 * and renews them at regular intervals. This implementatoin is shared,
 * meaning that a single instance can be used for leasing of subscriptions
 * associated with multiple consumer instances.
 *
 * 
 * A lease that fails to renew with a remote or unexpected error is retried
 * once on the next pass; it is dropped if that retry fails too.  Leases are
 * dropped at once when the producer denies the renewal or does not know the
 * lease.  The minimum lease duration seen determines the interval between
 * renewal attempts.
 *
 */
public class DefaultConsumerLeasing implements IPackageConsumerLeasing {

	/** The logger for this class. */
	private final static Logger s_logger = Logger.getLogger(DefaultConsumerLeasing.class
			.getPackage().getName());

	private static final String NL = System.getProperty("line.separator");

	/**
	 * Because different producers may demand different minimum lease times, we
	 * start the minimum at 5 minutes and decrease it as needed based on what
	 * producers demand. Note that we only go down, so after a single lease with
	 * a 5 minute demand is successfully added, we won't go up again.
	 */
	static final String MIN_LEASE_DURATION_PROP = DefaultConsumerLeasing.class
			.getName()
			+ ".minLeaseDuration";

	/** Active leases to be renewed. */
	private final Set<Lease> m_leaseSet = new HashSet<Lease>();

	/** Set of leases that have thrown exceptions when renewal was attempted. */
	private final Set<Lease> m_failedLeaseSet = new HashSet<Lease>();

	/** A thread that periodically schedules lease renewals. */
	private final Thread m_renewalThread;

	/**
	 * The minimum lease duration. This value is dynamic, and takes the smallest
	 * value (above MIN_LEASE_DURATION) from all leases we've seen. It
	 * determines the interval between renewal passes.
	 * 
	 * If the system property is not set, 5 minutes is used.
	 */
	private long m_minLeaseDuration = Integer
			.getInteger(MIN_LEASE_DURATION_PROP,
					300000).intValue();

	/**
	 * The duration of each lease renewal request.
	 */
	private final long m_leaseRenewalDuration = 300000L;

	/** Flag to indicate we're trying to stop. */
	private boolean m_stopping = false;

	private static final ThreadPoolExecutor s_threadPool;

	private static final LinkedBlockingQueue<Runnable> s_workQueue = new LinkedBlockingQueue<Runnable>();

	private static final int s_corePoolSize;

	private static final int s_maxPoolSize;

	private static final int s_idleTimeoutSeconds;

	/** Minimum lease duration. Anything less than this is ignored. (Paranoia?) */
	private static final int MIN_LEASE_DURATION = 3 * 60 * 1000;

	// ==========================
	// = S T A T I C S
	// ==========================
	static {
		String prefix = DefaultConsumerLeasing.class.getName().toLowerCase(); // make
																				// look
																				// lowercase
																				// so
																				// cannot
																				// confuse
																				// with
																				// existing
																				// properties

		s_corePoolSize = Integer.getInteger(prefix + ".corethreadsize", 10);

		s_maxPoolSize = Integer.getInteger(prefix + ".maxthreadsize", 256);

		s_idleTimeoutSeconds = Integer.getInteger(prefix + ".threadtimeout",
				300);

		ThreadFactory threadFactory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);

				thread.setName(DefaultConsumerLeasing.class.getSimpleName()
						+ " renew" + " (" + thread.getId() + ")");
				thread.setDaemon(true);

				return thread;
			}
		};

		s_threadPool = new ThreadPoolExecutor(s_corePoolSize, s_maxPoolSize,
				s_idleTimeoutSeconds, TimeUnit.SECONDS,
				s_workQueue, threadFactory);

	}

	// =================================================
	// = C O N S T R U C T O R S
	// =================================================
	DefaultConsumerLeasing() {
		// Create and start the lease renewal timer.
		m_renewalThread = new Thread(new Runnable() {
			public void run() {
				NotificationUtil.logThreadStarts(m_renewalThread.getName());
				try {
					while (true) {
						try {

							Set<Lease> cloneLeaseSet = null;
							synchronized (m_leaseSet) {
								long renewTime = m_minLeaseDuration * 4 / 10; // wait
																				// 40%
																				// of
																				// min
																				// duration,
																				// so
																				// we
																				// get
																				// run
																				// twice

								s_logger.finer("Renewing notification leases in "
										+ renewTime + " milliseconds");

								// Sleep until the renewal time passes or
								// dispose() wakes us up
                                try {
                                    m_leaseSet.wait(renewTime);
                                } catch (InterruptedException e) {
                                    s_logger.info("Notification lease renewal thread has been interrupted.");
                                    return;
                                }

								// The Synchronized.wait exited. Is it because we
								// were told to stop?
								if (m_stopping) {

									s_logger.info("Notification lease renewal thread has been told to stop.");

									// yes, so exit the thread
									return;
								}

								s_logger.finer("Renewing notification leases...");

								// Take a clone of the lease array. This way we
								// do not interfere with main thread
								cloneLeaseSet = new HashSet<Lease>(
										m_leaseSet);
							}

							m_renewalPass++;

							// check queue.  If there are things waiting to be processed, grow the core pool size if max not reached.  If
							// queue is empty, reduce core pool size if too much above minimum.
							if (s_workQueue.size() > 0) {
								int newPoolSize = s_threadPool.getCorePoolSize() + 10;
								if (newPoolSize <= s_maxPoolSize) {
									s_threadPool.setCorePoolSize(newPoolSize);
								}
							} else {
								int newPoolSize = s_threadPool.getCorePoolSize() - 5;
								if ((s_corePoolSize + 10) < newPoolSize) {
									s_threadPool.setCorePoolSize(newPoolSize);
								}
							}

							// Use cloned array for renewals.
							for (Lease lease : cloneLeaseSet) {
								s_threadPool.execute(new LeaseRenewer(lease));
							}

							s_logger.log(Level.FINE,
									"Active Thread Count for " +
									"DefaultConsumingLeasing threadpool: "
											+ s_threadPool.getActiveCount()
											+ NL
											+ "Current Pool Size for "
											+ "DefaultConsumingLeasing threadpool: "
											+ s_threadPool.getPoolSize() + NL
											+ "Largest Pool Size for "
											+ "DefaultConsumingLeasing threadpool: "
											+ s_threadPool.getLargestPoolSize());
						} catch (Throwable e) {
							NotificationUtil.logThreadContinuesAfterCatch(m_renewalThread.getName(), e);
						}
					} // loop rather than exit on errors; the thread only ends
				      // when interrupted or when dispose() is called.
				} catch (Throwable e) {
					// If code above finds a throw that should not really cause thread
					// to fail, then it will catch and log, and thread will continue.
					// We now catch here to log any throw that will cause thread to
					// exit in order to detect any uncaught cases in addition to
					// a careful search of code to detect cases.
					NotificationUtil.logThreadStopsUnexpectedly(m_renewalThread.getName(), e);
				} finally {
					NotificationUtil.logThreadStops(m_renewalThread.getName());
				}
			}
		});

		m_renewalThread.setDaemon(true);
		m_renewalThread.setName("DefaultConsumerLeasing renewal timer thread");
		m_renewalThread.start();
	}

	// =================================================
	// = I N N E R C L A S S E S
	// =================================================
	/**
	 * Inner class whose purpose is to renew a lease. Otherwise, if we waited
	 * from one renewal point to the next (i.e. the original thread does
	 * renewal), we will have a staggering effect (but in a good way). Each
	 * renewed lease would be the time diff between the end of renewal of the
	 * last lease and when the next lease's renewal was started
	 * 
	 * 
	 */
	private class LeaseRenewer implements Runnable {
		private final Lease m_lease;

		private LeaseRenewer(Lease lease) {
			m_lease = lease;
		}

		public void run() {

			long startTime = System.currentTimeMillis();
			boolean success = false;
			boolean rerequest = false;

			synchronized (m_failedLeaseSet) {
				rerequest = m_failedLeaseSet.remove(m_lease);
			}

			try {
				// Renew with the producer.
				m_lease.renew(m_leaseRenewalDuration);
				// Remember the true renewal duration
				long renewalRealTime = (m_lease.getExpiration())
						- System.currentTimeMillis();
				s_logger.fine("Lease renewed for " + renewalRealTime
						+ " msec with producer [" + m_lease + "]");

				success = true;

				if (rerequest) {
					s_logger.log(Level.FINE,
							"Lease successfully renewed after previous failure. ("
									+ m_lease + ")");
				}

			} catch (LeaseDeniedException e) {
				// Denial indicates we should probably give up on this lease.
				// We will never attempt another renewal. There is nothing we
				// can do about
				// this from a code standpoint. We have no idea why it was
				// denied. It could be
				// the lease duration. It could be that the producer doesn't
				// think it's our
				// subscription anymore. So we log any
				// LeaseDeniedException that is raised.
				s_logger.log(Level.WARNING,
						"Could not renew lease for notification (1).(" + m_lease
								+ ") Removing lease from the lease renewal list.  Details: " + e, e);
				
				removeSubscriptionLease(m_lease);
			} catch (UnknownLeaseException e) {
				// The producer has no knowledge of the subscription. No reason
				// to try again.
				s_logger.log(Level.WARNING,
						"Could not renew lease for notification (2).(" + m_lease
								+ ") Removing lease from the lease renewal list.  Details: " + e, e);
				removeSubscriptionLease(m_lease);
			} catch (RemoteException e) {
				s_logger
						.log(Level.WARNING,
								"Could not renew lease for notification (3).("
										+ m_lease
										+ ") Removing lease from the lease renewal list.  Details: "
										+ e, e);
				
				// Remote exception indicates network failure, probably, so we
				// should give it a try again later.
				// But, it might be a fatal flaw in the scheme of things, such
				// as the producer being gone, so a second failure in a row
				// removes the lease.
				if (rerequest) {
					removeSubscriptionLease(m_lease);
				} else {
					synchronized (m_failedLeaseSet) {
						m_failedLeaseSet.add(m_lease);						
					}
				}
			} catch (Throwable e) {
				s_logger.log(Level.WARNING,
						"Could not renew lease for notification (4)."
								+ "("
								+ m_lease
								+ ") Will retry.  Details: " + e, e);

				// Try this again later in case it works, but remove it if it
				// already failed on the previous pass.
				if (rerequest) {
					removeSubscriptionLease(m_lease);
				} else {
					synchronized (m_failedLeaseSet) {
						m_failedLeaseSet.add(m_lease);						
					}
				}
			}

			// stats
			long currExeTime = System.currentTimeMillis() - startTime;

			String logStats;
			synchronized (m_statsLock) {
				if (success) {
					m_leaseAttemptsSuccessful++;
					long avg = currExeTime
							- m_avgSuccessfulRenewalExecutionTime;
					avg = avg / m_leaseAttemptsSuccessful;
					m_avgSuccessfulRenewalExecutionTime += avg;
				} else {
					m_leaseAttemptsFailed++;
					long avg = currExeTime - m_avgFailedRenewalExecutionTime;
					avg = avg / m_leaseAttemptsFailed;
					m_avgFailedRenewalExecutionTime += avg;
				}

				if (m_maxRenewalExecutionTime < currExeTime) {
					m_maxRenewalExecutionTime = currExeTime;
				}

				if (m_minRenewalExecutionTime > currExeTime) {
					m_minRenewalExecutionTime = currExeTime;
				}

				logStats = "Lease Renewal Statistics:  Pass=" + m_renewalPass
						+ "  Current=" + currExeTime + "  Success Avg="
						+ m_avgSuccessfulRenewalExecutionTime + "("
						+ m_leaseAttemptsSuccessful + ") Fail Avg="
						+ m_avgFailedRenewalExecutionTime + "("
						+ m_leaseAttemptsFailed + ")" + "  Min="
						+ m_minRenewalExecutionTime + "  Max="
						+ m_maxRenewalExecutionTime;
			}

			s_logger.fine(logStats);

		}
	}

	// Various statistical counters related to renewal attempts
	private long m_leaseAttemptsSuccessful = 0;

	private long m_leaseAttemptsFailed = 0;

	private long m_avgSuccessfulRenewalExecutionTime = 0;

	private long m_avgFailedRenewalExecutionTime = 0;

	private long m_minRenewalExecutionTime = Long.MAX_VALUE;

	private long m_maxRenewalExecutionTime = 0;

	private long m_renewalPass = 0;

	private final Object m_statsLock = new Object();

	public void addSubscriptionLease(@NonNull Lease lease, LeaseListener listener) {

		try {

			// We could test the lease eagerly, that is at this moment
			// But we don't our lease cleanup timer will remove it if illegal
			synchronized (m_leaseSet) {
				m_leaseSet.add(lease);
			}

			// Durations at or below MIN_LEASE_DURATION do not lower the
			// renewal interval.

			long now = System.currentTimeMillis();
			long leaseDuration = lease.getExpiration() - now;
			if (leaseDuration < 0) {
				// apparently we can get negative value
				s_logger
						.fine("leaseDuration was negative! lease.getExpiration() = "
								+ lease.getExpiration()
								+ ",  now = "
								+ now);
			}

			if (leaseDuration < m_minLeaseDuration
					&& leaseDuration > MIN_LEASE_DURATION) {
				// Remember it so renewals happen often enough.
				s_logger.info("Reducing minimum notification lease duration to "
						+ leaseDuration + " milliseconds");
				m_minLeaseDuration = leaseDuration;
			}

		} catch (Throwable e) {
			s_logger
					.log(
							Level.WARNING,
							"Unexpected exception while trying to add lease.  Details:"
									+ e, e);
		}
	}

	public void cancelSubscriptionLease(@NonNull Lease lease) {
		try {
			s_logger.log(Level.INFO, "Cancelling subscription lease for ("
					+ lease.toString() + ")");
			synchronized (m_leaseSet) {
				m_leaseSet.remove(lease);
			}
			lease.cancel();
		} catch (UnknownLeaseException e) {
			s_logger.log(Level.WARNING, "attempt to remove unknown lease:" + e,
					e);
		} catch (RemoteException e) {
			s_logger
					.log(
							Level.WARNING,
							"RemoteException while trying to remove lease (may be normal; producer may be gone):"
									+ e, e);
		} catch (Throwable e) {
			s_logger
					.log(
							Level.WARNING,
							"Unexpected exception while trying to remove lease (may be normal; producer may be gone):"
									+ e, e);
		}
	}
	
/** Not really intended to be used by clients of this class.  Do not call any lengthy methods
 * from within.  Just quickly perform updates. 
 * 
 *  This class does not currently support lease listeners. 
 */
	public void removeSubscriptionLease(@NonNull Lease lease) {
		try {
			s_logger.log(Level.INFO, "Removing subscription lease for: " + lease);
			synchronized (m_leaseSet) {
				m_leaseSet.remove(lease);
			}
		} catch (Throwable e) {
			s_logger
					.log(Level.WARNING, "Could not remove lease subscription.  Details: " + e, e);
		}
	}	

	public void dispose() throws NotificationException, RemoteException {
		List<Lease> leases = null;
		// Cancel all active leases and throw them away
		// The renewal timer thread is open to surprises. In particular,
		// it will fail during wait() if we set m_leaseSet = null during
		// destroy. That would be the easy thing to do, but too bad.
		synchronized (m_leaseSet) {
			// We have to clone the list since the cancel() method may take a
			// while.
			leases = new ArrayList<Lease>(m_leaseSet);
			// Tell the lease renewal thread to stop as soon as it can
			m_stopping = true;
			// Drop all lease references
			m_leaseSet.clear();
			// Wake the renewal thread so it sees the stop flag
			m_leaseSet.notifyAll();
		}

		if (leases.size() > 0) {
			s_logger.info("Cancelling leases on dispose: " + leases.size());
			for (Lease lease : leases) {
				try {
					lease.cancel();
				} catch (UnknownLeaseException e) {
					s_logger.log(Level.WARNING,
							"attempt to remove unknown lease:" + e, e);
				} catch (RemoteException e) {
					s_logger.log(Level.WARNING,
							"RemoteException while trying to remove lease:" + e,
							e);
				}
			}
		}
	}

	/**
	 * Debugging aid: forgets all leases held for renewal without cancelling
	 * them.
	 */
	public void debugForgetAllLeases() {
		synchronized (m_leaseSet) {
			m_leaseSet.clear();
		}
	}
}

package com.dratetro.workgroup.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Singleton for detecting whether a deadlock occurred. 
 * 
 *
 */
public final class DeadlockDetector {
	
	private static final Logger s_logger = Logger
	.getLogger(DeadlockDetector.class.getPackage().getName());
	
	
	/**
	 * The shared instance runs a real thread scan at most once per 60000 ms, that is, one minute.
	 */
	private static final DeadlockDetector INSTANCE = new DeadlockDetector(60000L);
	
	private long						m_lastCheck				= 0;
	private long						m_deadlockDetectDate		= 0;
	private final Object				m_lock					= new Object();
	private final ThreadMXBean			m_threadMXBean			= ManagementFactory.getThreadMXBean();
	private final long 					m_minimumInterval;
	
	
	public static DeadlockDetector getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The interval is in milliseconds, compared against differences of System.currentTimeMillis().
	 */
	DeadlockDetector(long minimumInterval) {
		m_minimumInterval = minimumInterval;
	} 


	// interrogators

	public boolean isDeadlocked() {
		synchronized (m_lock) {
			return 0 != m_deadlockDetectDate; 
		}
	}

	/**
	 * @return date at which the deadlock was first discovered, or null if no deadlock has been detected.
	 */
	public Date getDeadlockDate() {
		synchronized (m_lock) {
			return 0 == m_deadlockDetectDate ? null : new Date(m_deadlockDetectDate);
		}
		
	}
	
	/**
	 * Perform the deadlock detection and return the result.
	 * @return true if a deadlock was detected, either this call or one that was run previously.
	 */
	public boolean check() {
		boolean isDeadlocked = false;
		synchronized (m_lock) {
			// Once a deadlock is recorded, every later call returns true without scanning, and the
			// recorded date is never cleared.
			if (0 != m_deadlockDetectDate) {
				isDeadlocked = true;
			} 
			else {
				long currentDate = System.currentTimeMillis();
				// m_lastCheck starts at 0, so the first call scans. With a 60000 ms interval,
				// calls at t and t+30s scan only once, and the second returns false.
				if (currentDate - m_lastCheck >= m_minimumInterval) {
					m_lastCheck = currentDate;
					// check for deadlocks
					final long[] deadIds = m_threadMXBean.findMonitorDeadlockedThreads();
					if (null != deadIds && 0 != deadIds.length) {
						isDeadlocked = true;
						m_deadlockDetectDate = currentDate;
						final StringBuilder details = new StringBuilder();
						final Map<Long, Thread> ids2Threads = new HashMap<Long, Thread>();
						// Ids are matched against a separate snapshot, so a deadlocked thread
						// missing from it is left out of the details.
						final Map<Thread, StackTraceElement[]> threads2Stacks = Thread.getAllStackTraces();
						for (final Thread t : threads2Stacks.keySet()) {
							if (null != t) {
								ids2Threads.put(t.getId(), t);
							}
						}
						
						for (final long l : deadIds) {
							final Thread t = ids2Threads.get(l);
							if (null != t) {
								ThreadDumper.appendThreadDetails(details, t, threads2Stacks.get(t));
							}
						}
						
						s_logger.severe("Deadlock detected, consider restarting immediately. Involved threads:"
								+ System.getProperty("line.separator") + details);
					}
				}
			}
		}
		return isDeadlocked;
	}
	
}

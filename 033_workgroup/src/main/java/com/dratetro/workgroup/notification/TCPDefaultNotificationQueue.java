/*
 * Fans each added notification buffer out to every registered connection. add puts a buffer on a
 * shared queue only while at least one connection is registered. The first take that polls it from
 * the shared queue copies it onto every other connection's private queue, so each connection
 * registered at that moment gets it once. One lock guards all the queues, and add, dispose and
 * removeConnection wake the threads blocked in take.
 */
package com.dratetro.workgroup.notification;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Default implementation of a notifications queue.
 */
public class TCPDefaultNotificationQueue implements INotificationQueue {

	private final Object /* guarded-by */m_lock = new Object();
	private final Queue<INotificationBuffer> /* guarded-by{m_lock} */m_sharedQueue = new LinkedList<INotificationBuffer>();
	private final Map<String, Queue<INotificationBuffer>> /* guarded-by{m_lock} */m_connQueues = new HashMap<String, Queue<INotificationBuffer>>(); 

	private int /* gaurded-by{m_lock} */ m_histPending = 0;
	
	/** {@inheritDoc} */
	public void add(INotificationBuffer buffer) throws NotificationException {
		// Called before taking the lock, so a buffer whose serialization throws
		// NotificationException is never queued.
		buffer.getSerializedForm(); // be sure it's a good notification before adding it!
		synchronized (m_lock) {
			if (m_connQueues.size() > 0) {
				// Only queue notifications that can be processed.
				m_sharedQueue.add(buffer);
				m_lock.notifyAll();
			}
		}
	}
	
	/** {@inheritDoc} */
	public INotificationBuffer take(String connectionID) throws InterruptedException {
		INotificationBuffer nb = null;
		synchronized (m_lock) {
			do {
				Queue<INotificationBuffer> myQueue = m_connQueues.get(connectionID);
				if (myQueue == null) {
					// take returns null once its connection was removed or the queue disposed;
					// threads woken by removeConnection or dispose leave here.
					break;	// Connection closed or disposed.
				}
				nb = myQueue.poll();
				if (nb == null) {
					nb = m_sharedQueue.poll();
					// With nothing pending anywhere, wait releases m_lock until add,
					// removeConnection or dispose calls notifyAll, and then the loop checks again.
					if (nb == null) {
						// Wait for more...
						m_lock.wait();
					} else {
						// Distribute to other connections.
						for (Queue<INotificationBuffer> queue : m_connQueues.values()) {
							// Example: with connections A, B and C, a buffer that A polls from the
							// shared queue is added to the queues of B and C and returned to A.
							if (queue != myQueue) {
								queue.add(nb);
							}
						}
					}
				}
			} while (null == nb);
		}
		return nb;
	}
	
	/** {@inheritDoc} */
	public void dispose() {
		synchronized (m_lock) {
			m_connQueues.clear();
			m_sharedQueue.clear();
			m_lock.notifyAll();
		}
	}
	
	/** {@inheritDoc} */
	public void addConnection(String connectionID) {
		synchronized (m_lock) {
			if (!m_connQueues.containsKey(connectionID))
				m_connQueues.put(connectionID, new LinkedList<INotificationBuffer>());
		}
	}

	/** {@inheritDoc} */
	public void removeConnection(String connectionID) {
		synchronized (m_lock) {
			if (null != m_connQueues.remove(connectionID)) {
				m_lock.notifyAll();
			}
			// With no connections left, shared buffers could never be taken, so they are dropped,
			// as add would refuse them.
			if (m_connQueues.size() == 0) {
				m_sharedQueue.clear();
			}
		}
	}

	/**{@inheritDoc} */
	public Map<String, Number> getStatistics() {
		Map<String, Number> stats = new HashMap<String, Number>();
		synchronized (m_lock) {
			stats.put("Connections", m_connQueues.size());
			stats.put("Pending, minimum", m_sharedQueue.size());
			int maxConnPending = 0;
			for (Queue<INotificationBuffer> queue : m_connQueues.values()) {
				maxConnPending = Math.max(maxConnPending, queue.size());
			}
			// Upper bound on one connection's backlog: its private queue plus every shared buffer,
			// e.g. private queues of 2 and 5 with 3 shared gives 8.
			int pendingMax = maxConnPending + m_sharedQueue.size();
			// Updated only here, so the historical maximum covers only the moments getStatistics
			// was called.
			m_histPending = Math.max(m_histPending, pendingMax);
			stats.put("Pending, maximum", pendingMax);
			stats.put("Pending, historical max", m_histPending); 
		}
		return stats;
	}
	
}

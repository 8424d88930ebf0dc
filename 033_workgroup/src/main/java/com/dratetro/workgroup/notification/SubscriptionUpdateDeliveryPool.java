package com.dratetro.workgroup.notification;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the singleton threadpool used
 * by the client to deliver subscription
 * update callbacks.
 */
public class SubscriptionUpdateDeliveryPool {
	// we could have two instances if getInstance() is called by two threads
	// at the same time, so getInstance() synchronizes as well.
	private static final Object /* guarded-by */s_sync = new Object();
	/**
	 * Stays null when the configured size is zero or less or cannot be read; every later
	 * getInstance call tries again.
	 */
	private static SubscriptionUpdateDeliveryPool /* guarded-by */s_instance = null;

	private static final Logger s_logger = Logger.getLogger(SubscriptionUpdateDeliveryPool.class.getName());

	private final Executor /* guarded-by{s_sync} */m_threadPool;

	private SubscriptionUpdateDeliveryPool(int nbRequiredThreads) {
		// Build a threadpool:
		final String threadName = this.getClass().getName();
		// Every pool thread gets the same name, the class name.
		m_threadPool = Executors.newFixedThreadPool(nbRequiredThreads, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, threadName);
			}
		});
	}

	void addJob(SubscriptionUpdateType type, Object source, List<Object> changeList) {
		final AbstractNotificationConsumer.DeliveryJob job = new AbstractNotificationConsumer.DeliveryJob(type, source, changeList);
		synchronized (s_sync) {
			// Jobs run on pool threads, so callbacks are delivered asynchronously and, with more
			// than one thread, in no guaranteed order.
			m_threadPool.execute(new Runnable() { public void run() { job.doIt(); } });
		}
	}

	/**
	 * Gets the threadpool instance; intended for use only within this package.
	 * @return
	 * 		the threadpool instance, or null if not instantiated.
	 */
	public static SubscriptionUpdateDeliveryPool getInstance() {
		synchronized (s_sync) {
			if (s_instance == null) {
				// Setup the threadpool. If we can't figure out the number of threads, simply create none (null will be returned)
				int nbRequiredThreads = 0;
				try {
					nbRequiredThreads = AbstractNotificationConsumerSetup.getInstance().getSubscriptionUpdatesThreadpoolSize();
					// A size of zero or less creates no pool, and null is returned.
					if (nbRequiredThreads > 0) {
						s_instance = new SubscriptionUpdateDeliveryPool(nbRequiredThreads);
						s_logger.info("To deliver subscription updates, this process is using a shared threadpool with #threads:" + nbRequiredThreads);
					}
				} catch (NotificationException e) {
					// log, ignore; just won't have a threadpool...
					s_logger.log(Level.SEVERE, "cannot get configuration information.", e);
				}
			}
			return s_instance;
		}
	}
	
}

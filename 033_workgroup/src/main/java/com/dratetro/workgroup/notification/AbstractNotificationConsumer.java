package com.dratetro.workgroup.notification;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * General/common Consumer functionality 
 * - slightly confusing, since people tend to think of consumers as threads and we use the word "consumers" to refer to notification clients
 *    that will receive notifications and produce a stream of updates as producers and consumers <b>come and go</b>
 */
abstract class AbstractNotificationConsumer implements INotificationConsumer, IPackageNotificationConsumer, ProducerMonitor.IProducerListener {
	/**
	 * Thread that sends updates, one at a time, one batch at a time, in a queue 
	 */
	private class UpdateDeliveryAgent extends Thread {
		
		/**
		 * Guarded by its own monitor rather than m_synch. addJob and run both lock it, and it is
		 * also the wait/notify object.
		 */
		private final LinkedList<DeliveryJob> m_jobQueue = new LinkedList<DeliveryJob>();
		/**
		 * Volatile so that dispose(), called from another thread, is seen by the run loop without
		 * taking a lock.
		 */
		private volatile boolean m_running = true;
		
		UpdateDeliveryAgent() {
			super();
			// Daemon, so a waiting agent or a non-empty queue never keeps the JVM alive.
			setDaemon(true);
			setName(AbstractNotificationConsumer.class.getSimpleName() + "." + UpdateDeliveryAgent.class.getSimpleName());
			// The agent starts itself when built. Calling start() again would throw
			// IllegalThreadStateException.
			start();
		}
		
		/**
		 * @param updateType / must not be null; allowed values defined in {@link SubscriptionUpdateType} class
		 * @param updatedObj 
		 * @param couriers list / must not be null or empty
		 */
		void addJob(SubscriptionUpdateType updateType, Object updatedObj, List<Object> couriers) {
			synchronized(m_jobQueue) {
				m_jobQueue.addLast(new DeliveryJob(updateType, updatedObj, couriers));
				// Wakes the run loop if it is waiting on an empty queue. Jobs are taken in the
				// order they were added.
				m_jobQueue.notifyAll();
			}
		}
		
		void dispose() {
			// Jobs still queued when the loop next checks this flag are never delivered.
			m_running = false;
			/**
			 * interrupt since thread may be in wait state
			 * No need for try/catch for InterruptException; the "wait" already caught it...
			 */
			interrupt();		
		}
		
		@Override
		public void run() {
			NotificationUtil.logThreadStarts(getName());
			try {
				// Checked only between jobs. A thread waiting on an empty queue leaves through the
				// interrupt path instead.
				while (m_running) {
					try {
						DeliveryJob job;
						synchronized (m_jobQueue) {
							// A loop, not an if, so a spurious wakeup never reaches removeFirst on
							// an empty list.
							while (m_jobQueue.isEmpty()) {
								try {
									m_jobQueue.wait();
								} catch (InterruptedException ex) {
									/**
									 * dispose() method interrupted this thread since it was waiting
									 */
									m_logger.fine("UpdateDeliveryAgent wait interrupted; stop running for:" + AbstractNotificationConsumer.this.toString());
									m_running = false;
									// The return still passes through the finally below, so
									// logThreadStops is always logged.
									return;
								}
							}
							/**
							 * pulling objects out in FIFO order
							 */
							job = m_jobQueue.removeFirst();
						}
						// Runs outside the queue lock, so a slow courier never blocks callers of
						// addJob.
						job.doIt();					
					} catch (Throwable t) {
						// Any Throwable, including an Error, is logged and the loop goes on with
						// the next job. One bad job does not end delivery.
						NotificationUtil.logThreadContinuesAfterCatch(getName(), t);
					}
				}
			} catch (Throwable t) {
				// Reached only if something throws outside the inner try, such as the logging call
				// in the inner catch.
				NotificationUtil.logThreadStopsUnexpectedly(getName(), t);
			} finally {
				NotificationUtil.logThreadStops(getName());
			}
		}
		
	}
	
	/**
	 * One queued update and its couriers. The couriers list is stored as given, not copied.
	 */
	static class DeliveryJob {
		private SubscriptionUpdateType m_updateType;
		private Object m_information;
		private List<Object> m_couriers;
		
		DeliveryJob(SubscriptionUpdateType updateType, Object information, List<Object> couriers) {
			m_updateType = updateType;
			m_information = information;
			m_couriers = couriers;
		}
		
		SubscriptionUpdateType getUpdateType() {
			return m_updateType;
		}
		
		Object getInformation() {
			return m_information;
		}
		
		List<Object> getCouriers() {
			return m_couriers;
		}
		
		/**
		 * Every element must be a Subscription.UpdateCourier or the cast throws
		 * ClassCastException. There is no per-courier catch, so an exception from one courier
		 * skips the rest of the list.
		 */
		void doIt() {
			for (int idx = 0; idx < getCouriers().size(); idx++) {
				Subscription.UpdateCourier updCourier = (Subscription.UpdateCourier)getCouriers().get(idx);
				updCourier.deliver(getUpdateType(), getInformation());
			}
		}

		
	}
	
	/**
	 * Guarded by its own monitor, separate from m_synch. In shared mode it holds a single entry,
	 * keyed by the first topic that was registered.
	 */
	final Map<Class<? extends AbstractNotification>, ProducerMonitor> m_producerMonitors = new HashMap<Class<? extends AbstractNotification>, ProducerMonitor>();
	/**
	 * Written outside any lock in startListeningForProducers and read from other threads through
	 * getAltLoader. The last topic loaded by a URLClassLoader wins.
	 */
	volatile URLClassLoader m_topicURLClassLoader = null; // set later on, if a topic class was loaded by a URLClassLoader
	final SubscriptionTable m_subscriptionTable;
	final ProducerTable m_producerTable;
	final Logger m_logger = Logger.getLogger(getClass().getName());
	final Object m_synch;
	final NotificationTransportType m_transportType;
	/**
	 * Only one delivery path is used. The agent exists only when no shared pool instance was
	 * available at construction.
	 */
	UpdateDeliveryAgent m_updateDeliveryAgent = null;
	SubscriptionUpdateDeliveryPool m_updateDeliveryPool = null;
	final StandardNotificationConsumerParms m_parms;
	final String m_parmsString;
	
	
	
	/**
	 * @param parms may be null
	 */
	AbstractNotificationConsumer(@NonNull NotificationTransportType transportType, @CheckForNull NotificationConsumerFactory.IParms parms) {
		// A null parms is accepted. It means empty match entries and one producer monitor per
		// topic.
		if (parms != null && !(parms instanceof StandardNotificationConsumerParms)) {
			throw new IllegalArgumentException("parms for AbstractNotificationConsumer ctor must be StandardNotificationConsumerParms");
		}
		StandardNotificationConsumerParms standardParms = (StandardNotificationConsumerParms)parms;
		m_updateDeliveryPool = SubscriptionUpdateDeliveryPool.getInstance();
		if (m_updateDeliveryPool == null) {
			m_updateDeliveryAgent = new UpdateDeliveryAgent();
		}
		m_subscriptionTable = new SubscriptionTable();
		m_producerTable = new ProducerTable();
		m_synch = new Object();
		m_transportType = transportType;
		m_parms = standardParms;
		// Cached because toString() is built into almost every log message.
		m_parmsString = (m_parms == null) ? "null" : m_parms.toString();
	}
	
	AbstractNotificationConsumer(@NonNull NotificationTransportType transportType) {
		this(transportType, null);
	}
	
	NotificationConsumerFactory.IParms getParms() {
		return m_parms;
	}
	
	@Override
	public String toString() {
		return "Notif Consumer<" + m_transportType + ">, " + m_parmsString;
	}
	
	public boolean isSpecificProducerKnown(ServiceID producerID) {
	
		synchronized(m_synch) {
			ServiceItem svcItem = m_producerTable.getServiceItem(producerID);
			return svcItem != null;
		}
	}
	
	public void dispose() throws NotificationException, RemoteException { 
		// Only this consumer's own delivery thread is stopped. A shared pool is left running.
		if (m_updateDeliveryAgent != null) {
			m_updateDeliveryAgent.dispose();
		}
		synchronized(m_producerMonitors) {
			for (Iterator<Class<? extends AbstractNotification>> iter = m_producerMonitors.keySet().iterator(); iter.hasNext(); ) {
				ProducerMonitor prodMonitor = m_producerMonitors.get(iter.next());
				prodMonitor.dispose();
			}
			// After clearing, a later startListeningForProducers call creates fresh monitors.
			m_producerMonitors.clear();
		}
	}
	
	/**
	 * @return m_topicURLClassLoader; typically null
	 */
	ClassLoader getAltLoader() {
		return m_topicURLClassLoader;
	}
	
	/**
	 * Repeat calls add no monitor: none for a topic that already has one, and none for any further
	 * topic in shared mode. RemoteException and NotificationException are logged, not thrown.
	 */
	void startListeningForProducers(Class<? extends AbstractNotification> topic) {
		try {
			synchronized(m_producerMonitors) {
				Entry[] matchEntries = (m_parms == null) ? NotificationUtil.getEmptyEntryArray() : m_parms.getMatchEntries();
				/**
				 * set up the ProducerMonitor for this (parameter) topic 
				 * and any others as required 
				 */
				if (m_parms != null && m_parms.isUseSharedProducerMonitor()) {
					/**
					 * "shared", i.e. any topic put on the list makes them all available
					 */
					if (m_producerMonitors.isEmpty()) {
						// Keyed by this first topic only. Later topics find the map non-empty and
						// rely on this one monitor.
						m_producerMonitors.put(topic, new ProducerMonitor(m_transportType, null, this, matchEntries));
						m_logger.info("just added producerMonitor to be shared among all topics for:" + toString());
					} else {
						/**
						 * already have a producer monitor, so no need to add one
						 */
					}
				} else {
					/**
					 * default: use producer monitor per topic
					 */
					if (m_producerMonitors.get(topic) == null) {
						/**
						 * using this particular topic for the first time, so create appropriate producerMonitor
						 */
						m_producerMonitors.put(topic, new ProducerMonitor(m_transportType, topic, this, matchEntries));
						m_logger.info("just added producerMonitor for topic:" + topic.toString() + "for:" + toString());
					} else {
						/**
						 * used already; no need to add another.
						 */
					}
				}
			}
			// Runs on every successful call, outside the lock, even when the monitor already
			// existed.
			ClassLoader cl = topic.getClassLoader();
			if (cl instanceof URLClassLoader) {
				m_topicURLClassLoader = 
					(URLClassLoader)cl;
			}
		} catch (RemoteException ex) {
			m_logger.log(Level.SEVERE, "AbstractNotificationConsumer.startListeningForProducers: RemoteException in discovery setup for:" + toString(), ex);
		} catch (NotificationException ex) {
			m_logger.log(Level.SEVERE, "AbstractNotificationConsumer.startListeningForProducers: NotificationException in discovery setup for:" + toString(), ex);				
		}
	}
	
	/**
	 * @param topic must not be null
	 * @param filter must not be null 
	 * @param producerID may be null 
	 * @param listener must not be null 
	 * @param updateListener may be null 
	 * @throws IllegalArgumentException on errors
	 */
	void checkSubscribeParameters(Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producerID, INotificationListener listener, ISubscriptionUpdateListener updateListener) {
		// Null checks come first so that isTopic and the filter checks below never receive null.
		if (topic == null || filter == null || listener == null) {
			throw new IllegalArgumentException("NotificationConsumer.subscribe: null parameter not allowed");			
		}
		if (!NotificationUtil.isTopic(topic)) {
			throw new IllegalArgumentException("NotificationConsumer.subscribe: bad topic");
		}
		// A transport that cannot filter accepts only NO_FILTER.
		if (!getTransportType().canFilter() && !NotificationFilter.NO_FILTER.equals(filter)) {
			throw new IllegalArgumentException("NotificationConsumer.subscribe: this version can only support NO_FILTER");
		}
		if (!NotificationUtil.isParticularProducerAllowed() && producerID != null) {
			throw new IllegalArgumentException("NotificationConsumer.subscribe: this version can only support null producerID (any producer)");			
		}
	}
	
	/**
	 * Validate that subscription producerID is known and that it comes from a producer that supports the subscription's topic 
	 * In practice, uses subscription matchEntries from user as well.
	 * @param subscription not null 
	 */
	void checkSpecificSubscription(Subscription subscription) {
		
		// Only subscriptions that name a producer are checked. Each failure is logged at SEVERE
		// and thrown as IllegalArgumentException.
		if (subscription.isSpecific()) {
			ServiceID producerID = subscription.getProducerID();
			Class topic = subscription.getTopic();
			ServiceItem producerServiceItem;
			// The lock is held only for the lookup. The checks below use the ServiceItem as it was
			// read here.
			synchronized(m_synch) {
				producerServiceItem = m_producerTable.getServiceItem(producerID);
			}
			if (producerServiceItem == null) {
				String message = "AbstractNotificationConsumer.subscribe: producer " + producerID + " is unknown to:" + toString(); 
				m_logger.severe(message);
				throw new IllegalArgumentException(message);
			}
			if (!NotificationUtil.isSupportedByServiceItem(producerServiceItem, topic)) {
				String message = "AbstractNotificationProducer.subscribe: producer " + producerID + "does not support topic: " + topic + "for:" + toString(); 
				m_logger.severe(message);
				throw new IllegalArgumentException(message);
			}
			if (!NotificationUtil.allAttrsMatch(subscription.getMatchEntries(), producerServiceItem.attributeSets)) {
				String message = "AbstractNotificationProducer.subscribe: producer " + producerID + "does not support all desired attributes for:" + toString(); 
				m_logger.severe(message);
				throw new IllegalArgumentException(message);				
			}
		} else {
			/**
			 * permissive - allow non-specific sub, even if nobody (yet)
			 * registered to receive notifications for topic
			 */
		}
	}
	
	boolean subscriptionRequiresProducer(Subscription subscription, ServiceItem producerServiceItem) {
		// True when the subscription names no producer or names this one, and its match entries
		// all match the producer's attributes. The single & evaluates both parts.
		boolean retVal = (!subscription.isSpecific() || subscription.getProducerID().equals(producerServiceItem.serviceID));
		retVal = retVal & NotificationUtil.allAttrsMatch(subscription.getMatchEntries(), producerServiceItem.attributeSets);
		return retVal;
	}
	
	/**
	 * @param notification derived from {@link AbstractNotification} class must not be null 
	 */
	public void deliverNotification(AbstractNotification notification) {
		// Couriers are collected under m_synch and delivered after the lock is released, so
		// listeners run without it.
		List couriers = new ArrayList();	
		NotificationFilter filter = notification.getFilter();
		synchronized (m_synch) {			
			// Check to ensure producer is registered...
			Entry[] producerAttr = m_producerTable.getMatchEntries(notification.getServiceID());
			// A notification from a producer missing from m_producerTable is dropped, with only a
			// FINE log entry.
			if ( producerAttr == null ) {
				m_logger.fine("We received a notification from a producer that we don't think we've registered with.  Topic: " + notification.getMatchTopic() + " Producer: " + notification.getServiceID() + "C:" + toString()); 
				return;
			}
			// subscriptions specific to this producer first, then those for any producer
			Iterator iter = getIteratorOverDeliveryTargets(notification.getMatchTopic(), filter, notification.getServiceID(), producerAttr);
			while (iter.hasNext()) {
				Subscription sub = (Subscription)iter.next();
				Subscription.NotificationCourier courier = sub.createNotificationCourier();
				couriers.add(courier);
			}
				
			iter = getIteratorOverDeliveryTargets(notification.getMatchTopic(), filter, null, producerAttr);
			while (iter.hasNext()) {
				Subscription sub = (Subscription)iter.next();
				Subscription.NotificationCourier courier = sub.createNotificationCourier();
				couriers.add(courier);
			}
		}
	
		m_logger.fine("Delivering notification [" + notification.getClass().getName() + "] to " + couriers.size() + " listeners. (Seq#" + notification.getSeqNo() + ")");
		
		// Delivery is synchronous, on the caller's thread, in list order. A failing listener is
		// logged at INFO and the others still receive the notification.
		for (int idx = 0; idx < couriers.size(); idx++) {
			Subscription.NotificationCourier courier = (Subscription.NotificationCourier)couriers.get(idx);
			m_logger.finer("Delivering notification [" + notification.getClass().getName() + "] to " + courier.getSubscription().getListener() + " (Seq#" + notification.getSeqNo() + ")");

			try {
				courier.deliver(notification);
				// success - don't log anything
			} catch (Throwable t) {
				m_logger.log(Level.INFO, "FAILED delivering notification [" + notification.getClass().getName() + "] to " + courier.getSubscription().getListener() + " (Seq#" + notification.getSeqNo() + ")", t);
			}
			m_logger.finer("Finished delivering notification [" + notification.getClass().getName() + "] to " + courier.getSubscription().getListener() + " (Seq#" + notification.getSeqNo() + ")");

		}
		m_logger.fine("Finished delivering notification [" + notification.getClass().getName() + "] to " + couriers.size() + " listeners. (Seq#" + notification.getSeqNo() + ")");
	}

	/**
	 * only send updates to one sub
	 * @param sub 
	 * @param producerID may be null for sub not including specific producer
	 * @param updateType 
	 * @param updatedObj 
	 */
	public void deliverUpdateForOneSubscription(Subscription sub, ServiceID producerID, SubscriptionUpdateType updateType, Object updatedObj) {
		List<Object> couriers = new ArrayList<Object>();	
		Subscription.UpdateCourier courier = sub.createUpdateCourier();
		// A null courier means nothing is queued for this subscription.
		if (courier != null) {
			couriers.add(courier);
		}
		if (!couriers.isEmpty()) {
			m_logger.finer("Subscription update:" + updateType + " enqueued for single subscription to:" + sub.getTopic() + "for:" + toString());
			addJobForDelivery(updateType, updatedObj, couriers);
		}
	}
	
	/**
	 * filter null is allowed here
	 * @param topic not null and must represent an AbstractNotification subclass
	 * @param filter may be null 
	 * @param producerID may be null 
	 * @param updateType must not be null 
	 * @param updatedObj 
	 */
	public void deliverUpdate(Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producerID, SubscriptionUpdateType updateType, Object updatedObj) {
		String topicName = NotificationUtil.simpleClassName(topic);
		// Never thrown. It only gives the FINER log entry a stack trace of the caller.
		Exception debugEx = new Exception("harmless - for debugging only");
		/**
		 * may deliver to multiple subscriptions
		 */
		List couriers = new ArrayList();
		m_logger.log(Level.FINER, "deliverUpdate4 P:" + producerID + ", T:" + topicName + ", F:" + filter + ", type:" + updateType + "for:" + toString(), debugEx);
		synchronized (m_synch) {
			Entry[] producerAttr = null;
			producerAttr = m_producerTable.getMatchEntries(producerID);
			// Updates from a producer missing from m_producerTable are dropped, as in
			// deliverNotification.
			if ( producerAttr == null ) {
				m_logger.fine("We received a subscription update from a producer we don't think we've registered with.  This may be because lease expired.  Topic: " + topic.getClass() + " Producer: " + producerID + "C:" + toString());
				return;
			}

			// add couriers for specific subscriptions
			Iterator<Subscription> iter = getIteratorOverDeliveryTargets(topic, filter, producerID, producerAttr);
			while (iter.hasNext()) {
				Subscription sub = iter.next();
				Subscription.UpdateCourier courier = sub.createUpdateCourier();
				if (courier != null) {
					couriers.add(courier);
					m_logger.finer("Subscription update:" + updateType + " enqueued(a) for sub to T:" + NotificationUtil.simpleClassName(sub.getTopic()) + ", F:" + sub.getFilter() + ", P:" + producerID + "C:" + toString());
				}
			}

			// With a null filter, as passed by the ServiceItem overload below, the pass for
			// subscriptions with no specific producer is skipped.
			if (filter != null) {
				iter = getIteratorOverDeliveryTargets(topic, filter, null, producerAttr);
				while (iter.hasNext()) {
					Subscription sub = iter.next();
					Subscription.UpdateCourier courier = sub.createUpdateCourier();
					if (courier != null) {
						couriers.add(courier);
						m_logger.finer("Subscription update:" + updateType + " enqueued(b) for sub to T:" + NotificationUtil.simpleClassName(sub.getTopic()) + ", F:" + sub.getFilter() + ", P:" + producerID + "C:" + toString());
					}
				}
			}
		}
		
		if (!couriers.isEmpty()) {
			// Couriers are queued, not called here, so updates reach listeners on the agent thread
			// or the pool, not the caller's thread.
			addJobForDelivery(updateType, updatedObj, couriers);
		}
	}

	/**
	 * @param producerID must not be null
	 * @param updateType must not be null
	 * @param updatedObj (service item) 
	 */
	public void deliverUpdate(ServiceID producerID, SubscriptionUpdateType updateType, ServiceItem updatedObj) {
		// updatedObj and its attributeSets must not be null. Each TopicEntry naming a valid topic
		// gets its own deliverUpdate call. For example, a producer advertising three topics can
		// queue up to three jobs.
		Entry[] attrSet = updatedObj.attributeSets;
		for (int idx = 0; idx < attrSet.length; idx++) {
			if (attrSet[idx] instanceof TopicEntry) {
				TopicEntry topicEntry = (TopicEntry)attrSet[idx];
				if (NotificationUtil.isTopic(topicEntry.getTopic())) {
					deliverUpdate(topicEntry.getTopic(), null, producerID, updateType, updatedObj);
				}
			}
		}
	}
	
	/**
	 * @param topic must not be null and must represent an AbstractNotification subclass (class.isAssignableFrom(AbstractNotification.class)
	 * @param listener must not be null 
	 * @param updateListener may be null 
	 * @return Subscription object
	 */
	public Subscription subscribe(Class<? extends AbstractNotification> topic, INotificationListener listener, ISubscriptionUpdateListener updateListener) { // convenience method
		Subscription.Parms subParms = new Subscription.Parms(topic, listener);
		subParms.setUpdateListener(updateListener);
		return subscribe(subParms);
	}
	/**
	 * @param topic must not be null and must represent an AbstractNotification subclass (class.isAssignableFrom(AbstractNotification.class)
	 * @param filter must not be null
	 * @param producer may be null
	 * @param listener must not be null
	 * @param updateListener may be null 
	 * @return Subscription object
	 */
	public Subscription subscribe(Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producer, INotificationListener listener, ISubscriptionUpdateListener updateListener) {
		Subscription.Parms subParms = new Subscription.Parms(topic, listener);
		subParms.setFilter(filter);
		subParms.setProducerID(producer);
		subParms.setUpdateListener(updateListener);
		return subscribe(subParms);
	}
	/**
	 * Fills the two lists in parallel, so topics.get(i) goes with filters.get(i). A topic repeats
	 * once per matching filter: topic A with matching filters F1 and F2 gives topics [A, A] and
	 * filters [F1, F2]. The asserts run only with -ea.
	 */
	void getMatchingTopicsFilters(ServiceItem svcItem, List<Class<? extends AbstractNotification>> topics, List<NotificationFilter> filters) {
		assert svcItem != null && topics != null && filters != null;
		assert topics.size() == 0 && filters.size() == 0;
		Entry[] attrs = svcItem.attributeSets;
		synchronized (m_synch) {
			Iterator iter = m_subscriptionTable.getIteratorOverTopics();
			while (iter.hasNext()) {
				Class topic = (Class)iter.next();
				if (NotificationUtil.isSupportedByServiceItem(svcItem, topic)) {
					// iterate over existing (topic-appropriate) filters 
					Iterator filterIter = m_subscriptionTable.getIteratorOverFiltersForTopic(topic);
					while (filterIter.hasNext()) {
						NotificationFilter filter = (NotificationFilter)filterIter.next();
						if (m_subscriptionTable.hasMatchingNonSpecificSub(topic, filter, attrs)) {
							// add topic and filter as a pair
							topics.add(topic);
							filters.add(filter);									
						}
					} // end of while (filterIter.hasNext() {...
				}
			}
		}
	}
	/**
	 * Tells whether a particular subscription looks "hot" - 
	 * whether it matches any producer known to our producer table. <p>
	 * 
	 * This method is protected by {@link AbstractNotificationConsumer#m_synch}.
	 * 
	 * @param subscription not null 
	 * @return true if this sub "looks hot" according to our producer table, false otherwise 
	 */
	public boolean isHot(Subscription subscription) {
		boolean retVal = false;
		ServiceID subscriptionProducerID = subscription.getProducerID();
		Entry[] subscriptionMatchEntries = subscription.getMatchEntries(); // direct, no copy...
		synchronized(m_synch) {
			Iterator iter = m_producerTable.getIteratorForTopic(subscription.getTopic());
			while (iter.hasNext()) {
				ServiceItem aServiceItem = (ServiceItem)iter.next();
				Entry[] attrs = m_producerTable.getMatchEntries(NotificationUtil.getServiceID(aServiceItem));
				boolean producerMatches;
				// True when the subscription names no producer, or names this service item's
				// producer.
				producerMatches = !(subscriptionProducerID != null && !NotificationUtil.getServiceID(aServiceItem).equals(subscriptionProducerID));
				if (producerMatches) {
					if (NotificationUtil.allAttrsMatch(subscriptionMatchEntries, attrs)) {
						retVal = true;
						// The first matching producer is enough to call the subscription hot.
						break;
					}
				}
			}
			return retVal;
		}
	}
	
	/**
	 * @param updateType 
	 * @param updatedObj 
	 * @param couriers (list) null not allowed; minimum one 
	 */
	private void addJobForDelivery(SubscriptionUpdateType updateType, Object updatedObj, List<Object> couriers) {
		// The agent is non-null exactly when the pool was null at construction, so one branch
		// always has a target.
		if (m_updateDeliveryAgent != null) {
			m_updateDeliveryAgent.addJob(updateType, updatedObj, couriers);
		} else {
			m_updateDeliveryPool.addJob(updateType, updatedObj, couriers);
		}
	}
	/**
	 * Exhaustive search for matches; relies on {@link SubscriptionTable} to differentiate 
	 * between wildcard and non-wildcard subscriptions
	 * @param topic 
	 * @param filter may be null 
	 * @param producerID 
	 * @param producerAttr array
	 * @return iterator over Subscriptions
	 */
	private Iterator<Subscription> getIteratorOverDeliveryTargets(Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producerID, Entry[] producerAttr) {
		// A Set, so a subscription returned by both passes below gets a single courier.
		Set<Subscription> targets = new HashSet<Subscription>();

		// look at non-wildcards first..
		for (Iterator<Subscription> iter = m_subscriptionTable.getIteratorOverSubscriptions(topic, filter, producerID); iter.hasNext(); ) {
			Subscription sub = iter.next();
			if (NotificationUtil.allAttrsMatch(sub.getMatchEntries(), producerAttr)) {
				targets.add(sub);
			}
		}
		
		// iff we didn't get a wildcard, then there may be some that match the wildcard
		if (filter != null && !filter.equals(NotificationFilter.NO_FILTER)) {
			for (Iterator<Subscription> iter = m_subscriptionTable.getIteratorOverSubscriptions(topic, NotificationFilter.NO_FILTER, producerID); iter.hasNext(); ) {
				Subscription sub = iter.next();
				if (NotificationUtil.allAttrsMatch(sub.getMatchEntries(), producerAttr)) {
					targets.add(sub);
				}
			}
		}

		return targets.iterator();
	}
	
	// unit test access
	SubscriptionTable debugGetSubscriptionTable() {
		return m_subscriptionTable;
	}

	
	ProducerTable debugGetProducerTable() {
		return m_producerTable;
	}
	
	Object debugGetSync() {
		return m_synch;
	}
}

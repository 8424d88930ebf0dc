package com.dratetro.workgroup.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Holds one PTItem per producer, keyed by the producer's ServiceID. Nothing here synchronizes, so
 * callers must serialize access to the table.
 */
class ProducerTable {

	/**
	 * Per-producer state: the registered ServiceItem and transport data, the attributes used for
	 * matching, the job queue and two status flags.
	 */
	private static class PTItem {

		ServiceItem m_serviceItem;

		// OPTIMIZATION: retrieved from serviceItem by way of ugly loop

		Entry[] m_matchEntries;

		// NOTE: set while a thread is assigned to process this producer's job list.

		boolean m_threadAssignedToList;

		// NOTE: the pending variable indicated that an asynch operation has been started on behalf of the listener but the payload has
		// not yet been
		// sent to the listener.

		boolean m_pending = false;

		// Opaque transport data registered along with the producer
		Object m_transportInfo;

		// Jobs queued for this producer, taken from the front of the list
		List<TCPNotificationConsumer.RemoteJob> m_jobList = new ArrayList<TCPNotificationConsumer.RemoteJob>();
	}

	/*
	 * An iterator for iterating through the ServiceItems of the producers that support that topic.
	 */
	private static class PTProducerOfTopicIterator implements Iterator<ServiceItem> {

		private Class<? extends AbstractNotification> m_topic;
		private Iterator<PTItem> m_hashElements;
		private ServiceItem m_nextItem;

		/*
		 * construct the iterator to iterate through the ServiceItems of the producers that support the specified topic.
		 */
		private PTProducerOfTopicIterator(Class<? extends AbstractNotification> topic, Iterator<PTItem> hashElements) {
			m_topic = topic;
			m_hashElements = hashElements;
			// Looks ahead to the first matching producer now, so the constructor already consumes
			// table entries up to that match.
			advanceToNextItemForTopic();
		}

		/**
		 * Leaves m_nextItem null once the underlying iterator runs out, which is the state hasNext
		 * reports as the end.
		 */
		private void advanceToNextItemForTopic() {
			m_nextItem = null;
			while (m_hashElements.hasNext()) {
				ServiceItem si = (m_hashElements.next()).m_serviceItem;
				if (NotificationUtil.isSupportedByServiceItem(si, m_topic)) {
					m_nextItem = si;
					break;
				}
			}
		}

		public void remove() {
			assert false : "remove not supported by PTProducerOfTopicIterator";
		}

		public boolean hasNext() {
			return m_nextItem != null;
		}

		/**
		 * Advances before returning, so hasNext is accurate for the following call.
		 */
		public ServiceItem next() {
			if (m_nextItem != null) {
				final ServiceItem siReturned = m_nextItem;
				advanceToNextItemForTopic();
				return siReturned;
			}

			throw new NoSuchElementException();
		}
	}

	// Key 1: ServiceID
	// Value: ProducerTable.PTItem
	final Map<ServiceID,PTItem> m_table = new HashMap<ServiceID,PTItem>();

	/**
	 * Replaces any earlier item with the same ServiceID, so re-adding a producer drops its queued
	 * jobs and resets its pending and thread-assigned flags.
	 */
	void add(ServiceItem serviceItem, Object transportInfo) {
		assert serviceItem != null : "null serviceItem";
		assert transportInfo != null : "null transportInfo";
		PTItem item = new PTItem();
		item.m_serviceItem = serviceItem;
		item.m_transportInfo = transportInfo;
		m_table.put(serviceItem.serviceID, item);

		// OPTIMIZATION: retrieve entries from ServiceItem by way of ugly loop
		List<Entry> matchEntries = new ArrayList<Entry>(serviceItem.attributeSets.length);
		// attributeSets must be non-null; a null array throws NullPointerException after the item
		// is already in the table.
		for (int i = 0; i < serviceItem.attributeSets.length; i++) {
			Entry e = serviceItem.attributeSets[i];
			// Topic and transport entries are left out, so only the producer's other attributes
			// take part in matching; attributes [topic, X, transport] give match entries [X].
			if (!(e instanceof TopicEntry) && !(e instanceof TransportEntry)) {
				matchEntries.add(e);
			}
		}
		item.m_matchEntries = matchEntries.toArray(new Entry[matchEntries.size()]);
	}

	/**
	 * If the thread is assigned to a producer, it has work to do, and another thread should not be started.
	 * 
	 * @param si ServiceItem of the producer to check
	 * @return True if this producer already has a thread assigned to process its jobs.
	 */
	boolean isThreadAssignedToList(ServiceItem si) {
		if (si == null)
			throw new NullPointerException("Null ServiceItem");

		if (m_table == null)
			return false;

		// An unknown producer reads as "no thread assigned", while setThreadAssignedToList throws
		// for it.
		PTItem pti = m_table.get(si.serviceID);

		if (pti == null)
			return false;

		return pti.m_threadAssignedToList;
	}

	/**
	 * Sets whether a thread has been assigned to process the job list of the producer.
	 * 
	 * @param si ServiceItem of the producer to set
	 * @param isAssigned Boolean value for the assigned state.
	 */
	void setThreadAssignedToList(ServiceItem si, boolean isAssigned) throws NotificationException {
		if (si == null)
			throw new NullPointerException("Null ServiceItem or RemoteJob.");

		if (m_table == null) {
			throw new NotificationException("ProducerTable map is null.");
		}

		PTItem pti = m_table.get(si.serviceID);

		if (pti == null)
			throw new NotificationException("Producer not in table");

		pti.m_threadAssignedToList = isAssigned;
	}

	/**
	 * queue a job internally to be executed later
	 */
	void queueJob(ServiceItem si, TCPNotificationConsumer.RemoteJob j) throws NotificationException {

		if (si == null || j == null)
			throw new NullPointerException("Null ServiceItem or RemoteJob.");

		if (m_table == null) {
			throw new NotificationException("ProducerTable map is null.");
		}

		PTItem pti = m_table.get(si.serviceID);

		// The producer may no longer be in the table; report that instead of operating on a missing item.

		List<TCPNotificationConsumer.RemoteJob> list;
		if (pti != null) {
			list = pti.m_jobList;
		} else {
			throw new NotificationException("Error retrieving job list.");
		}

		if (list != null) {
			list.add(j);
		} else {
			throw new NotificationException("Error retrieving job list.");
		}
	}

	/**
	 * Retrieves a job from the queue. When null is returned from the list, that indicates that there are no jobs to be executed.
	 * 
	 * @param si The ServiceItem whose joblist to use.
	 * @return a RemoteJob object to be executed.
	 */
	TCPNotificationConsumer.RemoteJob getJob(ServiceItem si) throws NotificationException {
		if (si == null) {
			throw new NullPointerException("Null ServiceItem");
		}

		if (m_table == null) {
			throw new NotificationException("ProducerTable map is null.");
		}

		PTItem pti = m_table.get(si.serviceID);
		List<TCPNotificationConsumer.RemoteJob> list;

		if (pti == null) {
			list = null;
		} else {
			list = pti.m_jobList;
		}

		if (list != null) {
			// Jobs leave from the front, so they run in the order queued. An empty queue gives
			// null; an unknown producer throws.
			return list.size() > 0 ? list.remove(0) : null;
		}

		throw new NotificationException("Error retrieving job list.");
	}

	/**
	 * Safe query of whether a job queue is empty or not.
	 * 
	 * @param si The ServiceItem of the job queue to query.
	 * @return True if this producer currently has jobs queued.
	 */
	boolean hasMoreJobs(ServiceItem si) {
		if (si == null)
			throw new NullPointerException("Null ServiceItem");

		boolean hasJobs = false;

		try {
			// An unknown producer or missing list is logged at FINEST and reported as having no
			// jobs.
			if (jobQueueSize(si) > 0) {
				hasJobs = true;
			}
		} catch (NotificationException ne) {
			Logger.getLogger(ProducerTable.class.getName()).log(Level.FINEST, "Empty ProducerTable job queue due to error.", ne);
		}

		return hasJobs;
	}

	/**
	 * Return the size of the job queue. Non-destructive.
	 */
	int jobQueueSize(ServiceItem si) throws NotificationException {
		if (si == null)
			throw new NullPointerException("Null ServiceItem");

		if (m_table == null) {
			throw new NotificationException("ProducerTable map is null.");
		}

		PTItem pti = m_table.get(si.serviceID);

		if (pti == null) {
			throw new NotificationException("Item for " + si.serviceID + " is null.");
		}

		List<TCPNotificationConsumer.RemoteJob> list = pti.m_jobList;

		if (list != null) {
			return list.size();
		}

		throw new NotificationException("Error retrieving job list.");
	}

	/**
	 * Unknown producers are ignored without error, while isPending throws for them.
	 */
	void setPending(ServiceItem si, boolean pendingState) {
		assert si != null : "null serviceItem";
		if (m_table != null) {
			PTItem item = m_table.get(si.serviceID);
			if (item != null) {
				item.m_pending = pendingState;
			}
		}
	}

	/**
	 * true if pending asynch operation
	 */
	boolean isPending(ServiceItem si) throws NotificationException {
		if (m_table == null) {
			throw new NotificationException("ProducerTable map is null.");
		}

		if (si == null) {
			throw new NotificationException("Service Item is null -- should not happen");
		}

		PTItem pti = m_table.get(si.serviceID);

		if (pti == null)
			throw new NotificationException("Service item corresponds to null ProducerTable information.");

		return pti.m_pending;
	}

	/**
	 * Retrieve a ServiceItem.
	 * 
	 * @param serviceID The serviceID of the requested item.
	 * @return A ServiceItem representing the service corresponding to ServiceID, null if there isn't one.
	 */
	ServiceItem getServiceItem(ServiceID serviceID) {
		PTItem pti = null;
		ServiceItem si = null;

		pti = m_table.get(serviceID);

		if (pti != null)
			si = pti.m_serviceItem;

		return si;
	}

	/**
	 * Get the Entries that this producer matches against. Used to reduce loop complexity.
	 * 
	 * @param serviceID The serviceID of the producer.
	 * @return The entries to match or null if the producer is not in the table.
	 */
	Entry[] getMatchEntries(ServiceID serviceID) {
		Entry[] fields = null;

		PTItem pti = m_table.get(serviceID);

		if (pti != null) {
			fields = pti.m_matchEntries;
		}

		return fields;
	}

	/**
	 * Remove a producer from the table.
	 * 
	 * @param si The ServiceItem of the producer whose entry to remove.
	 */
	void remove(ServiceItem si) {
		// Drops the producer's whole item, including any jobs still queued. si must be non-null.
		m_table.remove(si.serviceID);
	}

	/**
	 * Retrieve the opaque blob that the producer registered.
	 * 
	 * @param si The ServiceItem of the producer
	 * @return The opaque data object
	 */
	Object getTransportInfo(ServiceItem si) {
		PTItem pti = m_table.get(si.serviceID);
		Object obj = null;

		if (pti != null)
			obj = pti.m_transportInfo;

		return obj;
	}

	Iterator<ServiceItem> getIteratorForTopic(Class<? extends AbstractNotification> topic) {
		assert NotificationUtil.isTopic(topic) : "not a valid topic";
		// The iterator walks the live values view, so adding or removing producers while it is in
		// use makes the HashMap iterator fail fast.
		return new PTProducerOfTopicIterator(topic, m_table.values().iterator());
	}

	/**
	 * Returns a new list, so later changes to the table do not show in it.
	 */
	List<ServiceItem> getAllServiceItems() {
		List<ServiceItem> allItems = new ArrayList<ServiceItem>();
		Iterator<PTItem> it = m_table.values().iterator();
		while (it.hasNext()) {
			allItems.add((it.next()).m_serviceItem);
		}
		return allItems;
	}

}

/* EOF */

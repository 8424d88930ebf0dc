package com.dratetro.workgroup.notification;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
 * A HashMap/HashSet implementation for the purpose of holding subscriptions, grouped by topic and filter.
 */
class SubscriptionTable {
	final Logger m_logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Nested helper class to hold both the non-specific and specific subscriptions
	 */
	private static class Subs {
		/**
		 * Null while no non-specific subscription exists; removeSubscription sets it back to null
		 * when it empties, so a non-null set is never left empty there.
		 */
		Set<Subscription> /*guarded-by{this}*/ m_nonSpecificSubs;
		/**
		 * Null while no specific subscription exists; a producer's set is dropped when it empties,
		 * and the map is nulled when its last producer goes.
		 */
		Map<ServiceID, Set<Subscription>> /*guarded-by{this}*/ m_specificSubs;
		
		/**
		 * Must be called holding the parent object's lock
		 * non-synchronized on [THIS].
		 * @return true if subs/nonspecific subs both empty
		 */
		boolean isEmpty() {
			// Checks only for null, so it depends on removeSubscription nulling each field once it
			// empties; an empty but non-null set would keep the filter bucket alive.
			return (m_nonSpecificSubs == null && m_specificSubs == null);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			if (m_nonSpecificSubs != null && m_nonSpecificSubs.size() > 0) {
				sb.append("Nonspecific subscriptions:").append(NotificationUtil.NL);
				Iterator<Subscription> i = m_nonSpecificSubs.iterator();
				while (i.hasNext()) {
					sb.append("  ").append(i.next()).append(NotificationUtil.NL);
				}
			} else {
				sb.append("No nonspecific subscriptions").append(NotificationUtil.NL);
				if (m_nonSpecificSubs != null) {
					sb.append("empty map??").append(NotificationUtil.NL);
				}
			}
			if (m_specificSubs != null && m_specificSubs.size() > 0) {
				sb.append("Specific subscriptions:").append(NotificationUtil.NL);
				Iterator<Map.Entry<ServiceID, Set<Subscription>>> i = m_specificSubs.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry<ServiceID, Set<Subscription>> entry = i.next();
					ServiceID sid = entry.getKey();
					Set<Subscription> set = entry.getValue();
					sb.append("  ").append("Specific producer:").append(sid).append(NotificationUtil.NL);
					if (set == null) {
						sb.append("    ").append("NULL SUBS HASHSET??").append(NotificationUtil.NL);
					} else if (set.size() == 0) {
						sb.append("    ").append("EMPTY SUBS HASHSET??").append(NotificationUtil.NL);
					} else {
						Iterator<Subscription> j = set.iterator();
						while (j.hasNext()) {
							sb.append("    ").append(j.next()).append(NotificationUtil.NL);
						}
					}
				}
			} else {
				sb.append("No specific subscriptions").append(NotificationUtil.NL);
			}
			return sb.toString();
		}		
	}
	
	/**
	 * Convenience method: returns an iterator over all the topics
	 * guarded-by{THIS}
	 * @return the iterator; never returns null
	 */
	Iterator<Class<? extends AbstractNotification>> getIteratorOverTopics() {
		// This is a live key view, so the lock on this table must be held for as long as the
		// iterator is in use.
		Set<Class<? extends AbstractNotification>> set = m_hashTopicToFilters.keySet();
		assert (set != null) : "keyset returns null??  Should not happen!"; 
		return set.iterator();
	}

	/**
	 * Convenience method: returns an iterator over all the filters for the given topic.
	 * guarded-by{THIS}
	 * Never returns null: if there are no filters for this topic, returns an iterator over an empty set.
	 * @param topic the topic
	 * @return the iterator; never returns null
	 */
	Iterator<NotificationFilter> getIteratorOverFiltersForTopic(Class<? extends AbstractNotification> topic) {
		Map<NotificationFilter, Subs> map = getHashMapForTopic(topic);
		Set<NotificationFilter> set;
		if (map == null) {
			set = Collections.emptySet();
		} else {
			set = map.keySet();
			assert (set != null) : "null returned by keySet??? Shouldn't happen; Bloch promised!";
		}
		return set.iterator();
	}

	/**
	 * Returns an iterator over the matching subscriptions.
	 * Never returns null.
	 * Important: this should be protected by an external lock on THIS for its whole use:
	 * synchronized(this) {
	 *   i=table.getIteratorOverSubscriptions(...);
	 *   // whatever needs to be done with the iterator
	 * }
	 */
	Iterator<Subscription> getIteratorOverSubscriptions(Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID id) {
		Set<Subscription> set = null;
		// A fresh set, so that combination (3) can merge results without changing any stored set.
		Set<Subscription> tempSet = new HashSet<Subscription>();
		
		// Multiple input combinations:
		// (1) topic, filter=null, producer=null: not supported; logged, returns no subscriptions
		// (2) topic, filter!=null, producer=null: get the non-specific subscriptions for this filter; possibly zero
		// (3) topic, filter=null, producer!=null: get the specific subscriptions for the given producer plus all non-specific subscriptions, over all filters; possibly zero
		// (4) topic, filter!=null, producer!=null: get the specific subscriptions for that filter for that producer; possibly zero

		// This is the filter we will be looking for... 
		NotificationFilter filterValue = filter;
		
		Map<NotificationFilter, Subs> map = getHashMapForTopic(topic);
		if (map != null) {
			if (filter == null) {
				if (id == null) {
					// can't handle this combination!
					m_logger.log(Level.SEVERE, "producer and filter both null?", new Exception("Exception for debugging"));
				} else {
					// combination (3)
					Iterator<Subs> i = map.values().iterator();
					while (i.hasNext()) {
						Subs subs = i.next();
						if (subs.m_specificSubs != null) {
							Set<Subscription> innerSet = subs.m_specificSubs.get(id);
							if (innerSet != null) {
								// Merged into a HashSet, so a subscription found under several
								// filters is returned once.
								tempSet.addAll(innerSet);
							}
						}
						if (subs.m_nonSpecificSubs != null) {
							tempSet.addAll(subs.m_nonSpecificSubs);
						}
					}
				}
			} else {
				Subs subs = map.get(filterValue); 
				if (subs != null) {
					if (id != null) {
						// combination (4):
						if (subs.m_specificSubs != null) {
							set = subs.m_specificSubs.get(id);
						}
					} else {
						// combination (2):
						set = subs.m_nonSpecificSubs;
					}
					// otherwise keep the empty set, so a valid set is always returned
					if (set != null) {
						// Here the iterator walks the table's own stored set, so the table must
						// not change while it is in use.
						tempSet = set;
					}
				}
			}
		}
		return tempSet.iterator();
	}

	/**
	 * Determines whether a matching non-specific subscription exists.
	 * Must be called with external lock. 
	 */
	boolean hasMatchingNonSpecificSub(Class<? extends AbstractNotification> topic, NotificationFilter filter, Entry[] attributes) {
		boolean match = false;
		// A null filter makes this combination (1), which logs and yields nothing, so the result
		// is then false.
		Iterator<Subscription> iteratorOverSubs = getIteratorOverSubscriptions(topic, filter, null);
		while (iteratorOverSubs.hasNext()) {
			Subscription sub = iteratorOverSubs.next();
			if (NotificationUtil.allAttrsMatch(sub.getMatchEntries(), attributes)) {
				match = true;
				break;
			}
		}
		return match;
	}
	
	/**
	 * Returns the hashmap for the given topic/class.
	 * Synchronize on the table for thread safety.
	 * @param topic the Class for the topic to be looked up.
	 * @return the map.
	 */
	private Map<NotificationFilter, Subs> getHashMapForTopic(Class<? extends AbstractNotification> topic) {
		// require an actual Class in method signature so that a call like table.get("string literal") wont compile!
		assert (NotificationUtil.isTopic(topic)) : "invalid topic";
		
		// Null when the topic has no subscriptions; removeSubscription removes a topic once its
		// last filter bucket goes.
		return m_hashTopicToFilters.get(topic);
	}
	
	// Two-level hash: top level group on Class (the datatype/topic), second level on filter
	private Map<Class<? extends AbstractNotification>, Map<NotificationFilter, Subs>> /*guarded-by{this}*/ m_hashTopicToFilters 
		= new HashMap<Class<? extends AbstractNotification>, Map<NotificationFilter, Subs>>();

	/**
	 * Adds the given subscription to the table.
	 * @param sub the subscription
	 * @return true if 1st for topic/filter, false otherwise.
	 */
	boolean addSubscription(Subscription sub) {
		assert(sub != null) : "null subscription?";
		Class<? extends AbstractNotification> topic = sub.getTopic();
		NotificationFilter filter = sub.getFilter();
		boolean createdNewBucket = false;
		// Buckets are created lazily at each level; removeSubscription removes them again when
		// they empty.
		Map<NotificationFilter, Subs> map = m_hashTopicToFilters.get(topic); 
		if (map == null) {
			map = new HashMap<NotificationFilter, Subs>();
			m_hashTopicToFilters.put(topic, map);
		}
		Subs subs = map.get(filter);
		if (subs == null) {
			subs = new Subs();
			map.put(filter, subs);
			// True only when the topic/filter bucket is new, whether the subscription is specific
			// or not.
			createdNewBucket = true;
		}
		if (sub.isSpecific()) {
			if (subs.m_specificSubs == null) {
				subs.m_specificSubs = new HashMap<ServiceID, Set<Subscription>>();
			}
			Set<Subscription> set = subs.m_specificSubs.get(sub.getProducerID());
			if (set == null) {
				set = new HashSet<Subscription>();
				subs.m_specificSubs.put(sub.getProducerID(), set);
			}
			set.add(sub);
		} else {
			if (subs.m_nonSpecificSubs == null) {
				subs.m_nonSpecificSubs = new HashSet<Subscription>();
			}
			subs.m_nonSpecificSubs.add(sub);
		}
		return createdNewBucket;
	}

	/**
	 * Removes the given subscription from the table.
	 * @param sub the subscription
	 * @return true if the last of it's type, false otherwise.
	 */
	boolean removeSubscription(Subscription sub) {
		assert(sub != null) : "removeSubscription: null subscription?";
		Class<? extends AbstractNotification> topic = sub.getTopic();
		NotificationFilter filter = sub.getFilter();
		// True only when the whole topic/filter bucket is removed, mirroring addSubscription's
		// true.
		boolean wasLastOfType = false;
		Map<NotificationFilter, Subs> map = m_hashTopicToFilters.get(topic); 
		// With assertions disabled, removing an unknown subscription fails with a
		// NullPointerException in one of the next lookups.
		assert (map != null) : "topic not present";
		Subs subs = map.get(filter);
		assert (subs != null) : "filter not present";
		if (sub.isSpecific()) {
			assert (subs.m_specificSubs != null) : "specific subscription not present";
			Set<Subscription> set = subs.m_specificSubs.get(sub.getProducerID());
			assert (set != null) : "specific subscription not present";
			set.remove(sub);
			
			// if the producer's bucket is now empty, remove it; if it was the last producer, kill the map
			// (save memory and ensure reinitialization above will work next time)
			if (set.isEmpty()) {
				subs.m_specificSubs.remove(sub.getProducerID());
				if (subs.m_specificSubs.isEmpty()) {
					subs.m_specificSubs = null;
				}
			}
		} else {
			assert (subs.m_nonSpecificSubs != null) : "nonspecific subscription not present";
			subs.m_nonSpecificSubs.remove(sub);
			// if the bucket is now empty, kill the bucket (save memory and ensure reinitialization above will work next time)
			if (subs.m_nonSpecificSubs.isEmpty()) {
				subs.m_nonSpecificSubs = null;
			}
		}
		if (subs.isEmpty()) {
			wasLastOfType = true;
			map.remove(filter);
			if (map.isEmpty()) {
				// Removing the empty topic map makes getHashMapForTopic return null, so the
				// iterator methods yield nothing for it.
				m_hashTopicToFilters.remove(topic);
			}
		}
		return wasLastOfType;
	}
}

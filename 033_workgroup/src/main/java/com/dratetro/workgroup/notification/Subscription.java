package com.dratetro.workgroup.notification;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * A basic representation of a consumer subscription linking a notification consumer to a notification listener. This class is used to
 * allow a consumer to subscribe to notifications with a given notification listener. This class manages subscription cancellation, topic,
 * filter, and specific producer matches.
 */
public final class Subscription {

	/**
	 * Mutable parameter set for a subscription. Topic and listener are required up front; the
	 * filter and match entries are never null.
	 */
	public static class Parms {
		/**
		 * the topic
		 */
		private Class<? extends AbstractNotification> m_parmsTopic;
		/**
		 * the notification listener to call back
		 */
		private INotificationListener m_parmsNotificationListener;
		/**
		 * the update listener
		 */
		private ISubscriptionUpdateListener m_parmsUpdateListener;
		/**
		 * the producerID if any
		 */
		private ServiceID m_parmsProducerID;
		/**
		 * The filter to be applied.
		 */
		private NotificationFilter m_parmsFilter;
		/**
		 * Field to be matched.
		 */
		private Entry[] m_parmsMatchEntries;

		public Parms(Class<? extends AbstractNotification> topic, INotificationListener notificationListener) {
			super();
			if (topic == null || notificationListener == null) {
				throw new IllegalArgumentException("topic and notificationListener must be nonnull");
			}
			this.setTopic(topic);
			m_parmsNotificationListener = notificationListener;
			m_parmsUpdateListener = null;
			m_parmsProducerID = null;
			m_parmsFilter = NotificationFilter.NO_FILTER;
			m_parmsMatchEntries = new Entry[0];
		}

		/**
		 * Get the topic
		 * 
		 * @return the topic
		 */
		public final Class<? extends AbstractNotification> getTopic() {
			return m_parmsTopic;
		}

		/**
		 * Set the topic
		 */
		public final void setTopic(Class<? extends AbstractNotification> topic) {
			// Null topics are rejected by the constructor first, so this message can read the
			// topic's name.
			if (!NotificationUtil.isTopic(topic)) {
				throw new IllegalArgumentException("class: " + topic.getName() + " does not derive from " + AbstractNotification.class.getName());
			}
			m_parmsTopic = topic;
		}

		/**
		 * Get the notification listener
		 * 
		 * @return the notification listener
		 */
		public final INotificationListener getNotificationListener() {
			return m_parmsNotificationListener;
		}

		/**
		 * Set the notification Listener
		 */
		public final void setNotificationListener(INotificationListener notificationListener) {
			m_parmsNotificationListener = notificationListener;
		}

		/**
		 * Get the update listener, may be null
		 * 
		 * @return the update listener or null
		 */
		public final ISubscriptionUpdateListener getUpdateListener() {
			return m_parmsUpdateListener;
		}

		/**
		 * Set the update listener, may be null
		 */
		public final void setUpdateListener(ISubscriptionUpdateListener updateListener) {
			m_parmsUpdateListener = updateListener;
		}

		/**
		 * Get the producerID to listen for, may be null
		 * 
		 * @return the producerID or null
		 */
		public final ServiceID getProducerID() {
			return m_parmsProducerID;
		}

		/**
		 * Set the producerID to listen for, may be null
		 */
		public final void setProducerID(ServiceID producerID) {
			m_parmsProducerID = producerID;
		}

		/**
		 * Get the filter to be applied; NO_FILTER if no filter is applied.
		 * 
		 * @return the filter
		 */
		public final NotificationFilter getFilter() {
			return m_parmsFilter;
		}

		/**
		 * Set the filter to be applied, may be null for no filter applied.
		 */
		public final void setFilter(NotificationFilter filter) {
			// Null becomes NO_FILTER, so getFilter never returns null.
			m_parmsFilter = (filter == null) ? NotificationFilter.NO_FILTER : filter;
		}

		/**
		 * Gets the entries to be matched against producers. Affects the matching of producers to consumers.
		 * 
		 * @return an array of entires to be matched.
		 */
		public final Entry[] getMatchEntries() {
			return m_parmsMatchEntries.clone();
		}

		/**
		 * Sets the entries to be matched against producers. Affects the matching of producers to consumers.
		 * 
		 * @param matchEntries an array of entires to be matched.
		 */
		public final void setMatchEntries(Entry[] matchEntries) {
			m_parmsMatchEntries = (matchEntries == null) ? new Entry[0] : matchEntries.clone();
		}
	}

	/**
	 * Logger for this class
	 */
	static final Logger s_logger = Logger.getLogger(Subscription.class.getName());

	/**
	 * private subscription object used for synchronization
	 */
	private final Object m_synch = new Object();

	/**
	 * Determines if unsubscribe has already been called on this object, making calling it again irrelevant.
	 */
	private volatile boolean m_unsubscribeCalled = false;

	/**
	 * The notification consumer
	 */
	private final INotificationConsumer m_consumer;

	/**
	 * The topic
	 */
	private final Class<? extends AbstractNotification> m_topic;

	/**
	 * The filter
	 */
	private final NotificationFilter m_filter;

	/**
	 * The specific producer
	 */
	private final ServiceID m_producerID;

	/**
	 * The listener to call when a notification is made
	 */
	private final INotificationListener m_notificationListener;

	/**
	 * Composed of two things: 1. Produced by a call to subscribe 2. cleared by a cancel
	 */
	private boolean m_isAlive;

	/**
	 * Fields to be matched on when searching for a producer.
	 */
	private Entry[] m_matchEntries;

	/**
	 * Null for a subscription handled directly by m_consumer; otherwise holds one child per
	 * sub-consumer, each linking back through m_superSubscription.
	 */
	private final Subscription[] m_subSubscriptions;

	private Subscription m_superSubscription;

	private ISubscriptionUpdateListener m_updateListener;

	Subscription(INotificationConsumer consumer, INotificationConsumer[] subConsumers, Parms parms) {
		super();
		assert (consumer != null) : "Subscription ctor: null consumer not allowed.";
		m_consumer = consumer;
		m_superSubscription = null;
		// Without sub-consumers, this subscription is served only by m_consumer.
		if ((subConsumers == null) || (subConsumers.length == 0)) {
			m_subSubscriptions = null;
		} else {
			INotificationConsumer[] subscribeTypes;
			final ServiceID producerID = parms.getProducerID();
			// With no specific producer, the subscription goes through every sub-consumer.
			if (producerID == null) {
				subscribeTypes = subConsumers;
			} else {
				final List<INotificationConsumer> candidates = new ArrayList<INotificationConsumer>();
				for (int consumerIndx = 0; consumerIndx < subConsumers.length; consumerIndx++) {

					// Each sub-consumer is told to listen for the topic before being asked whether
					// it knows the producer.
					if (subConsumers[consumerIndx] instanceof AbstractNotificationConsumer) {
						((AbstractNotificationConsumer) subConsumers[consumerIndx]).startListeningForProducers(parms.getTopic());
					} else {
						s_logger.warning("cannot convert subConsumer to AbstractNotificationConsumer");
					}

					if (subConsumers[consumerIndx] instanceof IPackageNotificationConsumer) {
						IPackageNotificationConsumer pkgConsumer = (IPackageNotificationConsumer) subConsumers[consumerIndx];
						if (pkgConsumer.isSpecificProducerKnown(producerID)) {
							candidates.add(subConsumers[consumerIndx]);
						}
					}
				}
				// Exactly one sub-consumer must know the producer: none gives
				// IllegalArgumentException, more than one IllegalStateException.
				if (candidates.size() == 0) {
					throw new IllegalArgumentException("specific producer: " + producerID + " is not known");
				} else if (candidates.size() == 1) {
					subscribeTypes = new INotificationConsumer[candidates.size()];
					candidates.toArray(subscribeTypes);
				} else {
					throw new IllegalStateException("ambiguity subscribing to specific producer from Universal Consumer");
				}
			}
			m_subSubscriptions = new Subscription[subscribeTypes.length];
			final NotificationFilter candidateFilter = parms.getFilter();
			for (int consumerIndx = 0; consumerIndx < subscribeTypes.length; consumerIndx++) {
				// Transports that cannot filter subscribe with NO_FILTER. The caller's filter is
				// restored after each subscribe, so the next sub-consumer and the fields below see
				// it. If subscribe throws, parms is left holding NO_FILTER.
				if (!subscribeTypes[consumerIndx].getTransportType().canFilter()) {
					parms.setFilter(NotificationFilter.NO_FILTER);
				}
				m_subSubscriptions[consumerIndx] = subscribeTypes[consumerIndx].subscribe(parms);
				// Back-link, so couriers built from the child report and check this parent
				// subscription instead.
				m_subSubscriptions[consumerIndx].m_superSubscription = this;
				parms.setFilter(candidateFilter);
			}
		}
		// Read after the loop, so m_filter holds the caller's filter and not the NO_FILTER used
		// for some children. Match entries arrive as a copy.
		m_topic = parms.getTopic();
		m_filter = parms.getFilter();
		m_producerID = parms.getProducerID();
		m_notificationListener = parms.getNotificationListener();
		m_updateListener = parms.getUpdateListener();
		m_matchEntries = parms.getMatchEntries();
		m_isAlive = true;
	}

	/**
	 * Total constructor.
	 * 
	 * @param consumer The notification consumer that produced this instance.
	 * @param topic The topic for which to register.
	 * @param filter (optional) The filter to be applied.
	 * @param producerID (optional) a specific producer to subscribe to.
	 * @param notificationListener The listener to notify.
	 * @param updateListener Listener to receive subscription state change notifications.
	 */
	Subscription(INotificationConsumer consumer, Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producerID, INotificationListener notificationListener,
			ISubscriptionUpdateListener updateListener) {
		// Same as the Parms constructor with no sub-consumers.
		this(consumer, null, getParms(topic, filter, producerID, notificationListener, updateListener));
	}

	/**
	 * Total constructor.
	 * 
	 * @param consumer The notification consumer that produced this instance.
	 * @param topic The topic for which to register.
	 * @param filter (optional) The filter to be applied.
	 * @param producerID (optional) a specific producer to subscribe to.
	 * @param notificationListener The listener to notify.
	 * @param updateListener Listener to receive subscription state change notifications.
	 */
	Subscription(INotificationConsumer consumer, INotificationConsumer[] subConsumers, Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producerID,
			INotificationListener notificationListener, ISubscriptionUpdateListener updateListener) {
		this(consumer, subConsumers, getParms(topic, filter, producerID, notificationListener, updateListener));
	}

	/**
	 * Filter null is turned into NO_FILTER by setFilter; match entries stay empty.
	 */
	private static Parms getParms(Class<? extends AbstractNotification> topic, NotificationFilter filter, ServiceID producerID, INotificationListener notificationListener, ISubscriptionUpdateListener updateListener) {
		Parms parms = new Parms(topic, notificationListener);
		parms.setFilter(filter);
		parms.setProducerID(producerID);
		parms.setUpdateListener(updateListener);
		return parms;
	}

	/**
	 * Retrieve the topic with which this instance was registered. Once set, this can never be changed.
	 * 
	 * @return The topic with which this instance was registered.
	 */
	public final Class<? extends AbstractNotification> getTopic() {
		return m_topic;
	}

	/**
	 * Retrieve the filter that was provided for this subscription.
	 * 
	 * @return The filter that was provided for this subscription.
	 */
	public final NotificationFilter getFilter() {
		return m_filter;
	}

	/**
	 * Retrieve the transport type of this subscription.
	 * 
	 * @return The transport type of this subscription
	 */
	public final NotificationTransportType getTransportType() {
		return m_consumer.getTransportType();
	}

	/**
	 * Retrieve the notification consumer used to establish this subscription.
	 * 
	 * @return The notification consumer used to establish this subscription.
	 */
	public final INotificationConsumer getConsumer() {
		return m_consumer;
	}

	/**
	 * Retrieve the specific producerID that was provided for this subscription.
	 * 
	 * @return The specific producerID that was provided for this subscription.
	 */
	public final ServiceID getProducerID() {
		return m_producerID;
	}

	/**
	 * Gets the entries to be matched against producers. Used to affect the matching of producers to consumers.
	 * 
	 * @return an array of entires to be matched.
	 */
	public final Entry[] getMatchEntries() {
		return m_matchEntries.clone();
	}

	/**
	 * Determines if this subscription is for a specific producerID.
	 * 
	 * @return true if this subscription is for a specific producerID, false otherwise.
	 */
	public final boolean isSpecific() {
		return (m_producerID != null);
	}

	/**
	 * Cancels this subscription, so that no more notifications flow from the producer to the consumer.
	 */
	public final void unsubscribe() {
		// Test-and-set under m_synch: only the first caller sees false and does the cancellation;
		// later or concurrent calls do nothing.
		final boolean alreadyCalled;
		synchronized (m_synch) {
			alreadyCalled = this.unsubscribeCalled();
		}
		if (alreadyCalled || !m_isAlive) {
			// already called or being called
		} else {
			// The consumer, or each child's consumer, must implement IPackageNotificationConsumer,
			// or the cast throws ClassCastException.
			if (m_subSubscriptions == null) {
				((IPackageNotificationConsumer) m_consumer).unsubscribe(this);
			} else {
				for (int consumerIndx = 0; consumerIndx < m_subSubscriptions.length; consumerIndx++) {
					final Subscription subSubscription = m_subSubscriptions[consumerIndx];
					((IPackageNotificationConsumer) subSubscription.getConsumer()).unsubscribe(subSubscription);
				}
			}
			// Cleared only after the consumers are told, so notifications may still be delivered
			// while unsubscription is in progress. Afterwards createUpdateCourier returns null.
			m_updateListener = null;
			m_isAlive = false;
			s_logger.finer("Subscription canceled for:" + m_topic);
		}
	}

	/**
	 * Determines if this subscription is still alive.
	 * 
	 * @return true if this subscription is alive and notifications will flow from producer to consumer, false otherwise.
	 */
	public final boolean isAlive() {
		return m_isAlive;
	}

	/**
	 * A human readable version of the parameters of the subscription.
	 * 
	 * @return the readable form.
	 */
	@Override
	public String toString() {
		return "topic:" + m_topic + ", filter:" + m_filter + ", specific producerID:" + m_producerID + ", alive:" + m_isAlive + ", consumer type:" + m_consumer.getClass().toString() + ", notif listener:"
				+ m_notificationListener + ", update listener:" + m_updateListener;
	}

	/**
	 * A measure of the activity on this subscription, as reported by the consumer (or by any of the sub-subscriptions).
	 * 
	 * @return true if the subscription is alive and the consumer reports it as hot.
	 */
	public final boolean isHot() {
		// For a composite, hot if any child is hot; this object's own m_isAlive is not consulted,
		// and children after the first hot one are not asked.
		boolean isHot = false;
		if (m_subSubscriptions == null) {
			isHot = m_isAlive && ((IPackageNotificationConsumer) m_consumer).isHot(this);
		} else {
			for (int consumerIndx = 0; consumerIndx < m_subSubscriptions.length; consumerIndx++) {
				isHot = isHot || m_subSubscriptions[consumerIndx].isHot();
			}
		}
		return isHot;
	}

	NotificationCourier createNotificationCourier() {
		return new NotificationCourier(m_notificationListener, this);
	}

	/**
	 * Convenience method to set the state of the subscription when unsubscribe is called.
	 * 
	 * @return previous state of unsubscribeCalled.
	 */
	private boolean unsubscribeCalled() {
		// Caller must hold m_synch so reading and setting the flag act as one step.
		boolean ret = m_unsubscribeCalled;
		m_unsubscribeCalled = true;
		return ret;
	}

	/**
	 * Creates a courier for the update listener.
	 * 
	 * @return the courier, or null if there is no update listener.
	 */
	UpdateCourier createUpdateCourier() {
		if (m_updateListener == null) {
			return null;
		}
		return new UpdateCourier(m_updateListener, this);
	}

	/**
	 * Delivers notifications to the listener on behalf of the top-level subscription.
	 */
	static class NotificationCourier {
		private final INotificationListener m_listener;
		private final Subscription m_subscription;

		NotificationCourier(INotificationListener listener, Subscription subscription) {
			super();
			assert (listener != null);
			assert (subscription != null);
			m_listener = listener;
			// A child with a parent is replaced by the parent, so the listener receives the parent
			// and liveness is checked on it. This only happens for couriers created after the
			// parent's constructor has linked the child.
			if (subscription.m_superSubscription != null) {
				m_subscription = subscription.m_superSubscription;
			} else {
				m_subscription = subscription;
			}
		}

		Subscription getSubscription() {
			return m_subscription;
		}

		/**
		 * A dead subscription drops the notification with an INFO log. Anything thrown by the
		 * listener, Errors included, is logged at WARNING and not passed to the caller.
		 */
		void deliver(AbstractNotification notification) {
			if (m_subscription.isAlive()) {
				try {
					s_logger.finer("Routing notification [" + notification.getClass().getName() + "] to listener [" + m_listener.getClass().getName() + "]");
					m_listener.triggered(m_subscription, notification);
				} catch (Throwable t) {
					s_logger.log(Level.WARNING, "throw by INotificationListener of type:" + m_listener.getClass().toString(), t);
				}
			} else {
				s_logger.info("NOT routing notification [" + notification.getClass().getName() + "] to listener [" + m_listener.getClass().getName() + "] because the subscription is not alive");
			}
		}
	}

	static class UpdateCourier {
		private final ISubscriptionUpdateListener m_listener;
		private final Subscription m_subscription;

		UpdateCourier(ISubscriptionUpdateListener listener, Subscription subscription) {
			super();
			assert (listener != null);
			m_listener = listener;
			if (subscription.m_superSubscription != null) {
				m_subscription = subscription.m_superSubscription;
			} else {
				m_subscription = subscription;
			}
		}

		Subscription getSubscription() {
			return m_subscription;
		}

		/**
		 * Unlike notifications, updates are delivered without a liveness check. A ServiceItem
		 * context adds the producer ID to the log line, which is written only if the listener
		 * returns normally.
		 */
		void deliver(SubscriptionUpdateType updateType, Object context) {
			String suffix = "";
			if (context instanceof ServiceItem) {
				suffix = "P:" + (NotificationUtil.getServiceID((ServiceItem) context)).toString();
			}
			try {
				m_listener.subscriptionEventOccurred(updateType, m_subscription, context);
				s_logger.finer("Subscription update event:" + updateType + " for T:" + NotificationUtil.simpleClassName(m_subscription.getTopic()) + ", F:" + m_subscription.getFilter() + suffix
						+ " sent to:" + m_listener.getClass().getName());
			} catch (Throwable t) {
				s_logger.log(Level.WARNING, "throw by ISubscriptionUpdateListener of type:" + m_listener.getClass().toString(), t);
			}
		}
	}

	public INotificationListener getListener() {
		return m_notificationListener;
	}

}

/* EOF */

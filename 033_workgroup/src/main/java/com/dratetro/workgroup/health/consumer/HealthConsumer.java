package com.dratetro.workgroup.health.consumer;

import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.HealthLevelItem;
import com.dratetro.workgroup.health.common.HealthSummary;
import com.dratetro.workgroup.health.common.HeartBeat;
import com.dratetro.workgroup.health.common.ServiceIDItem;
import com.dratetro.workgroup.health.common.SleepNotification;
import com.dratetro.workgroup.health.producer.IHealthProducer;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationConsumer;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.ISubscriptionUpdateListener;
import com.dratetro.workgroup.notification.NotificationConsumerFactory;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.notification.SubscriptionUpdateType;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.AvidName;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Location;

/**
 * This is the primary class of the Workgroup Health Consumer API. Use this
 * class to negotiate with the environment for health information producers.
 * Once health producers in the environment are evidenced, the HealthConsumer
 * class will provide for reporting workgroup health status as well as specific
 * health details of the Workgroup.
 */
public final class HealthConsumer {

	final static private Logger s_logger = Logger.getLogger(HealthConsumer.class.getPackage().getName());

	/**
	 * Use this constant to indicate that you wish to subscribe for health summaries only
	 * via Service Notification.
	 */
	static public final int SUBSCRIBE_SUMMARY = 0x01;

	/**
	 * Use this constant to indicate that you wish to subscribe for heart beats only
	 * via Service Notification.
	 */
	static public final int SUBSCRIBE_HEARTBEAT = 0x02;

	/**
	 * Use this constant to indicate that you wish to subscribe for both health summaries
	 * and heart beats via Service Notifications.
	 */
	static public final int SUBSCRIBE_ALL = (SUBSCRIBE_SUMMARY | SUBSCRIBE_HEARTBEAT);

	/**
	 * Pass this value to the getInstance method to indicate that you do not wish
	 * to have broken event notifications work around logic.
	 */
	static public final int NO_CONSUMER_RESET = -1;


	/**
	 * Passed as secondsBeforeSubscriptionReset to reset just before a producer would become
	 * unresponsive. getInstance() also passes it as the check interval, which is ignored when
	 * resets are off.
	 */
	static public final int IMMEDIATE_CONSUMER_RESET = 0;

	private static final long  MS_PER_SECOND                         = 1000L;

	private static final long  MS_PER_MINUTE                         = 60000L;

	private static final long  MS_PER_HOUR                           = 3600000L;

	/**
	 * 120000 ms (2 minutes) of silence on all topics marks a producer unresponsive.
	 */
	private static final long  UNRESPONSIVE_MS                       = 2 * 60 * MS_PER_SECOND;

	/**
	 * 120000 - 5000 = 115000 ms. This is both the early-reset threshold and the minimum spacing
	 * between immediate resets.
	 */
	private static final long  ALMOST_UNRESPONSIVE_MS                = UNRESPONSIVE_MS - (5 * MS_PER_SECOND);

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case. It
	 * decides whether resets dispose of and recreate the notification consumer or reuse it.
	 */
	private static final boolean RECREATE_CONSUMER_ON_RESET =
			Boolean.getBoolean("com.dratetro.workgroup.health.consumer.recreateconsumeronreset");

	private static HealthConsumer s_consumerInstance;

	private static Entry[] s_attributeFilterSet = null;

	/**
	 * If you wish to scope the HealthConsumer's range, pass in the list of attributes to use
	 * to limit the set of HealthProducers you wish to connect to.
	 */
	public static void setAttributeFilterSet( Entry[] attributeFilterSet )
	{
		// The array is copied, so later changes by the caller do not leak in. It only affects an
		// instance constructed after this call.
		s_attributeFilterSet = (attributeFilterSet == null) ? null : attributeFilterSet.clone();
	}

	/**
	 * Creates and returns an instance of the Health Consumer.  Note that
	 * only one instance of the HealthConsumer may be created.
	 *
	 * @return A reference to the singleton instance of the HealthConsumer.
	 * @throws HealthException If this method cannot create the HealthConsumer
	 *                         instance.
	 */
	public static synchronized HealthConsumer getInstance() throws HealthException {
		return HealthConsumer.getInstance( NO_CONSUMER_RESET, IMMEDIATE_CONSUMER_RESET);
	}

	/**
	 * Creates and returns an instance of the Health Consumer.  Note that
	 * only one instance of the HealthConsumer may be created.
     *
     * When secondsBeforeSubscriptionReset is greater than zero, it indicates
     * that you want to reset subscriptions for ALL producers when ANY of them
     * have not been heard from in the number of seconds indicated by the parameter.
     *
     * When secondsBeforeSubscriptionReset is zero, it indicates that you want
     * a reset to occur for ALL producers when a single producer is about to
     * enter unresponsive state.  This value is hard limited to 5 seconds before
     * unresponsive.
     *
     * When secondsBeforeSubscriptionReset is less than be zero, then we do
     * nothing.
     *
     * The value for secondsBetweenResetChecks is ignored if secondsBeforeSubscriptionReset
     * is less than zero.
	 *
	 * @secondsBeforeSubscriptionReset number of seconds before we trigger a reset.  If zero,
	 *       we work around broken subscriptions by resetting just before the
	 *       producer may be set as dead/unresponsive.
     * @secondsBetweenResetChecks number of seconds between checks
	 * @return A reference to the singleton instance of the HealthConsumer.
	 * @throws HealthException If this method cannot create the HealthConsumer
	 *                         instance.
	 */
    public static synchronized HealthConsumer getInstance(int secondsBeforeSubscriptionReset, int secondsBetweenResetChecks)
    	throws HealthException {
		// The arguments only matter on the first call; later calls return the existing instance
		// whatever they pass.
		if (null == s_consumerInstance)
			s_consumerInstance = new HealthConsumer(secondsBeforeSubscriptionReset, secondsBetweenResetChecks);
		return s_consumerInstance;
	}

    /** Used internally for translating global health status
	 * TODO:  Add translation for importance.
	 *  */
    private static int getTranslatedGlobalStatus(int consumerLevel)
	{
		// 0	normal		--> normal
		if ( 0 == consumerLevel )
			return 0;

		// 1    important --> important
		else if ( 1 == consumerLevel )
			return 1;

		// 2    fault		--> critical
		else if ( 2 == consumerLevel )
			return 2;

		// 4    sleeping		--> normal
		else if (  4 == consumerLevel )
			return 0;

		// 3    unresponsive  --> important
		else if ( 3 == consumerLevel )
			return 1;

		// 5    disabled	-->  normal
		else if (  5 == consumerLevel )
			return 0;

		else
		{
			s_logger.log(Level.WARNING, "Attempted to map an unknown consumer health level to workgroup health level.  Returned critical.");
			return 2;
		}
	}


	private final Map<String, ServiceItem> m_healthProducerSvcItems;

	private final Map<String, ServiceID> m_notificationProducerSvcIDs;

	private final Map<String, Integer> m_healthProducerHealthLevels;

	private final Map<String, Integer> m_healthProducerMinorLevels;

	/**
	 * Receipt of any topic; drives the unresponsive check.
	 */
	private final Map<String, NotificationHeartBeatTimeInfo> m_lastNotificationReceiptTimes;

	/**
	 * Summary receipt only; drives SummaryReceiptChecker.
	 */
	private final Map<String, Date> m_lastSummaryReceiptTimes;

	private boolean m_bRegistered;

	private int m_nInitialSubscriptions;

	private final Date m_dateStarted;

	private Date m_dateLastSubscriptionReset;

	private int m_numSubscriptionResets;

	private INotificationConsumer m_notificationConsumer = null;

	private Subscription m_heartbeatSubscription;

	private Subscription m_summarySubscription;

	private Subscription m_sleepNotificationSubscription;

	private final Object m_synch = new Object();

	private ServiceDiscoveryManager m_discoveryManager;

	private String m_selectedHealthSourceSvcID;

	private HealthInformation m_healthInformation;

	private SystemConfigurationManager m_sysConfigManager;

	/**
	 * Guards m_discoveredHosts and m_requiredHosts; m_synch guards the per-producer maps.
	 */
	private final Object m_reqHostsSynch = new Object();

	/*
	 * Hashtable - map
	 * key - host name (note as toUpperCase()'d)
	 * value - number refs (good idea to track in case more than 1 services run on host)
	 */
	private Hashtable<String, Integer> m_discoveredHosts
	= new Hashtable<String, Integer>();

	/*
	 * Hashtable - map
	 * key - host name (note as toUpperCase()'d)
	 * value - host name (as toUpperCase()'d)
	 */
	private Hashtable<String, String> m_requiredHosts
	= new Hashtable<String, String>();

	private final int m_secondsBeforeSubscriptionReset;

	private SummaryReceiptChecker m_summaryReceiptChecker = null;

	private ResetNeededChecker m_resetNeededChecker = null;

	private long m_timeLastReset;

	private boolean m_resetNeeded = false;

	private String m_resetNeededServiceID = null;

	private final Entry[] m_attributeFilterSet;

	/**
	 * Remembers which producers were logged as unresponsive, so each transition is logged once.
	 */
	private final List<String> m_unresponsiveSvcList;

	/**
	 * Listeners are matched by identity, not equals. The value is the event filter mask (1
	 * summary, 2 heartbeat).
	 */
	private final Map<IHealthNotificationListener, Integer> m_listenerMap;

	private final List<IHealthConsumerFilter> m_filterList;

	private ServiceDiscoveryListener m_sdl = new ServiceDiscoveryListener() {

		public void serviceAdded( ServiceDiscoveryEvent event ) {
			ServiceItem si = event.getPostEventServiceItem();
			String sid = si.serviceID.toString();

			if ( s_logger.isLoggable(Level.FINE) ) {
				s_logger.info("-----=====-----> Service Added: " + getServiceDescriptionByItem(si));
			}

			// Filters are applied only here. A rejected service is never tracked, and its later
			// change events are ignored.
			if ( !checkFilters(si) ) {
				s_logger.info("Service rejected by HealthConsumerFilter(s).");
			} else {
				synchronized(m_synch) {
					m_healthProducerSvcItems.put(sid, si);
					// A new producer counts as normal until its first summary arrives.
					m_healthProducerHealthLevels.put(sid, 0);
					m_healthProducerMinorLevels.put(sid, 0);
				}
				updateHostsFound(si);
				updateListenersHealthSourceAdded(si);
			}
		}

		public void serviceRemoved( ServiceDiscoveryEvent event ) {
			ServiceItem si = event.getPreEventServiceItem();
			String sid = si.serviceID.toString();

			if ( s_logger.isLoggable(Level.FINE) ) {
				s_logger.info("<-----xxxxx----- Service Removed: " + getServiceDescriptionByItem(si));
			}
			boolean bTracked;
			synchronized(m_synch) {
				m_notificationProducerSvcIDs.remove(sid);
				bTracked = m_healthProducerSvcItems.remove(sid) != null;
				m_healthProducerHealthLevels.remove(sid);
				m_healthProducerMinorLevels.remove(sid);
				m_lastNotificationReceiptTimes.remove(sid);
				m_lastSummaryReceiptTimes.remove(sid);
			}
			if (bTracked) {
				updateHostsRemoved(si);
			}
			updateListenersHealthSourceRemoved(si);
		}

		public void serviceChanged(ServiceDiscoveryEvent ev)
		{
			ServiceItem pktServiceItem = ev.getPostEventServiceItem();

			if(pktServiceItem == null){
				s_logger.severe("ServiceChanged got null serviceItem!");
				return;
			}

			ServiceID sid = pktServiceItem.serviceID;
			if(sid == null){
				s_logger.severe("ServiceChanged got null service id!");
				return;
			}

			if (s_logger.isLoggable(Level.FINE))
			{
				s_logger.info("<-----ccccc----- Service Changed: " +
						getServiceDescriptionByItem(pktServiceItem));
			}

			// if we have this service (our producer with this svcID), change our saved item to reflect change

			synchronized(m_synch)
			{
				// Only services already tracked are updated, so a filtered-out service stays
				// untracked.
				if(m_healthProducerSvcItems.containsKey(sid.toString())) {
					m_healthProducerSvcItems.put(sid.toString(), pktServiceItem);
				}
			}
		}

		private void updateHostsFound(ServiceItem si) {

			String hostNameReceived = getHostName(si);

			// Services without a usable host name are left out of host tracking.
			if (hostNameReceived.length() > 0) {
				handleHostFound(hostNameReceived);
			}
		}

		private void handleHostFound(String hostNameReceived) {

			synchronized (m_synch) {
			synchronized (m_reqHostsSynch) {

				// Upper-casing makes host matching case-insensitive against required hosts.
				String hostNameAsUsed = hostNameReceived.toUpperCase();

				// The first service on a host makes it discovered. If the host is required,
				// listeners are told it is no longer missing.
				if(!m_discoveredHosts.containsKey( hostNameAsUsed )) {
					// add to discovered hosts and update listeners of required hosts missing
					m_discoveredHosts.put( hostNameAsUsed, 1 );
					if(m_requiredHosts.containsKey( hostNameAsUsed )) {
						updateListenersRequiredHostMissing(hostNameAsUsed, false);
					}
				} else {
					// this name already exists, increase refs to this host name
					Integer hostNameCount = m_discoveredHosts.get(hostNameAsUsed);
					m_discoveredHosts.put(hostNameAsUsed, hostNameCount + 1);
				}
			}
			}
		}

		private void updateHostsRemoved(ServiceItem si) {

			String hostNameReceived = getHostName(si);

			if (hostNameReceived.length() > 0 ) {
				handleHostRemoved(hostNameReceived);
			}

		}

		private void handleHostRemoved(String hostNameReceived) {

			synchronized (m_synch) {
			synchronized (m_reqHostsSynch) {

				String hostNameAsUsed = hostNameReceived.toUpperCase();

				if(m_discoveredHosts.containsKey( hostNameAsUsed )) {

					// check ref count
					Integer hostNameCount = m_discoveredHosts.get(hostNameAsUsed);
					// The host counts as gone only when its last tracked service is removed.
					if (hostNameCount > 1) {
						// just decrement ref count, no more change
						m_discoveredHosts.put(hostNameAsUsed, hostNameCount - 1 );
					}else{
						// must remove from discovered hosts list and update listeners of required hosts...

						m_discoveredHosts.remove( hostNameAsUsed );
						if(m_requiredHosts.containsKey( hostNameAsUsed )) {
							updateListenersRequiredHostMissing(hostNameAsUsed, true);
						}
					}
				}
			}
			}
		}
	};

	private INotificationListener m_nl = new INotificationListener() {

		private long m_lSummaryNotificationCount;
		private Date m_startTime = new Date();

		public void triggered( Subscription subscription,
				AbstractNotification notification ) {
			synchronized(m_synch) {
				// Element 0 is always the sender's service ID. Element 1 is a Boolean for sleep
				// notifications and a HealthLevelItem for summaries.
				Vector payload = (Vector) notification.getPayload();
				String svcID = ((ServiceIDItem) payload.get(0)).getServiceID();

				ServiceItem si = m_healthProducerSvcItems.get(svcID);
				// Notifications from producers that are not tracked, whether never added, filtered
				// out or removed, are dropped before their receipt time is recorded.
				if(si == null){
					s_logger.fine("The healthproducer " +
							getServiceDescriptionByString(svcID) +
							" has been removed!");
					return;
				}

				if ( s_logger.isLoggable(Level.FINE) ) {
					s_logger.fine("Notification received from " + getHostName(si) + " - " + getServiceName(si) + " at " + new Date().toString());
				}
				Date notificationTime = new Date();
				// Any topic, including sleep and wake, counts as a sign of life for the
				// unresponsive check.
				updateNotificationReceipt (svcID, notificationTime);

				if (subscription.getTopic() == SleepNotification.class) {
					s_logger.fine("ZZZ - Sleep notification triggered.");
					// true means the producer is going to sleep and false means it is waking up.
					if (((Boolean)payload.get(1)).booleanValue() == true) {
						handleSleepNotification( svcID );
					} else {
						handleWakeNotification( svcID );
					}
				} else {
					if ( subscription.getTopic() == HealthSummary.class ) {
						// special stuff to track services and make sure they are still alive
						m_lastSummaryReceiptTimes.put(svcID,
								new Date(notificationTime.getTime()));

						HealthLevelItem hli = (HealthLevelItem) payload.get(1);

                        m_lSummaryNotificationCount++;

						if ( s_logger.isLoggable(Level.FINE) )
                        {
                            Date deltaTime = new Date(notificationTime.getTime() - m_startTime.getTime());
                            // Float division, so a zero interval gives Infinity rather than an
                            // exception. Example: 50 summaries in 10000 ms gives 1000 * 50 / 10000
                            // = 5 notifications/s.
                            float evtsPerS = 1000.0F * (((float)m_lSummaryNotificationCount) / deltaTime.getTime());

                            s_logger.fine("Received " + m_lSummaryNotificationCount + " summary notifications in " + (deltaTime.getTime() / MS_PER_SECOND) + " seconds [" + evtsPerS + " notifications/s]");

                            s_logger.fine("Summary notification received from " +
									getServiceDescriptionByItem(si) +
									" hs : " + hli.getHealthLevel() +
									" num items : " + payload.size());
                        }

						m_healthProducerHealthLevels.put(svcID, new Integer(hli.getHealthLevel()));
						m_healthProducerMinorLevels.put(svcID, new Integer(hli.getMinorHealthLevel()));

						// Only the first summary records the notification-side ServiceID; later
						// summaries do not overwrite it.
						ServiceID fndNotSvcID = m_notificationProducerSvcIDs.get(svcID);
						if ( null == fndNotSvcID ) {
							m_notificationProducerSvcIDs.put(svcID, notification.getServiceID());
						}

						// The heartbeat subscription for the selected producer is created only
						// when its next summary arrives, because selectSource drops any existing
						// heartbeat subscription. It is bound to the producer ID carried by the
						// notification, and it is the only subscription given m_sul.
						if ( svcID.equals( m_selectedHealthSourceSvcID ) && m_heartbeatSubscription == null ) {
							// subscribe to the heart beat of the selected producer
							Subscription.Parms parms = new Subscription.Parms(HeartBeat.class, m_nl);
							if (m_attributeFilterSet != null) parms.setMatchEntries(m_attributeFilterSet);
							parms.setUpdateListener( m_sul );
							parms.setProducerID(notification.getServiceID());
							m_heartbeatSubscription = m_notificationConsumer.subscribe(parms);
						}
						// 1: health summary event
						updateListenersHealthUpdate(si, payload, SUBSCRIBE_SUMMARY);
					} else if ( subscription.getTopic() == HeartBeat.class ) {
						if ( s_logger.isLoggable(Level.FINE) ) {
							s_logger.fine("Heartbeat notification received from " + getServiceDescriptionByItem(si));
						}

						/* decode it */
						if(svcID.equals(m_selectedHealthSourceSvcID)) {
							try
							{
								m_healthInformation.update( payload );
							}
							catch(HealthException e)
							{
								// When the heartbeat payload cannot be applied, the producer is
								// asked for its complete set.
								requestCompleteSet(m_healthProducerSvcItems.get(m_selectedHealthSourceSvcID));
							}
							// 2: heart beat event
							updateListenersHealthUpdate(si, payload, SUBSCRIBE_HEARTBEAT);
						}
					}
				}
			}
		}

		private void handleWakeNotification(String svcID) {

			s_logger.fine("Processing wake notification for service " + getServiceDescriptionByString(svcID));

			// Waking resets the producer to normal; its next summary sets its real levels.
			m_healthProducerHealthLevels.put(svcID, new Integer(0));
			m_healthProducerMinorLevels.put(svcID, new Integer (0));
		}

		private void handleSleepNotification(String svcID) {

			s_logger.info("Processing sleep notification for service " + getServiceDescriptionByString(svcID));

			// 4: sleeping
			m_healthProducerHealthLevels.put(svcID, new Integer(4));
			m_healthProducerMinorLevels.put(svcID, new Integer(0));
		}

		private void updateNotificationReceipt(String svcID, Date notificationReceiptDate) {

			synchronized(m_synch) {
				s_logger.finer("Updating notification receipt time");

				// find the Date with the time of last known heartbeat
				if ( ! m_lastNotificationReceiptTimes.containsKey ( svcID ) ) {

					s_logger.fine("New producer - adding to notification receipt time table:" + getServiceDescriptionByString(svcID));

					// does not yet contain the serviceID, add now
					m_lastNotificationReceiptTimes.put (
							svcID,
							new NotificationHeartBeatTimeInfo( notificationReceiptDate ) );

				} else {

					NotificationHeartBeatTimeInfo notificationTiming = m_lastNotificationReceiptTimes.get(svcID);

					s_logger.fine("Updating notification receipt time for: " + getServiceDescriptionByString(svcID));
					notificationTiming.updateHBTime(notificationReceiptDate);
				}
			}

		}

		private void requestCompleteSet( ServiceItem si ) {
			IHealthProducer hs = (IHealthProducer) si.service;

			try {
				hs.getCompleteSet();
			}
			catch ( RemoteException e ) {
				s_logger.log(Level.SEVERE, "Remote Exception while requesting the complete set from health producer! " + getServiceDescriptionByItem(si) + " Details : " + e.toString(), e);
			}
		}
	};

	private ISubscriptionUpdateListener m_sul = new ISubscriptionUpdateListener() {

		public void subscriptionEventOccurred( SubscriptionUpdateType updateType,
				Subscription subscription,
				Object data ) {
			// do nothing, at least for now
		}
	};

	/**
	 * RMI needs a security manager to load remote classes; an existing one is kept.
	 */
	private HealthConsumer( int secondsBeforeSubscriptionReset, int secondsBetweenResetChecks )
	{
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new RMISecurityManager());
		}
		m_healthProducerSvcItems = new HashMap<String, ServiceItem>();
		m_notificationProducerSvcIDs = new HashMap<String, ServiceID>();
		m_healthProducerHealthLevels = new HashMap<String, Integer>();
		m_healthProducerMinorLevels = new HashMap<String, Integer>();
		m_lastNotificationReceiptTimes = new HashMap<String, NotificationHeartBeatTimeInfo>();
		m_lastSummaryReceiptTimes = new HashMap<String, Date>();
		m_dateStarted = new Date();
		// The filter set is fixed here, so setAttributeFilterSet after construction does not
		// change this instance's discovery or subscriptions.
		m_attributeFilterSet = s_attributeFilterSet;
		m_unresponsiveSvcList = new ArrayList<String>();
		m_listenerMap = new IdentityHashMap<IHealthNotificationListener,Integer>();
		m_filterList = new Vector<IHealthConsumerFilter>();

		synchronized(m_synch)
		{
			m_dateLastSubscriptionReset = null;
			m_numSubscriptionResets = 0;
			m_timeLastReset = m_dateStarted.getTime();
			// A positive tolerance checks summary receipt times, zero checks for
			// near-unresponsiveness, and any negative value turns resets off and is stored as -1.
			if(secondsBeforeSubscriptionReset > 0)
			{
				m_secondsBeforeSubscriptionReset = secondsBeforeSubscriptionReset;
				m_summaryReceiptChecker = new SummaryReceiptChecker(m_secondsBeforeSubscriptionReset,
						secondsBetweenResetChecks);
				m_summaryReceiptChecker.start();
				s_logger.info("This version of the HealthConsumer resets its subscriptions " +
						"with tolerance in seconds:" +
						secondsBeforeSubscriptionReset +
						" and secondsBetweenResetChecks:" +
						secondsBetweenResetChecks);
			}
			else if(secondsBeforeSubscriptionReset == 0)
			{
				// special case where we check for producer getting into just left of unresponsive state
				m_secondsBeforeSubscriptionReset = 0;
				m_resetNeededChecker = new ResetNeededChecker(
						secondsBetweenResetChecks);
				m_resetNeededChecker.start();
				s_logger.info("this version of the HealthConsumer resets its subscriptions " +
						"as soon as some producer gets close to being unresponsive with " +
						"secondsBetweenResetChecks:" +
						secondsBetweenResetChecks);
			}
			else
			{
				m_secondsBeforeSubscriptionReset = -1;
				s_logger.info("This version of the HealthConsumer does not " +
						"reset its subscriptions");
			}

			m_healthInformation = new HealthInformation();
			m_selectedHealthSourceSvcID = null;
		}


		// now just start a thread that will wait x seconds then initialize required hosts data
		final String DHE_THREAD_NAME = "Host Discovery Delay";
		// Until this thread runs, m_requiredHosts is empty and isRequiredHostMissing reports
		// false. The 30 s delay lets discovery fill m_discoveredHosts first, so only hosts still
		// undiscovered are reported missing.
		Thread initDelayThread = new Thread(DHE_THREAD_NAME) {

			public void run() {
				try {
					s_logger.info("starting host discovery delay thread.");
					Thread.sleep(30*MS_PER_SECOND); // 30 seconds should be good
				} catch (InterruptedException e) {
					s_logger.info("host discovery delay thread interrupted.");
				} finally {
					s_logger.info("awake after delay, time to init required hosts support...");
					initRequiredHostsSupport();
				}
			}
		};

		// A daemon thread, so it does not keep the JVM alive.
		initDelayThread.setDaemon(true);
		initDelayThread.start();
		m_bRegistered = false;
	}

	private void initRequiredHostsSupport() {

		m_sysConfigManager = new SystemConfigurationManager();

		m_sysConfigManager.addRequiredHostsChangeListener(new IRequiredHostsChangeListener() {

			// Compares the new required list with the old one. Hosts newly required and not yet
			// discovered are reported missing. Hosts no longer required are reported with false.
			public void requiredHostsChanged(String[] requiredHosts) {

				synchronized (m_synch) {
				synchronized (m_reqHostsSynch) {

					// make a shallow (but that's all we need) copy of the current hashtable
					Hashtable<String, String> currReq
					= new Hashtable<String, String>(m_requiredHosts);

					// recreate the whole thing each time using the newly supplied array
					m_requiredHosts.clear();

					for (int reqNameIndex = 0; reqNameIndex < requiredHosts.length; reqNameIndex++) {

						// Names are upper-cased to match the keys of m_discoveredHosts.
						String currNameAsUsed = requiredHosts[reqNameIndex].toUpperCase();
						m_requiredHosts.put(currNameAsUsed, currNameAsUsed);

						// is it new, if so mark as missing
						if (!currReq.containsKey(currNameAsUsed)) {

							if(!m_discoveredHosts.containsKey( currNameAsUsed )) {

								// newly added required OS that we have not discovered
								updateListenersRequiredHostMissing(currNameAsUsed, true);
							}
						}

						// remove whether or not it was there...our thinking is that currReq contains what is to be removed
						currReq.remove(currNameAsUsed);
					}

					// what's left in currReq is a collection of those formally required that are no longer on the list

					Enumeration<String> enumCurrReq = currReq.keys();
					while (enumCurrReq.hasMoreElements()) {
						String currName = enumCurrReq.nextElement();
						// fire it off, then nothing else is needed, it is just removed from the list period
						updateListenersRequiredHostMissing(currName, false);
					}
				}
				}
			}

		});
	}

	/**
	 * Registers the HealthConsumer object for producer discovery and notification,
	 * which will start the API listening for producers and register as a notification
	 * consumer listener.
	 *
	 * Consumers may want to register their listener for status changes before
	 * calling this method.
	 *
	 * @throws HealthException if either the notification or discovery subsystem
	 *                         cannot be initialized.
	 */
	public void register() throws HealthException {
		this.register(SUBSCRIBE_ALL);
	}

	/**
	 * The mask is stored before the registration check. A second call only changes what later
	 * subscription resets subscribe to; it does not subscribe again.
	 */
	public void register(int nInitialSubscriptions)
	throws HealthException
	{
		m_nInitialSubscriptions = nInitialSubscriptions;

		if(!m_bRegistered) {
			m_bRegistered = true;

			// Restarts the checker that unregister stopped.
			if(m_resetNeededChecker != null && Thread.State.NEW == m_resetNeededChecker.getState())
			{
				m_resetNeededChecker.start();
			}

			// DISCOVERY
			final ServiceTemplate template = new ServiceTemplate(null, new Class[] {IHealthProducer.class}, m_attributeFilterSet);
			try
			{
				m_discoveryManager = DiscoveryConfiguration.getServiceDiscoveryManager();
				m_discoveryManager.createLookupCache( template, null, m_sdl );
			}
			catch ( ConfigurationException e ) {
				s_logger.log(Level.SEVERE, "Configuration exception while getting the DiscoveryManager", e);
				throw new HealthException("DiscoveryManager could not be created!", e);
			}
			catch ( IOException e ) {
				s_logger.log(Level.SEVERE, "IOException while creating LookUpCache", e);
				throw new HealthException("DiscoveryManager could not create LookUpCache!", e);
			}

			initNotificationSubscriptions(nInitialSubscriptions, true);

			s_logger.fine("Health Consumer set up to subscribe to notifications from health sources");

		}
	}

	private void initNotificationSubscriptions(int nInitialSubscriptions, final boolean bCreateConsumer)
	throws HealthException
	{
		if(bCreateConsumer)
		{
			try {
				m_notificationConsumer = NotificationConsumerFactory.createConsumer(NotificationTransportType.UDP);
			}
			catch ( NotificationException e ) {
				throw new HealthException("Error initializing notification consumer! Details: " + e.toString(), e);
			}
		}

		try {
			// HEARTBEAT
			if ( ( nInitialSubscriptions & SUBSCRIBE_HEARTBEAT ) > 0 ) {
				s_logger.info("Subscribing for HeartBeat notifications");
				Subscription.Parms parms = new Subscription.Parms(HeartBeat.class, m_nl);
				if (m_attributeFilterSet != null) parms.setMatchEntries(m_attributeFilterSet);
				parms.setUpdateListener( null );
				m_heartbeatSubscription = m_notificationConsumer.subscribe(parms);
			}

			// HEALTH SUMMARY
			if ( ( nInitialSubscriptions & SUBSCRIBE_SUMMARY ) > 0 ) {
				s_logger.info("Subscribing for HealthSummary notifications");
				Subscription.Parms parms = new Subscription.Parms(HealthSummary.class, m_nl);
				if (m_attributeFilterSet != null) parms.setMatchEntries(m_attributeFilterSet);
				parms.setUpdateListener( null );
				m_summarySubscription = m_notificationConsumer.subscribe(parms);
			}

			// SLEEP NOTIFICATION
			s_logger.info("Subscribing for SleepNotification notifications");
			{
				Subscription.Parms parms = new Subscription.Parms(SleepNotification.class, m_nl);
				if (m_attributeFilterSet != null) parms.setMatchEntries(m_attributeFilterSet);
				parms.setUpdateListener( null );
				m_sleepNotificationSubscription = m_notificationConsumer.subscribe(parms);
			}
		} catch ( Throwable t ) {
			s_logger.log(Level.SEVERE, "initNotificationSubscriptions fails!", t);
			throw new HealthException("Error subscribing for notifications! Details: " + t.toString(),
					t instanceof Exception ? (Exception) t : new Exception(t));
		}
	}

	/**
	 * The subscription fields are taken and nulled under m_synch, and the unsubscribe calls then
	 * run without the lock. The notification handler meanwhile sees a null heartbeat subscription.
	 */
	private void tearDownNotificationSubscriptions(boolean bDisposeConsumer)
	{
		Subscription ourHeartbeatSubscription = null;
		Subscription ourSummarySubscription = null;
		Subscription ourSleepNotificationSubscription = null;

		// synch now, break bonds, then we'll unsubscribe 3 items at fast as we can
		synchronized (m_synch) {
			ourHeartbeatSubscription = m_heartbeatSubscription;
			ourSummarySubscription = m_summarySubscription;
			ourSleepNotificationSubscription = m_sleepNotificationSubscription;
			m_heartbeatSubscription = null;
			m_summarySubscription = null;
			m_sleepNotificationSubscription = null;
		}

		if ( ourHeartbeatSubscription != null ) {
			ourHeartbeatSubscription.unsubscribe();
		}
		if ( ourSummarySubscription != null ) {
			ourSummarySubscription.unsubscribe();
		}
		if ( ourSleepNotificationSubscription != null ) {
			ourSleepNotificationSubscription.unsubscribe();
		}
		// The consumer is disposed only when the caller will create a new one. Otherwise
		// initNotificationSubscriptions reuses it.
		if(bDisposeConsumer)
		{
			if(m_notificationConsumer != null)
			{
				try {
					m_notificationConsumer.dispose();
					s_logger.warning("disposed HealthConsumer's notification consumer");
				} catch (RemoteException e) {
					s_logger.log(Level.SEVERE, "remote exception disposing notification consumer!", e);
				} catch (NotificationException e) {
					s_logger.log(Level.SEVERE, "notification exception disposing notification consumer!", e);
				}
			}
		}
	}

	/**
	 *   Unregisters the HealthConsumer from discovery and notification and closes
	 *   active producer subscriptions.
	 *
	 *   @throws HealthException if either the notification or discovery subsystem
	 *                           is unable to complete the unregistration tasks.
	 */
	public void unregister() throws HealthException {
		s_logger.fine("Beginning to unregister HealthConsumer");

		if(m_summaryReceiptChecker != null)
		{
			m_summaryReceiptChecker.interrupt();
		}

		if(m_resetNeededChecker != null)
		{
			m_resetNeededChecker.interrupt();
			// A new checker with the same interval; register starts it again.
			m_resetNeededChecker = new ResetNeededChecker((int)(m_resetNeededChecker.m_sleepMS / MS_PER_SECOND));
		}

		// Only the first call after register does the teardown.
		if  ( m_bRegistered ) {
			m_bRegistered = false;

			if (m_heartbeatSubscription != null) {
				m_heartbeatSubscription.unsubscribe();
				m_heartbeatSubscription = null;
			}


			if ( m_summarySubscription != null ) {
				m_summarySubscription.unsubscribe();
			}

			if ( m_sleepNotificationSubscription != null ) {
				m_sleepNotificationSubscription.unsubscribe();
			}

			// terminate the system configuration manager
			if ( m_sysConfigManager != null ) {
				m_sysConfigManager.terminate();
			}

			try {
				m_notificationConsumer.dispose();
			}
			catch ( NotificationException e ) {
				throw new HealthException("Error uninitializing notification consumer! Details : " + e.toString(), e);
			} catch (RemoteException e) {
				throw new HealthException("Remote Exception while uninitializing notification consumer! Details : " + e.toString(), e);
			}
			s_logger.fine("Health Consumer unsubscribed from notifications from health services");

			if ( m_discoveryManager != null ) {
				m_discoveryManager.terminate();
				m_discoveryManager = null;
			}
		}
	}

	/**
	 * Retrieves a list of all the health producers currently known by the
	 * HealthConsumer.  This is necessary if you need to call the
	 * {@link HealthConsumer#selectSource(String)} method.
	 *
	 * @return A Vector of ServiceItems representing the current set of
	 *         HealthProducers.
	 */
	public Vector<ServiceItem> getHealthProducers() {
		synchronized(m_synch) {
			// A copy, so the caller can iterate without holding the lock.
			return new Vector<ServiceItem>(m_healthProducerSvcItems.values());
		}
	}

	/**
	 * A summary of health status for the Workgroup.  The returned value
	 * will be the health status of the most critical producer, or critical
	 * if a required host is missing.
	 *
	 * @return the Workgroup health status: 0 (normal), 1 (important) or 2 (critical).
	 */
	public int getWorkgroupHealthStatus() {
		int result = 0;

		// A missing required host makes the workgroup critical whatever the producers report.
		if(isRequiredHostMissing())
			result = 2;

		else
		{
			synchronized(m_synch)
			{
				Iterator<String> iter = m_healthProducerSvcItems.keySet().iterator();
				while(iter.hasNext())
				{
					// getHealthLevel may report 3 for a silent producer, which is translated to
					// important.
					int consumerLevel = getHealthLevel(iter.next());
					int global = getTranslatedGlobalStatus(consumerLevel);

					if(global > result) {
						result = global;
					}

					// Critical is the highest level, so the scan stops early.
					if(result == 2) {
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * The highest major health level (with its minor level) over all known producers.
	 * Sleeping and disabled producers count as normal, unresponsive ones as important.
	 *
	 * @return an array of two ints: the major and the minor health level.
	 */
	public int[] getWorkgroupMajorMinorStatus() {
		// The highest major level wins, with ties broken by the higher minor level. Example:
		// (1,3), (1,5) and (0,9) give (1,5).
		int[] result = { 0, 0 };

		if(isRequiredHostMissing())
			result[0] = 2;

		else
		{
			synchronized(m_synch)
			{
				Iterator<String> iter = m_healthProducerSvcItems.keySet().iterator();
				while(iter.hasNext())
				{
					// This call also updates the unresponsive list and its log messages.
					int[] major_minor = getMajorMinorLevel(iter.next());
					// 4: sleeping, 5: disabled
					if ( (major_minor[0] == 4) ||
							(major_minor[0] == 5) ) {
						major_minor[0] = 0;
						major_minor[1] = 0;
					}
					// 3: unresponsive
					else if ( major_minor[0] == 3 ) {
						major_minor[0] = 1;
						major_minor[1] = 0;
					}

					if ( major_minor[0] > result[0] ) {
						result[0] = major_minor[0];
						result[1] = major_minor[1];
					}
					else if ((major_minor[0] == result[0]) &&
							(major_minor[1] > result[1])) {
						result[1] = major_minor[1];
					}
				}
			}
		}

		return result;
	}

	/**
	 * Sets the HealthProducer that the HealthConsumer will provide access
	 * for HealthItems from.  Only one HealthProducer may be selected at a
	 * time.  If no selectSource is called, the HealthConsumer will not
	 * provide access to HealthItems.  The selectSource method also assures
	 * that the HealthConsumer will subscribe for HeartBeat notifications
	 * from the selected HealthProducer.
	 *
	 * @param serviceID The serviceID for the HealthProducer you wish to
	 *                  select.
	 */
	public void selectSource( String serviceID ) {
		synchronized(m_synch)
		{
			m_healthInformation.clear();
			m_selectedHealthSourceSvcID = serviceID;

			ServiceItem si = m_healthProducerSvcItems.get(serviceID);
			// Any heartbeat subscription is dropped on every selection, including the broad one
			// made by register. The triggered handler recreates it for the selected producer on
			// its next summary.
			if(m_heartbeatSubscription != null)
			{
				// note: we no longer want heartbeat unless we explicitly select a producer
				m_heartbeatSubscription.unsubscribe();
				m_heartbeatSubscription = null;
			}

			if(si != null)
			{
				// This remote call is made while holding m_synch, so notification handling waits
				// until it returns.
				Vector sv = getCompleteSet(si);
				if(sv != null)
				{
					try
					{
						m_healthInformation.update(sv);
					}
					catch(HealthException e)
					{
						s_logger.log(Level.WARNING, "Error processing status item set", e);
					}
				}
			}
		}
	}

	public Vector<Object> getStatusItems(String serviceID) {
		s_logger.fine("Getting status items for :: " + serviceID);
		synchronized(m_synch) {
			// serviceID must not be null. Re-selecting happens only on a change, so repeated calls
			// for the same producer keep its heartbeat subscription.
			if(!serviceID.equals(m_selectedHealthSourceSvcID)) {
				selectSource(serviceID);
			}

			return m_healthInformation.getStatusItems();
		}
	}

	/**
	 * This method retrieves HealthItems on demand.  This method invokes a
	 * remote call on the HealthProducer so use it with discretion.
	 *
	 * @param serviceID  The serviceID of the HealthProducer for which you wish
	 *                   to retrieve health items.
	 * @return A Vector of Status objects associated with the input serviceID
	 *
	 */
	public Vector<Object> getStatusItemsSync(String serviceID) {
		synchronized(m_synch)
		{
			// Returns null when the producer is unknown or the remote call fails.
			ServiceItem si = m_healthProducerSvcItems.get(serviceID);
			Vector<Object> sv = null;
			IHealthProducer hs = null;
			if(si != null)
			{
				hs = (IHealthProducer)si.service;
				try
				{
					sv = hs.getHealthStatusItems();
				}
				catch(RemoteException e)
				{
					s_logger.warning("Remote Exception while trying to retrieve status items! Details : " + e.toString());
				}
			}
			return sv;
		}
	}

	/**
	 * The last known health level of the given producer, or unresponsive (3)
	 * if it has not been heard from in time.
	 *
	 * @return the health level of the producer, 0 (normal) if it is unknown.
	 */
	public int getHealthLevel(String serviceID) {
		synchronized(m_synch) {
			// An unknown producer reports normal (0).
			Integer storedLevel = m_healthProducerHealthLevels.get(serviceID);
			if(storedLevel == null) {
				s_logger.fine("HL for " + serviceID + " is null, returning HealthLevel.NORMAL");
				return 0;
			}

			int result = storedLevel.intValue();
			// Silence overrides the stored level. In zero-tolerance mode this check can also start
			// a subscription reset.
			if ( isUnresponsive(serviceID) ) {
				result = 3;
			}

			return result;
		}
	}

	/**
	 * The health levels of the given producer, derived from the most recent
	 * health summary notification.
	 *
	 * @return an array of two ints, first int in array is the major health level
	 * and the second is the minor health level.
	 */
	public int[] getMajorMinorLevel(String serviceID) {
		synchronized(m_synch) {
			int[] result = new int[2];
			Integer storedMajor = m_healthProducerHealthLevels.get(serviceID);
			Integer storedMinor = m_healthProducerMinorLevels.get(serviceID);
			if(storedMajor == null) {
				s_logger.fine("major health level for " + serviceID + " is null");
				storedMajor = 0;
			}

			if (storedMinor == null) {
				s_logger.fine("minor health level for " + serviceID + " is null");
				storedMinor = 0;
			}

			int major = storedMajor.intValue();
			int minor = storedMinor.intValue();

			// The list makes the unresponsive warning appear once per transition, not on every
			// query.
			if ( isUnresponsive(serviceID) ) {
				if ( ! m_unresponsiveSvcList.contains( serviceID ) ) {
					s_logger.warning("Remote Service [" + getServiceDescriptionByString(serviceID) + "] determined to be Unresponsive.");

					m_unresponsiveSvcList.add( serviceID );
				}
				major = 3;
				minor = 0;
			} else {
				if ( m_unresponsiveSvcList.contains( serviceID ) ) {
					s_logger.info("Remote Service [" + getServiceDescriptionByString(serviceID) + "] determined to be Responsive again after previously being unresponsive.");
				}
				m_unresponsiveSvcList.remove( serviceID );
			}

			result[0] = major;
			result[1] = minor;
			return result;
		}
	}

	public Location getLocation( String serviceID )
	{
		ServiceItem si = null;
		Location result = null;
		synchronized(m_synch)
		{
			si = m_healthProducerSvcItems.get(serviceID);
		}

		if(si != null)
		{
			Iterator iter = Arrays.asList(si.attributeSets).iterator();
			while (iter.hasNext())
			{
				Entry item = (Entry)iter.next();
				if(item instanceof Location)
				{
					result = (Location)item;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns true if the last complete set embedded in the latest notification
	 * is more recent than the last one explicitly retrieved.
	 *
	 * @return true if there is a new complete set ready to consume, else false.
	 */
	public boolean hasFreshCompleteSet()
	{
		return m_healthInformation.hasFreshCompleteSet();
	}

	/**
	 * Only the first HostName attribute is used. If its name is empty the result is "", even if a
	 * later HostName attribute has one.
	 */
	private String getHostName( ServiceItem si )
	{
		String result = "";

		if(si.attributeSets != null){
			for(int i = 0; i < si.attributeSets.length; i++){
				if(si.attributeSets[i] instanceof HostName){
					HostName hn = (HostName)si.attributeSets[i];

					if ( hn != null && hn.m_hostName != null && hn.m_hostName.length() != 0 ) {
						result = hn.m_hostName;
					}
					break;
				}
			}
		}

		return result;
	}

	/**
	 * The last matching name attribute wins; with none, the result is "".
	 */
	private String getServiceName( ServiceItem si )
	{
		String result = "";
		AvidName name = null;

		if(si.attributeSets != null){
			for(int i = 0; i < si.attributeSets.length; i++){
				if(si.attributeSets[i] instanceof AvidName){
					name = (AvidName)si.attributeSets[i];
				}
			}
		}
		if ( name != null ) {
			result = name.name;
		}
		return result;
	}

	/**
	 * Produces display names and bracketed product info followed by the bracketed service ID, for
	 * example "Name[info][id]".
	 */
	private String getServiceDescriptionByItem( ServiceItem si )
	{
		if (null == si)
			return "<<NULL SERVICEITEM>>";

		StringBuilder result = new StringBuilder();

		if(si.attributeSets != null){

			Entry[] attribSets = si.attributeSets;
			for( Entry e : attribSets )
			{
				if ( e instanceof SimpleProductType ) {
					SimpleProductType spt = (SimpleProductType)e;
					result.append(spt.getDisplayName());
				}
				else if ( e instanceof AvidProductInfo ) {
					AvidProductInfo api = (AvidProductInfo)e;
					result.append("[").append(api).append("]");
				}
			}
		}
		result.append("[").append(si.serviceID).append("]");
		return result.toString();
	}

	/**
	 * An untracked ID is returned as is.
	 */
	private String getServiceDescriptionByString( String serviceID )
	{
		if (null == serviceID)
			return "<<NULL SERVICEID>>";

		ServiceItem si;

		synchronized(m_synch)
		{
			si = m_healthProducerSvcItems.get(serviceID);
		}

		if ( null == si )
			return serviceID;

		return getServiceDescriptionByItem(si);
	}

	/**
	 * True if any required host is not discovered; an empty required set never counts as missing.
	 */
	private boolean isRequiredHostMissing()
	{
		boolean bRequiredHostMissing = false;

		synchronized(m_reqHostsSynch)
		{
			Enumeration enumRequiredHostNames = m_requiredHosts.keys();

			while ( enumRequiredHostNames.hasMoreElements()  ) {
				String currName = ((String) enumRequiredHostNames.nextElement()).toUpperCase();
				if(!m_discoveredHosts.containsKey(currName)) {
					//uh-oh...we've got a required host not discovered
					bRequiredHostMissing = true;
					break;
				}
			}
		}

		return bRequiredHostMissing;
	}

	/**
	 * Method used to retrieve the complete set from a particular health producer.
	 * This method assumes that the serviceItem param is associated with a valid
	 * Health Producer.
	 *
	 * @param si ServiceItem associated with the Health Producer
	 * @return Vector of status items comprising the complete set
	 */
	private Vector<Object> getCompleteSet ( ServiceItem si ) {
		Vector<Object> sv = null;
		IHealthProducer hs = (IHealthProducer)si.service;
		try
		{
			sv = hs.getHealthStatusItems();
		}
		catch ( RemoteException e )
		{
			s_logger.log(Level.SEVERE, "Remote Exception while requesting the complete set from health producer! " + getServiceDescriptionByItem(si) + " Details : " + e, e);
		}
		return sv;
	}

	/**
	 * Must be called with m_synch held, since the maps are read without locking. The caller's lock
	 * is also what makes the m_timeLastReset and m_resetNeeded updates consistent.
	 */
	private boolean isUnresponsive ( String serviceID ) {
		s_logger.log(Level.FINER, "Checking for unresponsive state for service: {0}", serviceID); // $NON-NLS-1$

		Integer healthLevel = m_healthProducerHealthLevels.get(serviceID);
		if ( healthLevel == null ) {
			return false;
		}

		// 4: sleeping
		if (healthLevel.intValue() == 4) {
			return false;
		}

		// A producer that has been discovered but has never sent a notification of any topic is
		// never reported unresponsive.
		if ( !m_lastNotificationReceiptTimes.containsKey( serviceID ) ) {
			return false;
		}

		Date thisMoment = new Date();

		// find the Date with the time of last known heartbeat
		NotificationHeartBeatTimeInfo notificationTiming = m_lastNotificationReceiptTimes.get(serviceID);

		// we just test here to see whether ResetNeededChecker should be kicked off
		if(m_secondsBeforeSubscriptionReset == 0)
		{
			if(notificationTiming.isAlmostUnresponsive())
			{
				if(thisMoment.getTime() - m_timeLastReset >= ALMOST_UNRESPONSIVE_MS)
				{
					// go ahead and just reset now; TODO: could signal ResetNeededChecker if that is better.
					m_timeLastReset = (new Date()).getTime();
					m_resetNeeded = false;
					resetSubscriptionsOnNewThread("service:" + getServiceDescriptionByString(serviceID) + " was close to being unresponsive; resetting subscriptions");
					// After starting a reset, the producer gets one more chance and is reported
					// responsive this time. The reset does not refresh its receipt time, so a
					// later query can still find it unresponsive.
					return false; // we're not claiming unresponsive yet...one more chance
				}
				else
				{
					m_resetNeeded = true;
					m_resetNeededServiceID = serviceID;
				}
			}
		}

		boolean bUnresponsive = notificationTiming.isUnresponsive();

		if (bUnresponsive && s_logger.isLoggable(Level.FINE)) {
			ServiceItem si = m_healthProducerSvcItems.get(serviceID);
			AvidName an = null;
			HostName hn = null;

			for (int i = 0; i < si.attributeSets.length; i++) {
				if(si.attributeSets[i] instanceof AvidName) {
					an = (AvidName) si.attributeSets[i];
				} else if(si.attributeSets[i] instanceof HostName) {
					hn = (HostName) si.attributeSets[i];
				}
			}

			StringBuilder sbUnresponsiveLog = new StringBuilder();
			sbUnresponsiveLog.append("Found unresponsive service.  ");

			if (an != null) {
				sbUnresponsiveLog.append(an.toString());
			}

			sbUnresponsiveLog.append(" on ");

			if (hn != null) {
				sbUnresponsiveLog.append(hn.m_hostName);
			}

			s_logger.warning (sbUnresponsiveLog.toString());
		}

		return bUnresponsive;
	}

	/**
	 * Holds the time of the last notification of any topic from one producer.
	 */
	private static class NotificationHeartBeatTimeInfo {

		private Date m_dateLastKnownHeartBeat = null;

		private NotificationHeartBeatTimeInfo(
				Date dateInitialHeartBeat ) {

			m_dateLastKnownHeartBeat = dateInitialHeartBeat;
		}

		/**
		 * Tests whether the last heart beat is at least UNRESPONSIVE_MS old.
		 * @return true if service is considered unresponsive, otherwise false.
		 */

		public boolean isUnresponsive () {
			// Silence of exactly UNRESPONSIVE_MS already counts as unresponsive.
			return ( ( (new Date()).getTime() - m_dateLastKnownHeartBeat.getTime() ) >= UNRESPONSIVE_MS );
		}

		public boolean isAlmostUnresponsive() {
			return ( ( (new Date()).getTime() - m_dateLastKnownHeartBeat.getTime() ) >= ALMOST_UNRESPONSIVE_MS );
		}

		/**
		 * Updates the last heart beat time.
		 *
		 * @param dateHeartBeat Date indicating when the heartbeat occurred
		 */

		private void updateHBTime (
				Date dateHeartBeat ) {

			m_dateLastKnownHeartBeat =
				dateHeartBeat;

		}
	}

	/**
	 * Watches only health summary receipts. If any one producer has been silent longer than the
	 * timeout, subscriptions for all producers are reset. Example: with a 300 s timeout and 60 s
	 * between checks, a silent producer is caught between 300 and 360 s after its last summary. A
	 * producer that has never sent a summary is not in the table and never triggers a reset.
	 */
	private class SummaryReceiptChecker extends Thread
	{
		private final long m_timeoutMS;
		private final long m_sleepMS;

		SummaryReceiptChecker(int secondsTimeout, int secondsBetweenCheck)
		{
			// The products are computed in long, so large second counts do not overflow int.
			m_timeoutMS = MS_PER_SECOND * (long)secondsTimeout; // cache what we need
			m_sleepMS = MS_PER_SECOND * (long)secondsBetweenCheck; // cache what we need

			this.setDaemon(true);
			this.setName("SummaryReceiptChecker");
		}

		public void run()
		{

			try {
				while(true)
				{
					Thread.sleep(m_sleepMS);

					Date now = new Date();

					// check numbers to decide whether we need to reset ALL subscriptions
					boolean bResetAllSubscriptions = false;
					Date prevSubscriptionResetTime = null;
					int numResets = 0;
					String svcID = "<<UNKNOWN>>";
					Date dateLastSummaryNotification = null;
					int numProducers = 0;

					synchronized(m_synch)
					{
						numProducers = m_lastSummaryReceiptTimes.size();
						Iterator<Map.Entry<String, Date>> iter = m_lastSummaryReceiptTimes.entrySet().iterator();
						while(iter.hasNext())
						{
							Map.Entry<String, Date> entry = iter.next();

							svcID = entry.getKey();
							dateLastSummaryNotification = entry.getValue();

							// Strictly greater than the timeout, so exactly m_timeoutMS of silence
							// does not reset.
							if((now.getTime() - dateLastSummaryNotification.getTime()) > m_timeoutMS)
							{
								bResetAllSubscriptions = true;
								prevSubscriptionResetTime = m_dateLastSubscriptionReset;
								m_dateLastSubscriptionReset = now;
								++m_numSubscriptionResets;
								numResets = m_numSubscriptionResets;
								break;
							}

						}

						if(bResetAllSubscriptions)
						{
							// reset all last report times to avoid spin
							iter = m_lastSummaryReceiptTimes.entrySet().iterator();
							while(iter.hasNext())
							{
								Map.Entry<String, Date> entry = iter.next();
								entry.setValue(now);
							}
						}
					}

					Date endCheck = new Date();

					if(bResetAllSubscriptions)
					{
						// Teardown and resubscription run on this checker thread without m_synch.
						// Notifications keep being handled meanwhile.
						tearDownNotificationSubscriptions(RECREATE_CONSUMER_ON_RESET);
						try
						{
							// Resubscribes with the mask last passed to register.
							initNotificationSubscriptions(m_nInitialSubscriptions, RECREATE_CONSUMER_ON_RESET);
						}
						catch(Exception ex)
						{
							s_logger.log(Level.SEVERE, "failed to recreate consumer", ex);
						}
						s_logger.warning("for producer:" + svcID + ", last received date:" +
								dateLastSummaryNotification +
								" is more than:" + getHMSM(m_timeoutMS) + " before now.  It took " +
								getHMSM(endCheck.getTime() - now.getTime()) +
								" to check #producers:" + numProducers +
								" and to reset all subscriptions.  This is reset #" +
								numResets + " and the last reset before this one was at:" +
								prevSubscriptionResetTime + ".  This Health Consumer started at:" +
								m_dateStarted + " and has been running:" +
								getHMSM(now.getTime() - m_dateStarted.getTime()) );
					}
					else
					{
						s_logger.finer("no subscription reset needed for #producers:" + numProducers +
								"; time to check:" + getHMSM(endCheck.getTime() - now.getTime()));
					}
				}
			}
			catch(InterruptedException ie) {
				s_logger.info("SummaryReceiptChecker exiting");
			}
			catch(Throwable t) {
				s_logger.log(Level.SEVERE, "SummaryReceiptChecker exiting unexpectedly!", t);
			}
		}
	}

	/**
	 * Picks up resets that isUnresponsive deferred because the previous one was too recent. Unlike
	 * SummaryReceiptChecker, it keeps running after unexpected errors and stops only on interrupt.
	 */
	private class ResetNeededChecker extends Thread
	{
		private final long m_sleepMS;

		ResetNeededChecker(int secondsBetweenCheck)
		{
			m_sleepMS = MS_PER_SECOND * (long)secondsBetweenCheck; // cache what we need

			this.setDaemon(true);
			this.setName("ResetNeededChecker");
		}

		public void run() {
			while(true)
			{
				try {
					Thread.sleep(m_sleepMS );
					synchronized(m_synch)
					{
						if(m_resetNeeded)
						{
							// Acts only if more than one check interval has passed since
							// m_timeLastReset; otherwise the flag waits for a later pass.
							if((new Date()).getTime() - m_timeLastReset > m_sleepMS)
							{
								// The flag is cleared before the reset starts, so the next pass
								// does not start another reset for the same request.
								m_resetNeeded = false;

								resetSubscriptionsOnNewThread("resetting subscriptions due to resetNeeded detection with last needy service:" + getServiceDescriptionByString(m_resetNeededServiceID));
							}
						}
					}
				}
				catch(InterruptedException ie) {
					s_logger.info("ResetNeededChecker exiting");
					return;
				}
				catch(Throwable t) {
					s_logger.log(Level.SEVERE, "ResetNeededChecker got unexpected throwable; continuing anyway!", t);
				}
			}
		}
	}


	/**
	 * The reset runs on its own daemon thread so the caller, which holds m_synch, returns without
	 * waiting for the unsubscribe and subscribe calls.
	 */
	private void resetSubscriptionsOnNewThread(final String logString)
	{
		Thread subscriptionResetThread = new Thread() {
			public void run() {
				tearDownNotificationSubscriptions(RECREATE_CONSUMER_ON_RESET);
				try
				{
					initNotificationSubscriptions(m_nInitialSubscriptions, RECREATE_CONSUMER_ON_RESET);
				}
				catch(HealthException ex)
				{
					s_logger.log(Level.SEVERE, "failed to recreate notification consumer", ex);
				}
				s_logger.log(Level.WARNING, logString);
			}
		};

		subscriptionResetThread.setName("subscription reset due to unresponsive producer");
		subscriptionResetThread.setDaemon(true);
		subscriptionResetThread.start();
	}


	/**
	 * Allows a client to add a notification listener which will be invoked by the health
	 * API based on events which are of interest.
	 *
	 * @param listener Object implementing the IHealthNotificationListener interface.
	 * @param eventFilter Bit mask which can be used to filter based on event type.
	 */
	public void registerListener(
			IHealthNotificationListener listener,
			int eventFilter ) {

		synchronized(m_synch) {
			if ( listener != null ) {
				// Registering again replaces the listener's filter instead of adding a second
				// entry.
				unregisterListener(listener);
				m_listenerMap.put(listener, eventFilter);
			} else {
				throw new IllegalArgumentException("null passed as value for IHealthNotificationListener parameter!");
			}
		}
	}

	/**
	 * Removes a listener from the system.  Subsequent invocations of this method with
	 * a registered listener will have no effect.
	 *
	 * @param listener Listener to remove from the system.
	 */
	public void unregisterListener (
			IHealthNotificationListener listener ) {

		synchronized(m_synch) {
			m_listenerMap.remove ( listener );
		}

	}

	/**
	 * Listeners are called on the caller's thread while m_synch is held. A listener that throws is
	 * logged and the rest are still called.
	 */
	private void updateListenersHealthSourceAdded ( ServiceItem si ) {
		synchronized (m_synch) {
			Set<IHealthNotificationListener> listeners = m_listenerMap.keySet();
			for ( IHealthNotificationListener listener : listeners ) {
				try {
					listener.healthSourceAdded ( si );
				}
				catch ( Throwable t ) {
					s_logger.log(Level.WARNING, "Could not notification listener about HealthSourceAdded.  Details: " + t, t);
				}
			}
		}
	}

	private void updateListenersHealthSourceRemoved ( ServiceItem si ) {
		synchronized (m_synch) {
			Set<IHealthNotificationListener> listeners = m_listenerMap.keySet();
			for ( IHealthNotificationListener listener : listeners ) {
				try {
					listener.healthSourceRemoved ( si );
				}
				catch ( Throwable t ) {
					s_logger.log(Level.WARNING, "Could not notification listener about HealthSourceRemoved.  Details: " + t, t);
				}
			}
		}
	}

	private void updateListenersRequiredHostMissing ( String hostName, boolean isMissing ) {
		synchronized (m_synch) {
			Set<IHealthNotificationListener> listeners = m_listenerMap.keySet();
			for ( IHealthNotificationListener listener : listeners ) {
				try {
					listener.requiredHostMissing ( hostName, isMissing );
				}
				catch ( Throwable t ) {
					s_logger.log(Level.WARNING, "Could not notification listener about RequiredHostMissing.  Details: " + t, t);
				}
			}
		}
	}

	private void updateListenersHealthUpdate ( ServiceItem si, Vector<Object> payload, int sourceOfEvent ) {
		synchronized (m_synch) {
			Set<IHealthNotificationListener> listeners = m_listenerMap.keySet();
			for ( IHealthNotificationListener listener : listeners ) {
				try {
					int filter = m_listenerMap.get(listener);
					// A filter of 0 receives no health updates but still gets source and host
					// callbacks.
					if ( ( filter & sourceOfEvent ) > 0 ) {
						listener.healthUpdate(si, payload);
					}
				}
				catch ( Throwable t ) {
					s_logger.log(Level.WARNING, "Could not notification listener about HealthUpdate.  Details: " + t, t);
				}
			}
		}
	}

	/**
	 * Retrieves a list of all the known discoverable host names.
	 *
	 * @return Vector of strings of host names.
	 */
	public Vector<String> getDiscoveredHosts () {

		// important make a copy of this else things get left/missed and only know later
		Vector<String> hnlist = new Vector<String>();

		synchronized (m_reqHostsSynch) {

			// The copy is taken under the lock; names are upper-cased.
			Enumeration hashTableEnum = m_discoveredHosts.keys();

			while ( hashTableEnum.hasMoreElements() ) {
				String currName = ((String) hashTableEnum.nextElement());
				hnlist.add(currName);
			}
		}

		return hnlist;
	}

	/**
	 * Adds a filter that discovered producers must pass.
	 *
	 * @param filter
	 */
	public void registerFilter(IHealthConsumerFilter filter) {

		synchronized (m_filterList) {
			// Remove-then-add prevents duplicates and moves a re-registered filter to the end.
			unregisterFilter(filter);
			m_filterList.add(filter);
		}
	}

	/**
	 * Removes a previously added filter.
	 *
	 * @param filter
	 */
	public void unregisterFilter(IHealthConsumerFilter filter) {
		synchronized (m_filterList) {
			m_filterList.remove(filter);
		}
	}

	/**
	 * Filter's the supplied service item.
	 * @param si The service item to filter.
	 * @return <code>true</code> if the service item passes all filters.
	 */
	private boolean checkFilters( ServiceItem si ) {

		// The first filter that rejects decides. A filter that throws counts as a pass, and an
		// empty list accepts every service.
		synchronized (m_filterList) {
			for ( IHealthConsumerFilter filter : m_filterList ) {
				try {
					boolean bAddable = filter.checkFilter(si);
					if(!bAddable) {
						return false;
					}
				} catch (Throwable t) {
					s_logger.log(Level.WARNING, "Filter threw an exception while processing.  Details: " + t, t);
				}
			}
			return true;
		}
	}

	/**
	 * Formats a duration as hours, minutes, seconds and milliseconds.
	 *
	 * @param ms duration in milliseconds
	 * @return the formatted duration, or "??" if it is negative
	 */
	private String getHMSM(long ms)
	{
		if(ms < 0)
		{
			return "??";
		}
		else
		{
	        long hrs = ms / MS_PER_HOUR;
	        long msPastHour = ms - hrs * MS_PER_HOUR;
	        long min = msPastHour / MS_PER_MINUTE;
	        long msPastMinute = msPastHour - min * MS_PER_MINUTE;
	        long sec = msPastMinute / MS_PER_SECOND;
	        long msPastSecond = msPastMinute - sec * MS_PER_SECOND;

	        return "" + hrs + "h:" + min + "m:" + sec + "s:" + msPastSecond + "ms";
		}
	}
}

package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.configuration.ConfigurationServiceSetup;
import com.dratetro.workgroup.framework.concurrent.AsyncException;
import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.framework.concurrent.IAsyncExecutor;
import com.dratetro.workgroup.framework.concurrent.IAsyncListener;
import com.dratetro.workgroup.framework.concurrent.ICallable;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationConsumer;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.INotificationProducer;
import com.dratetro.workgroup.notification.ISubscriptionUpdateListener;
import com.dratetro.workgroup.notification.NotificationConsumerFactory;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationProducerFactory;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.notification.SubscriptionUpdateType;
import com.dratetro.workgroup.redundancy.configuration.RedundancyConfigFactory;
import com.dratetro.workgroup.redundancy.election.ElectionResult;
import com.dratetro.workgroup.redundancy.election.ElectionState;
import com.dratetro.workgroup.redundancy.election.RedundancyEvent;
import com.dratetro.workgroup.redundancy.election.RedundancyEventNotification;
import com.dratetro.workgroup.redundancy.election.RedundancyProtocolEntry;
import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.health.RedundantServiceHealthProvider;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.util.MonotonicClock;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.export.Exporter;
import net.jini.lookup.JoinManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Base class for services that take part in a Redundancy Set. The members of
 * the set exchange redundancy events and elect one primary among themselves,
 * based on weight, version, start time and service ID.
 */
public abstract class RedundantAbstractServiceImpl extends AbstractServiceImpl implements IRedundantService,
        IRedundantServiceManagement, IRedundantStatusHelper {

    private static final Logger s_logger = Logger.getLogger(RedundantAbstractServiceImpl.class.getPackage().getName());

    /**
     * Weight used when the entry gives none; in checkElection the higher weight wins before any
     * other rule.
     */
    protected static final int DEFAULT_ELECTION_WEIGHT = 10;

    /**
     * lock for all mutable fields.
     */
    private final Object m_lock = new Object();

    /**
     * Our own RedundantServiceEntry, as published through the JoinManager.
     */
    @GuardedBy("m_lock")
    private final RedundantServiceEntry m_entry;
    /**
     * The last entry handed to the JoinManager; updateServiceEntry compares m_entry with it to
     * decide whether to publish.
     */
    @GuardedBy("m_lock")
    private RedundantServiceEntry m_savedEntry = null;

    /**
     * RedundantServiceEntry pattern where only the nation is set - passed to
     * create the lookup cache so we only hear about others in our own
     * redundancy set.
     */
    private final RedundantServiceEntry m_pattern;

    /**
     * serial executor used to update our redundancy entry asynchronously.
     */
    private final IAsyncExecutor m_executor = new AsyncSerialExecutor();

    /**
     * notifies us of services coming and going with our RedundantServiceEntry
     * pattern.
     */
    private final DiscoveryListener m_discoveryListener = new DiscoveryListener();

    private final RedundancyEventListener m_redundancyEventListener = new RedundancyEventListener();

    /**
     * the object used for service discovery and cache maintenance.
     */
    private ServiceDiscoveryManager m_discoveryManager = null;

    /**
     * the LookupCache created for this service.
     */
    private LookupCache m_discoveryCache = null;

    /**
     * the redundant service health provider for this instance.
     */
    @GuardedBy("m_lock")
    private RedundantServiceHealthProvider m_healthProvider;

    /**
     * the consumer for redundancy events.
     */
    @GuardedBy("m_lock")
    private INotificationConsumer m_notificationConsumer = null;

    /**
     * the UDP producer for redundancy events.
     */
    @GuardedBy("m_lock")
    private INotificationProducer m_notificationProducerUDP = null;

    /**
     * the TCP producer for redundancy events.
     */
    @GuardedBy("m_lock")
    private INotificationProducer m_notificationProducerTCP = null;

    /**
     * m_registeredOnce only drives the re-registration warning; m_registered keeps registration
     * and unregistration from running twice.
     */
    @GuardedBy("m_lock")
    private boolean m_registeredOnce = false;
    @GuardedBy("m_lock")
    private boolean m_registered = false;

    /**
     * our subscription object
     */
    @GuardedBy("m_lock")
    private Subscription m_subscription = null;

    /**
     * the thread that runs the election loop.
     */
    private final Object m_electionThreadLock = new Object();
    /**
     * Guarded by m_electionThreadLock.
     */
    private Thread m_electionThread = null;

    /**
     * the current election state of this service.
     */
    @GuardedBy("m_lock")
    private ElectionState m_state = ElectionState.STARTING;

    /**
     * If an election problem exists, it will be remembered in this field for
     * our status helper callback.
     */
    @GuardedBy("m_lock")
    private boolean m_haveElectionProblem = false;

    /**
     * The configured election weight. We keep this around in case the weight in
     * the entry is changed for any reason.
     */
    @GuardedBy("m_lock")
    private int m_configuredWeight = DEFAULT_ELECTION_WEIGHT;

    /**
     * The time at which we started.
     */
    private final long m_startTime = getCurrentTime();

    /**
     * The last redundancy event received from each member, with the time we
     * received it.
     */
    @GuardedBy("m_lock")
    private final Map<ServiceID, TimeStampedRedundancyEvent> m_activeMembers = new HashMap<ServiceID, TimeStampedRedundancyEvent>();

    /**
     * Our own service ID.
     */
    private final ServiceID m_serviceID;

    /**
     * The service ID of the current primary, or null if none is known.
     */
    @GuardedBy("m_lock")
    private ServiceID m_primaryServiceID = null;

    /**
     * The primary from before the current election started.
     */
    @GuardedBy("m_lock")
    private ServiceID m_savedPrimaryServiceID = null;

    /**
     * Listeners told about election progress and results.
     */
    @GuardedBy("itself")
    private final Set<IElectionResultsListener> m_electionResultsListeners = new HashSet<IElectionResultsListener>();

    /**
     * The entries of all known members of the redundancy set, including
     * ourselves, keyed by service ID.
     */
    @GuardedBy("m_lock")
    private final Map<ServiceID, RedundantServiceEntry> m_members = new HashMap<ServiceID, RedundantServiceEntry>();

    /**
     * Version per member, "<devbuild>" when none is given or it is "0"; hasSameVersion compares
     * against it.
     */
    @GuardedBy("m_lock")
    private final Map<ServiceID, String> m_memberVersions = new HashMap<ServiceID, String>();

    /**
     * TRUE when you want to look for lagging election notifications.
     */
    private final boolean m_wantCompareDates = Boolean.getBoolean("com.dratetro.workgroup.remoting.redundancy.comparedates");

    /**
     * Set to TRUE once the election thread has started; lag checks only run
     * after this.
     */
    @GuardedBy("m_lock")
    private boolean m_initialized = false;

    /**
     * The worst lag seen so far for our own redundancy events.
     */
    @GuardedBy("m_lock")
    private long m_worstWaitYet = 0;

    /**
     * Incoming redundancy events, waiting to be processed by the election
     * thread.
     */
    @GuardedBy("itself")
    private final List<RedundancyEvent> m_incomingEvents = new LinkedList<>();

    /*
     * Timer to re-send our own redundant service entry after a time interval
     */
    private static final Timer s_timer = new Timer("Redundant entry re-send", true);

    /*
     * Resend our own entry this many milliseconds after sending it for any other reason
     */
    private static final int REDUNDANT_ENTRY_RESEND_MILLIS = Integer.getInteger(
            "com.dratetro.workgroup.remoting.redundancy.entryResendMillis", 30000);

    /**
     * True if an election should let a member of the same version that is
     * already primary keep its primacy.
     */
    private static final boolean CONSIDER_PRIMACY = Boolean.valueOf(System.getProperty(
            RedundantAbstractServiceImpl.class.getName() + ".considerPrimacy", "true"));

    /*
     * Clock used for measuring intervals, so that system clock changes don't disturb the election timeouts.
     */
    private static final MonotonicClock s_monotonicClock = new MonotonicClock(1000);

    /*
     * Time in milliseconds from the MonotonicClock, not affected by system clock changes.
     */
    private static final long getMonotonicTime() {
        // Event time stamps and m_electionStartTime use this clock, while start and election times
        // in entries use the wall clock; values from the two clocks must not be compared.
        return s_monotonicClock.getCurrentMillis();
    }

    /*
     * The current wall-clock time, in milliseconds since the epoch.
     */
    private static final long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Called on the election thread on each PRIMARY pass. Its duration is taken off the next
     * self-check, and an exception skips that pass's redundancy event.
     */
    public abstract void verifyService() throws Exception;

    /**
     * m_timeStamp is the monotonic time of receipt, not the sender's creation time.
     */
    private static class TimeStampedRedundancyEvent {
        private long m_timeStamp;
        private final RedundancyEvent m_event;

        private TimeStampedRedundancyEvent(RedundancyEvent event) {
            m_event = event;
            m_timeStamp = getMonotonicTime();
        }

        private RedundantServiceEntry getEntry() {
            return m_event.getEntry();
        }

        private long getTimeStamp() {
            return m_timeStamp;
        }
    }

    // whether the constructor calls initialize()
    private static boolean s_initializeServiceOnCreation = true;

    /**
     * Static, so it affects every instance constructed afterwards.
     */
    public static void initializeServiceOnCreation(boolean initializeServiceOnCreation) {
        s_initializeServiceOnCreation = initializeServiceOnCreation;
    }

    /**
     * Requires a RedundantServiceEntry with a nation among the attributes; only the first one
     * found is used.
     */
    public RedundantAbstractServiceImpl(ServiceConfigurationParameters parameters, IOuterProxyFactory outerProxyFactory) throws ConfigurationException {
        super(addProtocol(parameters));

        m_serviceID = getServiceConfiguration().getServiceID();

        //make sure our outer proxy factory gets applied
        if (outerProxyFactory != null) {
            setOuterProxyFactory(outerProxyFactory);
        }

        Entry[] attributes = parameters.getAttributes();
        RedundantServiceEntry entry = null;
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] instanceof RedundantServiceEntry) {
                entry = (RedundantServiceEntry) attributes[i];
                break;
            }
        }

        if ((entry == null) || (entry.m_nation == null)) {
            throw new ConfigurationException("'" + RedundantServiceEntry.class.getSimpleName() + "' must be specified with a nation name.");
        }
        // m_entry is that attribute object itself, not a copy.
        m_entry = entry;
        // The saved copy is taken before the default weight and our start time are filled in, so
        // the first updateServiceEntry call sees those fields as a change.
        m_savedEntry = new RedundantServiceEntry(m_entry);
        if (m_entry.m_weight == null) {
            setWeight(DEFAULT_ELECTION_WEIGHT);
        }
        // The configured weight is what checkSelf and checkMember restore after dropping to 0.
        m_configuredWeight = m_entry.getWeight();

        m_entry.m_startTime = m_startTime;

        // Nation-only pattern, used for the lookup cache, the notification match entries and the
        // JoinManager attribute replacement.
        m_pattern = new RedundantServiceEntry(m_entry.m_nation);

        // With s_initializeServiceOnCreation false, initialize() must be called separately. The
        // registration listener is added there, so without that call the service never joins the
        // redundancy set.
        if (s_initializeServiceOnCreation) {
            initialize();
        }
    }

    private void startElectionThread() {
        synchronized (m_electionThreadLock) {
            // The previous thread is interrupted; it ends once the interrupt reaches its wait in
            // getRedundancyEvents.
            stopElectionThread();
            if (m_electionThread != null) {
                m_electionThread.interrupt();
                m_electionThread = null;
            }
            m_electionThread = new Thread("Election Thread") {
                @Override
                public void run() {
                    monitorElections();
                }
            };
            // Daemon, so it doesn't keep the JVM running.
            m_electionThread.setDaemon(true);
            m_electionThread.start();
        }
    }

    private void stopElectionThread() {
        synchronized (m_electionThreadLock) {
            if (m_electionThread != null) {
                m_electionThread.interrupt();
                m_electionThread = null;
            }
        }
    }

    /**
     * Static because it runs before super(). Adds RedundancyProtocolEntry("0") when no protocol
     * entry is present; otherwise the parameters are returned unchanged.
     */
    private static ServiceConfigurationParameters addProtocol(ServiceConfigurationParameters parameters) {
        Entry[] attributes = parameters.getAttributes();
        for (Entry entry : attributes) {
            if (entry instanceof RedundancyProtocolEntry) {
                return parameters;
            }
        }
        Entry[] entrys = new Entry[attributes.length + 1];
        System.arraycopy(attributes, 0, entrys, 0, attributes.length);
        entrys[attributes.length] = new RedundancyProtocolEntry("0");
        return new ServiceConfigurationParameters(parameters.getConfigurationComponent(), entrys, parameters.getFlags());
    }

    /**
     * Reads the election properties and creates the discovery cache and the
     * notification consumer.
     */
    public void initialize() throws ConfigurationException {

        // Properties are read before anything can start the election thread. The registration
        // listener is added last, after the lookup cache and consumer exist;
        // addNotificationSubscription subscribes only when the consumer is non-null.
        readConfigurationProperties();

        // Create our service discovery manager now:
        try {
            m_discoveryManager = DiscoveryConfiguration.getServiceDiscoveryManager();
            ServiceTemplate template = new ServiceTemplate(null, new Class[] { IRedundantService.class }, new Entry[] { m_pattern });
            // From here on, m_discoveryListener hears about arrivals, changes and removals of our
            // own and the other members' services.
            m_discoveryCache = m_discoveryManager.createLookupCache(template, null, m_discoveryListener);
        } catch (IOException ex) {
            s_logger.log(Level.SEVERE, "Can't create Service Discovery Manager for: " + getClass().getName() + ", exception:" + ex, ex);
            throw new ConfigurationException("Can't create Service Discovery Manager.", ex);
        }

        // create the consumer for redundancy events
        try {
            m_notificationConsumer = NotificationConsumerFactory.createConsumer(NotificationTransportType.UNIVERSAL);
        } catch (NotificationException ex) {
            s_logger.log(Level.SEVERE, "Can't create notification consumer for: " + getClass().getName() + " exception:" + ex, ex);
            throw new ConfigurationException("Can't create notification consumer.", ex);
        }

        //listen for when we're being registered with Jini
        addListener(new RegistrationListener());
    }

    /**
     * clean up what we created during our init step
     */
    public final void disposeRedundantAbstractServiceImpl() {
        // Called from unregisterFromRedundancySet. After it, a new registration has no consumer or
        // lookup cache unless initialize() runs again.
        synchronized (m_lock) {
            if (m_notificationConsumer != null) {
                try {
                    m_notificationConsumer.dispose();
                } catch (NotificationException ex) {
                    s_logger.log(Level.WARNING, "NotificationException disposing notification consumer for "
                            + getClass().getName(), ex);
                } catch (RemoteException ex) {
                    s_logger.log(Level.WARNING, "RemoteException disposing notification consumer for " + getClass().getName(), ex);
                }
                m_notificationConsumer = null;
            }

            if (m_discoveryCache != null) {
                m_discoveryCache.terminate();
                m_discoveryCache = null;
            }

            if (m_discoveryManager != null) {
                m_discoveryManager.terminate();
                m_discoveryManager = null;
            }
        }
    }

    /**
     * Our Jini registration listener.
     *
     */
    private class RegistrationListener implements IRegistrationListener {

        @Override
        public void registered(IServiceRegistrant registrant) {
            registerWithRedundancySet();
        }

        @Override
        public void unregistered(IServiceRegistrant registrant) {
            unregisterFromRedundancySet();
        }
    }

    /**
     * When we're registered with the Jini lookup service, we hook up the
     * redundancy. This method is called from the RegistrationListener.
     */
    protected void registerWithRedundancySet() {
        // Does nothing while already registered. Our own live entry goes into m_members first.
        // Producers are created before the subscription and the thread, so the thread's first
        // event has a transport. Any failure is logged and ends registration at that point, and
        // the remaining steps, up to starting the election thread, are skipped.
        assert !Thread.holdsLock(m_lock);

        try {
            synchronized (m_lock) {
                if (m_registered) {
                    return;
                }
                m_registered = true;

                if (m_registeredOnce) {
                    s_logger.warning("Re-registering RedundantAbstractServiceImpl is not well-supported.  You'll probably see election weirdness");
                }
                m_registeredOnce = true;
                s_logger.info("Redundant service registering:" + getClass().getName());

                // put ourself into the list of members
                updateMemberList(m_serviceID, m_entry);
            }

            addHealthProvider();
            addConfigurationProvider();
            addNotificationProducer();
            addNotificationSubscription();

            // start the voting thread
            startElectionThread();

        } catch (Throwable t) {
            // log but don't rethrow
            s_logger.log(Level.WARNING, "Error when registering with Redundancy Set for:" + getClass().getName(), t);
        }
    }

    protected void unregisterFromRedundancySet() {
        assert !Thread.holdsLock(m_lock);

        try {
            synchronized (m_lock) {
                if (!m_registered) {
                    return;
                }
                m_registered = false;
                s_logger.info("Redundant service unregistering:" + getClass().getName());
                stopElectionThread();
                m_activeMembers.clear();
                m_members.clear();
                m_memberVersions.clear();
            }

            removeNotificationSubscription();
            removeNotificationProducer();
            removeHealthProvider();

            disposeRedundantAbstractServiceImpl();

            //now that our entry has no producer, update our service, so that others can see we're not a producer anymore.
            WorkgroupProcessSetup.getInstance().updateRedundantProcessEntry();
        } catch (Throwable t) {
            // log but don't rethrow
            s_logger.log(Level.WARNING, "Error when unregistering from Redundancy Set for" + getClass().getName(), t);
        }
    }

    /**
     * Add an ElectionResultsListener. If an election state is already known,
     * the listener is told about it right away.
     *
     */
    public void addElectionResultsListener(IElectionResultsListener listener) {
        // The listener is added before the state is read, so it may later get the same state again
        // from the election thread. It hears nothing while we are STARTING, and no result while no
        // primary is known. A current primary is reported as CANDIDATE_WON.
        assert !Thread.holdsLock(m_lock);

        synchronized (m_electionResultsListeners) {
            m_electionResultsListeners.add(listener);
        }

        ElectionState electionState = null;
        ElectionResult electionResult = null;
        synchronized (m_lock) {
            if (m_state != ElectionState.STARTING) {
                electionState = m_state;
                if (isPrimary()) {
                    electionResult = ElectionResult.CANDIDATE_WON;
                } else if (m_primaryServiceID != null) {
                    electionResult = ElectionResult.CANDIDATE_LOST;
                }
            }
        }

        // call the listener outside of our lock
        if (electionState != null) {
            listener.electionProgress(electionState);
        }

        if (electionResult != null) {
            listener.electionResult(electionResult);
        }

    }

    /**
     * Remove an ElectionResultsListener.
     *
     */
    public void removeElectionResultsListener(IElectionResultsListener listener) {
        synchronized (m_electionResultsListeners) {
            m_electionResultsListeners.remove(listener);
        }
    }

    /**
     * Return a copy of the RedundantServiceEntry for this service; changing it
     * does not change the service's entry.
     */
    @Override
    public RedundantServiceEntry getRedundantServiceEntry() {
        RedundantServiceEntry entry;
        synchronized (m_lock) {
            entry = new RedundantServiceEntry(m_entry);
        }
        return entry;
    }

    /**
     * Return the name of our redundancy set.
     *
     */
    @Override
    public String getRedundancySetName() {
        return m_entry.m_nation;
    }

    /**
     * Install the redundant health provider for this service.
     *
     */
    private void addHealthProvider() {
        assert !Thread.holdsLock(m_lock);

        try {
            RedundantServiceHealthProvider healthProvider = null;
            synchronized (m_lock) {
                // Created only once; the status provider is registered outside m_lock.
                if (null == m_healthProvider) {
                    healthProvider = m_healthProvider = new RedundantServiceHealthProvider(this);
                }
            }

            if (null != healthProvider) {
                WorkgroupProcessSetup.getInstance().getHealthProducerSetup().addStatusProvider(healthProvider.getUpdater());
            }
        } catch (Throwable t) {
            s_logger.log(Level.WARNING, "Problem adding health provider for " + getClass().getName(), t);
        }

    }

    /**
     * Uninstall the redundant health provider from this service.
     *
     */
    private void removeHealthProvider() {
        assert !Thread.holdsLock(m_lock);

        try {
            RedundantServiceHealthProvider healthProvider = null;
            synchronized (m_lock) {
                if (m_healthProvider != null) {
                    healthProvider = m_healthProvider;
                    m_healthProvider = null;
                }
            }

            if (null != healthProvider) {
                WorkgroupProcessSetup.getInstance().getHealthProducerSetup().removeStatusProvider(healthProvider.getUpdater());
            }
        } catch (Throwable t) {
            s_logger.log(Level.WARNING, "Problem removing health provider for" + getClass().getName(), t);
        }
    }

    private void addConfigurationProvider() {

        try {
            // Only the value "true", in any case, installs the configuration provider.
            String configUI = System.getProperty("com.dratetro.workgroup.remoting.redundancy.showconfig", "false");
            if (configUI.equalsIgnoreCase("true")) {
                addRedundancyConfigurationProvider();
            }
        } catch (Throwable t) {
            s_logger.log(Level.WARNING, "Problem adding redundancy configuration provider for " + getClass().getName(), t);
        }
    }

    private void addNotificationSubscription() {
        // start the subscription if it's not already started.
        synchronized (m_lock) {
            // Needs the consumer from initialize(); subscribes at most once until
            // removeNotificationSubscription runs.
            if (m_notificationConsumer != null && m_subscription == null) {
                Subscription.Parms parms = new Subscription.Parms(RedundancyEventNotification.class, m_redundancyEventListener);
                parms.setMatchEntries(new Entry[] { m_pattern });
                //the listener for when producers come and go
                parms.setUpdateListener(m_discoveryListener);
                m_subscription = m_notificationConsumer.subscribe(parms);
            }
        }
    }

    private void removeNotificationSubscription() {
        synchronized (m_lock) {
            if (m_subscription != null) {
                m_subscription.unsubscribe();
                m_subscription = null;
            }
        }
    }

    /**
     * creates the notification producers for the redundancy information, based on the types configured in a
     * property.
     */
    private void addNotificationProducer() {

        synchronized (m_lock) {
            // Accepted values are "udp" (the default), "tcp" and "both", in any case. Any other
            // value creates no producer, so no events are sent, none of our own come back, and
            // isSelfActive never lets this member start an election from STARTING.
            String notificationProducerTypes = System.getProperty("com.dratetro.workgroup.remoting.redundancy.election.heartbeats");
            if (notificationProducerTypes == null) {
                notificationProducerTypes = "udp"; //set this to UDP by default.
            }

            try {
                // Each transport is created in its own try, so if one fails the other can still be
                // created.
                if (notificationProducerTypes.equalsIgnoreCase("both") || notificationProducerTypes.equalsIgnoreCase("udp")) {
                    if (m_notificationProducerUDP == null) {
                        //create the UDP producer
                        NotificationProducerFactory.Parms parms = new NotificationProducerFactory.Parms(NotificationTransportType.UDP,
                                RedundancyEventNotification.class);
                        parms.setMatchEntries(new Entry[] { m_pattern });
                        m_notificationProducerUDP = NotificationProducerFactory.createProducer(parms);
                        s_logger.config("Election: Using UDP for redundancy events for: " + getClass().getName());
                    }
                }
            } catch (NotificationException ex) {
                s_logger.log(Level.SEVERE,
                        "Could not create UDP Notification Producer for redundancy events for: " + getClass().getName(), ex);
            }
            try {
                if (notificationProducerTypes.equalsIgnoreCase("both") || notificationProducerTypes.equalsIgnoreCase("tcp")) {
                    if (m_notificationProducerTCP == null) {
                        //create the TCP producer
                        NotificationProducerFactory.Parms parms = new NotificationProducerFactory.Parms(NotificationTransportType.TCP,
                                RedundancyEventNotification.class);
                        parms.setMatchEntries(new Entry[] { m_pattern });
                        m_notificationProducerTCP = NotificationProducerFactory.createProducer(parms);
                        s_logger.config("Election: Using TCP for redundancy events for: " + getClass().getName());
                    }
                }
            } catch (NotificationException ex) {
                s_logger.log(Level.SEVERE, "Could not create TCP Notification Producer for redundancy events for "
                        + getClass().getName(), ex);
            }
        }
    }

    private void removeNotificationProducer() {

        synchronized (m_lock) {
            if (m_notificationProducerUDP != null) {
                try {
                    m_notificationProducerUDP.dispose();
                    m_notificationProducerUDP = null;
                } catch (NotificationException ex) {
                    s_logger.log(Level.WARNING, "Error removing the UDP producer", ex);
                } catch (RemoteException ex) {
                    s_logger.log(Level.WARNING, "Error removing the UDP producer", ex);
                }
            }
            if (m_notificationProducerTCP != null) {
                try {
                    m_notificationProducerTCP.dispose();
                    m_notificationProducerTCP = null;
                } catch (NotificationException ex) {
                    s_logger.log(Level.WARNING, "Error removing the TCP producer", ex);
                } catch (RemoteException ex) {
                    s_logger.log(Level.WARNING, "Error removing the TCP producer", ex);
                }
            }
        }
    }

    /**
     * Add or update a member's entry in m_members. If another member stopped
     * being primary, our election time is updated.
     *
     */
    private void updateMemberList(ServiceID serviceID, RedundantServiceEntry entry) {
        boolean changed = false;
        RedundantServiceEntry oldEntry = null;
        synchronized (m_lock) {
            oldEntry = m_members.get(serviceID);
            // Unchanged entries are ignored, so repeated discovery events neither log nor
            // republish.
            if (!entry.equals(oldEntry)) {
                changed = true;
                m_members.put(serviceID, entry);
            }
        }

        if (changed) {
            if (oldEntry == null) {
                s_logger.fine("Election: Service added[" + serviceID + "]: " + entry);
            } else {
                s_logger.fine("Election: Service changed[" + serviceID + "]: " + entry);
                /*
                 * Another service is no longer primary: move our election time to now, or to its election time if that is later.
                 */
                if (!m_serviceID.equals(serviceID) && oldEntry.isPrimary() && !entry.isPrimary()) {
                    s_logger.warning("Election: Update election time because old primary demoted: " + entry);
                    setElectionTime(Math.max(getCurrentTime(), entry.getElectionTime()));
                    updateServiceEntry(true);
                }
            }
        }
    }

    /**
     * Dropping the event time too means checkPrimary treats a removed primary as silent.
     */
    private void removeMember(ServiceID serviceID, RedundantServiceEntry entry) {
        synchronized (m_lock) {
            s_logger.fine("Election: Service removed[" + serviceID + "]: " + entry);
            m_members.remove(serviceID);
            m_activeMembers.remove(serviceID);

            updateElectionOnRemoval(serviceID, entry, true);
        }
    }
    
    private void updateElectionOnRemoval(ServiceID serviceID, RedundantServiceEntry entry, boolean removed) {
        
        // Our own removal never triggers anything. The removed flag only changes the log text and
        // the election reason.
        if (!serviceID.equals(m_serviceID)) {
            // A removed current primary starts an election. A removed member whose entry still
            // says primary only moves our election time to the later of now and its election time,
            // and republishes.
            if (serviceID.equals(m_primaryServiceID)) {
                s_logger.warning("Election: Election started because primary " + (removed ? "service" : "producer") 
                					   + " removed: " + entry);
                startElection(removed ? "removeMember:PRIMARY" : "removeProducer:PRIMARY");
            } else if (entry.isPrimary()) {
                s_logger.warning("Election: Update election time because old primary " + (removed ? "service" : "producer") 
                		+ " removed: " + entry);
                setElectionTime(Math.max(getCurrentTime(), entry.getElectionTime()));
                updateServiceEntry(true);
            }
        }
    }

    private void addMemberVersion(ServiceID serviceID, AvidProductInfo info) {

        if (null == info) {
            return;
        }

        String version = info.getFullVersion();
        // "<devbuild>" follows the same rule as getMyVersion, so dev builds compare as equal.
        if (null == version || "0".equals(version)) {
            version = "<devbuild>";
        }
        synchronized (m_lock) {
            m_memberVersions.put(serviceID, version);
        }
    }

    private void removeMemberVersion(ServiceID serviceID) {
        synchronized (m_lock) {
            m_memberVersions.remove(serviceID);
        }
    }

    /**
     * Monotonic time at which our last election started, 0 before the first one; it is read and
     * written under m_lock.
     */
    private long m_electionStartTime = 0;
    //these are all in millis.  they may be overridden from system properties
    private long m_startupDelay = 15000; // time in STARTING before we may start an election
    private long m_electionStartDelay = 5000; // how long we wait for a member's events before timing it out
    private long m_pollingDuration = 5000; //how long we check for other, bigger candidates before we consider ourselves elected.
    private long m_votingDuration = 5000; //how long we listen for elected guys before we start another election

    /**
     * Read the election timings that may be overridden by system properties.
     *
     */
    private void readConfigurationProperties() {

        String delay = null;
        try {
            delay = System.getProperty("com.dratetro.workgroup.remoting.redundancy.election.startupdelay");
            if (delay != null) {
                // An unparsable value keeps the default and is logged.
                m_startupDelay = Integer.parseInt(delay);
            }
        } catch (NumberFormatException ex) {
            s_logger.severe("Election: Can't convert 'startupdelay' to a number for " + getClass().getName() + ":" + delay);
        }
        s_logger.config("Election: Startup delay set to: " + m_startupDelay);

        try {
            delay = System.getProperty("com.dratetro.workgroup.remoting.redundancy.election.timeout");
            if (delay != null) {
                m_electionStartDelay = Integer.parseInt(delay);
            }
        } catch (NumberFormatException ex) {
            s_logger.severe("Election: Can't convert 'timeout' to a number for" + getClass().getName() + ": " + delay);
        }
        s_logger.config("Election: Timeout set to: " + m_electionStartDelay + "for:" + getClass().getName());

        try {
            delay = System.getProperty("com.dratetro.workgroup.remoting.redundancy.election.duration");
            if (delay != null) {
                m_votingDuration = Integer.parseInt(delay);
            }
        } catch (NumberFormatException ex) {
            s_logger.severe("Election: Can't convert 'duration' to a number for:" + getClass().getName() + ": " + delay);
        }
        s_logger.config("Election: Duration set to: " + m_votingDuration + " for: " + getClass().getName());


        if (m_wantCompareDates) {
            s_logger.warning("This service will generate warnings if election notifications start to lag:" + getClass().getName());
        }

        // The "duration" property sets both the polling and the voting time.
        m_pollingDuration = m_votingDuration;
    }


    /**
     * The election loop: processes incoming redundancy events and drives the
     * election state machine until the thread is interrupted.
     */
    private void monitorElections() {

        String threadName = Thread.currentThread().getName();
        s_logger.info(threadName + " started for: " + getClass().getName());

        long lastChange = getMonotonicTime();
        long lastVerifyDuration = 0;
        ElectionState state;
        synchronized (m_lock) {
            state = m_state;
            m_initialized = true;
        }

        // The loop ends only when the interrupt reaches the wait in getRedundancyEvents. An
        // InterruptedException thrown inside the switch, for example by verifyService, is caught
        // and logged below, and the loop goes on.
        try {
            while (true) {
                ElectionState previousState = state;

                synchronized (m_lock) {
                    state = m_state;
                }

                // Events are processed as soon as they arrive. The state step in the switch runs
                // only on a pass where the 1000 ms wait returned nothing or the state changed
                // since the last pass, so when idle it runs about once per second.
                if (state == previousState) {
                    // nothing changed, so wait for events from the set
                    List<RedundancyEvent> events = getRedundancyEvents(1000);

                    if (events.size() > 0) {
                        for (RedundancyEvent event : events) {
                            processRedundancyEvent(event);

                            synchronized (m_lock) {
                                state = m_state;
                            }
                            if (state != previousState) {
                                updateElectionState(state);
                            }
                            previousState = state;
                        }
                        continue;
                    }
                } else {
                    updateElectionState(state);
                }

                try {
                    boolean weightReduced;
                    long electionStartTime;
                    synchronized (m_lock) {
                        electionStartTime = m_electionStartTime;
                        weightReduced = m_entry.getWeight() < m_configuredWeight;
                    }

                    long now = getMonotonicTime();

                    switch (state.getValue()) {
                        case 0: // STARTING
                            // An election starts only after m_startupDelay (15000 ms by default)
                            // in STARTING, and only once our own events come back to us.
                            // lastChange is set at thread start and after each failed election, so
                            // a failed election waits the full startup delay again. Until then we
                            // keep announcing ourselves.
                            if (now - lastChange > m_startupDelay && isSelfActive()) {
                                startElection("monitorElections:STARTING");
                            } else {
                                // Just resend the information about ourselves
                                sendRedundancyEvent();
                            }
                            break;

                        case 1: // CANDIDATE
                            checkPrimary();
                            // A candidate sends events only while its weight is below the
                            // configured weight; checkMember needs its own events to come back
                            // before it can raise the weight again.
                            if (CONSIDER_PRIMACY && weightReduced) {
                                checkMember();
                                sendRedundancyEvent();
                            }
                            break;

                        case 2: // PRIMARY
                            // checkSelf takes the time of the previous verifyService call off its
                            // measurement, so a slow check doesn't look like our own events going
                            // missing. If verifyService throws, the catch below skips
                            // sendRedundancyEvent and the duration update for this pass; a primary
                            // that stays silent longer than m_electionStartDelay is timed out by
                            // the other members' checkPrimary.
                            checkSelf(lastVerifyDuration);
                            long verifyBegins = getMonotonicTime();
                            verifyService();
                            lastVerifyDuration = getMonotonicTime() - verifyBegins;
                            sendRedundancyEvent();
                            break;

                        case 3: // POLLING
                            // POLLING lasts m_pollingDuration from our election start. Meanwhile
                            // we keep sending, so the other members record us after their own
                            // election start.
                            if (now > electionStartTime + m_pollingDuration) {
                                continueElection();
                            } else {
                                sendRedundancyEvent();
                            }
                            break;

                        case 4: // VOTING
                            // The election fails when no primary has been decided by election
                            // start plus polling plus voting time, which is 10000 ms with the
                            // defaults of 5000 + 5000.
                            if (now > electionStartTime + m_pollingDuration + m_votingDuration) {
                                electionFailed();
                                lastChange = getMonotonicTime();
                            } else {
                                checkElection();
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Throwable t) {
                    s_logger.log(Level.WARNING, "Exception in " + threadName + "for:" + getClass().getName(), t);
                }
            }
        } catch (InterruptedException ex) {
            s_logger.info(threadName + " terminated for:" + getClass().getName());
        }
    }

    /**
     * No primary asserted itself during the election; go back to STARTING.
     */
    private void electionFailed() {
        // Back to STARTING, with the problem flag set until the next endElection.
        // m_primaryServiceID stays null, so a former primary still reports isPrimary() through the
        // saved primary ID.
        s_logger.warning("Election: No primary asserted itself during election!  For:" + getClass().getName());
        synchronized (m_lock) {
            setState(ElectionState.STARTING);
            setHaveElectionProblem(true);
        }
    }

    /**
     * Start or join an election, unless we are already polling.
     *
     */
    private void startElection(String reason) {
        synchronized (m_lock) {
            // Calls made while polling are ignored, so concurrent triggers join one election. A
            // call in any other state, VOTING included, restarts the election clock.
            if (m_state == ElectionState.POLLING) {
                return;
            }
            m_electionStartTime = getMonotonicTime();
            setState(ElectionState.POLLING);
            //Save the election time as the time we entered the polling state
            setElectionTime(getCurrentTime());
            // we are no longer primary while the election runs
            m_entry.m_isPrimary = false;
            // remember the former primary
            if (m_primaryServiceID != null) {
                // Saved only when a primary is known, so repeated elections without a primary keep
                // the last real primary as the saved one; isPrimary and isOtherPrimary fall back
                // to it.
                m_savedPrimaryServiceID = m_primaryServiceID;
                setPrimaryServiceID(null);
            }
        }

        s_logger.fine("Election[" + reason + "]: Started or joined an election for:" + getClass().getName());
        sendRedundancyEvent();
    }

    /**
     * Polling phase is complete; transition to voting.
     *
     */
    private void continueElection() {

        // m_electionStartTime is left alone, so the VOTING deadline still counts from the start of
        // polling. This is also reached early when another member announces VOTING.
        setState(ElectionState.VOTING);

        //announce the state change to the other members
        sendRedundancyEvent();

    }

    /**
     * The election is over; become primary or candidate and tell the
     * listeners the result.
     *
     */
    private void endElection() {

        boolean isPrimary;
        ElectionResult result;
        synchronized (m_lock) {
            setHaveElectionProblem(false);
            // Decided by m_primaryServiceID alone, which checkElection or a PRIMARY event has just
            // set. The saved primary only chooses between the PRIMARY_ and CANDIDATE_ results.
            isPrimary = m_serviceID.equals(m_primaryServiceID);
            setState(isPrimary ? ElectionState.PRIMARY : ElectionState.CANDIDATE);
            // this must be set correctly before any notification is sent
            m_entry.m_isPrimary = isPrimary;

            // the result depends on whether we were primary before the election
            if (m_serviceID.equals(m_savedPrimaryServiceID)) {
                result = isPrimary ? ElectionResult.PRIMARY_WON : ElectionResult.PRIMARY_LOST;
            } else {
                result = isPrimary ? ElectionResult.CANDIDATE_WON : ElectionResult.CANDIDATE_LOST;
            }
        }

        // Called after leaving m_lock; updateElectionResult asserts that the lock is not held
        // while listeners run.
        updateElectionResult(result);
        s_logger.fine("Election completed " + (isPrimary() ? "and I won!  For:" : "and I lost! For:") + getClass().getName());
        /*
         * Send the redundancy event to tell the other redundancy set members about our new state
         */
        sendRedundancyEvent();
        //This is done after sending the redundancy event, so that the entry isn't updated before the event is sent
        updateServiceEntry(false);
    }

    /**
     * During voting, check whether any member that has spoken since the
     * election started is a better candidate than we are; if none is, we
     * become primary.
     *
     */
    private void checkElection() {

        // Do we have anybody who's better than we are?
        synchronized (m_lock) {
            for (ServiceID serviceID : m_activeMembers.keySet()) {
                if (serviceID.equals(m_serviceID)) {
                    continue;
                }

                TimeStampedRedundancyEvent event = m_activeMembers.get(serviceID);
                // Only members whose latest event arrived after our election started count, so a
                // member that stayed silent through polling cannot block us. m_electionStartTime
                // and the time stamps both come from the monotonic clock.
                if (event != null && event.getTimeStamp() > m_electionStartTime) {
                	
                    RedundantServiceEntry entry = event.getEntry();
                    // Weight decides first. A higher weight beats this member; a lower one means
                    // we don't become primary in this pass.
                    if (m_entry.getWeight() > entry.getWeight()) {
                        //our weight is higher, we're winning against this one.
                        continue;
                    }
                    if (m_entry.getWeight() < entry.getWeight()) {
                        s_logger.finest("Election: My weight is lower! For:" + getClass().getName());
                        return;
                    }
                    // With primacy considered, the member that was primary before the election
                    // wins every tie on weight, since isPrimary also counts the saved primary
                    // while no primary is known. A non-primary yields to a primary of equal weight
                    // only when both report the same version; with different versions the start
                    // time decides.
                    if (CONSIDER_PRIMACY) {
                        if (isPrimary()) {
                            continue;
                        } else if (hasSameVersion(serviceID)) {
                            /*
                             * Return if the other node of the same version is already primary
                             */
                            if (isOtherPrimary(serviceID)) {
                                s_logger.finest("Election: Other guy is already primary! (" + serviceID + ") For:"
                                        + getClass().getName());
                                return;
                            }
                        }
                    }

                    // Equal weight and no decision on primacy: the earlier start time wins, so the
                    // longer-running member is preferred. Our start time is on our own clock; the
                    // other's was rebuilt from its running time when its event arrived.
                    if (m_entry.getStartTime() < entry.getStartTime()) {
                        continue;
                    }
                    if (m_entry.getStartTime() > entry.getStartTime()) {
                        s_logger.finest("Election: My start time is later! For:" + getClass().getName());
                        return;
                    }

                    // Last tie-breaker: isOurServiceIDLower returns true when the other ID sorts
                    // below ours, and then we lose, so the lowest service ID wins. Returning
                    // leaves us in VOTING until the winner's PRIMARY event arrives or the voting
                    // deadline passes.
                    if (isOurServiceIDLower(serviceID)) {
                        s_logger.finest("Election: My service ID is smaller!  For:" + getClass().getName());
                        return;
                    }
                }
            }
            s_logger.fine("Election: I should be primary!  For: " + getClass().getName());
            //none of the active members beat us on weight, primacy, start time or service ID
            setPrimaryServiceID(m_serviceID);
        }
        // Runs after m_lock is released, because endElection calls the listeners.
        endElection();
    }

    private boolean hasSameVersion(ServiceID serviceID) {

        // The caller holds m_lock. A member without a recorded version never matches, because
        // getMyVersion never returns null.
        String memberVersion = m_memberVersions.get(serviceID);
        String myVersion = getMyVersion();

        return myVersion.equals(memberVersion);
    }

    /**
     * Version from the first product info attribute in our configuration. Null or "0" becomes
     * "<devbuild>", the same rule addMemberVersion applies to others, so two dev builds count as
     * the same version.
     */
    @NonNull
    private String getMyVersion() {
        String myVersion = null;
        for (Entry thisAttribute : getServiceConfiguration().getAttributes()) {
            if (thisAttribute instanceof AvidProductInfo) {
                AvidProductInfo productInfo = (AvidProductInfo) thisAttribute;
                myVersion = productInfo.getFullVersion();
                break;
            }
        }
        if (null == myVersion || "0".equals(myVersion)) {
            //dev build.
            myVersion = "<devbuild>";
        }
        return myVersion;
    }

    /**
     * Compare the service ID of another service with our own, most
     * significant bits first.
     *
     * @param otherID the other service's ID
     * @return true if the other service's ID is lower than ours
     */
    private boolean isOurServiceIDLower(ServiceID otherID) {
        ServiceID ourID = m_serviceID;
        // Signed comparison of the most significant 64 bits, then of the least significant; equal
        // IDs give false.
        if (otherID.getMostSignificantBits() < ourID.getMostSignificantBits()) {
            return true;
        } else if (otherID.getMostSignificantBits() > ourID.getMostSignificantBits()) {
            return false;
        } else if (otherID.getLeastSignificantBits() < ourID.getLeastSignificantBits()) {
            return true;
        }
        return false;
    }

    /**
     * As a candidate, start an election if there is no primary, the primary
     * has gone quiet, or our weight is higher than the primary's.
     */
    private void checkPrimary() {
        String reason = null;
        synchronized (m_lock) {
            long now = getMonotonicTime();
            if (m_primaryServiceID == null) {
                reason = "checkPrimary:NOPRIMARY";
            } else {
                TimeStampedRedundancyEvent primary = m_activeMembers.get(m_primaryServiceID);
                // A primary with no recorded event, because none has arrived yet or removeMember
                // dropped it, starts an election at once.
                long timeStamp = primary == null ? 0 : primary.getTimeStamp();
                if (primary == null) {
                    reason = "checkPrimary:TIMEOUT:2";
                } else if (now - timeStamp > m_electionStartDelay) {
                    s_logger.severe("Election: Election started because haven't heard from primary: " + primary.getEntry() + " for: "
                            + getClass().getName());
                    reason = "checkPrimary:TIMEOUT:1";
                } else if (primary.getEntry().getWeight() < getWeight()) {
                    s_logger.fine("Election: Started an election because our weight is higher than primary: " + getWeight() + " for: "
                            + getClass().getName());
                    reason = "checkPrimary:WEIGHT";
                }
            }
        }

        if (reason != null) {
            startElection(reason);
        }
    }

    /**
     * As a candidate, drop our weight to 0 if our own events no longer reach
     * us, otherwise raise it step by step back to the configured weight.
     *
     */
    private void checkMember() {
        // Has our notification recently gone through to ourselves?
        synchronized (m_lock) {
            long now = getMonotonicTime();
            TimeStampedRedundancyEvent thisMember = m_activeMembers.get(m_serviceID);
            long timeStamp = thisMember == null ? m_startupDelay : thisMember.getTimeStamp();
            int weight = m_entry.getWeight();
            // Our own events have not come back within m_electionStartDelay; weight 0 lets every
            // other member beat us. The entry is not republished here; the new weight reaches the
            // others in our redundancy events.
            if (now - timeStamp > m_electionStartDelay) {
                if (weight > 0) {
                    s_logger.severe("Election: Setting MEMBER weight to 0, because no longer getting our own notifications for: "
                            + getClass().getName() + ":" + (thisMember == null ? null : thisMember.getEntry().toString()));
                    m_entry.m_weight = 0;
                }
            } else {
                if (weight != m_configuredWeight) {
                    // Recovery is one step per pass toward the configured weight, republishing the
                    // entry each time. From 0 with a configured weight of 10 it takes 10 passes. A
                    // weight above the configured one drops straight to it.
                    m_entry.m_weight = weight < m_configuredWeight ? (weight + 1) : m_configuredWeight;
                    updateServiceEntry(false);
                }
            }
        }
    }

    /**
     * As primary, drop our weight to 0 and start an election if our own events
     * no longer reach us, otherwise restore the configured weight.
     *
     */
    private void checkSelf(long lastWindow) {
        // Has our notification recently gone through to ourselves?
        String reason = null;
        synchronized (m_lock) {
            // The duration of the last verifyService call is subtracted from now. With 3000 ms of
            // verification and our own event last seen 7000 ms ago, the gap counts as 4000 ms and
            // stays under the default 5000 ms timeout.
            long now = getMonotonicTime() - lastWindow;
            TimeStampedRedundancyEvent thisMember = m_activeMembers.get(m_serviceID);
            long timeStamp = thisMember == null ? m_startupDelay : thisMember.getTimeStamp();
            if (now - timeStamp > m_electionStartDelay) {
                if (m_entry.getWeight() > 0) {
                    s_logger.severe("Election: Setting weight to 0, because no longer getting our own notifications for: "
                            + getClass().getName() + ":" + (thisMember == null ? null : thisMember.getEntry().toString()));
                    m_entry.m_weight = 0;
                    // Lag tracking starts over after a timeout, so the next slow event is reported
                    // again.
                    m_worstWaitYet = 0;
                    reason = "checkSelf:TIMEOUT";
                }
            } else {
                if (m_entry.getWeight() != m_configuredWeight) {
                    // A primary restores its full weight at once, unlike the step-by-step recovery
                    // in checkMember.
                    m_entry.m_weight = m_configuredWeight;
                    updateServiceEntry(false);
                }
            }
        }
        if (reason != null) {
            startElection(reason);
        }

    }

    /**
     * Whether we have recently received our own redundancy event.
     * @return true if our own event arrived within the election start delay
     */
    private boolean isSelfActive() {
        synchronized (m_lock) {
            long now = getMonotonicTime();
            TimeStampedRedundancyEvent thisMember = m_activeMembers.get(m_serviceID);

            // Only our own events count here; this keeps a member whose events don't reach the set
            // from starting elections out of STARTING.
            if (thisMember != null && now - thisMember.getTimeStamp() < m_electionStartDelay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Publish our entry through the JoinManager if it changed since it was
     * last published, and schedule a resend.
     *
     */
    private void updateServiceEntry(final boolean electionTimeChanged) {
        // When the election time was not deliberately changed, the saved entry takes our current
        // election time before the comparison, so a difference in election time alone doesn't
        // republish. savedElectionTime is read before that, so the published election time never
        // moves backward: published 1000 and ours 900 republishes with 1000. If the saved entry
        // has no election time, it is not overwritten and counts as a change.
        synchronized (m_lock) {
            // we must preserve the latest election time
            long savedElectionTime = m_savedEntry.getElectionTime();
            if (!electionTimeChanged && null != m_savedEntry.m_electionTime) {
                m_savedEntry.m_electionTime = m_entry.m_electionTime;
            }
            if (m_savedEntry.equals(m_entry)) {
                s_logger.fine("Election: Skip sending the same redundant entry " + m_entry + " vs. " + m_savedEntry);
                return;
            }
            // Every actual publish is followed by one resend of the then-current entry after
            // REDUNDANT_ENTRY_RESEND_MILLIS (30000 ms by default); the resend does not schedule
            // another.
            setElectionTime(Math.max(savedElectionTime, m_entry.getElectionTime()));

            // Immediately update the entry
            updateServiceEntryImpl(false);
            // Set up a resend of the current entry
            s_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateServiceEntryImpl(true);
                }
            }, REDUNDANT_ENTRY_RESEND_MILLIS);
        }
    }

    /**
     * The copy taken here becomes m_savedEntry, the reference for the next comparison in
     * updateServiceEntry, before the JoinManager has been updated.
     */
    private void updateServiceEntryImpl(boolean isResend) {
        synchronized (m_lock) {
            final RedundantServiceEntry entry = new RedundantServiceEntry(m_entry);
            s_logger.info("Election: updateServiceEntry[" + m_serviceID + "]: " + (isResend ? "(resend) " : "") + entry
                    + ", was: " + m_savedEntry);
            m_savedEntry = entry;

            // The JoinManager update is submitted to m_executor; its outcome is only logged, by
            // the listener attached below.
            IAsyncCall<Void> call = m_executor.begin(new ICallable<Void>() {

                @Override
                public Void call() {
                    JoinManager jm = getJoinManager();
                    if (null != jm) {
                        // Replaces the attribute that matches the nation-only pattern, which is
                        // our own RedundantServiceEntry, with the copy.
                        jm.modifyAttributes(new Entry[] { m_pattern }, new Entry[] { entry });
                    } else {
                        s_logger.warning("Election: updateServiceEntry: JoinManager is NULL!" + entry);
                    }
                    WorkgroupProcessSetup.getInstance().updateRedundantProcessEntry();
                    return null;
                }
            }, null);
            try {
                call.setListener(new IAsyncListener<Void>() {
                    @Override
                    public void returned(IAsyncCall<Void> finishedCall) {
                        s_logger.finest("succeeded at submitting a job to modify the redundancy entry " + entry);
                    }

                    @Override
                    public void threw(IAsyncCall<Void> finishedCall) {

                        try {
                            s_logger.log(Level.SEVERE, "Failed to modify redundancy entry: " + entry, finishedCall.getException());
                        } catch (AsyncException ex) {
                            s_logger.log(Level.SEVERE, "Failed to modify redundancy entry, and failed to retrieve exception: "
                                    + entry, ex);
                        }
                    }
                });
            } catch (AsyncException ex) {
                s_logger.log(Level.WARNING, "Unexpected failure to attach a listener to the redundant service entry updater, so the result of the update is unknown.  Value was "
                        + entry, ex);
            }
        }
    }

    /**
     * Send our current state and entry as a redundancy event through the
     * notification producers.
     */
    private void sendRedundancyEvent() {

        RedundancyEvent rawEventToNotify;
        synchronized (m_lock) {
            // The primary flag sent out always follows the election state, whatever endElection or
            // startElection set before.
            m_entry.m_isPrimary = m_state == ElectionState.PRIMARY;

            // The copy carries our running time (now minus m_startTime) in m_startTime, not our
            // start time; the receiving listener turns it back into a start time on its own clock.
            // m_entry itself keeps the wall-clock start time.
            RedundantServiceEntry entry = new RedundantServiceEntry(m_entry);

            //Set the start time in the sent entry to the amount of time we've been running.
            entry.m_startTime = getCurrentTime() - m_startTime;

            rawEventToNotify = new RedundancyEvent(m_serviceID, m_state, entry);
            RedundancyEventNotification notification = new RedundancyEventNotification(rawEventToNotify);

            // Each producer is triggered in its own try, so a failing transport doesn't stop the
            // other.
            try {
                if (m_notificationProducerUDP != null) {
                    m_notificationProducerUDP.trigger(notification);
                }
            } catch (NotificationException ex) {
                s_logger.log(Level.SEVERE, "Could not send UDP redundancy event:" + rawEventToNotify, ex);
            }

            try {
                if (m_notificationProducerTCP != null) {
                    s_logger.info("sending (queueing) TCP redundancy event:" + rawEventToNotify);
                    m_notificationProducerTCP.trigger(notification);
                }
            } catch (NotificationException ex) {
                s_logger.log(Level.SEVERE, "Could not send TCP redundancy event: + event", ex);
            }
            // the event with our own entry, for logging
            rawEventToNotify = new RedundancyEvent(m_serviceID, m_state, m_entry);
        }
        s_logger.finest("Election: Send redundancy event: " + rawEventToNotify);
    }

    /**
     * Listener exceptions are logged and passed on to the caller.
     */
    private void updateElectionState(ElectionState state) {
        assert !Thread.holdsLock(m_lock);
        try {
            List<IElectionResultsListener> callbackCopy;
            // Listeners are called on a copy of the set, without holding its lock, so a listener
            // may add or remove listeners during the callback.
            synchronized (m_electionResultsListeners) {
                callbackCopy = new ArrayList<IElectionResultsListener>(m_electionResultsListeners);
            }
            for (IElectionResultsListener electionListener : callbackCopy) {
                electionListener.electionProgress(state);
            }
        } catch (RuntimeException ex) {
            s_logger.log(Level.SEVERE, "Throwing runtime exception out of updateElectionState", ex);
            throw ex;
        } catch (Error ex) {
            s_logger.log(Level.SEVERE, "Throwing error out of updateElectionState", ex);
            throw ex;
        }

    }

    private void updateElectionResult(ElectionResult result) {
        assert !Thread.holdsLock(m_lock);
        List<IElectionResultsListener> callbackCopy;
        synchronized (m_electionResultsListeners) {
            callbackCopy = new ArrayList<IElectionResultsListener>(m_electionResultsListeners);
        }
        for (IElectionResultsListener electionListener : callbackCopy) {
            electionListener.electionResult(result);
        }
    }

    /**
     * Take the contents of our event queue, waiting up to the given duration
     * if it's currently empty.
     *
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("WA_NOT_IN_LOOP")
    @NonNull
    private List<RedundancyEvent> getRedundancyEvents(long duration) throws InterruptedException {
        List<RedundancyEvent> events = new ArrayList<RedundancyEvent>();
        synchronized (m_incomingEvents) {
            // Waits at most once. A timeout or spurious wake-up returns an empty list, which
            // monitorElections treats as an idle pass.
            if (duration > 0 && m_incomingEvents.isEmpty()) {
                m_incomingEvents.wait(duration);
            }

            if (!m_incomingEvents.isEmpty()) {
                // Events come back in arrival order, and the queue is emptied in one step under
                // its lock.
                events.addAll(m_incomingEvents);
                m_incomingEvents.clear();
            }
        }
        return events;
    }

    /**
     * Take an incoming redundancy event, record it and react to the sender's
     * election state.
     *
     */
    private void processRedundancyEvent(RedundancyEvent event) {
        ServiceID serviceID = event.getServiceID();
        RedundantServiceEntry entry = event.getEntry();
        // Events from another nation are dropped before their time is recorded.
        if (!m_entry.m_nation.equals(entry.m_nation)) {
            s_logger.warning("ignore message from wrong nation:" + m_entry.m_nation + " is not " + entry.m_nation);
            return;
        }
        ElectionState state = event.getState();
        ElectionState myState;
        long myElectionStartTime;
        synchronized (m_lock) {
            if (m_wantCompareDates) {
                /*
                 * measure the lag of our own events once the election thread runs
                 */
                if (m_initialized && serviceID.equals(m_serviceID)) {
                    m_worstWaitYet = checkStale(event, m_worstWaitYet);
                }
            }
            // Every event is recorded, our own included, and even in STARTING. isSelfActive,
            // checkSelf and checkMember rely on our own entry in this map.
            m_activeMembers.put(serviceID, new TimeStampedRedundancyEvent(event));

            if (m_state == ElectionState.STARTING) {
                s_logger.finest("Election: Ignoring redundancy event during startup idle period: " + event);
                return;
            }
            myState = m_state;
            myElectionStartTime = m_electionStartTime;
        }
        s_logger.finest("Election: Received redundancy event: " + event);

        // Our own events only refresh the time stamp.
        if (serviceID.equals(m_serviceID)) {
            return;
        }

        switch (state.getValue()) {
            case 2: // PRIMARY
                // While we are polling, PRIMARY claims are ignored and checkElection decides.
                // getPrimaryServiceID is null during an election, so in VOTING a PRIMARY claim is
                // adopted rather than treated as a conflict.
                if (myState != ElectionState.POLLING) {
                    ServiceID currentPrimary = getPrimaryServiceID();
                    if (m_serviceID.equals(currentPrimary)) {
                        //we think we're primary, and someone else does too.  Elect again.
                        s_logger.severe("Election: I think I'm primary: " + m_entry + " and so does: " + entry);
                        startElection("processRedundancyEvent:CONFLICT");
                        // The problem flag stays set until the next endElection clears it.
                        setHaveElectionProblem(true);
                    } else {
                        if (!serviceID.equals(currentPrimary)) {
                            s_logger.info("Election: New primary found: " + entry);
                            setPrimaryServiceID(serviceID);
                            endElection();
                        }
                    }
                }
                break;
            case 3: // POLLING
                if (myState != ElectionState.POLLING && myState != ElectionState.VOTING) {
                    long now = getMonotonicTime();
                    // A POLLING event makes us join only if our own last election started more
                    // than polling plus voting time ago. With the defaults, an election we started
                    // 8000 ms ago means the event is ignored; one started 11000 ms ago means we
                    // join. m_electionStartTime is 0 before our first election.
                    if (now > myElectionStartTime + m_pollingDuration + m_votingDuration) {
                        // join the other member's election
                        startElection("processRedundancyEvent:JOIN");
                    }
                }
                break;
            case 4: // VOTING
                // Moving to VOTING early keeps the members in step; our own VOTING deadline still
                // counts from our own election start.
                if (myState == ElectionState.POLLING) {
                    //they want to vote, so should we
                    continueElection();
                }
                break;
            default:
                break;
        }
    }

    private long checkStale(RedundancyEvent event, long worstWaitYet) {
        long timeStamp = event.getCreationTime();
        // The sender's creation time. Only our own events are passed in, so both times come from
        // the same clock. A value of 0 or less is skipped.
        if (timeStamp > 0) {
            long lag = getCurrentTime() - timeStamp;
            if (lag > worstWaitYet) {
                worstWaitYet = lag;
                // Warns only when the lag is a new worst and exceeds half the election timeout,
                // which is 2500 ms with the default of 5000 ms.
                if (lag > m_electionStartDelay / 2) {
                    s_logger.warning("dangerously-lagging election notification delivery for event:" + event + ", lag ms:" + lag + ", for: " + getClass().getName());
                }
            } else if (lag < -100) {
                s_logger.warning("Election notification claims it was created more than 100 MS (" + -lag + " MS) after we received it!!  Check your time synchronization, and be sure time isn't being set by more than one thing!  Detected for:" + getClass().getName());
            }
        }
        return worstWaitYet;
    }

    /**
     * Whether this service is the primary of the redundancy set; while no
     * primary is known, the primary from before the election counts.
     */
    public boolean isPrimary() {
        // While no primary is known, during an election or after a failed one, the primary from
        // before counts. A former primary therefore keeps reporting true until another member is
        // elected.
        synchronized (m_lock) {
            return m_serviceID.equals(m_primaryServiceID) || (m_primaryServiceID == null && m_serviceID.equals(m_savedPrimaryServiceID));
        }
    }

    /**
     * The caller must hold m_lock. Same fallback to the saved primary as isPrimary.
     */
    @GuardedBy("m_lock")
    private boolean isOtherPrimary(@NonNull ServiceID otherService) {
        return otherService.equals(m_primaryServiceID) || (m_primaryServiceID == null && otherService.equals(m_savedPrimaryServiceID));
    }

    /**
     * Also true while our weight differs from the configured one, as after checkSelf or
     * checkMember dropped it to 0.
     */
    public boolean haveElectionProblem() {
        synchronized (m_lock) {
            return m_haveElectionProblem || m_entry.getWeight() != m_configuredWeight;
        }
    }

    private void setHaveElectionProblem(boolean haveElectionProblem) {
        synchronized (m_lock) {
            m_haveElectionProblem = haveElectionProblem;
        }
    }

    public ServiceID getPrimaryServiceID() {
        synchronized (m_lock) {
            return m_primaryServiceID;
        }
    }

    private void setPrimaryServiceID(ServiceID serviceID) {
        synchronized (m_lock) {
            m_primaryServiceID = serviceID;
        }
    }

    private void setState(ElectionState state) {
        synchronized (m_lock) {
            m_state = state;
        }
    }

    public boolean isElectionInProgress() {
        synchronized (m_lock) {
            return m_state == ElectionState.POLLING || m_state == ElectionState.VOTING;
        }
    }

    /**
     * Counts ourselves once registered.
     */
    public int getPopulation() {
        synchronized (m_lock) {
            return m_members.size();
        }
    }

    /**
     * Return the current weight of our entry.
     *
     */
    public int getWeight() {
        synchronized (m_lock) {
            return m_entry.getWeight();
        }
    }

    /**
     * Set both the configured weight and the weight of our entry.
     *
     */
    public void setWeight(int weight) {
        synchronized (m_lock) {
            // Sets both, so checkSelf and checkMember take this as their new target. Nothing is
            // republished here; others see the weight in our next redundancy event.
            m_configuredWeight = weight;
            m_entry.m_weight = weight;
        }
    }

    /**
     * Get the election time of our entry.
     *
     */
    public long getElectionTime() {
        synchronized (m_lock) {
            return m_entry.getElectionTime();
        }
    }

    /**
     * Get the election time field of our entry, which may be null.
     *
     */
    public Long getTimeOfLastElection() {
        synchronized (m_lock) {
            return m_entry.m_electionTime;
        }
    }

    private void setElectionTime(long timestamp) {
        synchronized (m_lock) {
            m_entry.m_electionTime = timestamp;
        }
    }

    /**
     * Our service discovery callback for members coming, changing and going,
     * and for notification producers becoming unavailable.
     *
     */
    private final class DiscoveryListener implements ServiceDiscoveryListener, ISubscriptionUpdateListener {

        /**
         * Only RedundantServiceEntry attributes of our own nation change the member list. A
         * version is recorded only for such members, but it is removed on any removal.
         */
        private void updateService(ServiceItem serviceItem, boolean removed) {
            RedundantServiceEntry redundantEntry = null;
            boolean isRedundant = false;
            AvidProductInfo productInfo = null;
            for (Entry entry : serviceItem.attributeSets) {
                if (entry instanceof RedundantServiceEntry) {
                    redundantEntry = (RedundantServiceEntry) entry;
                    if (m_pattern.m_nation.equals(redundantEntry.m_nation)) {
                        isRedundant = true;
                        if (removed) {
                            removeMember(serviceItem.serviceID, redundantEntry);
                        } else {
                            updateMemberList(serviceItem.serviceID, redundantEntry);
                        }
                    }
                } else if (entry instanceof AvidProductInfo) {
                    productInfo = (AvidProductInfo) entry;
                }
            }
            if (removed) {
                removeMemberVersion(serviceItem.serviceID);
            } else if (isRedundant) {
                addMemberVersion(serviceItem.serviceID, productInfo);
            }
        }

        @Override
        public void serviceAdded(ServiceDiscoveryEvent event) {
            ServiceItem serviceItem = event.getPostEventServiceItem();
            updateService(serviceItem, false);
            s_logger.info("ServiceAdded:" + getClass().getName() + (serviceItem.serviceID.equals(m_serviceID) ? "--me" : "--not me:")
                    + serviceItem.serviceID);
        }

        @Override
        public void serviceRemoved(ServiceDiscoveryEvent event) {
            // On removal only the pre-event item is available from a ServiceDiscoveryEvent.
            ServiceItem serviceItem = event.getPreEventServiceItem();
            updateService(serviceItem, true);
            s_logger.info("ServiceRemoved:" + getClass().getName() + (serviceItem.serviceID.equals(m_serviceID) ? "--me" : "--not me")
                    + serviceItem.serviceID);
        }

        @Override
        public void serviceChanged(ServiceDiscoveryEvent event) {
            ServiceItem serviceItem = event.getPostEventServiceItem();
            updateService(serviceItem, false);
        }

        @Override
        public void subscriptionEventOccurred(SubscriptionUpdateType type, Subscription subscription, Object data) {
            if (data instanceof ServiceItem) {
                ServiceItem serviceItem = (ServiceItem) data;
                s_logger.info("Election: subscriptionEventOccurred for:" + getClass().getName()
                        + (serviceItem.serviceID.equals(m_serviceID) ? "--me[" : "--not me[") + serviceItem.serviceID + "]: " + type);
                // A producer that became unavailable is handled like a removed member for the
                // election, but the member stays in m_members and m_activeMembers. Only the first
                // RedundantServiceEntry is examined.
                if (type == SubscriptionUpdateType.PRODUCER_UNAVAILABLE) {
                    // First find the redundant entry in the attributes of this
                    // service
                    RedundantServiceEntry entry = null;
                    for (Entry serviceEntry : serviceItem.attributeSets) {
                        if (serviceEntry instanceof RedundantServiceEntry) {
                            entry = (RedundantServiceEntry) serviceEntry;
                            if (m_pattern.m_nation.equals(entry.m_nation)) {
                                synchronized (m_lock) {
                                    updateElectionOnRemoval(serviceItem.serviceID, entry, false);
                                }
                            }
                            break; // Already found the redundant entry, break out of search for it
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues incoming redundancy events for the election thread.
     *
     */
    private final class RedundancyEventListener implements INotificationListener {

        /**
         * Runs on the notification thread and only queues; all processing happens on the election
         * thread.
         */
        @Override
        public void triggered(Subscription subscription, AbstractNotification notification) {
            if (notification instanceof RedundancyEventNotification) {
                RedundancyEvent event = (RedundancyEvent) notification.getPayload();
                // The sender put its running time into m_startTime. Subtracting it from our own
                // clock at receipt turns it back into a start time on our clock, so start times
                // from hosts with different clocks can be compared. For example, a sender that has
                // run 4000 ms, received when our clock reads 9000, gets start time 5000. The entry
                // inside the event is changed in place, before the event is queued.
                RedundantServiceEntry entry = event.getEntry();
                // the sender sent its running time; turn it back into a start time
                entry.m_startTime = getCurrentTime() - entry.getStartTime();
                synchronized (m_incomingEvents) {
                    m_incomingEvents.add(event);
                    // notifyAll wakes the election thread waiting in getRedundancyEvents.
                    m_incomingEvents.notifyAll();
                }
            }
        }
    }

    @Override
    public int getRedundancyWeight() {
        return getWeight();
    }

    @Override
    public void setRedundancyWeight(int redundancyWeight) {
        setWeight(redundancyWeight);
    }

    @Override
    public void setRedundancySetName(String nationName) {
        // intentionally does nothing
    }

    @Override
    public void startElection() {
        // Ignored while polling, like any other trigger.
        startElection("configuration:REMOTE");
    }

    @Override
    public Map<ServiceID, RedundantServiceEntry> getRedundancySetMembers() {
        synchronized (m_lock) {
            // Shallow copy: the entry objects are the ones held in m_members.
            return new HashMap<ServiceID, RedundantServiceEntry>(m_members);
        }
    }

    @Override
    public Map<ServiceID, String> getRedundancySetVersions() {
        synchronized (m_lock) {
            return new HashMap<ServiceID, String>(m_memberVersions);
        }
    }

    public void addRedundancyConfigurationProvider() throws ConfigurationServiceSetup.InstallException, ConfigurationException {

        // The exported proxy, not this object, is what goes to the configuration factory.
        Exporter exporter = getServiceConfiguration().getNewExporter("redundantConfigUI");

        IRedundantServiceManagement serviceManagement;
        try {
            serviceManagement = (IRedundantServiceManagement) exporter.export(this);
        } catch (ExportException ex) {
            throw new ConfigurationServiceSetup.InstallException("RedundantAbstractServiceImpl couldn't export proxy for IRedundantServiceManagement.", ex);
        }
        ConfigurationServiceSetup.getInstance().addConfigurationFactory(new RedundancyConfigFactory(serviceManagement), null);
    }

    public void removeRedundancyConfigurationProvider() {
    }
}

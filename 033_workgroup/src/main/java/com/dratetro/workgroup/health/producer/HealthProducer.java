/*
 * Runs a health producer service that gathers health status items from registered status providers
 * and publishes them as heartbeat and summary notifications through a UDP notification producer.
 * Construction builds the service entries, a daemon worker thread and the default providers. The
 * registration callback creates the notification producer, starts controllable providers and
 * starts the thread. The thread wakes about every five seconds, or when notified, and calls
 * sendNotifications. Each cycle sends incremental updates unless a new provider, a null mutable
 * update, a provider removal or a request has raised the complete-set flag, in which case it sends
 * the full item set. Sleep and wake requests pause and resume the thread and are forwarded to
 * consumers and controllable providers, and stop() ends the thread and disposes the notification
 * producer.
 */
package com.dratetro.workgroup.health.producer;

import com.dratetro.workgroup.configuration.ConfigurationService;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.health.cleanshutdown.CleanShutdownProducer;
import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.HealthSummary;
import com.dratetro.workgroup.health.common.HeartBeat;
import com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IHealthStatusProvider;
import com.dratetro.workgroup.health.common.IHealthStatusProviderControlListener;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;
import com.dratetro.workgroup.health.common.ServiceIDItem;
import com.dratetro.workgroup.health.common.SleepNotification;
import com.dratetro.workgroup.health.producer.statusproviders.DiscoveryStatusProvider;
import com.dratetro.workgroup.health.producer.statusproviders.ProcessHealthStatusProvider;
import com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater;
import com.dratetro.workgroup.notification.INotificationProducer;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationProducerFactory;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IRegistrationListener;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.remoting.entry.AvidName;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapabilityControl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * Class gathers Health Status Items from Health Status Providers and sends them to the Consumer Adapters when they change. It performs bundling to avoid flooding them with traffic.
 */
public final class HealthProducer extends AbstractServiceImpl implements IHealthProducer, WorkgroupCapabilityControl.ISleepListener {

    private static final Logger s_logger = Logger.getLogger(HealthProducer.class.getPackage().getName());

    private static final String PROPERTY_CLEANSHUTDOWN_PRODUCER_ENABLE = "com.dratetro.workgroup.health.cleanshutdown.enable";
    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property
     * exists and equals "true" ignoring case, and otherwise no clean-shutdown producer is created.
     */
    private static final Boolean ENABLE_CLEANSHUTDOWN_PRODUCER = Boolean.getBoolean(PROPERTY_CLEANSHUTDOWN_PRODUCER_ENABLE);

    /**
     * Identifies this service; it is put first in every heartbeat, summary and sleep payload so
     * consumers can tell which producer sent it.
     */
    private final ServiceIDItem m_serviceIDItem;

    /**
     * Set by stop() under m_hpThreadSynch; once true, the worker loop exits and sendNotifications
     * abandons its current pass.
     */
    private boolean m_shutDown;
    /**
     * Volatile because sleep() and wake() write it from other threads while the worker thread
     * reads it to choose between an indefinite and a timed wait.
     */
    private volatile boolean m_bSleep;
    /**
     * True only after registered() has created the notification producer; stop() disposes the
     * producer only in that case.
     */
    private boolean m_npInitialized;

    /**
     * Providers polled every cycle; the vector's own monitor guards it together with
     * m_seenProvider, and loops that call out to providers work on copies.
     */
    private final Vector<IHealthStatusProvider> m_healthProviders;
    /**
     * Maps health status providers to a flag to indicate whether the status provider has been queried for health data
     * yet.
     */
    private final Map<IHealthStatusProvider, Boolean> m_seenProvider;

    /**
     * Null until registered() succeeds; every send method checks for null and silently drops its
     * notification before then.
     */
    private INotificationProducer m_notificationProducer;

    /**
     * Guarded by m_synch; when set, the next cycle sends the complete item set instead of just the
     * updates and then clears it.
     */
    private boolean m_completeSetRequested;

    private final ConfigurationService m_configurationService;
    private final Thread m_thread;

    /**
     * Holds the current items, the suppression state and the summary; sendNotifications feeds it
     * updates and complete sets, and the send methods read heartbeats and summaries from it.
     */
    private HealthProducerInformation m_healthProducerInformation;

    /**
     * Guards the complete-set flag and serializes suppression changes with their heartbeat.
     */
    private final Object m_synch = new Object();
    /**
     * Monitor the worker thread waits on; stop() and wake() notify it so the thread leaves its
     * wait early.
     */
    private final Object m_hpThreadSynch = new Object();
    /**
     * Set only when the process provider is enabled and constructed without error, otherwise null;
     * the same holds for the discovery provider below.
     */
    private IHealthStatusUpdater m_processHealthStatusProvider;
    private IHealthStatusProvider m_discoveryHealthStatusProvider;

    /**
     * Counts producers made with the one-argument constructor, giving each its own configuration
     * component index.
     */
    private static int s_hpCount = 0;

    /**
     * Whether the previous summary held a single entry, which sendSummary treats as normal health.
     */
    private boolean m_healthIsNormal = false;

    /** Number of consecutive health summary notifications skipped. */
    private int m_skipCount = 0;
    /**
     * Cached by getServiceName on its first call before shutdown.
     */
    private String m_strServiceName;
    /**
     * Null when the clean-shutdown system property is not enabled; every use checks for null
     * first.
     */
    private final CleanShutdownProducer m_cleanShutdownProducer;

    public static final String PROPERTY_STATUSPROVIDER_PROCESS_ENABLE = "com.dratetro.workgroup.health.statusprovider.process.enable";
    public static final String PROPERTY_STATUSPROVIDER_DISCOVERY_ENABLE = "com.dratetro.workgroup.health.statusprovider.discovery.enable";

    /**
     * Constructs a health producer.
     */
    public HealthProducer(SimpleProductType spt) throws ConfigurationException {
        this(s_hpCount, spt); // pass the current count, then increment.
        // Runs only after the delegated constructor returns, so the first producer gets index 0
        // and the next one 1.
        s_hpCount++;
    }

    /**
     * Constructs a health producer using the given index for its configuration component.
     */
    public HealthProducer(int serviceIndex, SimpleProductType spt) throws ConfigurationException {
        // The configuration component comes from the index and the entries hold a fixed name plus
        // the optional product type; the service ID and attributes used below come back through
        // getServiceConfiguration.
        super(new ServiceConfigurationParameters(getConfigComponent(serviceIndex), getEntries(spt), ServiceConfigurationParameters.NO_KEEP_ALIVE));

        m_healthProviders = new Vector<IHealthStatusProvider>();
        m_seenProvider = new IdentityHashMap<IHealthStatusProvider, Boolean>();

        // The worker does not start here; registered() starts it, so no notifications are gathered
        // until the service has registered.
        m_thread = new Thread(new Runnable() {
            public void run() {
                s_logger.info(m_thread.getName() + " running ...");
                while (true) {
                    // Blocks for up to five seconds, or indefinitely while asleep, and returns
                    // true once stop() has set m_shutDown, which ends the loop.
                    if (sleepForAwhile()) {
                        break;
                    }
                    if (!m_bSleep) // don't send notification if going to
                        // be shutdown or sleeping.
                        sendNotifications();
                }
                s_logger.info(m_thread.getName() + " done.");
            }
        });
        m_thread.setName("HealthProducer Thread");
        // As a daemon the worker does not keep the JVM alive; stop() still joins it for an orderly
        // exit.
        m_thread.setDaemon(true);

        // Must follow super(), which supplies the service configuration holding the service ID.
        m_serviceIDItem = new ServiceIDItem(getServiceConfiguration().getServiceID().toString());

        m_shutDown = false;
        m_bSleep = false;
        m_npInitialized = false;

        m_healthProducerInformation = new HealthProducerInformation();

        // May be null if the configuration service could not be obtained; addStatusProvider then
        // skips factory registration and getConfigServiceRemoteProxy throws.
        m_configurationService = getConfigurationService();

        m_completeSetRequested = false;
        addRegistrationListener();

        // Registers this object for sleep and wake callbacks from the workgroup capability control
        // singleton.
        WorkgroupCapabilityControl.getInstance().addListener(this);

        if (ENABLE_CLEANSHUTDOWN_PRODUCER) {
            m_cleanShutdownProducer = new CleanShutdownProducer();
        } else {
            m_cleanShutdownProducer = null;
        }
        // Runs last so addStatusProvider sees the provider collections and m_configurationService
        // already set.
        addDefaultStatusProviders();
    }

    private final ConfigurationService getConfigurationService() {
        ConfigurationService configService = null;

        try {
            // Each of the three failures is logged and leaves configService null rather than
            // failing construction.
            configService = ConfigurationService.getInstance();
        } catch (IServiceRegistrant.RegistrationException e) {
            s_logger.log(Level.WARNING, "Unable to register the configuration service. Unable to add configuration factories from IConfigurableStatusProviders.", e);
        } catch (ConfigurationServiceException e) {
            s_logger.log(Level.WARNING, "Unable to get an instance of the ConfigurationService. Unable to add configuration factories from IConfigurableStatusProviders.", e);
        } catch (ConfigurationException e) {
            s_logger.log(Level.WARNING, "Unable to get an instance of the ConfigurationService. Unable to add configuration factories from IConfigurableStatusProviders.", e);
        }

        return configService;
    }

    private final void addRegistrationListener() {
        // Routes the superclass registration callbacks to registered() and unregistered(), which
        // set up and tear down the notification machinery.
        super.addListener(new IRegistrationListener() {
            public void registered(IServiceRegistrant registrant) {
                HealthProducer.this.registered();
            }

            public void unregistered(IServiceRegistrant registrant) {
                HealthProducer.this.unregistered();
            }
        });
    }

    public void sleep(WorkgroupCapabilityControl.SleepListenerRequest request) {
        s_logger.info("Processing a sleep request");
        // Set before anything else so the worker, on its next check, skips sendNotifications and
        // then waits without a timeout until wake() clears it.
        m_bSleep = true;
        s_logger.fine("Starting hibernation");

        s_logger.finer("Updating health providers with sleep request");
        // Consumers learn of the sleep before providers are paused; the send is dropped if the
        // service has not registered.
        sendSleepNotification();
        
        try {
        // An exception from one provider ends the loop, so later providers in the list are not
        // told to sleep; the error is only logged.
        synchronized (m_healthProviders) {
            for (IHealthStatusProvider provider : m_healthProviders) {
                if (provider instanceof IHealthStatusProviderControlListener) {
                    IHealthStatusProviderControlListener cControlProvider = (IHealthStatusProviderControlListener) provider;
                    cControlProvider.sleep();
                }
            }
        }
        } catch (Exception e) {
            s_logger.log(Level.WARNING,"Unexpected exception while handling providers.",e);
        } catch (Throwable t) {
            s_logger.log(Level.SEVERE,"Unexpected error while handling providers.",t);
        }
    }

    public synchronized void wake() {
        s_logger.info("Processing a wakeup request");
        // Cleared before the notify so the woken worker sees it and resumes timed waits instead of
        // sleeping again.
        m_bSleep = false;

        // wake the producer thread, which waits on m_hpThreadSynch while sleeping
        synchronized (m_hpThreadSynch) {
            m_hpThreadSynch.notifyAll();
        }
        
        s_logger.finer("Updating health providers with wakeup request");

        // Consumers get a SleepNotification carrying false, then controllable providers are
        // resumed in list order.
        sendWakeNotification();
        try {
        synchronized (m_healthProviders) {
            for (Enumeration enumeration = m_healthProviders.elements(); enumeration.hasMoreElements();) {
                IHealthStatusProvider provider = (IHealthStatusProvider) enumeration.nextElement();
                if (provider instanceof IHealthStatusProviderControlListener) {
                    IHealthStatusProviderControlListener cControlProvider = (IHealthStatusProviderControlListener) provider;
                    cControlProvider.wake();
                }
            }
        }
        } catch (Exception e) {
            s_logger.log(Level.WARNING,"Unexpected exception while handling providers.",e);
        } catch (Throwable t) {
            s_logger.log(Level.SEVERE,"Unexpected error while handling providers.",t);
        }
        s_logger.fine("End hibernation");
    }

    private static String getConfigComponent(int serviceIndex) {
        String sNumber = "";
        sNumber += serviceIndex;

        // For example, index 3 gives "com.dratetro.workgroup.health.producer3".
        return "com.dratetro.workgroup.health.producer" + sNumber;
    }

    private static Entry[] getEntries(SimpleProductType spt) {
        List list = new LinkedList();
        list.add(new Name("Health Producer"));
        // The name entry is always present; the product type is appended only when given, so the
        // array has one or two entries.
        if (spt != null) {
            list.add(spt);
        }
        Entry[] names = new Entry[list.size()];
        // The array is sized to the list, so toArray fills and returns that same array.
        return (Entry[]) list.toArray(names);
    }

    public IConfigurationService getConfigServiceRemoteProxy() {
        // m_configurationService is null when getInstance failed in the constructor.
        if (null == m_configurationService)
            throw new IllegalStateException("Failed to register a configuration service");

        return (IConfigurationService) m_configurationService.getRemoteProxy();
    }

    /**
     * Suppresses or re-enables the health status of the item with the given key.
     */
    public void suppressHealthStatus(String key, boolean suppress) throws RemoteException {
        // Serializes concurrent suppress calls so each heartbeat follows its own change.
        synchronized (m_synch) {
            s_logger.info("Item's health status being " + (suppress ? "suppressed" : "enabled") + ": " + key);
            m_healthProducerInformation.suppressHealthStatusForItem(key, suppress);

            // Pushes the changed item out at once rather than waiting for the next cycle.
            sendSuppressedItemsUpdate(key);
        }
    }

    /**
     * Send the item corresponding to the key for suppress
     */
    private void sendSuppressedItemsUpdate(String key) {
        Vector heartbeat = new Vector();
        heartbeat.add(m_serviceIDItem);

        Object item = m_healthProducerInformation.getItem(key);
        // If the key is unknown the heartbeat carries only the service ID item.
        if (item != null) {
            heartbeat.add(item);
        }

        s_logger.finest("Sending suppressed item notification for " + key);
        // Dropped without error if the service has not yet registered.
        sendHeartBeat(heartbeat);
    }

    /**
     * Is the item corresponding to the key suppressed?
     */
    public boolean isSuppressed(String key) {
        return m_healthProducerInformation.isItemSuppressed(key);
    }

    public Vector<Object> getHealthStatusItems() {

        // Send summary even if it hasn't changed
        sendSummaryImpl(m_healthProducerInformation.getSummary());

        // The summary sent above bypasses the skip counting in sendSummary and leaves its counters
        // untouched; the returned set is built with the service ID item.
        return m_healthProducerInformation.getCompleteSet(m_serviceIDItem);
    }

    /**
     * Adds the default status providers that are enabled by their properties.
     */
    private void addDefaultStatusProviders() {
        // Each default provider is added only when HealthProducerSetup reports its property as
        // enabled.
        if (HealthProducerSetup.checkIfHealthProviderEnabled(PROPERTY_STATUSPROVIDER_PROCESS_ENABLE)) {
            addProcessHealthStatusProvider();
        }
        if (HealthProducerSetup.checkIfHealthProviderEnabled(PROPERTY_STATUSPROVIDER_DISCOVERY_ENABLE)) {
            addDiscoveryStatusProvider();
        }
    }

    /**
     * Adds a discovery status provider.
     */
    private void addDiscoveryStatusProvider() {
        try {
            // If construction throws HealthException the provider is not added and
            // m_discoveryHealthStatusProvider stays null.
            DiscoveryStatusProvider discoveryProvider = new DiscoveryStatusProvider();
            IHealthStatusUpdater discoveryProviderUpdater = discoveryProvider.getUpdater();

            addStatusProvider(discoveryProviderUpdater);
            // The stored reference is the same updater that was registered, so
            // getDiscoveryHealthStatusProvider returns a provider that is being polled.
            m_discoveryHealthStatusProvider = discoveryProviderUpdater;
        } catch (HealthException exception) {
            s_logger.log(Level.WARNING, "Unable to create default process status provider. Will not be able to provide discovery status of the current process.", exception);
        }
    }

    private void addProcessHealthStatusProvider() {
        try {
            ProcessHealthStatusProvider processHealthStatusProvider = new ProcessHealthStatusProvider();
            // The updater, not the provider itself, is what gets registered and polled.
            IHealthStatusUpdater processHealthStatusProviderUpdater = processHealthStatusProvider.getUpdater();
            addStatusProvider(processHealthStatusProviderUpdater);
            // Assigned only after addStatusProvider returned, so a HealthException leaves the
            // field null.
            m_processHealthStatusProvider = processHealthStatusProvider.getUpdater();
        } catch (HealthException exception) {
            s_logger.log(Level.WARNING, "Unable to create default process status provider. Will not be able to provide health info about the current process.", exception);
        }
    }

    private void registered() {
        try {
            // Only these three notification types are declared to the UDP producer; heartbeats,
            // summaries and sleep or wake notices all go through it.
            Class[] notificationTypes = new Class[] { HeartBeat.class, HealthSummary.class, SleepNotification.class };
            m_notificationProducer = NotificationProducerFactory.createProducer(NotificationTransportType.UDP, notificationTypes);
            // Reached only if creation succeeded; on failure the flag stays false and
            // m_notificationProducer null, so the worker still runs but every send is dropped.
            m_npInitialized = true;
        } catch (NotificationException e) {
            s_logger.log(Level.SEVERE, "Error initializing notification producer.", e);
        }

        if (null != m_cleanShutdownProducer) {
            // The clean-shutdown producer is keyed by this service's ID.
            m_cleanShutdownProducer.startProducer(this.getServiceConfiguration().getServiceID());
        }
       try { 
        synchronized (m_healthProviders) {
            // A controllable provider added before registration already got start() from
            // addStatusProvider and gets it again here.
            for (IHealthStatusProvider provider : m_healthProviders) {
                if (provider instanceof IHealthStatusProviderControlListener) {
                    IHealthStatusProviderControlListener cControlProvider = (IHealthStatusProviderControlListener) provider;
                    cControlProvider.start();
                }
            }
        }
       } catch (Exception e) {
           s_logger.log(Level.WARNING,"Unexpected exception while handling providers.",e);
       } catch (Throwable t) {
           s_logger.log(Level.SEVERE,"Unexpected error while handling providers.",t);
       }
        // Started after the providers; the thread waits once before its first cycle, so the first
        // heartbeat follows about five seconds later.
        m_thread.start();
        s_logger.info("Health Producer registered");
    }

    public boolean isRunning() {
        // True only between a successful registration and stop(); both operands are plain
        // booleans, so & evaluates both without changing the result.
        return !m_shutDown & m_npInitialized;
    }

    public void stop() {
        // stop requests
        synchronized (m_hpThreadSynch) {
            // Set under the same monitor sleepForAwhile checks before waiting, so the worker
            // either sees the flag before waiting or is woken by this notify.
            m_shutDown = true;
            s_logger.info("HealthProducer told to stop.  Notifying all threads");
            m_hpThreadSynch.notifyAll();
        }

        // stop services
        try {
            s_logger.fine("Waiting for producer thread to exit.");
            // If registered() never ran, the thread was never started and the join is skipped.
            if (m_thread.isAlive()) {
                m_thread.join();
            }
            s_logger.info("Producer thread exited normally.");
        } catch (InterruptedException e) {
            // An interrupted join is logged and shutdown continues without waiting further.
            s_logger.warning(e.toString());
        }

        if (null != m_cleanShutdownProducer) {
            m_cleanShutdownProducer.stopProducer();
        }

        // close resources
        if (m_npInitialized) {
            try {
                s_logger.fine("Disposing of NotificationProducer.");
                // Disposed after the join, so on the normal path no cycle is still triggering
                // notifications on it.
                m_notificationProducer.dispose();
            } catch (NotificationException e) {
                s_logger.log(Level.WARNING, "Notification Exception on dispose()", e);
            } catch (RemoteException e) {
                s_logger.log(Level.WARNING, "Remote Exception on dispose()", e);
            }
        }
    }

    private void unregistered() {
        try {
        synchronized (m_healthProviders) {
            // Stops controllable providers in list order; the first exception ends the loop and is
            // only logged.
            for (IHealthStatusProvider provider : m_healthProviders) {
                if (provider instanceof IHealthStatusProviderControlListener) {
                    IHealthStatusProviderControlListener cControlProvider = (IHealthStatusProviderControlListener) provider;
                    cControlProvider.stop();
                }
            }
        }
        } catch (Exception e) {
            s_logger.log(Level.WARNING,"Unexpected exception while handling providers.",e);
        } catch (Throwable t) {
            s_logger.log(Level.SEVERE,"Unexpected error while handling providers.",t);
        }

        if (null != m_cleanShutdownProducer) {
            m_cleanShutdownProducer.stopProducer();
        }

        // The worker thread and the notification producer are left running; only stop() ends them.
        s_logger.info("Health Producer unregistered");
    }

    public void addStatusProvider(IHealthStatusProvider healthProvider) {
        synchronized (m_healthProviders) {
            // Added under the vector's monitor together with its seen flag, so a cycle copying
            // both never sees one without the other.
            m_healthProviders.add(healthProvider);

            // new providers have not yet been asked for data by the
            // health producer
            boolean hasBeenQueriedForHealth = false;
            // A false flag makes the next cycle skip this provider's updates and send a complete
            // set that includes its items.
            m_seenProvider.put(healthProvider, hasBeenQueriedForHealth);
        }

        // Configuration factories are registered only when the configuration service exists; any
        // failure is logged and the provider stays added.
        if ((healthProvider instanceof IConfigurableHealthStatusProvider) && (null != m_configurationService)) {
            IConfigurableHealthStatusProvider configProvider = (IConfigurableHealthStatusProvider) healthProvider;
            IConfigurationFactory factory = configProvider.getConfigurationFactory();

            try {
                m_configurationService.addAdminUIFactory(factory, configProvider);
                s_logger.info("Added IConfigurableStatusProvider: " + healthProvider.getClass().getName());
            } catch (Exception e) {
                s_logger.log(Level.WARNING, "Unable to add configuration factory to configuration service.", e);
            }
        }

        if (healthProvider instanceof IHealthStatusProviderControlListener) {
            IHealthStatusProviderControlListener cControlProvider = (IHealthStatusProviderControlListener) healthProvider;
            // Started outside the provider lock, so a slow start does not block the worker's copy
            // of the list.
            cControlProvider.start();
        }
    }

    public void removeStatusProvider(IHealthStatusProvider healthProvider) {
        synchronized (m_healthProviders) {
            // Vector.remove drops the first entry equal to the provider, while the map removes by
            // identity.
            m_healthProviders.remove(healthProvider);
            m_seenProvider.remove(healthProvider);
        }

        // The items are recollated from the remaining providers and handed to processCompleteSet,
        // and the flag makes the next cycle broadcast that complete set to consumers.
        Vector items = collateItemsFromStatusProviders();
        m_healthProducerInformation.processCompleteSet(items);

        setCompleteSetRequestedFlag();

        if (healthProvider instanceof IHealthStatusProviderControlListener) {
            IHealthStatusProviderControlListener controlProvider = (IHealthStatusProviderControlListener) healthProvider;
            // Stopped only after it is out of the list, so the worker does not poll it once
            // stopped, apart from a cycle already working on an earlier copy.
            controlProvider.stop();
        }
    }

    public synchronized void getCompleteSet() throws RemoteException {
        // Only raises the flag; the worker acts on it in its next cycle, which while awake comes
        // within about five seconds.
        setCompleteSetRequestedFlag();
        notifyAll();
    }

    private void setCompleteSetRequestedFlag() {
        synchronized (m_synch) {
            m_completeSetRequested = true;
        }
    }

    private void clearCompleteSetRequestedFlag() {
        synchronized (m_synch) {
            m_completeSetRequested = false;
        }
    }

    private boolean isCompleteSetRequestedFlagSet() {
        // Read under m_synch so the worker sees a flag set from another thread.
        boolean rc;
        synchronized (m_synch) {
            rc = m_completeSetRequested;
        }
        return rc;
    }

    private boolean sleepForAwhile() {
        boolean rc = false;
        synchronized (m_hpThreadSynch) {
            try {
                // Checked under the lock before waiting, so a stop that happened earlier is not
                // missed by waiting another five seconds or forever.
                if (!m_shutDown) {
                    if (m_bSleep) {
                        s_logger.fine("ZZZ - Producer told to sleep - sleeping indefinitely until woken up.");

                        // No timeout: only wake() or stop() notifying m_hpThreadSynch ends this
                        // wait; a spurious wakeup just returns to the loop, which skips sending
                        // while asleep and waits again.
                        m_hpThreadSynch.wait();
                        s_logger.fine("ZZZ - Producer has woken up!");
                    } else {
                        // Five-second poll interval between notification cycles; a notify from
                        // stop() or wake() cuts it short.
                        m_hpThreadSynch.wait(5 * 1000);
                    }
                }
            } catch (InterruptedException e) {
                // Interruption is logged at FINE and treated like a normal wakeup.
                s_logger.log(Level.FINE, "sleep interrupted!", e);
            }
            // Read before leaving the lock so the result matches any stop() that notified this
            // wait.
            rc = m_shutDown;
        }
        return rc;
    }

    private void sendNotifications() {
        Vector updates = new Vector();
        // Incremental heartbeat payload: service ID item first, then the updates from all
        // providers in list order.
        updates.add(m_serviceIDItem);
        boolean needsCompleteSet = false;
        Vector immutableHealthUpdates = null;
        Vector mutableHealthUpdates = null;

        List healthProviders;
        Map seenProvider;
        synchronized (m_healthProviders) {
            // use a copy of the list in case items are added or removed
            // as the loop gets data or sends notifications
            healthProviders = new ArrayList(m_healthProviders);
            seenProvider = new IdentityHashMap(m_seenProvider);
            // The original map's unseen flags are flipped to true here, while the copy keeps the
            // old values that the loop below reads.
            for (Map.Entry<IHealthStatusProvider, Boolean> seenProviderEntry : m_seenProvider.entrySet()) {
                boolean hasSeenProvider = seenProviderEntry.getValue();
                if (!hasSeenProvider) {
                    // mark the provider as seen before it is queried, so a failing provider
                    // only triggers a complete set once
                    seenProviderEntry.setValue(true);
                }
            }
        }

        for (IHealthStatusProvider provider : (List<IHealthStatusProvider>) healthProviders) {
            // Checked per provider so stop() does not wait for the whole pass; an aborted pass
            // sends nothing.
            if (m_shutDown)
                return;

            Boolean hasSeenProvider = (Boolean) seenProvider.get(provider);
            // A provider absent from the copy yields null and is polled as usual; one still unseen
            // is skipped because its items arrive in the complete set instead.
            if (hasSeenProvider != null && !hasSeenProvider) {
                needsCompleteSet = true;
                continue;
            }

            if (provider instanceof IMutableHealthStatusProvider) {
                IMutableHealthStatusProvider mutableProvider = (IMutableHealthStatusProvider) provider;
                // A HealthException skips this provider for this cycle without forcing a complete
                // set, whereas a null result below does force one.
                try {
                    mutableHealthUpdates = mutableProvider.getMutableHealthUpdates();
                } catch (HealthException exception) {
                    s_logger.warning("exception getting items from mutable status provider");
                    continue;
                }
                // Null from a mutable provider leads to a complete set instead of an update for
                // this cycle.
                if (mutableHealthUpdates == null) {
                    needsCompleteSet = true;
                    continue;
                }
                updates.addAll(mutableHealthUpdates);
            } else {
                if (null != provider) {
                    try {
                        // For other providers a HealthException and a null result are treated
                        // alike: they contribute nothing this cycle.
                        immutableHealthUpdates = provider.getHealthUpdates();
                    } catch (HealthException exception) {
                        s_logger.warning("exception getting items from immutable status provider");
                        immutableHealthUpdates = null;
                    }
                    if (immutableHealthUpdates != null) {
                        updates.addAll(immutableHealthUpdates);
                    }
                }
            }
        }

        if (needsCompleteSet) {
            // Example: with a new provider A and a known provider B, B's updates are still
            // gathered above, then every provider including A is asked for all its items, and the
            // flag set below makes this cycle's heartbeat the complete set rather than the
            // updates.
            Vector completeSet = collateItemsFromStatusProviders();
            m_healthProducerInformation.processCompleteSet(completeSet);

            setCompleteSetRequestedFlag();
        }

        // Updates are applied after any complete set, so the stored state holds the latest updates
        // on top of the recollated items.
        m_healthProducerInformation.processUpdates(updates);

        Vector heartbeat;
        if (isCompleteSetRequestedFlagSet()) {
            // The flag may have been raised by getCompleteSet, removeStatusProvider or the check
            // above; it is cleared once the complete set has been taken.
            heartbeat = m_healthProducerInformation.getCompleteSet(m_serviceIDItem);
            clearCompleteSetRequestedFlag();
        } else {
            // Otherwise the heartbeat is the service ID item plus this cycle's updates, or only
            // the ID when nothing changed.
            heartbeat = updates;
        }

        sendHeartBeat(heartbeat);

        // A summary follows every heartbeat, subject to the skipping rules in sendSummary.
        sendSummary();
    }

    private Vector<Object> collateItemsFromStatusProviders() {
        // Collects every item from every provider for a complete set, in list order.
        Vector returned = new Vector();
        Vector items = null;

        List healthProviders;
        synchronized (m_healthProviders) {
            // use a copy of the list in case items are added or removed
            // as the loop gets data
            healthProviders = new ArrayList(m_healthProviders);
        }

        for (IHealthStatusProvider healthProvider : (List<IHealthStatusProvider>) healthProviders) {
            try {
                // A HealthException or null result leaves that provider's items out, and the rest
                // are still collected.
                items = healthProvider.getHealthStatusItems();
            } catch (HealthException exception) {
                items = null;
                s_logger.warning("Health Provider didn't return health status items.");
            }
            if (items != null) {
                returned.addAll(items);
            }
        }

        return returned;
    }

    private void sendHeartBeat(Vector<Object> heartbeat) {
        // Before registration, or if the notification producer could not be created, heartbeats
        // are dropped silently.
        if (m_notificationProducer == null) {
            return;
        }
        HeartBeat hb = new HeartBeat();
        hb.setPayload(heartbeat);
        try {
            // The guard avoids looking up the host and service names when FINER is off.
            if (s_logger.isLoggable(Level.FINER)) {
                s_logger.finer("Sending heart beat notification for " + getServiceName() + " on " + getHostName() + " at " + new Date());
            }
            // A failed send is logged and not retried; the next cycle carries new data.
            m_notificationProducer.trigger(hb);
        } catch (NotificationException e) {
            s_logger.log(Level.SEVERE, "Unable to send heartbeat notification", e);
        }
    }

    private void sendSleepNotification() {
        if (m_notificationProducer != null) {

            s_logger.fine("ZZZ - Sending sleep notification to registered consumers.");
            SleepNotification notification = buildSleepNotification(true);
            try {
                m_notificationProducer.trigger(notification);
            } catch (NotificationException e) {
                s_logger.log(Level.WARNING, "Unable to send sleep notification", e);
            }
        }
    }

    private void sendWakeNotification() {
        if (m_notificationProducer != null) {
            s_logger.fine("ZZZ - Sending wake notification to registered consumers.");
            SleepNotification notification = buildSleepNotification(false);
            try {
                m_notificationProducer.trigger(notification);
            } catch (NotificationException e) {
                s_logger.log(Level.WARNING, "Unable to send wake notification", e);
            }
        }
    }

    private SleepNotification buildSleepNotification(boolean bSleep) {
        Vector sleep = new Vector();
        sleep.add(m_serviceIDItem);
        // Payload order is fixed: service ID item, then true for sleep or false for wake.
        sleep.add(Boolean.valueOf(bSleep));

        SleepNotification notification = new SleepNotification();
        notification.setPayload(sleep);

        return notification;
    }

    private void sendSummary() {
        Vector summary = m_healthProducerInformation.getSummary();
        boolean skipThisOne = false;

        // Reduce the number of summary notifications for good health.
        boolean healthIsNormal = (summary.size() == 1);
        // A one-entry summary counts as normal. The first normal cycle after an abnormal one
        // resets the count and is sent; the next eight normal cycles raise it to 1 through 8 and
        // are skipped; the ninth brings it to 9, resets it and is sent. So steady normal health
        // sends one summary in nine cycles, about every 45 seconds at the five-second wait, while
        // an abnormal summary is always sent.
        if (healthIsNormal && m_healthIsNormal) {
            m_skipCount += 1;
            if (m_skipCount >= 9) {
                m_skipCount = 0;
            } else {
                skipThisOne = true;
            }
        } else {
            m_skipCount = 0;
        }
        // Stored for the next cycle's comparison.
        m_healthIsNormal = healthIsNormal;

        if (skipThisOne) {
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.fine("Summary notification skipped for " + getServiceName() + " on " + getHostName() + " at " + new Date());
            }
        } else {
            sendSummaryImpl(summary);
        }
    }

    private void sendSummaryImpl(List<Object> summary) {
        // Dropped silently before registration, like heartbeats.
        if (m_notificationProducer == null) {
            return;
        }
        Vector payload = new Vector();
        payload.add(m_serviceIDItem);
        // The summary entries follow the service ID item in the payload.
        payload.addAll(summary);

        if (s_logger.isLoggable(Level.FINER)) {
            s_logger.finer("Sending summary notification for " + getServiceName() + " on " + getHostName() + " at " + new Date());
            s_logger.finest("summary has " + payload.size() + " items");
        }
        HealthSummary summaryNotification = new HealthSummary();
        summaryNotification.setPayload(payload);

        try {
            m_notificationProducer.trigger(summaryNotification);
        } catch (NotificationException e) {
            s_logger.log(Level.SEVERE, "Unable to send summary notification", e);
        }
    }

    private String getHostName() {
        // Once stopping, a fixed text is returned without reading the service configuration.
        if (m_shutDown) {
            return "Shutting down";
        }
        HostName hostnameAttribute = null;
        // Scanned on each call rather than cached, and the first HostName attribute wins; none
        // gives an empty string.
        Entry[] attributes = this.getServiceConfiguration().getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] instanceof HostName) {
                hostnameAttribute = (HostName) attributes[i];
                break;
            }
        }

        return hostnameAttribute == null ? "" : hostnameAttribute.m_hostName;
    }

    private String getServiceName() {
        if (m_shutDown) {
            return "Shutting down";
        }
        // Cached after the first lookup; an empty string is cached too, so a missing AvidName
        // attribute is not searched for again.
        if (m_strServiceName == null) {
            AvidName nameAttribute = null;
            Entry[] attributes = this.getServiceConfiguration().getAttributes();
            for (int i = 0; i < attributes.length; i++) {
                if (attributes[i] instanceof AvidName) {
                    nameAttribute = (AvidName) attributes[i];
                    break;
                }
            }
            m_strServiceName = nameAttribute == null ? "" : nameAttribute.name;
        }
        return m_strServiceName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.health.producer.IHealthProducer#getProcessHealthStatusProvider()
     */
    public IHealthStatusUpdater getProcessHealthStatusProvider() {
        // Null when the process provider was disabled or failed to construct.
        return m_processHealthStatusProvider;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.health.producer.IHealthProducer#getDiscoveryHealthStatusProvider()
     */
    public IHealthStatusProvider getDiscoveryHealthStatusProvider() {
        // Null when the discovery provider was disabled or failed to construct.
        return m_discoveryHealthStatusProvider;
    }
}

/*
 * Publishes notifications by writing them into a JavaSpace that is found through Jini lookup, but
 * only for topics and filters that some subscriber holds a lease on. The constructor reads its
 * settings from the shared Jini configuration, which the setup class fills in under the same keys.
 * It then starts a lookup cache and blocks on m_synch until serviceAdded hands over a JavaSpace or
 * the connect timeout ends, and only after that registers the service. Subscribers get leases and
 * starting sequence numbers from getLeasedSubscription, while trigger stamps and writes each
 * notification. Every access to mutable state goes through the single m_synch monitor.
 */
package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.JiniConfigurationProvider;

import java.rmi.RemoteException;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.core.transaction.TransactionException;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Name;
import net.jini.space.JavaSpace;

class JavaSpaceNotificationProducer extends AbstractNotificationProducer implements IRemoteJavaSpaceNotificationProducer, ServiceDiscoveryListener {
    //--------------------------------------------------
    //{{CONSTANTS
    static final NotificationTransportType JAVASPACE = NotificationTransportType.JAVASPACE;
    //}}CONSTANTS

    //--------------------------------------------------
    //{{MEMBERS
    private volatile JavaSpace m_javaSpace;
    /**
     * Service item from the most recent serviceAdded event; it is set together with m_javaSpace,
     * so it is non-null once construction has succeeded.
     */
    private volatile ServiceItem m_javaSpaceItem;
    private volatile String m_javaSpaceName;
    /**
     * Expiry passed to JavaSpace.write for each notification entry, so unread entries vanish after
     * this many milliseconds.
     */
    private volatile long m_leaseMilliseconds;
    /**
     * Lease duration handed to the landlord for subscriber leases.
     */
    private volatile long m_subscriptionLeaseMilliseconds;
    private int m_connectMilliseconds; //note: unused after ctorInitialize
    /**
     * Guards all mutable state and is also the wait/notify handshake between the constructor and
     * serviceAdded.
     */
    private final Object m_synch = new Object();
    private final Logger m_logger = Logger.getLogger(getClass().getName());
    /**
     * Keeps the per topic and filter sequence numbers and lessee records; the landlord is built on
     * this same table.
     */
    private final LeasingProducerTopicTable m_topicTable;
    private ServiceID m_debugMatchServiceID; //if set, use this serviceID in trigger(), else use the real one.
    private transient SubscriptionLandlord m_landlord;
    //}}MEMBERS

    //--------------------------------------------------
    //{{CTORS
    JavaSpaceNotificationProducer(NotificationProducerFactory.Parms parms) throws ConfigurationException, NotificationException {
        super(parms);

        // Only an empty match-entry array is accepted; this transport has no way to apply such
        // entries.
        if (parms.getMatchEntries().length > 0)
            throw new IllegalArgumentException("JavaSpaceNotificationProducer does not support match entries");

        // The table must exist before ctorInitialize, because the landlord constructed there takes
        // it as an argument.
        m_topicTable = new LeasingProducerTopicTable(parms.getTopicClasses(), getTransportType());
        ctorInitialize();
    }

    //}}CTORS

    //--------------------------------------------------
    //{{ PRIVATE HELPER ROUTINES
    private void ctorInitialize() throws NotificationException {
        // The whole setup runs under m_synch; wait() below releases the monitor, which lets
        // serviceAdded on a discovery thread get in and notify.
        synchronized (m_synch) {
            //setup config settings
            try {
                Configuration config = JiniConfigurationProvider.getConfiguration();
                String component = JavaSpaceNotificationProducerSetup.CONFIGCOMPONENT;

                // The entry names and the Long/Integer casts must match the values and boxed types
                // that the setup class's install() puts.
                m_javaSpaceName = (String)config.getEntry(component, JavaSpaceNotificationProducerSetup.CONFIGENTRY_JAVASPACENAME, String.class);
                m_leaseMilliseconds = (Long)config.getEntry(component, JavaSpaceNotificationProducerSetup.CONFIGENTRY_ENTRYLEASEMILLISECONDS, long.class);
                m_subscriptionLeaseMilliseconds = (Long)config.getEntry(component, JavaSpaceNotificationProducerSetup.CONFIGENTRY_SUBSCRIPTIONLEASEMILLISECONDS,
                                long.class);
                m_connectMilliseconds = (Integer)config.getEntry(component, JavaSpaceNotificationProducerSetup.CONFIGENTRY_CONNECTMILLISECONDS, int.class);
            } catch (ConfigurationException e) {
                throw new NotificationException("initialize: configuration exception:" + e, e);
            }

            m_logger.info("got config settings.  JavaSpace, leaseMS, subleaseMS, connectMS:" + m_javaSpaceName + "," + m_leaseMilliseconds + ","
                            + m_subscriptionLeaseMilliseconds + "," + m_connectMilliseconds);

            //create lookup cache for our JavaSpace
            m_landlord = new SubscriptionLandlord(m_topicTable, NotificationUtil.getExporter(this, "landlord"), m_subscriptionLeaseMilliseconds);
            ServiceDiscoveryManager serviceDiscoverer = NotificationUtil.getServiceDiscoveryManager();
            Name javaSpaceEntry = new Name(m_javaSpaceName);
            try {
                // A null service ID matches any ID, so any service that implements JavaSpace and
                // carries a Name attribute equal to the configured name qualifies.
                ServiceTemplate template = new ServiceTemplate(null, new Class[] { JavaSpace.class }, new Entry[] { javaSpaceEntry });

                // Passing this as the listener is what routes discovery events to serviceAdded; no
                // extra filter is applied.
                serviceDiscoverer.createLookupCache(template, null, this);
            } catch (RemoteException e) {
                throw new NotificationException("initialize: error creating lookup cache:", e);
            }

            //wait for fulfillment of serviceAdded()  (which may be immediate)
            while (m_javaSpace == null)
                try {
                    // Only one bounded wait happens, so a wakeup without a JavaSpace fails at once
                    // rather than waiting again; with the default of 10000 the limit is ten
                    // seconds, and a value of 0 makes wait block until notified.
                    m_synch.wait(m_connectMilliseconds);
                    if (m_javaSpace == null) {
                        // On failure, the discovery manager, the landlord and the table are all
                        // torn down before throwing, so nothing keeps running for a producer that
                        // was never built.
                        serviceDiscoverer.terminate();
                        m_landlord.dispose();
                        m_topicTable.dispose();
                        throw new NotificationException("initialize: unable to find JavaSpace:" + m_javaSpaceName + " despite waiting " + m_connectMilliseconds
                                        + "milliseconds .  " + "Do you have a JavaSpace (like OutRigger) running locally with this name?" + "  Do you have a Web Server (like Webster) running locally?");
                    }
                } catch (InterruptedException ie) {
                    serviceDiscoverer.terminate();
                    m_landlord.dispose();
                    m_topicTable.dispose();
                    throw new NotificationException("initialize: interrupted during wait", ie);
                }

            serviceDiscoverer.terminate(); //except the m_javaSpace reference, keep NONE of this.

            //register with lookup services.
            try {
                // Registration happens only once a JavaSpace is in hand, so the service never
                // appears in lookup without a space to write to.
                register();
            } catch (IServiceRegistrant.RegistrationException e) {
                throw new NotificationException("initialize: registration exception", e);
            }
        }
    }

    //}}PRIVATE HELPER ROUTINES

    //--------------------------------------------------
    //{{INotificationProducer IMPLEMENTATION

    public NotificationTransportType getTransportType() {
        return JAVASPACE;
    }

    public long getSequenceNumber(Class<? extends AbstractNotification> topic) throws RemoteException, NotificationException {
        return getSequenceNumber(topic, NotificationFilter.NO_FILTER);
    }

    public long getSequenceNumber(Class<? extends AbstractNotification> topic, NotificationFilter filter) throws RemoteException, NotificationException {
        long rval;

        synchronized (m_synch) {
            // Unless the transport reports that it can filter, NO_FILTER is the only filter
            // allowed.
            if (!getTransportType().canFilter() && !NotificationFilter.NO_FILTER.equals(filter))
                throw new IllegalArgumentException("filters other than NO_FILTER are not yet supported");

            rval = m_topicTable.getSequenceNumber(topic, filter);
        }
        // The table uses a negative value to mean that no lease has been taken for this topic and
        // filter, and that is reported as an error.
        if (rval < 0)
            throw new NotificationException("Topic " + topic + "and filter: " + filter + " not leased yet in this producer");
        return rval;
    }

    public void trigger(AbstractNotification notification) throws NotificationException {
        synchronized (m_synch) {
            ServiceID serviceID;

            // A debug override replaces the real service ID that is stamped into the notification,
            // so tests can aim at a different match.
            if (m_debugMatchServiceID == null)
                serviceID = getServiceConfiguration().getServiceID();
            else
                serviceID = m_debugMatchServiceID;

            // The notification carries the current number N, and the table then moves to N+1; the
            // increment happens even when no subscriber exists and nothing is written.
            NotificationUtil.setTemplateFields(notification, m_topicTable.getSequenceNumber(notification.getClass(), NotificationFilter.NO_FILTER), serviceID);
            m_topicTable.incrementSequenceNumber(notification.getClass(), NotificationFilter.NO_FILTER);

            long expireMS = m_leaseMilliseconds;

            // only write the notification into the JavaSpace when some subscriber holds a lease for it
            if (m_topicTable.lesseeExists(notification.getMatchTopic(), notification.getFilter()))
                try {
                    // The write uses no transaction and expires after m_leaseMilliseconds.
                    m_javaSpace.write(notification, null, expireMS);
                } catch (TransactionException transactionex) {
                    throw new NotificationException("trigger: failed to trigger because of transactionException:", transactionex);
                } catch (RemoteException except) {
                    throw new NotificationException("trigger: failed to trigger--lost touch with JavaSpace, or unable to serialize", except);
                } catch (Exception e) { //yes, do catch NonSerializable.
                    throw new NotificationException("trigger: failed to trigger due to nonstandard exception", e);
                }
        }
    }

    /**
     * Unregistering comes first so lookup stops advertising the service before its leases and
     * table are disposed.
     */
    public void dispose() {
        synchronized (m_synch) {
            unregister();
            m_landlord.dispose();
            m_topicTable.dispose();
        }
    }

    //}}INotificationProducer IMPLEMENTATION

    //--------------------------------------------------
    //{{IJavaSpaceNotificationProducer IMPLEMENTATION

    public String getBaseJavaSpaceName() throws RemoteException {
        synchronized (m_synch) {
            return m_javaSpaceName;
        }
    }

    public ServiceItem getBaseJavaSpaceItem() throws RemoteException, NotificationException {
        synchronized (m_synch) {
            assert m_javaSpaceItem != null : "Cannot return base JavaSpaceItem.  Problem with initialize()?";
            return m_javaSpaceItem;
        }
    }

    public long getBaseJavaSpaceLeaseTimeout() throws RemoteException, NotificationException {
        synchronized (m_synch) {
            return m_leaseMilliseconds;
        }
    }

    /**
     * The topic must be supported by the table, and neither argument may be null.
     */
    public SubscriptionLeaseKit getLeasedSubscription(Class<? extends AbstractNotification> topic, NotificationFilter filter) throws RemoteException,
                    NotificationException {
        //0.  validate
        if (topic == null || filter == null)
            throw new NotificationException("getLeasedSubscription: topic and filter must both be nonnull");

        Lease lease;
        long seqNo;

        synchronized (m_synch) {
            //1. validate w. topictable
            if (!m_topicTable.isSupported(topic))
                throw new NotificationException("getLeasedSubscription: topic is unsupported by this notification producer");

            // 2.  get a lease for this filter, topic
            lease = m_landlord.getLease(topic, new ProducerLeaseData(filter));

            // 3.  get current seqNo
            seqNo = m_topicTable.getSequenceNumber(topic, filter);
        }
        //4.  return the facts
        SubscriptionLeaseKit rval = new SubscriptionLeaseKit();
        rval.m_lease = lease;
        rval.m_seqNo = seqNo;
        return rval;
    }

    //}}IJavaSpaceNotificationProducer IMPLEMENTATION

    //--------------------------------------------------
    //{{ServiceDiscoveryListener IMPLEMENTATION

    public void serviceAdded(ServiceDiscoveryEvent evt) {
        ServiceItem postEventServiceItem = evt.getPostEventServiceItem();
        // The cast holds because the lookup template only matches JavaSpace services.
        JavaSpace serviceAdded = (JavaSpace)postEventServiceItem.service;
        synchronized (m_synch) {
            // A later match replaces the earlier one, and from then on trigger writes to whichever
            // space arrived last.
            if (m_javaSpace != null) {
                m_logger.warning("JavaSpaceNotificationProducer: LATER JAVASPACE FOUND--replacing previous");
                logFoundJavaSpace("JavaSpaceNotificationProducer.ServiceAdded: later javaSpace (replaces previous)", postEventServiceItem);
            } else
                logFoundJavaSpace("JavaSpaceNotificationProducer: found first javaspace.", postEventServiceItem);
            m_javaSpace = serviceAdded;
            m_javaSpaceItem = postEventServiceItem;
            // Wakes the constructor waiting in ctorInitialize.
            m_synch.notifyAll();
        }
    }

    /**
     * Removal is only logged; m_javaSpace keeps the old reference, so later writes still go to it.
     */
    public void serviceRemoved(ServiceDiscoveryEvent evt) {
        ServiceItem preEventServiceItem = evt.getPreEventServiceItem();
        m_logger.warning("JavaSpaceNotificationProducer.serviceRemoved??");
        logFoundJavaSpace("JavaSpaceNotificationProducer.serviceRemoved", preEventServiceItem);
    }

    public void serviceChanged(ServiceDiscoveryEvent evt) {
        m_logger.fine("JavaSpaceNotificationProducer.serviceChanged");
    }

    //}}ServiceDiscoveryListener IMPLEMENTATION

    //--------------------------------------------------
    //{{DEBUGGING ROUTINES
    //
    void debugIncSeqNo(AbstractNotification notification) throws NotificationException {
        synchronized (m_synch) {
            // Does the same stamping and increment as trigger without writing, and it always uses
            // the real service ID.
            NotificationUtil.setTemplateFields(notification, m_topicTable.getSequenceNumber(notification.getClass(), NotificationFilter.NO_FILTER),
                            getServiceConfiguration().getServiceID());
            m_topicTable.incrementSequenceNumber(notification.getClass(), NotificationFilter.NO_FILTER);
        }
    }

    /**
     * Setting null restores use of the real service ID in trigger.
     */
    void debugSetMatchServiceID(ServiceID serviceID) {
        synchronized (m_synch) {
            m_debugMatchServiceID = serviceID;
        }
    }

    /**
     * Logs the space's toString and each attribute of the item.
     */
    private void logFoundJavaSpace(String msg, ServiceItem found) {
        JavaSpace javaSpace = (JavaSpace)found.service;
        m_logger.info(msg);
        m_logger.info("name:" + javaSpace.toString());
        Entry[] attributeSet = found.attributeSets;
        m_logger.info("number of attrs:" + attributeSet.length);
        for (int i = 0; i < attributeSet.length; i++)
            m_logger.info("   attr #" + i + "[" + attributeSet[i] + "]");
    }

    //}}DEBUGGING ROUTINES
}

package com.dratetro.workgroup.notification;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;

/**
 * Per-subscriber ("end-point") info we keep for the UDPNotificationConsumer.
 */
public class UDPSubscriberInformation implements LeaseListener {

    private final ServiceItem m_producer;
    private final IRemoteUdpNotificationProducer m_udpProducer;
    private final Class<? extends AbstractNotification> m_topic;
    private final NotificationFilter m_filter;
    private final UDPNotificationConsumer m_consumer;
    private final DatagramSocket m_socket;

    private volatile Lease  m_lease; // only set by the LeaseGetter

    // set when we know that we have no chance of ever getting
    //  our Lease set.
    private volatile boolean m_leaseSetFailed = false;

    private final Object  m_leaseSync = new Object();

    // set to false if we get an error getting the lease, or, if
    //  the lease renewal fails, or, if the producer goes away.
    //
    private volatile boolean m_isAlive = true;

    private static final int DEFAULT_NUM_THREADS = 20;

    /**
     * Shared by every instance and created lazily by the first constructor, under
     * s_threadpool_synch. Its size is fixed by that first read of the configuration, so later
     * changes to the configured count are not picked up.
     */
    private static Executor s_threadpool = null;
    private final static Object s_threadpool_synch = new Object();

    private final Logger m_logger = Logger.getLogger(this.getClass().getName());

    UDPSubscriberInformation(UDPNotificationConsumer consumer,
                             ServiceItem producer,
                             Class<? extends AbstractNotification> topic, 
                             NotificationFilter filter, 
                             DatagramSocket socket) {

        final int numThreads;
        synchronized(s_threadpool_synch) {
            if(s_threadpool == null) {
                int n;

                // get configured value.
                try {
                    // A NotificationException from setup falls back to DEFAULT_NUM_THREADS. A
                    // configured count of zero or less is also replaced below.
                    n = UDPNotificationConsumerSetup.getInstance().getSubscriberThreadCount();

                } catch(NotificationException ne) {
                    n = DEFAULT_NUM_THREADS;
                }

                // check for wackyness...
                if(n < 1) {
                    m_logger.warning("illegal size for UDPSubscriberInformation threadpool; using default:" +
                                     DEFAULT_NUM_THREADS);
                    n = DEFAULT_NUM_THREADS;
                }

                numThreads = n;

                final ThreadFactory threadFactory = new ThreadFactory() {

                        public Thread newThread(Runnable r) {
                            // Every pool thread gets the same name, so thread names cannot tell
                            // them apart.
                            return new Thread(r, "UDPSubscriberInformation threadpool");
                        }
                };

                s_threadpool = Executors.newFixedThreadPool(numThreads, 
                                                            threadFactory);
            }
        }

        m_consumer = consumer;
        m_topic    = topic;
        m_filter   = filter;
        m_producer = producer;
        m_socket   = socket;

        // This is checked only when assertions are enabled. Otherwise a wrong service type fails
        // at the cast below with ClassCastException.
        assert producer.service instanceof IRemoteUdpNotificationProducer :
            "UDPSubscriberInformation: bad type";

        m_udpProducer = (IRemoteUdpNotificationProducer)producer.service;

        // The lease stays null until LeaseGetter finishes. getLease callers and LeaseForgetter
        // must cope with null until then.
        m_lease = null;

        // getting the lease can be slow.  So, it is done
        //  asynchronously in a separate thread, to avoid
        //  making the Consumer slow for its callers.
        //
        s_threadpool.execute(new LeaseGetter());
    }

    // NOTE: this is not synced.
    //
    boolean isAlive() { return m_isAlive; }

    // we don't worry about the outcome of this request, and we
    //  work to always be fast.  The lease is cancelled and the
    //  Consumer is told about the producer being unavailable
    //  asynchronously, after which this UDPSI is dead.
    //
    void dispose() {
        // LeaseForgetter first waits for LeaseGetter to set the lease or give up. Disposing right
        // after construction therefore still cancels a lease that arrives later. If no lease was
        // ever obtained, no PRODUCER_UNAVAILABLE update is sent.
        s_threadpool.execute(new LeaseForgetter());
    }

    Class<? extends AbstractNotification> getTopic() { return m_topic; }

    ServiceItem getProducer() { return m_producer; }

    NotificationFilter getFilter() {return m_filter; }

    Lease getLease() { 
        // Pairs with the writer in LeaseGetter. Returns null while the lease is pending or after
        // getting it failed.
        synchronized(m_leaseSync) { 
            return m_lease;
        }
    }

    DatagramSocket getSocket() { return m_socket; }

    /**
     * Called when the LeaseRenewalManager failed to renew our lease.
     * We're going to go dead too, in this case.
     */
    public void notify(LeaseRenewalEvent event) { // from a LeaseListener

        m_logger.log(Level.WARNING, 
                     "UDPSubscriberInformation: for producer:" + m_producer.serviceID + 
                     ", LeaseRenewalManager failed to renew lease for topic: " + m_topic + 
                     ", filter: " + m_filter+ 
                     ", exception:" + event.getException(), 
                     event.getException());

        // The update goes out before the entry is marked dead. Once m_isAlive is false,
        // UDPTransportInformation.purgeDeadSubscribers drops it.
        m_consumer.deliverUpdate(m_topic, m_filter, m_producer.serviceID,
                                 SubscriptionUpdateType.LEASE_RENEWAL_FAILED,
                                 event);

        m_isAlive = false;
    }

    private class LeaseGetter implements Runnable {

        public void run() {

            SubscriptionLeaseKit sLK = null;

            try {
                final InetSocketAddress socketAddress = m_consumer.getSocketAddress();

                assert socketAddress != null : "LeaseGetter.run: null socket address";

                final UDPNotificationConsumerInfo info = new UDPNotificationConsumerInfo(socketAddress);
                UDPRemoteSubscriptionRequest req = new UDPRemoteSubscriptionRequest(info, m_topic, m_filter);
                try {
                    if (m_udpProducer == null) {
                        m_logger.warning("UDP Producer is null in LeaseGetter.run!");
                    } else {
                        sLK = m_udpProducer.getLeasedSubscription(req);
                    }

                } catch( Exception e ) {
                    m_logger.log(Level.WARNING,
                                 "UDPSubscriberInformation.LeaseGetter.run; error getting lease for producer " +
                                 m_udpProducer.toString() + "may be gone (UDPSI will be marked dead): " + e,
                                 e);

                    // the producer looks to be gone, so we give up.
                    m_isAlive = false;
                }

                // PRODUCER_AVAILABLE is sent even when getting the lease failed. A failure inside
                // the consumer is only logged, so the lease state below still gets resolved.
                try {
                    m_consumer.deliverUpdate(m_topic, m_filter, m_producer.serviceID,
                                             SubscriptionUpdateType.PRODUCER_AVAILABLE,
                                             m_producer);
                } catch(Throwable t) {
                    m_logger.log(Level.WARNING,
                                 "UDPSubscriberInformation.LeaseGetter.run; error informing Consumer about producer: " + t,
                                 t);
                }

                // The lease is registered with the consumer before it is published. Anyone woken
                // by notifyAll then sees a lease the consumer already knows.
                if(m_isAlive && null != sLK)  { // ... the happy path.

                    final Lease lease = sLK.m_lease;

                    m_consumer.addSubscriptionLease(lease, UDPSubscriberInformation.this);

                    synchronized(m_leaseSync) { 
                        m_lease = lease;
                        m_leaseSync.notifyAll();
                    }

                } else { // exception case, or explicitly dead.

                    // Every exit path must set either m_lease or m_leaseSetFailed and call
                    // notifyAll. Otherwise a LeaseForgetter waiting on m_leaseSync never wakes.
                    synchronized(m_leaseSync) { 
                        m_leaseSetFailed = true;
                        m_leaseSync.notifyAll();
                    }
                }

            } catch(RuntimeException e) {
                // The lease is still marked as failed here, so a waiting LeaseForgetter is
                // released.
                m_logger.log(Level.SEVERE, "LeaseGetter.run: terminating exception:" + e, e);

                synchronized(m_leaseSync) { 
                    m_leaseSetFailed = true;
                    m_leaseSync.notifyAll();
                }
            }
        }
    }

    private class LeaseForgetter  implements Runnable {

        public void run() {

            final ServiceItem prod      = m_producer;
            final ServiceID producerID  = NotificationUtil.getServiceID(m_producer); 
            final Class topic           = m_topic;
            final NotificationFilter filter   = m_filter;
            Lease                    lease;

            // wait for the LeaseGetter to either set the lease
            //  or give up on it.
            //
            lease = null;
            synchronized(m_leaseSync) { 
                // The loop, rather than a single wait, guards against spurious wakeups. An
                // interrupt is logged and the wait resumes.
                while(! m_leaseSetFailed && m_lease == null) {
                    try {
                        m_leaseSync.wait();
                    } catch(Exception e) {
                        m_logger.log(Level.WARNING, 
                                     "UDPSubscriberInformation: wait interrupted:" +
                                     e, e);
                    }
                }

                // When m_leaseSetFailed is set, nothing is cancelled and no PRODUCER_UNAVAILABLE
                // is sent.
                if(!m_leaseSetFailed) {
                    lease = m_lease;
                }
            }

            if(lease != null) {
                m_consumer.cancelSubscriptionLease(lease);

                m_consumer.deliverUpdate(topic, filter, producerID,
                                         SubscriptionUpdateType.PRODUCER_UNAVAILABLE,
                                         prod);
            }

            // This is set on every path, so the entry is purged even when no lease was obtained.
            m_isAlive = false;
        }
    }
}

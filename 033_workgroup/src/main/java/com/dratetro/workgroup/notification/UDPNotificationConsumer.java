package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.remoting.PortAllocator;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lease.LeaseListener;

/**
 * Class definition to handle the actual details of delivering UDP
 * notifications, given that the client has already subscribed to
 * something we know how to find.
 */
class UDPNotificationConsumer
extends AbstractNotificationConsumer
implements IPackageConsumerLeasing
{
    UDPNotificationConsumer ()
        throws NotificationException
    {
        this(null);
    }

    UDPNotificationConsumer (@CheckForNull NotificationConsumerFactory.IParms parm)
        throws NotificationException
    {
        super(NotificationTransportType.UDP, parm);

        try
        {
            m_socket = PortAllocator.getInstance().makeUdpSocket(null);
            int receiveBufferSize = UDPNotificationConsumerSetup.DEFAULT_UDP_RECEIVEBUFFERSIZE;  /* 64k */
            try
            {
                receiveBufferSize = UDPNotificationConsumerSetup.getInstance()
                        .getUDPReceiveBufferSize();
            }
            catch (NotificationException e2)
            {
                m_logger.log(Level.WARNING,
                        "UDPNotificationConsumer constructor got exception in getUDPReceiveBufferSize", e2);
                // stick with defaults
            }
            m_socket.setReceiveBufferSize(receiveBufferSize);
            m_logger.fine("UDP Notification consumer accepting connection from producer.  ReceiveBufferSize:" +
                          m_socket.getReceiveBufferSize() + ", requested size:" + receiveBufferSize);
        }
        catch (Exception e)
        {
            // This can occur if Common Service Method Fails or an IOException
            m_logger.log(Level.SEVERE, "error creating DatagramSocket:" + e, e);
            if (m_socket == null)
            {
                throw new NotificationException("error creating DatagramSocket:" + e, e);
            }
        }

        // Create UDPInbox *after* getting UdpSocket above. UDPInbox might make
        // references to the SocketAddress in UdpSocket.
        m_inbox = new UDPInbox(this, m_socket);
    }


    UDPInbox.UDPInboxStats getInboxStats ()
    {
        synchronized (m_synch)
        {
            return m_inbox.getStats();
        }
    }

    public Subscription subscribe (Subscription.Parms subscribeParms)
    {

        Class topic = subscribeParms.getTopic();
        super.startListeningForProducers(topic);

        NotificationFilter filter = subscribeParms.getFilter();
        super.checkSubscribeParameters(topic, filter,
                subscribeParms.getProducerID(), subscribeParms.getNotificationListener(),
                subscribeParms.getUpdateListener());


        Subscription subscription = new Subscription(this, null, subscribeParms);
        super.checkSpecificSubscription(subscription);

        synchronized (m_synch)
        {
            //
            // Cache subscription so we know who to notify on producer available
            // and to be used when new producers are available. Also lets in
            // withdrawSubscription look up existing subscriptions.
            //
            m_subscriptionTable.addSubscription(subscription);

            //
            // Do we have any producers of matching topics we need to deal with?
            //
            // NOTE: This getIterator() is only safe *because* its inside the synchronized block.
            //
            UDPTransportInformation localTransportInfo = null;
            Iterator i = m_producerTable.getIteratorForTopic(topic);

            while (i.hasNext())
            {
                ServiceItem serviceItem = (ServiceItem) i.next();

                // Note: The notification subscriber information contains a reference to the service item
                // but only a shallow copy is used so it shouldn't be an issue to be divergent from the
                // definitive table.

                localTransportInfo = (UDPTransportInformation) m_producerTable.getTransportInfo(serviceItem);

                localTransportInfo.purgeDeadSubscribers();

                if (super.subscriptionRequiresProducer(subscription, serviceItem))
                {
                    // Either we already have a lease for the producer id and
                    // topic+filter or we need to create and issue one. If we
                    // have a lease send a producer available notification
                    if (localTransportInfo.hasLease(topic, filter))
                    {
                        // we either have a lease or the subscription level
                        // producer available message
                        deliverUpdateForOneSubscription(subscription, NotificationUtil.getServiceID(serviceItem),
                            SubscriptionUpdateType.PRODUCER_AVAILABLE, serviceItem);
                    }
                    else
                    {

                        // We need to request a lease and on acceptance we will
                        // send the producer available message.
                        UDPSubscriberInformation subscriberInfo =
                            new UDPSubscriberInformation(this, serviceItem, topic, filter, m_socket);

                        localTransportInfo.addSubscriber(subscriberInfo);
                    }
                }
            }
        }

        //
        // Return the subscription.
        //
        return subscription;

    }

    public void dispose ()
        throws NotificationException, RemoteException
    {
        synchronized (m_synch)
        {
            super.dispose();

            m_inbox.dispose();        // dispose of run-time
            m_defaultConsumerLeasing.dispose();
        }
    }

    public NotificationTransportType getTransportType ()
    {
        return NotificationTransportType.UDP;
    }

    public void unsubscribe (Subscription subscription)
    {
        assert subscription != null : "UDPNotificationConsumer.unsubscribe: null Subscription?" ;
        synchronized (m_synch)
        {
            Class topic = subscription.getTopic();
            NotificationFilter filter = subscription.getFilter();

            // Remove our subscriber cache entry.
            m_subscriptionTable.removeSubscription(subscription);

            Iterator iter = m_subscriptionTable.getIteratorOverSubscriptions(topic, filter, null);
            //
            //  If we have one or more subscriptions left, then nothing more to do.
            //
            if (iter.hasNext())
            {
                return;
            }

            //  If we get this far, need to go through our producer table and
            //  clean up any references.
            ServiceItem producerItem;

            // Retrieve the proper Transport Information
            UDPTransportInformation transportInfo;

            Iterator producerIterator = m_producerTable.getIteratorForTopic(topic);
            while (producerIterator.hasNext())
            {
                producerItem = (ServiceItem) producerIterator.next();
                ServiceID serviceID = NotificationUtil.getServiceID(producerItem);
                transportInfo = (UDPTransportInformation) m_producerTable.getTransportInfo(producerItem);
                // dds won't always purge old producers; avoid duplicating
                // the producer's attempts to contact them.
                transportInfo.purgeDeadSubscribers();

                // Create an iterator
                Iterator subscriberIter = transportInfo.getIteratorOverSubscribers();

                // Continue looping until topic and filter found
                while (subscriberIter.hasNext())
                {
                    UDPSubscriberInformation subscriberInfo =
                        (UDPSubscriberInformation) subscriberIter.next();
                    Class subTopic = subscriberInfo.getTopic();
                    NotificationFilter subFilter = subscriberInfo.getFilter();

                    // Look for subscription.
                    if (subTopic.equals(topic) && subFilter.equals(filter))
                    {
                        // Now look for any other matching subscriptions for
                        // this (topic, filter, producer) triple.
                        boolean isLegacySubscription =
                            m_subscriptionTable.getIteratorOverSubscriptions(topic, filter, serviceID).hasNext();

                        if (!isLegacySubscription)
                        {
                            subscriberInfo.dispose();
                            subscriberIter.remove();
                        }
                        break;
                    }
                }
            }
        }
    }

    //
    //  IFollowServiceRegistry methods
    //
    //
    // We have runtime visibility because we are the Client (i.e. the registry monitoring user),
    // so we get producerAdded().  We need to make a PackageConsumer to the supplier (if we aren't
    // already talking to it).  There is one connection made per producer, regardless of how many
    // topics/filters might be relevant.
    //

    public void producerAdded (ServiceItem producer)
    {
        // Make sure producer is for at least one of the subscriptions we have.
        //
        // We solve this problem by scanning our table of known subscriptions and looking
        // for any topics that match the topics of the producer.
        //
        m_logger.fine("UDP ProducerAdded:" + producer.serviceID);

        synchronized (m_synch)
        {
            // Don't create new subscriber if an old one is still around
            if (m_producerTable.getServiceItem(producer.serviceID) == null)
            {
                // Create new transport information which will contain
                // all subscribers for this producer.
                Vector matchingTopics = new Vector();    // for each matching topic
                Vector matchingFilters = new Vector();    // ..with matching filter

                getMatchingTopicsFilters(producer, matchingTopics, matchingFilters);

                UDPTransportInformation producerInfo =
                    new UDPTransportInformation();

                // Issue a subscribe request for each matched interface
                for (int i = 0; i < matchingTopics.size(); i++)
                {
                    Class topic = (Class) matchingTopics.elementAt(i);
                    NotificationFilter filter = (NotificationFilter) matchingFilters.elementAt(i);

                    UDPSubscriberInformation subscriberInfo =
                        new UDPSubscriberInformation(this, producer, topic, filter, m_socket);
                    producerInfo.addSubscriber(subscriberInfo);
                }

                // Add producer information to the table even if no subscriptions
                // were made since they could be added later.
                m_producerTable.add(producer, producerInfo);
            }
        }
    }

    //
    // We need to drop from our table and then cancel all our leases.
    // This will make sure that the ProducerUnavailable update goes in transit before whatever
    // else the producer might be doing to kill producers leases/code/whatever
    //
    //

    public void producerRemoved (ServiceItem producer)
    {
        m_logger.fine("UDP ProducerRemoved:" + producer.serviceID);

        synchronized (m_synch)
        {
            // Make sure producer exists before removing it.  Since monitors
            // register for multiple sub-topics, we'll receive multiple
            // removal notifications. Unfortunately because the "to" and "from"
            // transactions are not atomic, the duplicates may or may not
            // be sequential. Anyway we can't really use the value of
            // ProducerRemoved and ProducerUnchanged to figure out which to
            // ignore.
            //
            // So, in order to avoid the duplicate notifications to our subscribers
            // we silently ignore the dup.  This means we also have to silently ignore the
            // removeSubscriberForProducer since someone already got rid of the subscriptable subscriber item.
            if (m_producerTable.getServiceItem(producer.serviceID) == null)
            {
                return;
            }

            // Find and remove all subscribers from the DDS.
            UDPTransportInformation localTransportInfo = (UDPTransportInformation) m_producerTable.getTransportInfo(producer);

            // Create an iterator
            Iterator iter = localTransportInfo.getIteratorOverSubscribers();

            // Continue looping until topic and filter found
            UDPSubscriberInformation subscriberInfo;

            while (iter.hasNext())
            {
                subscriberInfo = (UDPSubscriberInformation) iter.next();
                // While the following may be idempotent, it can also cause the
                // lease cache to clean itself when leases are removed. This
                // can cause the renewal thread to end up in this method when
                // it shouldn't since it starts its iteration prior to the
                // removal.  While this case is unlikely since it would require
                // large thread latency, the renewal thread can be quite slow
                // due to its busy loop nature and noise from the NIC.
                Lease remoteLease = subscriberInfo.getLease();
                if (remoteLease != null)
                {
                    // Remove each remote lease now.  We would prefer to wait
                    // unle the dds really did remove the producer.  But the
                    // gc lag is too large and we would end up servicing
                    // events unnecessarily.
                    // INVALID: This would retire the transport from the list
                    // of know consumers even if the producer was not deleted
                    // from the dds even though expired then we would miss
                    // notifications without issuing a new lease.  Since the
                    // producer is retired on transport failure, we can safely
                    // remove the lease and resume pub/sub operation if the
                    // producer returns to service under the correct dds id.
                    // (And the consumer receives the PA i.e. not expired.)
                    removeSubscriptionLease(remoteLease);
                }
            }

            //
            //  Deliver unavailability to any subscribers we have for this producer's topics.
            //
            deliverUpdate(
                NotificationUtil.getServiceID(producer),
                SubscriptionUpdateType.PRODUCER_UNAVAILABLE, producer);

            m_producerTable.remove(producer);
        }
    }

    //
    // This should be harmless, both here and in the related supplier.
    //

    public void producerChanged (ServiceItem producer)
    {
        m_logger.fine("UDP ProducerChanged (may be dup since we introduced multiple ProducerMonitors):" + producer.serviceID);
    }

    //
    // ...Protected...
    //

    /**
     * Find the currently used UDP address that this consumer is listening on.
     */
    InetSocketAddress getSocketAddress ()
    {
        InetSocketAddress address = null;

        synchronized (m_synch)
        {
            // Return a description of the datagram socket.
            if (m_socket != null)
            {
            	InetAddress hostAddress;
            	try
            	{
            		hostAddress = InetAddress.getLocalHost();
            	}
            	catch (UnknownHostException ex)
            	{
            		hostAddress = null;
            	}
                int port = m_socket.getLocalPort();
                if (port > 0)
                {
                    address = new InetSocketAddress(hostAddress, port);
                }
                else
                {
                    // gotta be shutting down
                    throw new IllegalStateException("UDP consumer datagram socket is closed for addr "
                            + hostAddress + "; port=" + port);
                }
            }
        }
        m_logger.fine("getSocketAddress: returning socket address:" + address);
        return address;
    }


    /**
     * Default Leasing Methods.
     */
    public void addSubscriptionLease (Lease lease, LeaseListener listener)
    {
        long now = (new Date()).getTime();
        
        m_logger.fine("addSubscriptionLease[" + lease + "]: now: "
                + now + ", expires: " + lease.getExpiration()
                + ", duration: " + (lease.getExpiration() - now));

        synchronized (m_synch)
        {
            m_defaultConsumerLeasing.addSubscriptionLease(lease, listener);
        }
    }

    public void cancelSubscriptionLease (Lease lease)
    {
        long now = (new Date()).getTime();
        
        m_logger.fine("cancelSubscriptionLease[" + lease + "]: now: "
                + now + ", expires: " + lease.getExpiration()
                + ", duration: " + (lease.getExpiration() - now));

        synchronized (m_synch)
        {
            m_defaultConsumerLeasing.cancelSubscriptionLease(lease);
        }
    }

    public void removeSubscriptionLease (Lease lease)
    {
        long now = (new Date()).getTime();
        
        m_logger.fine("removeSubscriptionLease[" + lease + "]: now: "
                + now + ", expires: " + lease.getExpiration()
                + ", duration: " + (lease.getExpiration() - now));

        synchronized (m_synch)
        {
            m_defaultConsumerLeasing.removeSubscriptionLease(lease);
        }
    }
    
    //
    // ...Private...
    //

    private UDPInbox m_inbox;
    private DatagramSocket m_socket;
    private DefaultConsumerLeasing m_defaultConsumerLeasing = new DefaultConsumerLeasing();

    /** debug-only code for clearing the consumer's leases.
     *
     * We can call this to pretend the consumer forgot it's leases,
     * then wait for the producer leases to purge, and then see if the
     * consumer re-establishes the lease.
     */
    public void debugForgetAllLeases()
    {
        synchronized (m_synch)
        {
            // clear the leases held by the default consumer leasing.
            m_defaultConsumerLeasing.debugForgetAllLeases();
        }
    }

} /* UDPNotificationConsumer */

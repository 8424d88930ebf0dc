/*
 * Presents one consumer that fans out to a UDP consumer and a TCP consumer, which the factory
 * builds in that order. Subscriptions are created over both sub-consumers together, and dispose is
 * passed to each one in turn.
 */
package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

class UniversalNotificationConsumer  implements INotificationConsumer {

    private final static NotificationTransportType[] s_transportTypes = 
       new NotificationTransportType[]{NotificationTransportType.UDP,
                                       NotificationTransportType.TCP};

    private final INotificationConsumer[] m_subConsumers;

    /**
     * Creates the underlying TCP- and UDP-based consumers, since
     *  we're gonna farm to both of them.
     */
    UniversalNotificationConsumer()  throws NotificationException {
        m_subConsumers = new INotificationConsumer[s_transportTypes.length];
        // The flag becomes true only after every sub-consumer exists. This lets the finally block
        // tell a failed loop from a normal exit without catching and rethrowing.
        boolean created = false;
        try {
            for(int i = 0; i < s_transportTypes.length; i++) {
                m_subConsumers[i] = NotificationConsumerFactory.createConsumer(s_transportTypes[i]);
            }
            created = true;
        } finally {
            if(!created) {
                // On failure, any sub-consumers already built are disposed, and the slots after
                // the failing one are still null and get skipped. Exceptions from dispose are
                // swallowed so that the factory's exception is the one that propagates.
                for(int j = 0; j < m_subConsumers.length; j++) {
                    if(m_subConsumers[j] != null) {
                        try {
                            m_subConsumers[j].dispose();
                        } catch(Exception e) {
                            // keep the original failure
                        }
                    }
                }
            }
        }
    }

    public Subscription subscribe(Subscription.Parms subParms) {
        return new Subscription(this, m_subConsumers, subParms);
    }

    public Subscription subscribe(Class<? extends AbstractNotification> topic, INotificationListener listener, 
                                  ISubscriptionUpdateListener updateListener) {
        // This is shorthand for the full form, using NO_FILTER and a null producer ID.
        return subscribe(topic, NotificationFilter.NO_FILTER, null, listener, updateListener);
    }

    public Subscription subscribe(Class<? extends AbstractNotification> topic,
                                  NotificationFilter filter,
                                  ServiceID        producerID,
                                  INotificationListener        listener, 
                                  ISubscriptionUpdateListener  updateListener) {
        return new Subscription(this, m_subConsumers, topic, filter, producerID,
                                listener, updateListener);
    }

    public void dispose() throws NotificationException, RemoteException {
        // If one sub-consumer's dispose throws, the loop stops, and the sub-consumers after it are
        // not disposed.
        for(int i = 0; i < m_subConsumers.length; i++) {
            m_subConsumers[i].dispose();
        }
    }

    public NotificationTransportType getTransportType() { return NotificationTransportType.UNIVERSAL; }
}

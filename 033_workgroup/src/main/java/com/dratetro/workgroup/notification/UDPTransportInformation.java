/*
 * Keeps the set of per-subscriber records for one transport. Callers add records and iterate them,
 * dead records (isAlive false) are dropped on request, and the set can be asked whether any record
 * already covers a given topic and filter pair.
 */
package com.dratetro.workgroup.notification;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Per-transport info we keep for the UDPNotificationConsumer.
 * In this case, we are manipulating collections of 
 *  per-subscriber info objects.
 */
public class UDPTransportInformation {

    private final Set<UDPSubscriberInformation> m_subscriberInfos;

    UDPTransportInformation() {

        m_subscriberInfos = new HashSet<UDPSubscriberInformation>();
    }

    void addSubscriber(UDPSubscriberInformation info) {

        m_subscriberInfos.add(info);
    }

    Iterator<UDPSubscriberInformation> getIteratorOverSubscribers() {

        return m_subscriberInfos.iterator();
    }

    void purgeDeadSubscribers() {

        final Iterator<UDPSubscriberInformation> it = m_subscriberInfos.iterator();

        // Removing through the iterator rather than the set avoids a
        // ConcurrentModificationException during the walk.
        while(it.hasNext()) {
            final UDPSubscriberInformation sinf = it.next();
            if(! sinf.isAlive() ) {
                it.remove();
            }
        }
    }

    boolean hasLease(Class<? extends AbstractNotification> topic,
                     NotificationFilter filter) {

        boolean hasLease = false;

        for(final UDPSubscriberInformation usi : m_subscriberInfos) {
            // Only topic and filter are compared, so a record that is already dead, or whose lease
            // has not been set yet, still counts as a match.
            if(usi.getTopic().equals(topic)
               && usi.getFilter().equals(filter)) {
                hasLease = true;
                break;
            }
        }

        return hasLease;
    }
}

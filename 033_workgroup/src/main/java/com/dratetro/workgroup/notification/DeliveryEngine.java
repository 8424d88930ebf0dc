package com.dratetro.workgroup.notification;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Sets up multiple delivery queues with associated event queue handler threads.
 * All notifications with the same topic will be placed on the same queue.
 * Notifications with different topics may go on the same queue.
 *
 *
 *
 */
class DeliveryEngine {
    private static class NumElements {
        private volatile int m_numElts = 0;

        NumElements() {
        }

        synchronized void inc() {
            m_numElts++;
        }

        synchronized void dec() {
            m_numElts--;
        }

        int get() {
            return m_numElts;
        }
    }

    private final Object m_synchMaps;
    private Map<Class<? extends AbstractNotification>, Integer> m_mapTopicToQ; // hashtable of topics -> Qindex
    private List<Class<? extends AbstractNotification>>[] m_mapQToTopics; // list per Q index of topics in the Q
    private LinkedList<AbstractNotification>[] m_queues;
    private QueueHandler[] m_queueHandlers;
    private NumElements[] m_qSizes;

    private final int m_numQueues;
    private volatile boolean m_isRunning;

    private IPackageNotificationConsumer m_consumer;

    DeliveryEngine(IPackageNotificationConsumer consumer, int numDeliveryQueues) {
        assert (numDeliveryQueues > 0) : "DeliveryEngine should be created with positive numDeliveryQueues";

        m_synchMaps = new Object();
        m_isRunning = true;
        m_consumer = consumer;
        m_numQueues = numDeliveryQueues;
        m_mapTopicToQ = new Hashtable<Class<? extends AbstractNotification>, Integer>();
        m_mapQToTopics = new LinkedList[numDeliveryQueues];
        m_queues = new LinkedList[numDeliveryQueues];
        m_queueHandlers = new QueueHandler[numDeliveryQueues];
        m_qSizes = new NumElements[numDeliveryQueues];
        for (int i = 0; i < numDeliveryQueues; i++) {
            m_mapQToTopics[i] = new LinkedList<Class<? extends AbstractNotification>>();
            m_queues[i] = new LinkedList<AbstractNotification>();
            m_queueHandlers[i] = new QueueHandler(i);
            m_qSizes[i] = new NumElements();
        }
    }

    void handleMessage(AbstractNotification msg) {
        Integer ixQ = null;
        Class<? extends AbstractNotification> msgClass = msg.getClass();
        synchronized (m_synchMaps) {
            ixQ = m_mapTopicToQ.get(msgClass);
            if (ixQ == null) { // assign a new Q
                int leastEltQ = 0;
                int leastEltN = m_qSizes[0].get();
                int q = 1;
                for (; q < m_numQueues; q++) {
                    if (leastEltN == 0) {
                        break; // a new Q gets first msg of type
                    }

                    if (m_qSizes[q].get() < leastEltN) {
                        leastEltQ = q;
                        leastEltN = m_qSizes[q].get();
                    }
                }

                ixQ = Integer.valueOf(leastEltQ);
                m_mapTopicToQ.put(msgClass, ixQ);
                m_mapQToTopics[leastEltQ].add(msgClass);
            }
            m_qSizes[ixQ.intValue()].inc();
        }

        LinkedList<AbstractNotification> queue = m_queues[ixQ.intValue()];
        synchronized (queue) {
            queue.addLast(msg);
            queue.notifyAll();
        }
    }

    void dispose() {
        m_isRunning = false;
        for (int i = 0; i < m_numQueues; i++) {
            m_queueHandlers[i].interrupt();
        }

    }

    // Thread that delivers the notifications of one queue in order.
    private class QueueHandler extends Thread {
        private final int m_ixQ;

        QueueHandler(int ixQ) {
            m_ixQ = ixQ;
            setName("QueueHandler thread for queue #" + ixQ);
            setDaemon(true);
            start();
        }

        public void run() {
            NotificationUtil.logThreadStarts(getName());
            try {
                while (m_isRunning) {
                    try {
                        AbstractNotification msg = null;
                        LinkedList<AbstractNotification> queue = DeliveryEngine.this.m_queues[m_ixQ];
                        synchronized (queue) {
                            while (queue.size() == 0) { // wait while queue is empty
                                synchronized (m_synchMaps) { // update mapTopicToQ if we are about to lose queue
                                    List<Class<? extends AbstractNotification>> topics = DeliveryEngine.this.m_mapQToTopics[m_ixQ];
                                    if (topics.size() > 0 && DeliveryEngine.this.m_qSizes[m_ixQ].get() == 0) { // removing all topics in this queue
                                        for (int i = 0; i < topics.size(); i++) { // remove topic map to this Q

                                            Class<? extends AbstractNotification> topic = topics.get(i);
                                            DeliveryEngine.this.m_mapTopicToQ.remove(topic);
                                        }
                                        DeliveryEngine.this.m_mapQToTopics[m_ixQ] = new LinkedList<Class<? extends AbstractNotification>>();
                                    }

                                }

                                try {
                                    queue.wait(); // wait while queue is empty
                                } catch (InterruptedException e) {
                                    m_isRunning = false;
                                    return; // Going down
                                }
                            }

                            try {
                                msg = queue.removeFirst();
                            } catch (NoSuchElementException e) {
                                msg = null; // Possible race condition; try again
                            }
                        }
                        if (msg != null) {
                            DeliveryEngine.this.m_qSizes[m_ixQ].dec();
                            m_consumer.deliverNotification(msg);
                        }
                    } catch (Throwable e) {
                        NotificationUtil.logThreadContinuesAfterCatch(getName(), e);
                    }
                }
            } catch (Throwable e) {
                // If code above finds a throw that should not really cause thread
                // to fail, then it will catch and log, and thread will continue.
                // We now catch here to log any throw that will cause thread to
                // exit in order to detect any uncaught cases in addition to
                // a careful search of code to detect cases.
                NotificationUtil.logThreadStopsUnexpectedly(getName(), e);
            } finally {
                NotificationUtil.logThreadStops(getName());
            }
        }
    }
}

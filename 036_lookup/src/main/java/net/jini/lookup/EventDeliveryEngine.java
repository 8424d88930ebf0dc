/*
 * Decouples event arrival from delivery through a shared FIFO list guarded by its own monitor.
 * handleEvent appends a listener and event pair and wakes the workers. A fixed pool of daemon
 * threads, started in the constructor, waits on the list, takes pairs in order and calls the
 * listener outside the lock so slow listeners do not block producers. dispose clears the running
 * flag and interrupts each worker: one blocked on an empty list returns at once, one that is
 * delivering exits when it next checks the flag.
 */
package net.jini.lookup;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

@Deprecated
class EventDeliveryEngine
{
    /** Our internal logger */
    private static final Logger s_logger = Logger.getLogger(EventDeliveryEngine.class.getPackage().getName());

    //the event queue used to hold RemoteEvents awaiting delivery.
    private LinkedList m_queue;

    /**
     * Counter of queued events; in the code here its value is read only for log messages.
     */
    private class NumElements
    {
        private volatile int m_numElts = 0;

        NumElements()
        {
            super();
        }

        void inc()
        {
            m_numElts++;
        }

        void dec()
        {
            m_numElts--;
        }

        int get()
        {
            return m_numElts;
        }
    }

    private Vector m_queueHandlers = new Vector();
    private NumElements m_qSize;
    private volatile boolean m_isRunning;

    EventDeliveryEngine(int numDeliveryThreads)
    {
        // The check runs only with assertions enabled; otherwise zero threads is accepted and
        // queued events are never delivered.
        assert numDeliveryThreads > 0 : "DeliveryEngine should be created with positive numDeliveryThreads";
        m_isRunning = true;
        m_queue = new LinkedList();
        for (int loop = 0; loop < numDeliveryThreads; loop++)
        {
            m_queueHandlers.add(new QueueHandler());
        }
        m_qSize = new NumElements();
    }

    /** Queue an event for delivery to the listener. */
    void handleEvent(RemoteEventListener listener, RemoteEvent event)
    {
        s_logger.fine("Adding event to EventDeliveryEngine queue");
        m_qSize.inc();

        s_logger.fine("EventDeliveryEngine queue size is currently [" + m_qSize.get() + "]");
        synchronized (m_queue)
        {
            m_queue.addLast(this.new EventContainer(listener, event));
            s_logger.fine("Notifying EventDeliveryEngine queuehandlers...");
            // Every waiting worker wakes; those that find the list already emptied by another
            // worker go back to waiting.
            m_queue.notifyAll();
        }
    }

    /** Stop and interrupt all delivery threads. */
    void dispose()
    {
        // The flag is cleared before the interrupts so a worker that is not waiting when
        // interrupted still stops at the top of its loop.
        m_isRunning = false;
        while (m_queueHandlers.size() > 0)
        {
            QueueHandler q = (QueueHandler) m_queueHandlers.remove(0);
            q.interrupt();
        }
    }

    private class QueueHandler extends Thread
    {
        QueueHandler()
        {
            s_logger.fine("Creating EventDeliveryEngine queuehandler...");
            setName("QueueHandler thread for EventDeliveryEngine");
            // Daemon threads do not keep the JVM alive if dispose is never called.
            setDaemon(true);
            start();
        }

        @Override
        public void run()
        {
            s_logger.fine("EventDeliveryEngine queuehandler started.");
            while (m_isRunning)
            {
                RemoteEvent event = null;
                RemoteEventListener listener;
                synchronized (m_queue)
                {
                    // A loop rather than a single check, because another worker may take the event
                    // first or the wait may end spuriously.
                    while (m_queue.size() == 0)
                    {
                        try
                        {
                            s_logger.fine("EventDeliveryEngine queue is empty.  Waiting for an event..");
                            m_queue.wait();
                        }
                        catch (InterruptedException e)
                        {
                            s_logger.fine("EventDeliveryEngine queuehandler has been interrupted and will shutdown.");
                            return;
                        }
                    }
                    try
                    {
                        m_qSize.dec();

                        s_logger.fine("EventDeliveryEngine queuehandler has an event to process.  Events remaining on queue = "
                                + m_qSize.get());
                        EventContainer eventContainer = (EventContainer) m_queue.removeFirst();
                        listener = eventContainer.m_listener;
                        event = eventContainer.m_event;
                    }
                    catch (NoSuchElementException e)
                    {
                        listener = null;
                        event = null;
                    }
                }
                // The monitor is released here, so other workers and handleEvent proceed while
                // this delivery runs.
                if ((listener != null) && (event != null))
                {
                    s_logger.fine("Delivering received event via RMI to " + listener.toString());
                    try
                    {
                        listener.notify(event);
                    }
                    catch (Throwable e)
                    {
                        s_logger.log(Level.WARNING, "Could not deliver event via RMI.  Details: " + e, e);
                    }
                }
            }
            s_logger.fine("EventDeliveryEngine queuehandler has stopped.");
        }
    }

    /**
     * Pairs a listener with the event it should receive while both wait in the list.
     */
    class EventContainer
    {
        public RemoteEventListener m_listener = null;
        public RemoteEvent m_event = null;

        public EventContainer(RemoteEventListener l, RemoteEvent e)
        {
            m_listener = l;
            m_event = e;
        }
    }
}

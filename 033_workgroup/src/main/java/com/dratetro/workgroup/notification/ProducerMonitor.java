package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

/** Class to search the Jini LUS for producers of a particular type.
 */
class ProducerMonitor implements ServiceDiscoveryListener
{

    /**
     * interface to for listening to notification producer events.
     */
    interface IProducerListener
    {
        /** Reports that a new producer is available.
         *  At the time of the method invocation, the producer of the indicated type is running and is registered with the LUS.
         * @param producer Contains accessor objects to the producer.
         * */
    	public abstract void producerAdded( ServiceItem producer );

        /** Reports that a producer which had been available is no longer available.
         *   Possible reasons: producer crash, stop, removal from LUS's cache.
         *  At the time of the method invocation, the producer of the indicated type was available and registered with the LUS.
         * @param producer Contains accessor objects which had been valid for the producer.
         * */
    	public abstract void producerRemoved( ServiceItem producer );

        /** Reports that the service item of a producer has changed. */
    	public abstract void producerChanged( ServiceItem producer );
    }

    /** Searches the LUS for the indicated service producer which
     *  produces the transport type and the topic class. 
     * 
     * @throws NotificationException
     */
    @SuppressWarnings("unchecked")
    ProducerMonitor(final NotificationTransportType transportType, final Class< ? extends AbstractNotification>topicClass,
        final IProducerListener producerListener, final Entry[] matchEntries)
        throws NotificationException, RemoteException
    {
        // The push thread is started before the lookup cache exists, so events from the cache are
        // drained from the start.
        m_transportType  = transportType;
        // A null topic means no topic entry is added to the template, so producers of any topic
        // match. The label appears only in the thread name and logs.
        m_topicClassName = (topicClass == null)? "NONE (Shared by all topics)" : topicClass.getName();
        m_listener       = producerListener;

        m_discoQueue      = new LinkedList<DiscoEvent>();
        m_discoPushThread = new DiscoPushThread( transportType.toString() + " : " + m_topicClassName );
        // Listener callbacks run on this thread, never on the discovery manager's event thread.
        m_discoPushThread.start();

        boolean constructed = false;
        try
        {
        m_serviceDiscoveryManager = NotificationUtil.getServiceDiscoveryManager();

        int pi = 0;
        // One transport entry, plus one topic entry when a topic is given, plus the match entries.
        // For example, a topic with 2 match entries gives 4. matchEntries must be non-null.
        final Entry[] attributes = new Entry[ ( (topicClass == null)? 1 : 2 ) + matchEntries.length];      
        attributes[ pi++ ] = new TransportEntry( transportType );
        if (topicClass != null)
        {
        	attributes[ pi++ ] = new TopicEntry( topicClass );
        }
        for (int mi = 0; mi < matchEntries.length; ++mi)
        {
        	attributes[ pi++ ] = matchEntries[ mi ];
        }

        // A null service ID matches any service implementing IRemoteNotificationProducer that
        // carries all these attributes. This object receives the cache events.
        m_serviceDiscoveryManager.createLookupCache(
           new ServiceTemplate( null, new Class[] { IRemoteNotificationProducer.class }, attributes ), null, this );
        constructed = true;
        }
        finally
        {
            // No object is returned when construction fails, so the push thread is stopped here.
            if (!constructed)
            {
                m_discoPushThread.dispose();
            }
        }
    }

    /**
     * Invoked by the lookup cache when a new producer is found on the LUS.
     */
    public void serviceAdded( final ServiceDiscoveryEvent event )
    {
        // Added and changed events use the post-event item. Removal uses the pre-event item,
        // because no item exists after removal.
        final ServiceItem item =  event.getPostEventServiceItem();

        synchronized ( m_discoQueue )
        {
            // Only enqueues and wakes the push thread, so a slow listener cannot hold up the
            // discovery manager's callback.
            m_discoQueue.add( new DiscoEvent( DiscoEvent.ADDED, item ) );
            m_discoQueue.notifyAll();
        }
    }

    /**
     * Invoked by the lookup cache when a producer is lost.
     */
    public void serviceRemoved( final ServiceDiscoveryEvent event )
    {
        final ServiceItem item = event.getPreEventServiceItem();

        synchronized ( m_discoQueue )
        {
            m_discoQueue.add( new DiscoEvent( DiscoEvent.REMOVED, item ) );
            m_discoQueue.notifyAll();
        }
    }

    /**
     * Invoked by the lookup cache when a producer is changed. 
     */
    public void serviceChanged( final ServiceDiscoveryEvent event )
    {
        final ServiceItem item = event.getPostEventServiceItem();

        synchronized ( m_discoQueue )
        {
            m_discoQueue.add( new DiscoEvent( DiscoEvent.CHANGED, item ) );
            m_discoQueue.notifyAll();
        }
    }

    /**
     * Kills the SDM and its threads.
     * After this call, you should be prepared for exceptions if you try to send messages,
     * get the list of producers, etc.
     */
    void dispose()
    {
        // Terminating the manager first stops new events. Events still queued when the push thread
        // stops are never delivered.
        m_serviceDiscoveryManager.terminate();
        m_discoPushThread.dispose();
    }

    /**
     * Fallback for monitors that were never disposed explicitly.
     */
    protected void finalize() throws Throwable
    {
        try
        {
            this.dispose();
        }
        finally
        {
            super.finalize();
        }
    }

    //========== Inner class DiscoEvent ==========

    /**
     * Internal class, wraps one discovery event so can be passed to DiscoPushthread; can be inserted into LinkedList
     */
    private static class DiscoEvent
    {
        DiscoEvent( final int eventType, final ServiceItem item )
        {
            m_eventType   = eventType;
            m_serviceItem = item;
        }

        /**
         * Any type other than ADDED or REMOVED is delivered as a change.
         */
        static final int ADDED    = 0; // New producer found.
        static final int REMOVED  = 1; // Producer removed from LUS cache.
        static final int CHANGED  = 2; // Producer new contact info.
        int              m_eventType;
        ServiceItem      m_serviceItem;
    }

    //========== Inner class DiscoPushThread ===============

    /**
     * Internal class, is watching for discovery events on m_discoQueue.
     * When an event occurs, calls the corresponding method of the producer listener.
     */
    private class DiscoPushThread extends Thread
    {
        DiscoPushThread( final String transportAndType )
        {
        	super( "ProducerMonitor discovery push thread [" + transportAndType + "]" );
    		// Daemon thread, so it does not keep the JVM alive.
    		setDaemon( true );
            // Set before start() so the loop runs on its first check.
            m_isRunning = true;
        }

        /**
         * Breaks the infinite run loop, signifies the DiscoPushThread should exit.
         */
        void dispose()
        {
            m_isRunning = false;
            // The interrupt wakes a waiting thread. The flag stops the loop between events.
            interrupt();
        }

        /**
         * Contains the main busy loop in which calls take place VIA the listener interface.
         */
        public void run()
        {
        	NotificationUtil.logThreadStarts(getName());
        	try {
            // == DISCOVERY LOOP ==
            while ( m_isRunning )
            {
            	// An exception from one event is logged and the loop moves on to the next.
            	try {
                DiscoEvent disEvent = null;

                synchronized ( m_discoQueue )
                {
                    // Re-checks after every wake-up, including spurious ones.
                    while ( m_discoQueue.isEmpty() )
                    {
                        try
                        {
                            m_discoQueue.wait();
                        }
                        catch ( InterruptedException ie )
                        {
                            // An interrupt ends the thread even if events are still queued.
                            m_isRunning = false;
                            return;
                        }
                    }
                    
                    // Events leave in FIFO order and are delivered outside the lock. Discovery
                    // callbacks can therefore keep enqueuing while a listener runs.
                    disEvent = m_discoQueue.removeFirst();
                }

                // A null service item throws here; the inner catch logs it and the event is
                // skipped.
                final String traceSuffix =
                    " [" + disEvent.m_serviceItem.serviceID + "]" +
                    "topic:" + m_topicClassName + ", transport:" + m_transportType.toString();
                
                if ( disEvent.m_eventType == DiscoEvent.ADDED )
                {
            		s_logger.fine( "ProducerAdded" + traceSuffix );
                    m_listener.producerAdded( disEvent.m_serviceItem );
                }
                else if ( disEvent.m_eventType == DiscoEvent.REMOVED )
                {
            		s_logger.fine( "ProducerRemoved" + traceSuffix );
                    m_listener.producerRemoved( disEvent.m_serviceItem );
                }
                else
                {
            		s_logger.fine( "ProducerChanged" + traceSuffix );
                    m_listener.producerChanged( disEvent.m_serviceItem );
                }
        		} catch (Throwable t) {
        			/*
        			 * exceptions thrown from a callback into the client code must be caught and ignored
    	             */
        			NotificationUtil.logThreadContinuesAfterCatch(getName(), t);
        		}

            } // end: DISCOVERY LOOP
        	} catch (Throwable t) {
    			NotificationUtil.logThreadStopsUnexpectedly(getName(), t);
        	} finally {
            	NotificationUtil.logThreadStops(getName());
        	}
        }

        /**
         * Volatile, so a dispose() call from another thread is seen by the loop.
         */
        private volatile boolean m_isRunning;
    }

    //========== data ===========
    /**
     * Used to log messages, warnings, errors.
     */
    final Logger m_logger = Logger.getLogger( this.getClass().getName() );

    private final IProducerListener        m_listener;
    private final ServiceDiscoveryManager  m_serviceDiscoveryManager;
    /**
     * Guarded by its own monitor; every access, wait and notify uses synchronized(m_discoQueue).
     */
    private final LinkedList<DiscoEvent>   m_discoQueue;
    private final DiscoPushThread          m_discoPushThread;
    private final String                   m_topicClassName;
    private final NotificationTransportType m_transportType;
    private static final Logger s_logger = Logger.getLogger( ProducerMonitor.class.getPackage().getName() );
}

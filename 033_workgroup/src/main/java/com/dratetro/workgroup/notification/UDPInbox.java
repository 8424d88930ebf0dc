/*
 * Receives UDP datagrams for a consumer and passes them through two daemon threads. The receiver
 * thread copies each non-empty datagram into a byte array and appends it to a shared raw queue.
 * The second thread takes payloads in FIFO order, turns each into a notification, and drops
 * unreadable ones and duplicates. It hands the rest either straight to the consumer or to a
 * DeliveryEngine. The constructor reads its settings from the setup singleton and starts both
 * threads, so the inbox is live once built; dispose stops the threads, closes the socket and logs
 * the counters.
 */
package com.dratetro.workgroup.notification;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inbox for {@link com.dratetro.workgroup.notification.UDPNotificationConsumer}.
 */
class UDPInbox
{
    
    /**
     * Counters read through getStats and dispose. Each field is written by only one thread, so a
     * volatile ++ does not race with another writer.
     */
    public static class UDPInboxStats
    {
        /**
         * Counts every completed receive, including empty datagrams, so it can exceed
         * m_numPutToRawQ.
         */
        public volatile int m_numReadFromSocket;
        public volatile int m_numPutToRawQ;
        public volatile int m_numTakenFromRawQ;
        public volatile int m_numDelivered;
        /**
         * Taken minus delivered minus dups counts payloads that could not be read, or whose
         * delivery call threw.
         */
        public volatile int m_numDups;
    }
    
    /**
     * Both threads start only after every field they read has been assigned.
     */
    UDPInbox (UDPNotificationConsumer consumer, DatagramSocket socket)
    {
        m_consumer = consumer;
        m_socket = socket;
        m_rawQueue = new LinkedList<byte[]>();
        m_stats = new UDPInboxStats();
        
        int resendCacheSize = DEFAULT_DUP_CACHESIZE;
        // getResendCacheSize throws when the setup has not been installed, and then 100 applies.
        // An installed setup with no property set yields its own default of 10.
        try
        {
            resendCacheSize = UDPNotificationConsumerSetup.getInstance()
                .getResendCacheSize();
        }
        catch (NotificationException e)
        {
            // stick with the default
        }
        // A configured value below 1, for example 0, is replaced by 100 with a warning.
        if (resendCacheSize < 1)
        {
            m_logger.warning("illegal resend cache size specified; using default:"
                             + DEFAULT_DUP_CACHESIZE);
            resendCacheSize = DEFAULT_DUP_CACHESIZE;
        }
        m_dupDetector = new DupDetector(resendCacheSize);
        int deliveryThreadCount = DEFAULT_DELIVERY_THREAD_COUNT;
        try
        {
            deliveryThreadCount = UDPNotificationConsumerSetup.getInstance()
                .getDeliveryThreadCount();
        }
        catch (NotificationException e)
        {
            // stick with the default
        }
        // A count below 1 leaves no DeliveryEngine, so messages are delivered on the deserialize
        // thread itself, and a slow listener then holds up the raw queue.
        if (deliveryThreadCount < 1)
        {
            m_deliveryEngine = null;
        }
        else
        {
            m_deliveryEngine = new DeliveryEngine(m_consumer, deliveryThreadCount);
            
        }
        // The receiver's constructor sizes its buffer from the socket, so the socket must already
        // be configured.
        m_receiverThread = new ReceiverThread();
        m_deserializeAndEnqueueThread = new DeserializeAndEnqueueThread();
        m_receiverThread.start();
        m_deserializeAndEnqueueThread.start();
    }
    
    UDPInboxStats getStats ()
    {
        return m_stats;
    }
    
    void dispose ()
    {
        // The flag is cleared first so that neither loop starts another pass.
        m_isRunning = false;
        m_receiverThread.interrupt();
        // Interrupting wakes the deserialize thread from wait(), where it returns without draining
        // the queue.
        m_deserializeAndEnqueueThread.interrupt();
        if (null != m_deliveryEngine)
        {
            m_deliveryEngine.dispose();
        }

        // Closing the socket makes a blocked receive throw SocketException, which is how the
        // receiver loop ends.
        m_socket.close();
        
        String newline = System.getProperty("line.separator");
        StringBuilder msg = new StringBuilder();
        msg.append("-----UDPINBOX.DISPOSE SUMMARY STATISTICS:").append(newline);
        msg.append("read from socket:").append(m_stats.m_numReadFromSocket).append(newline);
        msg.append("put to Raw Queue:").append(m_stats.m_numPutToRawQ).append(newline);
        msg.append("taken from Raw Queue:").append(m_stats.m_numTakenFromRawQ).append(newline);
        msg.append("delivered:").append(m_stats.m_numDelivered).append(newline);
        msg.append("dups:").append(m_stats.m_numDups).append(newline);
        // Payloads still queued at this point are never delivered; only their number is logged.
        msg.append("left on raw queue:").append(m_rawQueue.size());
        m_logger.info(msg.toString());
    }

    private final UDPNotificationConsumer m_consumer;
    /**
     * FIFO of raw payloads shared by the two threads, which lock its own monitor and also use it
     * for wait/notifyAll.
     */
    private final LinkedList<byte[]> m_rawQueue;
    /**
     * Volatile so that a clear by dispose or by either thread is seen by both loops.
     */
    private volatile boolean m_isRunning = true;
    private final DupDetector m_dupDetector;
    private final DatagramSocket m_socket;
    private ReceiverThread m_receiverThread;
    private DeserializeAndEnqueueThread m_deserializeAndEnqueueThread;
    private final UDPInboxStats m_stats;
    /**
     * Null when the configured delivery thread count is below 1.
     */
    private DeliveryEngine m_deliveryEngine;
    private final Logger m_logger =
        Logger.getLogger(getClass().getName());

    private class ReceiverThread extends Thread
    {
        
        /**
         * The buffer matches the socket's receive buffer size, e.g. 65536 bytes for 0x10000; if
         * the size cannot be read, the setup default is used instead.
         */
        ReceiverThread ()
        {
            setName("UDPInbox ReceiverThread");
            setDaemon(true);
            
            int bufsize;
            try
            {
                bufsize = m_socket.getReceiveBufferSize();
                m_buffer = new byte[bufsize];
            }
            catch (SocketException e)
            {
                m_logger.log(Level.WARNING,
                             "unable to get receive buffer size; using default 0x10000", e);
                m_buffer = new byte[UDPNotificationConsumerSetup.DEFAULT_UDP_RECEIVEBUFFERSIZE];
            }
            // One packet and buffer are reused for every receive, so each payload has to be copied
            // out before the next receive.
            m_packet = new DatagramPacket(m_buffer, m_buffer.length);
        }
        
        
        public void run ()
        {
            NotificationUtil.logThreadStarts(getName());
            try
            {
                while (m_isRunning)
                {
                    try
                    {
                        // Blocks until a datagram arrives or the socket is closed.
                        m_socket.receive(m_packet);
                        ++m_stats.m_numReadFromSocket;
                        // Zero-length datagrams are counted as read but never queued.
                        if (m_packet.getLength() > 0)
                        {
                            // Copies exactly getLength() bytes; a 300-byte datagram gives a
                            // 300-byte array, whatever the buffer size.
                            byte[] payload = new byte[m_packet.getLength()];
                            System.arraycopy(m_packet.getData(), 0,
                                             payload, 0, m_packet.getLength());
                            synchronized (m_rawQueue)
                            {
                                m_rawQueue.addLast(payload);
                                // Wakes the deserialize thread if it is waiting on an empty queue.
                                m_rawQueue.notifyAll();
                            }
                            ++m_stats.m_numPutToRawQ;
                        }
                    }
                    catch (SocketException e)
                    {
                        m_logger.log(Level.INFO,
                                     "UDPInbox ReceiverThread got SocketException (probably shutting down); exiting.", e);
                        // Any other Throwable is logged below and the loop keeps receiving.
                        m_isRunning = false;
                        break;
                    }
                    catch (Throwable t)
                    {
                        // catch everything (e.g. out of memory exception) to continue when possible
                        // no new instance of this class will be started, except via reboot
                        NotificationUtil.logThreadContinuesAfterCatch(getName(), t);
                    }
                }
            }
            catch (Throwable t)
            {
                // I don't see how we would ever get here but just in case we should at least log something active and fatal occurs
                NotificationUtil.logThreadStopsUnexpectedly(getName(), t);
            }
            finally
            {
                NotificationUtil.logThreadStops(getName());
            }
        }
        
        private DatagramPacket m_packet;
        byte[] m_buffer = null;
        
    }
    
    private class DeserializeAndEnqueueThread extends Thread
    {
        
        DeserializeAndEnqueueThread ()
        {
            setName("UDPInbox DeserializeAndDeliverThread");
            setDaemon(true);
        }
        
        
        public void run ()
        {
            NotificationUtil.logThreadStarts(getName());
            try
            {
                while (m_isRunning)
                {
                    try
                    {
                        byte[] payload = null;
                        boolean wasInterrupted = false;
                        synchronized (m_rawQueue)
                        {
                            // The size is re-checked after each wakeup, because wait() can return
                            // while the queue is still empty.
                            while (m_rawQueue.size() == 0)
                            {
                                try
                                {
                                    m_rawQueue.wait();
                                }
                                catch (InterruptedException e)
                                {
                                    // don't resetInterrupted - we're dying
                                    wasInterrupted = true;
                                    // Returning here skips any queued payloads, and the finally
                                    // block still logs the stop.
                                    m_isRunning = false;
                                    return;
                                }
                            }
                            try
                            {
                                // The lock has been held since the size check, and the receiver
                                // only appends, so the list is not empty here.
                                payload = m_rawQueue.removeFirst();
                            }
                            catch (NoSuchElementException e)
                            {
                                assert wasInterrupted : "rawQueue empty after checking size in synchronized block??";
                            }
                        }
                        // Deserializing and delivering happen outside the lock so the receiver can
                        // keep queueing meanwhile.
                        if (payload != null)
                        {
                            ++m_stats.m_numTakenFromRawQ;
                            // The alternate loader is null when there is no consumer or the
                            // consumer supplies none.
                            ClassLoader loader = ((null == m_consumer) ? null
                                                  : m_consumer.getAltLoader());
                            
                            // Regardless of tryAltLoaderFirst, try both
                            // altloader and current context loader.
                            // useAltLoader=true if tryAltLoaderFirst && loader non-null
                            AbstractNotification message =
                                NotificationUtil.readNotificationFromBuffer(null, payload, 0, payload.length, (loader != null));
                            // The retry runs only when the first read failed and a loader exists.
                            // With no loader there is a single attempt, whose last argument is
                            // false.
                            if (null == message && loader != null)
                            {
                                message = NotificationUtil.readNotificationFromBuffer(loader, payload, 0, payload.length, false);
                            }
                            // Unreadable payloads are dropped and add to no counter except
                            // m_numTakenFromRawQ.
                            if (null == message)
                            {
                                // silently eat this one
                                continue;
                            }
                            // The detector remembers as many recent messages as the cache size
                            // chosen in the constructor.
                            boolean isDup = m_dupDetector.isDup(message);
                            if (isDup)
                            {
                                ++m_stats.m_numDups;
                            }
                            else
                            {
                                if (null == m_deliveryEngine)
                                {
                                    // A direct call runs on this thread, so any exception it
                                    // throws is caught by the loop's catch-all and delivery
                                    // continues with the next payload.
                                    m_consumer.deliverNotification(message);
                                }
                                else
                                {
                                    m_deliveryEngine.handleMessage(message);
                                }
                                // Counted only after the handoff returns; a throw from delivery
                                // skips this increment.
                                ++m_stats.m_numDelivered;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // catch everything (e.g. out of memory exception) to continue when possible
                        // no new instance of this class will be started, except via reboot
                        NotificationUtil.logThreadContinuesAfterCatch(getName(), t);
                    }
                }
            }
            catch (Throwable t)
            {
                // I don't see how we would ever get here but just in case we should at least log something active and fatal occurs
                NotificationUtil.logThreadStopsUnexpectedly(getName(), t);
            }
            finally
            {
                NotificationUtil.logThreadStops(getName());
            }
        }

    }

    /**
     * Used when the setup is not installed or gives a value below 1; this differs from the setup's
     * own default of 10.
     */
    private static final int DEFAULT_DUP_CACHESIZE = 100;
    /**
     * Used only when reading the count from the setup fails.
     */
    private static final int DEFAULT_DELIVERY_THREAD_COUNT = 10;

} /* UDPInbox */

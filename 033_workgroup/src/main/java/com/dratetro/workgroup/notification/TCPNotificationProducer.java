package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;
import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.ICallable;
import com.dratetro.workgroup.framework.event.EventProducer;
import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * An object of this class allows consumers to be notified of events by sending a notification
 * message in an async fashion over a TCP connection opened to each interested consumer.
 */
@Deprecated
public class TCPNotificationProducer
    extends AbstractNotificationProducer
    implements IAnnouncingNotificationProducer,  IRemoteTCPNotificationProducer
{
    public static class QueuedNotificationList
        extends LinkedList<AbstractNotificationProducer.QueuedNotification>
    {
        private static final long serialVersionUID = 1L;
    }

    private static final class TCPNotificationQueuedBuffer
    {
        public final String m_connectID;

        public final SocketChannel m_chan;

        public final ByteBuffer m_byteBuffer;

        public final String m_topicName;

        public boolean m_pending = false;

        public TCPNotificationQueuedBuffer(String connectID, SocketChannel chan,
                ByteBuffer byteBuffer, String topicName)
        {
            m_connectID = connectID;
            m_chan = chan;
            m_byteBuffer = byteBuffer;
            m_topicName = topicName == null || topicName.length() == 0 ? "<unknown>" : topicName;
        }

    }

    private static final class TCPNotificationQueuedBufferList
        extends LinkedList<TCPNotificationQueuedBuffer>
    {
        /**
         * Total number of queued buffers across all lists, checked against
         * TCPNotificationProducerSetup.getInstance().getMaxQueuedSendBuffers()
         */
        private static final AtomicLong s_sizeAllInstances = new AtomicLong(0);

        private static final long serialVersionUID = 1L;

        public TCPNotificationQueuedBufferList()
        {
        }

        @Override
        public boolean add(TCPNotificationQueuedBuffer o)
        {
            boolean wasAdded = super.add(o);
            if (wasAdded) {
                s_sizeAllInstances.incrementAndGet();
            }
            return wasAdded;
        }

        @Override
        public boolean remove(Object o)
        {
            boolean removed = super.remove(o);
            if (removed) {
                s_sizeAllInstances.decrementAndGet();
            }
            return removed;
        }

        public static long sizeAllInstances()
        {
            return s_sizeAllInstances.get();
        }

    }
    
    
    
    private class HeartbeatGenerator
        extends Thread
    {
        private volatile boolean m_isRunning;

        /** Payload of heartbeat notifications sent by this producer. */
        private TCPHeartbeatNotification.TCPHeartbeatNotificationPayload m_payload;

        /** Heartbeat notification sent by this producer. */
        private TCPHeartbeatNotification m_heartbeat;

        /**
         * Create and start the heartbeat thread.
         *
         * @param frequency the time in millis between heartbeat notification sends
         */
        HeartbeatGenerator(long frequency)
        {
            super("TCPNotificationProducer HeartbeatGenerator thread");

            m_payload = new TCPHeartbeatNotification.TCPHeartbeatNotificationPayload(frequency);
            m_heartbeat = new TCPHeartbeatNotification(m_payload);
            setDaemon(true);
            m_isRunning = true;
            start();
        }

        public void run()
        {
            NotificationUtil.logThreadStarts(getName());

            while (m_isRunning) {
                try {
                    trigger(m_heartbeat);
                } catch (Throwable t) {
                    m_logger.log(Level.SEVERE, "could not trigger Heartbeat", t);
                }

                if (doSleep()) {
                    break;
                }
            }

            NotificationUtil.logThreadStops(getName());
        }

        private boolean doSleep()
        {
            try {
                Thread.sleep(m_payload.getFrequency());
            } catch (InterruptedException ex) {
                m_isRunning = false;
                return true;
            }
            return false;
        }

        public void dispose()
        {
            m_isRunning = false;
            this.interrupt();
        }

    }


    /**
     * Sender constantly removes QueuedNotification's from m_sendQueue and sends them to all
     * interested processes.
     */
    private class Sender extends Thread {
        /**
         * isRunning should be set false only wrt. producer.m_sync
         */
        private volatile boolean m_isRunning;

        Sender() {

            super("TCPNotificationProducer Sender thread");

            setDaemon(true);
            m_isRunning = true;
            start();
        }

        public void run() {

            NotificationUtil.logThreadStarts(getName());
                    
            try {
                while (true) {

                    try {
                        QueuedNotification qn;

                        // removing element from m_sendQueue
                        synchronized (m_sync) {
                            if (!m_isRunning)
                                break;

                            while (m_sendQueue.isEmpty()) {
                                try {
                                    m_sync.wait();
                                } catch (InterruptedException ex) {
                                    m_isRunning = false;
                                    return;
                                }
                            }

                            qn = m_sendQueue.removeFirst();
                        }

                        // sending removed notifications
                        this.sendToAll(qn);
                    } catch (Throwable t) {
                        NotificationUtil.logThreadContinuesAfterCatch(getName(), t); 
                    }
                }
            } catch (Throwable t) {
                NotificationUtil.logThreadStopsUnexpectedly(getName(), t);
            } finally {
                NotificationUtil.logThreadStops(getName());
            }
        }

        public void dispose() {

            synchronized (m_sync) {
                m_isRunning = false;
            }
            this.interrupt();
        }

        private void sendToAll(QueuedNotification notification)
        {
            Class<? extends AbstractNotification> topicClass = notification.m_class;
            NotificationFilter filter = notification.m_filter;
            ByteBuffer serializedNotification = (ByteBuffer) notification.m_serializedNotification;

            TCPProducerTopicTable.ArrayConnectionMap snapshot;
            synchronized (m_sync) {
                snapshot = m_topicTable.getTopicConnectionMapSnapshot(topicClass, filter);
            }

            if (snapshot == null) {
                return;
            }

            // send to each connection
            int count = snapshot.m_channels.length;
            for (int i = 0; i < count; i++) {

                String connectID = snapshot.m_connectIDs[i];
                SocketChannel chan = snapshot.m_channels[i];           
               
                // send to client. This may block.
                if (TCPNotificationProducerSetup.getInstance().getUseThreadPoolForConsumerWrites()) {
                    queueNotificationForConsumer(connectID, chan, serializedNotification, topicClass.getName());                    
                } else {
                    sendNotificationToConsumer(connectID, chan, serializedNotification, topicClass.getName());
                }
            }
        }
    }

    private class QueuedBufferWorker implements Runnable
    {
        public void run()
        {
            try {
                TCPNotificationQueuedBuffer nextBuffer = null;
                TCPNotificationQueuedBufferList nextBufferList = null;
                int pendings = 0;
                synchronized (m_consumerQueuedBuffers) {
                    for (TCPNotificationQueuedBufferList bufferList : m_consumerQueuedBuffers.values()) {
                        if (bufferList == null || bufferList.size() == 0) {
                            continue;
                        }
                        TCPNotificationQueuedBuffer leadBuffer = bufferList.get(0);
                        if (!leadBuffer.m_pending) {
                            nextBuffer = leadBuffer;
                            nextBufferList = bufferList;
                            nextBuffer.m_pending = true;
                            break;
                        } else {
                            pendings++;
                        }
                    }
                }

                if (nextBuffer == null) {
                    if (pendings > 0) {
                        m_logger.fine("No buffers found to process.  Buffers in pending [" + pendings + "]");
                    }
                    return;
                }
                
                try {
                    sendNotificationToConsumer(nextBuffer.m_connectID, nextBuffer.m_chan, nextBuffer.m_byteBuffer, nextBuffer.m_topicName);
                } finally {        
                    synchronized (m_consumerQueuedBuffers) {
                        // ensure this notification is always removed as waiting, 
                        // if that was the plan before calling sendNotificationToConsumer
                        if (null != nextBufferList ) {
                            nextBufferList.remove(nextBuffer);
                        }
                    }
                }
            } catch (Throwable t) {
                m_logger.log(Level.WARNING, "Problem sending notification from SendBufferQueue.  Details: " + t, t);                
            }

            // always process further waiting for any buffer, not just the single one sent...
            triggerBufferThreadPool();
        }
    }

    private void dropSendBufferForConnection(String connectID)
    {
        synchronized (m_consumerQueuedBuffers) {
            TCPNotificationQueuedBufferList bufferList = m_consumerQueuedBuffers.put(connectID, null);
            if (bufferList != null) {
                for (TCPNotificationQueuedBuffer buffer : new LinkedList<TCPNotificationQueuedBuffer>(bufferList)) {
                    if (!buffer.m_pending) {
                        bufferList.remove(buffer);
                    }
                }
            }
        }
    }
    
    private void queueNotificationForConsumer(String connectID, SocketChannel chan, ByteBuffer byteBuffer, String topicName)
    {
        synchronized (m_consumerQueuedBuffers) {

            TCPNotificationQueuedBufferList bufferList = m_consumerQueuedBuffers.get(connectID);
            if (bufferList == null) {
                bufferList = new TCPNotificationQueuedBufferList();
                m_consumerQueuedBuffers.put(connectID, bufferList);
            }
            TCPNotificationQueuedBuffer queuedBuffer = new TCPNotificationQueuedBuffer(connectID, chan, byteBuffer.asReadOnlyBuffer(), topicName);
            bufferList.add(queuedBuffer);            
        }
        triggerBufferThreadPool();
    }

    /**
     * Throws NotificationException if the Maximum queued Send Buffer limit has been reached.
     * 
     * @throws NotificationException if the Maximum queued Send Buffer limit has been reached.
     */
    private void checkQueuedBufferListSize() throws NotificationException
    {
        if (TCPNotificationQueuedBufferList.sizeAllInstances() >= TCPNotificationProducerSetup.getInstance().getMaxQueuedSendBuffers()) {
            throw new NotificationException(
                "Maximum queued Send Buffer limit has been reached " +
                "[Limit = " + TCPNotificationProducerSetup.getInstance().getMaxQueuedSendBuffers() + "].  " +
                "Either reduce the rate of notifications or try later.");
        }
    }    
    
    
    /**
     * Throws NotificationException if the Maximum queued notification limit has been reached
     * 
     * @throws NotificationException if the Maximum queued notification limit has been reached
     */
    private void checkQueuedNotificationListSize() throws NotificationException
    {
        if (m_sendQueue.size() > TCPNotificationProducerSetup.getInstance().getMaxQueuedNotifications()) {
            throw new NotificationException(
                    "Maximum queued notification limit has been reached " +
                    "[Limit = " + TCPNotificationProducerSetup.getInstance().getMaxQueuedNotifications() + "].  " +
                    "Either reduce the rate of notifications or try later.");
        }
    }    
    
    private void triggerBufferThreadPool()
    {
        m_queuedBufferThreadPool.execute(new QueuedBufferWorker());
    }    

    /**
     * Sends the notification to a single consumer.
     * If error the consumers connection is dropped.
     *
     * @param connectID - connection ID of consumer
     * @param chan - channel to write the buffer to for the given consumer
     * @param notification - the notification buffer to send
     * @param topicName - topic name for stats.
     */    
    private void sendNotificationToConsumer(String connectID, SocketChannel chan, ByteBuffer notification, String topicName)
    {
        int szSend = notification.limit();
        notification.rewind();
        
        int sendAmount = 0;
        int totalSent = 0;
        int totalFails = 0;
       
        for (int i = 0; i <= TCPNotificationProducerSetup.getInstance().getRetryAttemptsToSendCompleteBuffer(); i++) {
        
            // try to send the entire serialized notification, hopefully its in one write( ) call
            try {
                sendAmount = chan.write(notification);
            } catch (IOException e) {
                m_logger.log(Level.WARNING, "IOException while writing topic " + topicName + "to connectID: " + connectID + ".  Details: " + e, e);
                sendAmount = 0;
            }
            totalSent += sendAmount;
            totalFails = sendAmount == 0 ? (totalFails+1) : 0;
            
            // if we managed to send everything, then log as sent and return success            
            if (totalSent == szSend) { 
                synchronized (m_sync) {
                    m_topicTable.rememberSentOne(connectID, topicName, szSend);
                }                
                return;
            } else {
                m_logger.fine("*** Expected: " + szSend + "  actual: " + totalSent + " for topic:" + topicName + " and connectID:" + connectID);
            }
            
            // if we went too many tries with no bytes as progress then Error out this attempt
            // else nap a little to let buffers empty somewhere...
            //
            if (sendAmount == 0 && totalFails >= TCPNotificationProducerSetup.getInstance().getRetryAttemptsToSendAnyBytes()) {                
                m_logger.log(Level.WARNING, "Failed to send any bytes after " + totalFails + " tries.  " +
                        "Ending attempt and disconnecting conection for:" + topicName + " and connectID:" + connectID);
                break;
            } else {
                try {
                    Thread.sleep(TCPNotificationProducerSetup.getInstance().getDelayBetweenRetryAttempts());  // give the 'transmission queues' time to empty.
                } catch (InterruptedException e) { }                
            }           
        }

        // Some bytes got sent, but too many unsuccesful tries, or no bytes sent at all. 
        if (totalSent != szSend) {            
            m_logger.warning("Failed to send notification to consumer; " +
                    "Dropping connection to consumer with connectID:" + connectID + " for class:" + topicName);
            
            dropConnection(connectID, null);
            return;                
        }

        // now we have sent the notification
        synchronized (m_sync) {
            m_topicTable.rememberSentOne(connectID, topicName, szSend);
        }                

        if (s_debug) {
            byte contents[] = notification.array();
            NotificationUtil.debugPrintBytesInBuffer(contents,
                    "WROTE: " + (sendAmount - 5) + " TO SOCKETCHANNEL", 5, sendAmount - 5);
        }
    }

    private final Map<String, TCPNotificationQueuedBufferList> m_consumerQueuedBuffers = new HashMap<String, TCPNotificationQueuedBufferList>();

    private final Executor m_queuedBufferThreadPool;

    /**
     * Stores information about connections, topics and filters.
     */
    private final TCPProducerTopicTable m_topicTable;
    
    /** The object that generates heartbeat notifications */
    private final HeartbeatGenerator m_heartbeatGenerator;

    /** Sync object to serialize operations (trigger,interested,uninterested) on the producer */
    private final Object m_sync;

    /** List of notifications that have been triggered, but not yet sent. */
    private final QueuedNotificationList m_sendQueue;    

    private final Sender m_sender;

    /**
     * Will only be incremented and accessed along with its matching m_counterSync object
     */
    private int m_connectIDCounter = 0;
    private Object m_counterSync = new Object();

    private final Logger m_logger = Logger.getLogger(this.getClass().getName());

    private static boolean s_debug = false;

    private static final int SUSPICIOUSLYBIGNOTIFICATIONSIZE = 16 * 1024;
    
    /** Multicaster for INotificationProducerListener listeners */
    private final EventProducer<INotificationProducerListener, InterestEvent> m_listeners =
        new EventProducer<INotificationProducerListener, InterestEvent>();
    
    /** Executor for calling the listeners asynchronously */
    private final AsyncSerialExecutor m_executor = new AsyncSerialExecutor("NotificationProducer interest callback thread");

    private static final String s_heartbeatString = NotificationUtil.simpleClassName(TCPHeartbeatNotification.class);

    /**
     * Create a new producer.
     *
     * @param parms parameters of the producer to be created
     *
     * @exception ConfigurationException in case of a config error
     * @exception NotificationException if we could not register with the discovery service
     */
    TCPNotificationProducer(NotificationProducerFactory.Parms parms)
        throws ConfigurationException, NotificationException
    {
        super(parms.appendTopic(TCPHeartbeatNotification.class));
        
        long heartbeatFrequency = TCPNotificationProducerSetup.getInstance().getTCPHeartbeatFrequency();        
        
        m_topicTable = new TCPProducerTopicTable(parms.getTopicClasses());

        /**
         * Sync object to serialize operations on this producer, (e.g. trigger(), interested(), uninterested()
         * and the Sender thread when it wants to get consumers interested at the moment )
         */
        m_sync = new Object();

        m_sendQueue = new QueuedNotificationList();

        m_sender = new Sender();

        final String threadName = "Notification Buffer Thread Pool for [" + this.toString() + "]";
        m_queuedBufferThreadPool = Executors.newFixedThreadPool(
                TCPNotificationProducerSetup.getInstance().getQueuedBufferThreadPoolSize(), 
                new ThreadFactory()
        {
            public Thread newThread(Runnable r) {
                return new Thread(r, threadName);
            }
        });            
        
        try {
            register();
        } catch (IServiceRegistrant.RegistrationException e) {
            m_sender.dispose();
            ((ExecutorService) m_queuedBufferThreadPool).shutdown();
            throw new NotificationException("Could not register producer for discovery.", e);
        }

        m_heartbeatGenerator = new HeartbeatGenerator(heartbeatFrequency);
    }

    /**
     * Triggers the given AbstractNotification.
     *
     * @param notification AbstractNotification to trigger.
     * @exception NotificationException if the notification is was null or otherwise invalid
     */
    public void trigger(AbstractNotification notification) throws NotificationException
    {
        synchronized (m_sync) {
            
            checkQueuedNotificationListSize();  // locked call on m_sync
            checkQueuedBufferListSize();        // locked call on m_sync
            
            long retval = m_topicTable.getSequenceNumberPostIncrement(notification.getClass(), notification.getFilter());

            // if the topic is not supported we return special value -1
            if (retval < 0) {
                throw new NotificationException("trigger: unsupported topic:" + notification.getClass());
            }

            NotificationUtil.setTemplateFields(
                    notification, retval, this.getServiceConfiguration().getServiceID());

            ByteBuffer serializedNotification = serializeNotification(notification);
            m_sendQueue.add(new QueuedNotification(notification, serializedNotification));

            // notify the sender thread that a new message is available
            m_sync.notifyAll();
        }
    }

    /**
     * Ensure that the notification producer will no longer hold any resources. A disposed producer
     * cannot be reused. Generally, only infrastructure services will uses this method.
     *
     * @exception NotificationException if we could not unregister the producer from the discovery service
     */
    public void dispose() throws NotificationException
    {
        synchronized (m_sync) {
            m_logger.info(
                    m_topicTable.getProducerNotificationSummary(
                            "TCPNotificationProducer dispose called, serviceid:" + getServiceConfiguration().getServiceID())
            );
        }

        m_sender.dispose();
        m_heartbeatGenerator.dispose();

        List<String> connectIDs;
        synchronized (m_sync) {
            connectIDs = m_topicTable.getConnectionIDs();
        }
        for (String connectID : connectIDs) {
            dropConnection(connectID, null);
        }
        ((ExecutorService) m_queuedBufferThreadPool).shutdown();

        unregister();
    }

    /**
     * The dispose method normally unregisters the producer.  However, this method
     * can be called on the service side before the dispose can actually call unregister.
     * This doesn't disconnect the connections's that are in place for consumeres because they
     * will still need to get the last notifications.
     */
    void debugDisposeWithoutUnregistering()
    {
        m_logger.info("TCPNotificationProducer "+getServiceConfiguration().getServiceID()+" debugDisposeWithoutUnregistering called");
        m_sender.dispose();
        m_heartbeatGenerator.dispose();
    }

    /**
     * getTransportType(): returns TCP Transport type.
     *
     * @return The NotificationTransportType.TCP enumerated type.
     * @exception java.rmi.RemoteException Standard rmi exception.
     * @exception NotificationException on errors executing the method
     */
    public NotificationTransportType getTransportType() throws RemoteException, NotificationException
    {
        return NotificationTransportType.TCP;
    }

    /**
     * Get the sequence number that will be assigned to the next event using the filter. This number
     * can be compared with the value of the next notification.
     *
     * @param c topic of the next event
     * @return the sequence number
     * @exception RemoteException Generic RMI error
     * @exception NotificationException on errors executing the method
     */
    public long getSequenceNumber(Class<? extends AbstractNotification> c)
       throws RemoteException, NotificationException
    {
        return this.getSequenceNumber(c, NotificationFilter.NO_FILTER);
    }

    /**
     * Get the sequence number for specific topic and filter.
     *
     * @param c the topic to query sequence number for
     * @param filter the filter to query sequence number for
     * @return the sequence number
     * @exception RemoteException Generic RMI error
     * @exception NotificationException on errors executing the method
     */
    public long getSequenceNumber(Class<? extends AbstractNotification> c, NotificationFilter filter)
       throws RemoteException, NotificationException
    {
        long retval = m_topicTable.getSequenceNumber(c, filter);
        if (retval < 0) {
            throw new NotificationException("topic " + c + " not supported by this producer.");
        }
        return retval;
    }

    /**
     * Registers the consumer's interest in the requested topics, connecting to the
     * consumer first if the request carries no connectID.
     *
     * @param request TCPProducerRequest with topics, filters and connection information.
     * @return the connectID of the consumer connection.
     * @exception NotificationException on invalid requests or connection errors
     */
    public String interested(TCPProducerRequest request) throws NotificationException
    {
        SocketChannel chan = null;

        // In order to make a completely blocking connection between client and server, makes it easier for consumers to see
        //  when you are actually connected because .connect() does not complete otherwise; chan.connect(...) should come back with "true" to you .
        
        final boolean blockingActivation = true;        
        
        Class<? extends AbstractNotification>[] topics = request.getTopics();
        NotificationFilter[] filters = request.getFilters();

        if (topics == null || topics.length == 0) {
            throw new NotificationException("interested method must be given topics");
        }
        if (filters == null || filters.length != topics.length) {
            throw new NotificationException("interested method: "
                                                                      + "must have same number of filters as topics");
        }

        String connectID;
        if (request.getConnectID() == null) {

            // establish new connection (on first call to this method)
            try {
                chan = SocketChannel.open();

                if (blockingActivation) {
                    chan.configureBlocking(true);
                    chan.connect(request.getConnectAddress());
                    chan.configureBlocking(false);
                    
                } else {
                    chan.configureBlocking(false);
                    if (!chan.connect(request.getConnectAddress())) {
                        while (!chan.finishConnect()) {
                            // busy-wait until connected
                        }
                    }
                }
                
                // use the configured send buffer size, falling back to 128 KB
                int startingBufferSize = 128*1024;
                try {
                    startingBufferSize = TCPNotificationProducerSetup.getInstance().getTCPSendBufferSize();
                } catch (NotificationException e) {
                    m_logger.log(Level.WARNING, "TCPNotificationProducer got exception in getTCPSendBufferSize" , e);
                }                
                chan.socket().setSendBufferSize(startingBufferSize);

                StringBuilder nameBuffer = new StringBuilder();
                for (int j = 0; j < topics.length; j++) {

                    if (topics[j] == null) {
                        closeChannel(chan);
                        throw new NotificationException("interested method: null topic not allowed");
                    }                

                    String simpleClassName = NotificationUtil.simpleClassName(topics[j]);
                    if (!s_heartbeatString.equals(simpleClassName)) {                    
                        if (nameBuffer.length() > 0) {
                            nameBuffer.append(",");
                        }
                        nameBuffer.append(simpleClassName);
                    }
                }
                
                connectID = createConnectID(nameBuffer.toString());
                
                m_logger.fine("TCP Notification Producer connecting to consumer.  " +  
                        "connectID:" + connectID + 
                        ", SendBufferSize:" + chan.socket().getSendBufferSize() + 
                        ", requested size:"+startingBufferSize);
            } catch (IOException e) {
                closeChannel(chan);
                NotificationException notificationException =
                    new NotificationException("Cannot establish first-time connection to consumer", e);
                m_logger.log(Level.SEVERE, notificationException.getMessage(), notificationException);
                throw notificationException;
            }
        } else {
            // Re-establish connection to existing consumer.
            connectID = request.getConnectID();
        }

        synchronized (m_sync) {
            // add connection to topic table
            if (request.getConnectID() == null) {
                m_topicTable.addConnection(connectID, chan);
            }
            for (int i = 0; i < topics.length; i++) {
                m_topicTable.addInterest(connectID, topics[i], filters[i]);
            }
        }

        m_executor.begin(new ICallable<Void>()
        {
            public Void call() throws Throwable
            {
                m_listeners.notifyListeners(new InterestEvent(true, connectID, topics, filters));
                return null;
            }            
        }, AsyncCallOptions.makeDefault());

        return connectID;
    }

    /**
     * Will remove the request information as "interested" in the passed in request object.
     *
     * @param request A request object of previous connection, MUST contain the
     * connectID that was returned from the interested method.
     * @exception NotificationException on errors executing the method
     */
    public void uninterested(TCPProducerRequest request) throws NotificationException
    {
        final Class<? extends AbstractNotification>[] topics = request.getTopics();
        final NotificationFilter[] filters = request.getFilters();

        final String connectID = request.getConnectID();

        synchronized (m_sync) {

            SocketChannel chan = null;
            for (int i = 0; i < topics.length; i++) {
                chan = m_topicTable.removeInterest(connectID, topics[i], filters[i]);
            }
            if (chan != null) {
                dropConnection(connectID, chan);
            }
        }

        m_executor.begin(new ICallable<Void>()
        {
            public Void call() throws Throwable
            {
                m_listeners.notifyListeners(new InterestEvent(false, connectID, topics, filters));
                return null;
            }            
        }, AsyncCallOptions.makeDefault());
    }

    /**
     * Adds listener to the producer so that listener is notified when
     * consumers become interested/not interested in topics of this producer.
     *
     * @param listener the listener to add
     */
    public void addListener(INotificationProducerListener listener)
    {
        m_listeners.addListener(listener);
    }

    /**
     * Removes listener from the producer.
     *
     * @param listener the listener to remove
     */
    public void removeListener(INotificationProducerListener listener)
    {
        m_listeners.removeListener(listener);
    }

    /**
     * Serializes a notification into a byte buffer.
     *
     * The bytebuffer returned contains only a single serialized notification..
     *
     * @param notification The notification to serialize.
     * @return The byte buffer associated with a singly serialized notification..
     * @throws NotificationException if the notification could not be serialized
     */
    private ByteBuffer serializeNotification(AbstractNotification notification) throws NotificationException
    {
        byte[] ba = null;
        int size = -1;

        try {
            // serialize the notification
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            byte[] header = new byte[5];              // first byte is type field, next four are length field
            header[0] = (byte) 2;                     // its a TCP_QUEUED_NOTIFICATION
            NotificationUtil.intToByteArray(0, header, 1); // set length to 0
            bas.write(header);
            bas.flush();

            ObjectOutputStream oos = new ObjectOutputStream(bas);
            oos.writeObject(notification);
            oos.flush();
            ba = bas.toByteArray();
            size = bas.size() - 5;
            
            if (size > SUSPICIOUSLYBIGNOTIFICATIONSIZE) {
                m_logger.info("single large notification for topic: " + notification.getClass().getName() + " serialized into " + size + " bytes!"); 
            }
                   
            // now set correct length into byte array
            NotificationUtil.intToByteArray(size, ba, 1);            
        } catch (IOException e) {
            throw new NotificationException("Could not serialize notification:" + notification.getClass().getName() 
                    + "of size:" + (size < 0 ? " (unknown)" : " " + size), e);
        }

        return ByteBuffer.wrap(ba);
    }

    private void closeChannel(SocketChannel chan)
    {
        if (chan == null) {
            return;
        }
        try {
            chan.close();
        } catch (IOException e) {
            m_logger.log(Level.WARNING, "error closing channel:" + e, e);
        }
    }

    private String createConnectID(String topicNames)
    {
        // the date, the counter and the service ID keep the ID unique
        final StringBuilder retval = new StringBuilder();

        String connectIDTopics = "";
        if (null != topicNames && topicNames.length() > 0) {
            connectIDTopics = "{" + topicNames + "}";
        }
        
        int liveCounter;
        String liveDateInfo;
        synchronized (m_counterSync) {
            m_connectIDCounter++;          
            liveCounter = m_connectIDCounter;
           
            Date now = new Date();          // gets current time
            Calendar cal = Calendar.getInstance();
            liveDateInfo = now.toString() + "." + cal.get(Calendar.MILLISECOND);  
        }
      
        retval.append("CID");
        retval.append(liveDateInfo);
        retval.append(connectIDTopics);
        retval.append(".");
        retval.append(liveCounter);
        retval.append("-");
        retval.append(getServiceConfiguration().getServiceID());
              
        return retval.toString();
    }

    /**
     * Removes Notification connection from the topic table, drops its queued
     * buffers and shuts the channel down.
     *
     * @param connectID The connection ID to drop.
     * @param chan The channel of the connection, or null to look it up.
     */
    private void dropConnection(String connectID, SocketChannel chan)
    {        
        // always dump any "queued" buffers for the channel
        dropSendBufferForConnection(connectID);
        
        synchronized (m_sync) {
            if (chan == null) {
                chan = m_topicTable.getConnectionChannel(connectID);
            }
            
            m_topicTable.dropConnection(connectID);
           
            if (chan != null) {
                try {
                    Socket socket = chan.socket();
                    socket.shutdownOutput();
                    socket.close();
                    chan.close();
                } catch (IOException e) {
                    m_logger.log(Level.WARNING, "error closing down connection:" + e, e);
                }
            }
        }
    }
}

package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;
import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.ICallable;
import com.dratetro.workgroup.framework.event.EventProducer;
import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * TCP-based implementation of Notification Producer.
 * 
 * @see NotificationProducerFactory
 */
public class TCPNotificationProducer2
  extends AbstractNotificationProducer
  implements IAnnouncingNotificationProducer, IRemoteTCPNotificationProducer, IQuantifiableNotificationProducer
{
   
   private static final Logger s_logger = Logger.getLogger(TCPNotificationProducer2.class.getPackage().getName()); 
   private static final Logger s_statsLogger = Logger.getLogger(TCPNotificationProducer2.class.getPackage().getName() + ".statistics"); 


   // heartbeat topic name; left out of the topic list that goes into a connectID
   private static final String s_heartbeatString = NotificationUtil.simpleClassName(TCPHeartbeatNotification.class);
   
   /**
    * One daemon timer thread is shared by every producer, so it never keeps the JVM alive. A slow
    * heartbeat task in one producer delays the heartbeats of all the others.
    */
   private static final Timer s_timer = new Timer("TCP Notification Heartbeat timer", true);

   private final TimerTask m_heartbeatTask;

   private final INotificationQueue m_queue;
   private final TCPProducerTopicTable m_topicTable;
   /**
    * Guarded by m_sync. Whether this map is empty decides if trigger() queues anything at all.
    */
   private final Map<String,Thread> m_pullThreads = new HashMap<String, Thread>();
   private final Object m_sync = new Object();
   private final EventProducer<INotificationProducerListener,InterestEvent> m_listeners = new EventProducer<INotificationProducerListener, InterestEvent>(); 
   private final AsyncSerialExecutor m_executor = new AsyncSerialExecutor("NotificationProducer interest callback thread");
   
   private final AtomicInteger m_connectIDCounter = new AtomicInteger(0);

   // stats
   private long m_bytesWritten = 0;
   /**
    * These counters and m_bytesWritten are guarded by m_statsLock so that getStatistics() reads
    * them as one consistent set.
    */
   private long m_notesSent = 0;
   private long m_largestNote = 0;
   private final Object m_statsLock = new Object();
   /**
    * Read and written only from the heartbeat task, which always runs on the single shared timer
    * thread.
    */
   private long m_lastLoudNote = System.currentTimeMillis();  //every 10 minutes we post a loud statement
   private static final long STATS_LOG_INTERVAL = 10*60*1000;


   TCPNotificationProducer2(NotificationProducerFactory.Parms parms) throws ConfigurationException, NotificationException
   {
      this(parms, new TCPDefaultNotificationQueue());
   }

   TCPNotificationProducer2(NotificationProducerFactory.Parms parms, INotificationQueue queue) throws ConfigurationException, NotificationException
   {
      // The heartbeat topic is appended to the parms handed to the base class, so heartbeats are
      // treated as one more topic of this producer.
      super(parms.appendTopic(TCPHeartbeatNotification.class));
      m_queue = queue;
      m_topicTable = new TCPProducerTopicTable(parms.getTopicClasses());
      final long tcpHeartbeatFrequency = TCPNotificationProducerSetup.getInstance().getTCPHeartbeatFrequency();
      final TCPHeartbeatNotification heartbeat = new TCPHeartbeatNotification(new TCPHeartbeatNotification.TCPHeartbeatNotificationPayload(tcpHeartbeatFrequency));   
      m_heartbeatTask = new TimerTask() {
         @Override
         public void run() {
            try {
               // Throwable is caught because an exception escaping a TimerTask kills the Timer
               // thread. That would cancel the heartbeats of every producer sharing s_timer.
               trigger(heartbeat);
            } catch (Throwable e) {
               s_logger.log(Level.SEVERE, "could not trigger Heartbeat", e);
            }
            
            //figure out if now is a good time to write the statistics
            Level defaultLevel = Level.FINER;
            long now = System.currentTimeMillis();
            // Stats are normally checked at FINER, once per heartbeat. Once every
            // STATS_LOG_INTERVAL (10 min) the check is at FINE instead, so a logger set to FINE
            // prints stats only every ten minutes.
            if ((now - m_lastLoudNote) > STATS_LOG_INTERVAL) {
               //long enough. 
               m_lastLoudNote = now;
               defaultLevel = Level.FINE;
            }
            
            if (s_statsLogger.isLoggable(defaultLevel)) {
               s_statsLogger.fine("Producer stats for " + getServiceID() + " - " + getStatistics());
            }
         }
      };
      // The first heartbeat fires one full interval after construction. At fixed rate, late runs
      // are made up in a burst.
      s_timer.scheduleAtFixedRate(m_heartbeatTask, tcpHeartbeatFrequency, tcpHeartbeatFrequency);


      try {
         register();
      } catch (IServiceRegistrant.RegistrationException e) {
         m_heartbeatTask.cancel();
         throw new NotificationException("Could not register producer for discovery.", e);
      }
   }
   
   
   
   // ---------------------------------------------------------------
   // PUBLIC METHODS
   // ---------------------------------------------------------------

   public void dispose()
   {
      // Clearing m_pullThreads makes trigger() stop queuing; it does not stop the puller threads
      // themselves. Each consumer's channel is closed and dropped from the topic table first.
      m_heartbeatTask.cancel();
      synchronized (m_sync) {
         for (String connectID : m_pullThreads.keySet()) {
            SocketChannel channel = m_topicTable.getConnectionChannel(connectID);
            m_topicTable.dropConnection(connectID);
            if (channel != null) {
               closeConnection(channel);
            }
         }
         m_pullThreads.clear();
      }
      m_queue.dispose();
      
      unregister();
   }
   
   /**
    * DEBUG: dispose but do not call the unregister() function
    */
   void debugDisposeWithoutUnregistering()
   {
      s_logger.info("TCPNotificationProducer2 " + getServiceConfiguration().getServiceID() + " debugDisposeWithoutUnregistering called");
      m_heartbeatTask.cancel();
      synchronized (m_sync) {
         m_pullThreads.clear();
      }
      m_queue.dispose();
   }
   
   

   // ---------------------------------------------------------------
   // NotificationProducer interface methods (used by JAVA API)
   // ---------------------------------------------------------------


   public void trigger(AbstractNotification note) throws NotificationException
   {

      synchronized (m_sync) {
         // set sequence number and serviceID for note
         long nextSeqNum = m_topicTable.getSequenceNumberPostIncrement(note.getClass(), note.getFilter());
         // A negative sequence number means the topic or filter is not in the topic table.
         if (nextSeqNum < 0) {
            throw new NotificationException("trigger: unsupported topic:" + note.getClass());
         }
         NotificationUtil.setTemplateFields(note, nextSeqNum, getServiceConfiguration().getServiceID());
         // The sequence number is used up even when nobody is pulling, so a consumer that connects
         // later sees numbers that have already advanced.
         if (m_pullThreads.size() == 0) return; //don't bother queing if nobody is pulling
      }
   
      m_queue.add(new NotificationBuffer(note));
   }

   @Override
   public void addListener(INotificationProducerListener listener)
   {
      m_listeners.addListener(listener);
   }

   @Override
   public void removeListener(INotificationProducerListener listener)
   {
      m_listeners.removeListener(listener);
   }
   
   // ---------------------------------------------------------------
   // Methods used by consumer
   // ---------------------------------------------------------------

   public String interested(final TCPProducerRequest prodReq) throws RemoteException, NotificationException
   {


      // This stays null when the consumer passes an existing connectID; in that case no new socket
      // is opened or registered.
      SocketChannel socketChannel = null; //local only.  Don't use m_socketChannel
      // create a connection if we have not established one
      final Class[] classes = prodReq.getTopics();
      final NotificationFilter[] filters = prodReq.getFilters();
      
      // All checks run before any socket is opened, so a rejected request never leaves a
      // connection behind.
      if (classes == null || classes.length == 0) {
         throw new NotificationException("interested method must be given topics");
      }         
      // ensure that topics is populated with no null entries.
      for (int i=0; i<classes.length; i++) {
         if (classes[i] == null) {
            throw new NotificationException("interested method: null topic not allowed");
         }
      }
      // ensure that the topic and filter tables as the same size
      if (filters == null || filters.length != classes.length) {
         throw new NotificationException("interested method: must have same number of filters as topics");
      }
      final String connectID;
      if (prodReq.getConnectID() == null) {
         // Creating a new connection.  We need to make the connection and set up our internal pointers for connectID
         try {
            socketChannel = SocketChannel.open();
            boolean retainConnection = false;
            try {
               // Connect in blocking mode so the connect has finished when the call returns. Then
               // switch to non-blocking so writes return 0 instead of blocking when the consumer's
               // buffer is full; the retry logic in sendNotificationToConsumer depends on this.
               socketChannel.configureBlocking(true);
               socketChannel.connect(prodReq.getConnectAddress());
               socketChannel.configureBlocking(false);
               
               // force a minimum send buffer length to ensure that if the consumer leaks and
               // never dies, it won't hamper the event flow from other consumers.  The default
               // send buffer is 128K
               int SendBufferSize = 131072;
               try {
                  SendBufferSize = TCPNotificationProducerSetup.getInstance().getTCPSendBufferSize();
               } catch (NotificationException nex) {
                  s_logger.log(Level.WARNING, "TCPNotificationProducer got exception in getTCPSendBufferSize", nex);
               }
               // The size is only a hint to the OS; the size actually granted is logged below next
               // to the requested one.
               socketChannel.socket().setSendBufferSize(SendBufferSize);
   
               // build the list of topics the consumer is interested in, leaving out the heartbeat
               StringBuilder allclasses = new StringBuilder();
               // Example: topics A, TCPHeartbeatNotification, B give "A,B". A request for
               // heartbeat alone gives an empty string, and the connectID then has no braces.
               for (int i=0; i<classes.length; i++) {
                  String topic = NotificationUtil.simpleClassName(classes[i]);
                  if (!s_heartbeatString.equals(topic)) {
                     if (allclasses.length() > 0) {
                        allclasses.append(",");
                     }
                     allclasses.append(topic);
                  }
               }
               connectID = createConnectID(allclasses.toString());
               s_logger.fine("TCP Notification Producer connecting to consumer.  connectID:" + connectID + 
                             ", SendBufferSize:" + socketChannel.socket().getSendBufferSize() + ", requested size:" + SendBufferSize);
               // Set only after the connectID exists; any exception before this, checked or not,
               // closes the channel in the finally block.
               retainConnection = true;
            } finally {
               // if we do not need to hold on to the connection, close it off.
               if (!retainConnection) {
                  closeConnection(socketChannel);
               }
            }
         } catch (IOException ex) {
            NotificationException nex = new NotificationException("Cannot establish first-time connection to consumer", ex);
            s_logger.log(Level.SEVERE, nex.getMessage(), nex);
            throw nex;
         }
      } else {
         // reuse the connectID given by the consumer
         connectID = prodReq.getConnectID();
      }
      
      // The connection and interests go into the table before the puller starts, so the puller's
      // isSendableTopic check already sees them.
      synchronized (m_sync) {
         // update preliminary stuff into the topic tables
         if (socketChannel != null) {
            m_topicTable.addConnection(connectID, socketChannel);
         }
         for (int i=0; i<classes.length; i++) {
            m_topicTable.addInterest(connectID, classes[i], filters[i]);
         }
      }

      // start a dedicated notification puller thread to ensure that the connection delay of one client does not hamper the flow to another        
      addConnection(connectID,socketChannel);    
      
      // notify any listeners
      m_executor.begin(new ICallable<Void>() {

         @Override
         public Void call() throws Throwable {
            m_listeners.notifyListeners(new InterestEvent(true, connectID, classes, filters));
            return null;
         }

      }, AsyncCallOptions.makeDefault());

      

      // return connectID 
      return connectID;
   }


   public void uninterested(final TCPProducerRequest prodReq) throws RemoteException, NotificationException
   {
      // classes and filters must be non-null, and filters at least as long as classes; unlike
      // interested(), nothing here checks them.
      final Class[] classes = prodReq.getTopics();
      final NotificationFilter[] filters = prodReq.getFilters();
      final String connectID = prodReq.getConnectID();
      
      // clear the preliminaries out of the topic tables
      SocketChannel channel = null;
      synchronized (m_sync) {
         for (int i=0; i<classes.length; i++) {
            SocketChannel sc = m_topicTable.removeInterest(connectID, classes[i], filters[i]);
            if (sc != null) {
               // Only the last channel returned is closed; any different earlier one is only
               // logged.
               if (channel != null && channel != sc) {
                  s_logger.severe("Socket leak threat: More than one channel associated with the same connection " + connectID);
               }
               channel = sc;
            }
         }
      }
      // close down the connection to the client if one was associated with it
      if (channel != null) {
         // Called outside m_sync because dropConnection takes m_sync itself.
         dropConnection(connectID, channel);
      }
      // notify any listeners
      m_executor.begin(new ICallable<Void>() {
         
         @Override
         public Void call() throws Throwable {
            m_listeners.notifyListeners(new InterestEvent(false, connectID, classes, filters));
            return null;
         }
         
      }, AsyncCallOptions.makeDefault());
   }
   
   // ---------------------------------------------------------------
   // Methods supplied as part of IAnnouncingNotificationProducer
   // ---------------------------------------------------------------

   public long getSequenceNumber(Class<? extends AbstractNotification> topic) throws RemoteException, NotificationException
   {
      return getSequenceNumber(topic,NotificationFilter.NO_FILTER);
   }
   public long getSequenceNumber(Class<? extends AbstractNotification> topic, NotificationFilter filter) throws RemoteException, NotificationException
   {
      long sno = m_topicTable.getSequenceNumber(topic,filter);      
      if (sno < 0) {
         throw new NotificationException("topic " + topic + " not supported by this producer.");
      }
      return sno;
   }

   @Override
   public NotificationTransportType getTransportType() throws RemoteException, NotificationException {
      return NotificationTransportType.TCP;
   }
   
   // ---------------------------------------------------------------
   // Private methods
   // ---------------------------------------------------------------

   /*
    * Sends a notification to the consumer over the TCP channel identified by connectID.
    * Drops the connection if the notification could not be sent completely.
    */
   private void sendNotificationToConsumer(String connectID, SocketChannel socketChannel, ByteBuffer buffer, String className)
   {
      int got = 0;  // total number of bytes sent to this consumer
      int need = buffer.limit();   // get the actual length
      // rewind() sets the position to 0 and leaves the limit, so the whole serialized form from
      // index 0 to need is written.
      buffer.rewind();
      try { 

         int loopsSinceLastBytesSent = 0;
         int retryAttemptsToSendCompleteBuffer = TCPNotificationProducerSetup.getInstance().getRetryAttemptsToSendCompleteBuffer();
         // k runs from 0 to the retry count inclusive, so there are retry count + 1 write
         // attempts.
         for (int k=0; k <= retryAttemptsToSendCompleteBuffer; k++) {
            int thisTimeSent = 0;
            try {
               // A failed write is logged and counted as a zero-byte write, so it adds to the
               // no-progress count below.
               thisTimeSent = socketChannel.write(buffer);
            } catch (IOException ex) {
               if (s_logger.isLoggable(Level.WARNING)) {
                  s_logger.log(Level.WARNING,"IOException while writing topic " + className + "to connectID: " + connectID + ".  Details: " + ex, ex);
               }
            }
            
            got += thisTimeSent;
            if (got == need) { 
               // log that the notification was sent
               synchronized (m_sync) {
                  m_topicTable.rememberSentOne(connectID, className, need);
               }
               return;
            }
            s_logger.fine("*** Expected: " + need + "  actual: " + got +
               " for topic:" + className + " and connectID:" + connectID);

            // check if we should keep trying to write the whole buffer down
            if (thisTimeSent == 0) {
               // We did not send any bytes, this consumer's buffer might be full
               // This is the "leak" case that we try to plug.  Try RETRY_ATTEMPTS_TO_SEND_ANY_BYTES times and then give up
               loopsSinceLastBytesSent++;
               // Only consecutive zero-byte writes count here; any progress resets the counter at
               // the else branch.
               if (loopsSinceLastBytesSent >= TCPNotificationProducerSetup.getInstance().getRetryAttemptsToSendAnyBytes()) {
                  s_logger.log(Level.WARNING, "Failed to send any bytes after " + loopsSinceLastBytesSent + " tries.  Ending attempt and disconnecting conection for:" +
                        className + " and connectID:" + connectID);
                  break;
               }
            } else {
               loopsSinceLastBytesSent = 0; // we sent some bytes; reset the counter to zero
            }
               
            try {
               Thread.sleep(TCPNotificationProducerSetup.getInstance().getDelayBetweenRetryAttempts());
            } catch (InterruptedException ex) {
               // ignore
            }
         }
         // The loop either ran out of attempts or broke out with no progress; either way the
         // connection is dropped.
         if (got != need) {
            // Producer will close the connection to the consumer.
            s_logger.warning("Failed to send notification to consumer; Dropping connection to consumer with connectID:" +
                  connectID + " for class:" +className);
            dropConnection(connectID, socketChannel);
            return;
         }
         synchronized (m_sync) {
            m_topicTable.rememberSentOne(connectID, className, need);
         }


      } finally {
         // have a global count of the number of BYTES sent to the wire, NOTES sent and largest note
         synchronized (m_statsLock) {
            // Runs on failure too, so partial bytes are counted and m_notesSent counts attempts,
            // not only completed sends.
            m_bytesWritten += got;
            m_notesSent++;
            m_largestNote = Math.max(m_largestNote, need);
         }

      }
   }
   
   
   
   /*
    * Bring up the sender thread for the connection
    */
   private void addConnection(String connectID, SocketChannel socketChannel) 
   {
      m_queue.addConnection(connectID);
      synchronized (m_sync) {
         if (!m_pullThreads.containsKey(connectID)) {
            Thread t = new Thread(new NotificationPuller(socketChannel, connectID));
            t.setName("Notification sender - " + connectID);
            t.setDaemon(true);
            t.start();
            m_pullThreads.put(connectID,t);
         }
      }

   }

   /*
    * Halt the sender thread for the connection
    */
   private void dropConnection(String connectID, SocketChannel socketChannel)
   {
      m_queue.removeConnection(connectID);

      synchronized (m_sync) {
         m_pullThreads.remove(connectID);
         m_topicTable.dropConnection(connectID);
      }
      closeConnection(socketChannel);
   }

   /*
    * Close a connection
    */
   private void closeConnection(SocketChannel socketChannel)
   {
      
      try {
         // shutdownOutput lets data already written go out before the connection ends. Closing an
         // already closed channel does nothing.
         if (socketChannel.isOpen()) {
            Socket socket = socketChannel.socket();
            socket.shutdownOutput();
            socket.close();
         }
         socketChannel.close();
      } catch (IOException ioEx2) {
         // we may be leaking the socket, but all we can do is log it
         s_logger.log(Level.WARNING, "error closing down connection:" + ioEx2, ioEx2);
      }
   }

   /**
    * The connectID has the form "CID2" + Date.toString() + "." + milliseconds + "{A,B}" + "." +
    * counter + "-" + serviceID. The counter is 1 for the first ID; it is what makes IDs from this
    * producer unique.
    */
   private String createConnectID(String classNameString)
   {
      String classNameStringPart=""; //make sure it is not null

      if (classNameString != null && classNameString.length() > 0) {
         classNameStringPart = "{" + classNameString + "}";
      }

      int idNumber = m_connectIDCounter.incrementAndGet();
      Date dtg = new Date();
      Calendar cal = Calendar.getInstance();
      String millis = dtg.toString() + "." +  cal.get(Calendar.MILLISECOND);
      
      return "CID2" + millis + classNameStringPart + "." + idNumber + "-" + getServiceConfiguration().getServiceID();
   }

   /**
    * A moving part attached to one consumer that takes notes off the queue for that consumer and pushes them out the pipe
    */
   private final class NotificationPuller implements Runnable {

      private final SocketChannel m_socketChannel;
      private final String m_connectID;

      private NotificationPuller(SocketChannel socketChannel, String connectID) {
         m_socketChannel = socketChannel;
         m_connectID = connectID;
      }
      @Override
      public void run() {
         while (true) {
            try {

               INotificationQueue.INotificationBuffer note = m_queue.take(m_connectID);
               if (note == null) {
                  return; //we've been unhooked
               }

               //make sure that the consumer still wants to hear about this note
               AbstractNotification n = note.getNotification();
               Class topic = n.getClass();
               NotificationFilter filter = n.getFilter();

               synchronized (m_sync) {
                  // A note may be queued before the consumer drops its interest; such notes are
                  // skipped here.
                  if (!m_topicTable.isSendableTopic(m_connectID, topic, filter)) {
                     continue;
                  }
               }
               

               String className = topic.getName();
               try {
                  ByteBuffer serializedNotification = note.getSerializedForm();

                  sendNotificationToConsumer(m_connectID, m_socketChannel, serializedNotification, className);
               } catch (NotificationException ex) {
                  if (s_logger.isLoggable(Level.WARNING)) {
                     s_logger.log(Level.WARNING, "Failed to send notification topic " + className + " to " + m_connectID, ex);
                  }
               }
            } catch (InterruptedException ex) {
               // Interruption ends this sender thread. Any other Throwable is logged and the loop
               // goes on, so one bad note never stops delivery.
               s_logger.log(Level.FINE, "Interruped while waiting to pull a notification from the queue", ex);
               return;
            } catch (Throwable thr) {
               s_logger.log(Level.WARNING, "Unexpected exception in notification sender for " + m_connectID, thr);
            }
         }
      }
      
   }

   @Override
   public Map<String, Number> getStatistics() {
      // The queue's statistics are copied first, so putting this producer's counters in never
      // changes the queue's own map.
      Map<String,Number> stats = new HashMap<String, Number>(m_queue.getStatistics());
      synchronized (m_statsLock) {
         stats.put("Bytes sent", m_bytesWritten);
         stats.put("Notifications sent", m_notesSent);
         stats.put("Largest notification", m_largestNote);
      }
      return stats;
   }

   

}

/*
 * Keeps the producer-side bookkeeping for TCP notifications: which connections want which topic
 * classes under which filters, a sequence number per topic, and per-connection counts of what was
 * sent. The constructor fixes the set of topics for good. addConnection must register a connection
 * ID before addInterest will accept it. addInterest and removeInterest keep, for each connection,
 * a count of its distinct (topic, filter) registrations across all topics. Senders pick target
 * channels with getTopicConnectionMapSnapshot or isSendableTopic, record each send with
 * rememberSentOne, and dropConnection logs those tallies and then clears the connection from every
 * topic. No method here takes a lock; all state lives in plain HashMaps.
 */
package com.dratetro.workgroup.notification;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Data structure to figure out what topics to send on.
 */
//@EndHeader

public
class
TCPProducerTopicTable {
   /**
    * Line terminator appended after each line of the summary strings built below.
    */
   static final String NL = System.getProperty("line.separator");

   /**
    * Constructor.
    */
   TCPProducerTopicTable(Class<? extends AbstractNotification>[] topicClasses) {
      // Only the classes passed in ever get a TopicInfo; later lookups for any other class find
      // null, and the methods below then return -1 or null, or throw.
      m_mapTopicToTopicInfo = new HashMap<Class<? extends AbstractNotification>, TopicInfo>(topicClasses.length);
      for (int lp = 0; lp < topicClasses.length; ++lp) {
         m_mapTopicToTopicInfo.put(topicClasses[lp], new TopicInfo());
      }
      m_connectionTable = new HashMap<String, ConnectionInfo>();
   }

   /**
       Get the current sequence number.
   */
   long getSequenceNumber(Class<? extends AbstractNotification> topicClass, NotificationFilter filter) {
      // -1 means the topic is not produced here; numbering is kept per topic class, so the filter
      // argument does not change the result.
      long rval = -1;
      TopicInfo topicInfo = m_mapTopicToTopicInfo.get(topicClass);
      if (topicInfo != null) {
         rval = topicInfo.getSeqNo();
      }

      return rval;
   }

   /**
       Get the current sequence number and then increment it.
   */
   long getSequenceNumberPostIncrement(Class<? extends AbstractNotification> topicClass, NotificationFilter filter) {
      long rval = -1;
      TopicInfo topicInfo = m_mapTopicToTopicInfo.get(topicClass);
      if (topicInfo != null) {
         // Returns the value held before the increment, so a topic that has never sent returns 0
         // here, and its stored number then moves to whatever NotificationUtil.incrementSeqNo
         // yields.
         rval = topicInfo.getSeqNo();
         topicInfo.incSeqNo();
      }

      return rval;
   }

   /**
    * Parallel arrays: m_channels[i] is the channel of the connection m_connectIDs[i].
    */
   static class ArrayConnectionMap {
      String[] m_connectIDs = null;
      SocketChannel[] m_channels = null;
   }

   /**
    * Get topic connection map.
    */
   ArrayConnectionMap getTopicConnectionMapSnapshot(Class<? extends AbstractNotification> topicClass, NotificationFilter filter) {
      // Stays null when the topic is not produced; a produced topic with no accepting consumer
      // gives two empty arrays.
      ArrayConnectionMap rval = null;
      Map<String, ConsumerInfo> mapComp = getTopicConnectionMap(topicClass);
      if (mapComp != null) {
         rval = new ArrayConnectionMap();
         List<String> connectIDs = new ArrayList<String>(mapComp.size());
         List<SocketChannel> channels = new ArrayList<SocketChannel>(mapComp.size());
         for (Map.Entry<String, ConsumerInfo> entry : mapComp.entrySet()) {
            String connectID = entry.getKey();
            ConsumerInfo consumerInfo = entry.getValue();
            SocketChannel channel = consumerInfo.getChannel();
            // A connection is taken if any one of its filters accepts the outgoing filter; the
            // break stops at the first match, so each connection is added at most once.
            boolean foundMatch = false;
            for (Iterator<NotificationFilter> i = consumerInfo.m_filters.iterator(); i.hasNext();) {
               NotificationFilter compFilter = i.next();
               if (compFilter.accepts(filter)) {
                  foundMatch = true;
                  break;
               }
            }
            if (foundMatch) {
               connectIDs.add(connectID);
               channels.add(channel);
            }
         }
         // Copying into new arrays lets the caller walk the result while interests are added or
         // removed.
         rval.m_connectIDs = connectIDs.toArray(new String[connectIDs.size()]);
         rval.m_channels = channels.toArray(new SocketChannel[channels.size()]);
      }
      return rval;
   }

   /**
    * Is this a sendable topic.
    */
   boolean isSendableTopic(String connectID, Class<? extends AbstractNotification> topicClass, NotificationFilter filter) {
      // Applies the same accept test as the snapshot, but to one connection only; an unknown
      // topic, an unknown connection, or no accepting filter all give false.
      Map<String, ConsumerInfo> mapCompUid2ConsumerInfo = getTopicConnectionMap(topicClass);
      if (mapCompUid2ConsumerInfo != null) {
         ConsumerInfo consumerInfo = mapCompUid2ConsumerInfo.get(connectID);
         if (null != consumerInfo) {
            for (Iterator<NotificationFilter> i = consumerInfo.m_filters.iterator(); i.hasNext();) {
               NotificationFilter compFilter = i.next();
               if (compFilter.accepts(filter)) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * The IDs of the current connections, as a copy.
    */
   List<String> getConnectionIDs() {
      // The copy lets a caller drop connections while iterating over the returned list.
      return new ArrayList<String>(m_connectionTable.keySet());
   }

   /**
    * Drop a connection.
    */
   void dropConnection(String connectID) {
      // The summary is built before the remove, because it reads this connection's tallies from
      // m_connectionTable; built after, it would always report no notifications.
      m_logger.info(getConnectionNotificationSummary(connectID, "Dropping producer-side connection.  Notifications summary for:" + connectID));
      m_connectionTable.remove(connectID);
      // Topic consumer maps are keyed separately from m_connectionTable, so they must be cleared
      // as well.
      purgeConnectionFromTopics(connectID);
   }

   /**
       Return a String that summarizes the notifications sent over the specified connection, with a header line
       that summarizes it.
   */
   String getConnectionNotificationSummary(String connectID, String header) {
      ConnectionInfo connInfo = m_connectionTable.get(connectID);

      String rval = null;

      // We tolerate connInfo not found cause that is an expected scanario. 
      // We tolerate no one home at this end cause that's an expected event (the other side has nothing to say).
      if ((connInfo == null) || (connInfo.m_topicStringToCount.entrySet().size() == 0)) {
         // With a null header the connection ID becomes the first line, e.g. "c1", then "--NO
         // NOTIFICATIONS SENT".
         rval = (header == null ? connectID : header) + NL + "--NO NOTIFICATIONS SENT" + NL;
      } else {
         rval = (header == null ? connectID : header);
         rval += NL;

         StringBuilder builder = new StringBuilder(rval);
         for (Map.Entry<String, CountAndBytes> entry : connInfo.m_topicStringToCount.entrySet()) {
            // One line per notification name: 3 sends totalling 120 bytes print as
            // "--name:3(120.0)", because the byte total is a double.
            builder.append("--" + entry.getKey() + ":" + entry.getValue().getCount() + "(" + entry.getValue().getBytes() + ")" + NL);
         }

         rval = builder.toString();
      }

      return rval;
   }

   /**
       Return a String that summarizes all of the notification activity.
   */
   String getProducerNotificationSummary(String header) {
      StringBuilder builder = new StringBuilder(header);
      builder.append(NL);
      // A null header is passed to each connection's section, so each section opens with its
      // connection ID.
      if (m_connectionTable.keySet().size() == 0) {
         builder.append("No connections");
      } else {
         for (String connID : m_connectionTable.keySet()) {
            builder.append(getConnectionNotificationSummary(connID, null));
         }
      }

      return builder.toString();
   }

   /**
       Record the fact that a notification was sent on a socket.
   */
   void rememberSentOne(String connectID, String aniName, int numBytes) {
      ConnectionInfo connInfo = m_connectionTable.get(connectID);

      // Sends on a connection that is not registered are logged and left out of the counts.
      if (connInfo == null) {
         m_logger.warning("ignoring attempt to send notification:" + aniName + " through invalid connection:" + connectID);
      } else {
         // Tallies are keyed by the notification name string, not by the topic class.
         CountAndBytes countAndBytes = connInfo.m_topicStringToCount.get(aniName);
         if (countAndBytes == null) {
            countAndBytes = new CountAndBytes();
            connInfo.m_topicStringToCount.put(aniName, countAndBytes);
         }
         countAndBytes.incrementCount();
         countAndBytes.addToBytes(numBytes);
      }
   }

   /**
       Record some information that is known about a new connection.
   */
   void addConnection(String connectID, SocketChannel channel) {
      // put replaces any entry already held for this ID, which resets its interest count and send
      // tallies; ConsumerInfo entries already held in topics keep the channel they captured
      // earlier.
      ConnectionInfo connectionInfo = new ConnectionInfo();
      connectionInfo.m_channel = channel;
      connectionInfo.m_numInterested = 0;
      m_connectionTable.put(connectID, connectionInfo);
   }

   /**
       Get the connection associated with a connectID.
   */
   SocketChannel getConnectionChannel(String connectID) {
      SocketChannel rval = null;
      ConnectionInfo connInfo = m_connectionTable.get(connectID);
      if (connInfo != null) {
         rval = connInfo.m_channel;
      }
      return rval;
   }

   /**
    * Add an interest to the notification table.
    */
   void addInterest(String connectID, Class<? extends AbstractNotification> topicClass, NotificationFilter filter) throws NotificationException {
      // Both checks throw before anything is changed, so a failed call leaves the table as it was.
      TopicInfo topicInfo = m_mapTopicToTopicInfo.get(topicClass);
      if (topicInfo == null) {
         throw new NotificationException("addInterest: Producer does not produce topic: " + topicClass);
      }

      ConnectionInfo connectionInfo = m_connectionTable.get(connectID);
      if (connectionInfo == null) {
         throw new NotificationException("addInterest: Connection not known to TCPProducerTopicTable:" + connectID);
      }

      Map<String, ConsumerInfo> consumerMap = topicInfo.m_mapConnectIDToConsumerInfo;
      ConsumerInfo consumerInfo = consumerMap.get(connectID);
      if (consumerInfo == null) {
         // The consumer takes the connection's channel at its first interest in this topic.
         consumerInfo = new ConsumerInfo(connectionInfo.m_channel);
         consumerMap.put(connectID, consumerInfo);
      }

      // addFilter is false for a filter equal to one already held, so adding the same filter twice
      // leaves m_numInterested raised only once.
      if (consumerInfo.addFilter(filter)) {
         ++connectionInfo.m_numInterested;
      }
   }

   /**
    * Remove an interest from the table.
    * @return the channel corresponding to the connectID if we went to zero interest.
    * Otherwise return null.
    */
   SocketChannel removeInterest(String connectID, Class<? extends AbstractNotification> topicClass, NotificationFilter filter) throws NotificationException {
      // Stays null unless this call takes the connection's interest count to zero.
      SocketChannel rval = null;
      TopicInfo topicInfo = m_mapTopicToTopicInfo.get(topicClass);
      if (topicInfo == null) {
         throw new NotificationException("addInterest: Producer does not produce topic: " + topicClass);
      }

      ConnectionInfo connectionInfo = m_connectionTable.get(connectID);
      // An unknown connection still has its ID purged from every topic, and the method returns
      // null.
      if (connectionInfo == null) {
         // Unknown connection: make sure no topic still refers to it
         purgeConnectionFromTopics(connectID);
         return rval;
      }

      Map<String, ConsumerInfo> consumerMap = topicInfo.m_mapConnectIDToConsumerInfo;
      ConsumerInfo consumerInfo = consumerMap.get(connectID);
      if (consumerInfo == null) {
         m_logger.warning("removeInterest: connection not delivering topic: " + topicClass);
         return rval;
      }

      rval = consumerInfo.m_channel;

      // The count drops only when the filter was actually present, so it keeps matching the number
      // of registered (topic, filter) pairs.
      if (!consumerInfo.m_filters.remove(filter)) {
         m_logger.warning("removeInterest: connection not delivering topic: " + topicClass + " for filter: " + filter);
      } else {
         --connectionInfo.m_numInterested;
      }

      // An empty consumer is removed so that snapshots and isSendableTopic no longer see it.
      if (consumerInfo.m_filters.isEmpty()) {
         consumerMap.remove(connectID);
      }

      // Example: two filters on one topic; removing the first leaves a count of 1 and returns
      // null, and removing the second reaches 0, deletes the connection entry with its send
      // tallies, and returns the channel. After that, addInterest for this ID throws until
      // addConnection runs again.
      if (connectionInfo.m_numInterested == 0) {
         m_connectionTable.remove(connectID);
      } else {
         rval = null;
      }

      return rval;
   }

   private
   void purgeConnectionFromTopics(String connectID) {
      // Removing an ID that a topic does not hold does nothing.
      for (TopicInfo topicInfo : m_mapTopicToTopicInfo.values()) {
         topicInfo.m_mapConnectIDToConsumerInfo.remove(connectID);
      }
   }

   private
   Map<String, ConsumerInfo> getTopicConnectionMap(Class<? extends AbstractNotification> topicClass)
   {
      // Returns the live map, not a copy; the callers in this class only read it.
      Map<String, ConsumerInfo> rval = null;
      TopicInfo topicInfo = m_mapTopicToTopicInfo.get(topicClass);
      if (topicInfo != null) {
         rval = topicInfo.m_mapConnectIDToConsumerInfo;
      }
      return rval;
   }

   /**
    * One connection's interest in one topic: the channel to send on and the set of filters it
    * registered, with duplicates merged by equals.
    */
   private
   static class
   ConsumerInfo {
      private SocketChannel m_channel;
      private final Set<NotificationFilter> m_filters = new HashSet<NotificationFilter>();

      private ConsumerInfo(SocketChannel channel) {
         m_channel = channel;
      }

      private SocketChannel getChannel() {
         return m_channel;
      }

      private boolean addFilter(NotificationFilter filter) {
         return m_filters.add(filter);
      }
   }

   private
   static
   class
   TopicInfo {
      private final
      Map<String, ConsumerInfo> m_mapConnectIDToConsumerInfo;

      // zero means there were never any notifications sent, otherwise its the last one sent
      private long m_seqNo;

      private TopicInfo() {
         m_mapConnectIDToConsumerInfo = new HashMap<String, ConsumerInfo>();
         m_seqNo = 0;
      }

      /**
       * The stepping rule, including any wrap, is left to NotificationUtil.incrementSeqNo.
       */
      private long incSeqNo() {
         m_seqNo = NotificationUtil.incrementSeqNo(m_seqNo);
         return m_seqNo;
      }

      private long getSeqNo() {
         return m_seqNo;
      }
   }

   /**
    * Send tally for one notification name on one connection; bytes are kept as a double, so the
    * total can grow past the int range of each single send.
    */
   private static class CountAndBytes {
      private int m_count = 0;
      private double  m_bytes = 0d;

      private void incrementCount() {
         ++m_count;
      }

      private void addToBytes(long bytes) {
         m_bytes += bytes;
      }

      private int getCount() {
         return m_count;
      }

      private double getBytes() {
         return m_bytes;
      }
   }

   /**
    * m_numInterested counts this connection's (topic, filter) pairs summed over all topics;
    * m_topicStringToCount holds the send tallies read by the summaries.
    */
   private static class ConnectionInfo {
      SocketChannel m_channel;
      int m_numInterested;

      Map<String, CountAndBytes> m_topicStringToCount = new HashMap<String, CountAndBytes>();
   }

   /**
    * Keys are fixed in the constructor and never added or removed afterwards; only the consumer
    * maps inside the values change.
    */
   private final
   Map<Class<? extends AbstractNotification>, TopicInfo> m_mapTopicToTopicInfo;

   private final
   /** Table contains entries of type <String connectID, ConnectionInfo> */
   Map<String, ConnectionInfo> m_connectionTable;

   private final Logger m_logger = Logger.getLogger(getClass().getName());
}

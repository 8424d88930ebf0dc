package com.dratetro.workgroup.notification;

import java.nio.channels.SelectionKey;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class packages up data associated with a transport
 */
//@EndHeader

public
class
TCPTransportInformation {

   TCPTransportInformation() {
      // Field initializers run before this body, so m_id already holds the old counter value. The
      // first instance gets 0 and the second gets 1.
      s_nextID++;
      m_key = null;
      m_connectID = null;
      m_reader = null;
      m_subscribers = new HashSet<TCPSubscriberInformation>();
      s_logger.finer("created tcpti:" + m_id);
   }

   int getID() { return m_id; }

   boolean isConnected() {
      // Connected means a connectID has been set. The field is volatile so other threads see the
      // change.
      return m_connectID != null;
   }

   void setSelectionKey(SelectionKey key) {
      m_key = key;
   }

   SelectionKey getSelectionKey() {
      return m_key;
   }

   void setConnectID(String connectID) {
      m_connectID = connectID;
   }

   String getConnectID() {
      return m_connectID;
   }

   void setReader(TCPNonBlockingReader reader) {
      m_reader = reader;
   }

   TCPNonBlockingReader getReader() {
      return m_reader;
   }

   void setLastHeartbeat(TCPHeartbeatNotification heartbeat) {
      m_lastHeartbeat = heartbeat;
   }

   TCPHeartbeatNotification getLastHeartbeat() {
      return m_lastHeartbeat;
   }

   void addSubscriber(TCPSubscriberInformation subscriber) {
      m_subscribers.add(subscriber);
   }

   boolean hasSubscriber(Class<? extends AbstractNotification> topicClass, NotificationFilter filter)
   {
      boolean foundMatch = false;
      for (TCPSubscriberInformation subscriber : m_subscribers) {
         // Matches on topic and filter with equals, the same test TCPSubscriberInformation.equals
         // uses.
         if (subscriber.getTopic().equals(topicClass) && subscriber.getFilter().equals(filter)) {
            foundMatch = true;
            break;
         }
      }
      return foundMatch;
   }

   /**
    * Heartbeat interests cannot be in this set, since TCPSubscriberInformation refuses them.
    */
   boolean hasUserSubscribers() {
      return m_subscribers.size() > 0;
   }

   Iterator<TCPSubscriberInformation> getIteratorOverSubscribers()
   {
      return m_subscribers.iterator();
   }

   void swapSubscribersWith(TCPTransportInformation other) {
      // Exchanges the set references, not their contents. Afterwards each object holds the other's
      // former set.
      Set<TCPSubscriberInformation> swap = other.m_subscribers;
      other.m_subscribers = m_subscribers;
      m_subscribers = swap;
   }

   /** We would like to be able to identify this object, for hashtables and such, don't want to put reliance on any other fields.
    * The ID is not connection specific, but never valid across application boundaries, so is valid for the life of
    * this application instance.
    */
   private final int m_id = s_nextID;

   /**
    * Shared by all instances and read by the m_id initializer of each new one.
    */
   private static int s_nextID = 0;

   // The key used by NIO.
   private SelectionKey m_key;

   /** A connectID is a string, sent during a handshake, the other end can always be identified by it.
    */
   private volatile String m_connectID;

   private TCPHeartbeatNotification m_lastHeartbeat;

   /** A list of subscribers of type TCPSubscriberInformation.
    */
   private Set<TCPSubscriberInformation> m_subscribers;

   private TCPNonBlockingReader m_reader;

   private static final Logger s_logger = Logger.getLogger(TCPTransportInformation.class.getName());
}

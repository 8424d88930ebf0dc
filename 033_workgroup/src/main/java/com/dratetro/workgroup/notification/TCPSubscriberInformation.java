package com.dratetro.workgroup.notification;

/**
 * This class represents a topic class and it's filter.
 * Its used as a key in a set to make sure an interest is posted only once
 */
//@EndHeader

public
class
TCPSubscriberInformation {
   TCPSubscriberInformation(Class<? extends AbstractNotification> topic, NotificationFilter filter) {
      // Heartbeats are refused, so sets of these only ever hold user interests.
      if (TCPHeartbeatNotification.class.equals(topic)) {
         throw NotificationUtil.logAssertAndMakeExc("TCPSubscriberInformation for Heartbeat not allowed");
      }

      m_topic = topic;
      m_filter = filter;
   }

   Class<? extends AbstractNotification> getTopic() {
       return m_topic;
   }

   NotificationFilter getFilter() {
       return m_filter;
   }

   public
   boolean
   equals(Object o) {
      if (!(o instanceof TCPSubscriberInformation)) {
         return false;
      }
      TCPSubscriberInformation other = (TCPSubscriberInformation)o;
      if (this == other) {
         return true;
      }
      // Both fields must be non-null, because equals and hashCode dereference them. Equal topic
      // and filter means one entry in a HashSet.
      return m_topic.equals(other.m_topic) && m_filter.equals(other.m_filter);
   }

   public
   int
   hashCode() {
      int result = 13;
      result = 31 * result + m_topic.hashCode();
      result = 31 * result + m_filter.hashCode();
      return result;
   }

   private Class<? extends AbstractNotification> m_topic = null;
   private NotificationFilter m_filter = null;
}

package com.dratetro.workgroup.notification;

import net.jini.entry.AbstractEntry;

/**
 * Lookup entry that names the notification topic class.
 */
//@EndHeader

public
class
TopicEntry extends AbstractEntry {

   // Class version, for de-serialization
   private static final long serialVersionUID = 256L;

   /**
    * Only m_className survives serialization, because m_topicClass is transient.
    */
   TopicEntry(Class<? extends AbstractNotification> topicClass) {
      m_topicClass = topicClass;
      m_className = topicClass.getName();
   }

   @edu.umd.cs.findbugs.annotations.SuppressWarnings({"SE","DM_NEW_FOR_GETCLASS"})
   public
   Class<? extends AbstractNotification> getTopic() {
      // After deserialization the class is rebuilt from m_className on first use. If loading
      // fails, an anonymous AbstractNotification subclass stands in, and it is not the named
      // class.
      if (m_topicClass == null) {
         try {
            m_topicClass = (Class<? extends AbstractNotification>)Class.forName(m_className);
         } catch (Exception e) {
            // Fall back to an anonymous notification class if the named class cannot be loaded
            m_topicClass = new AbstractNotification(){}.getClass();
         }
      }
      return m_topicClass;
   }

   public TopicEntry() {
      // Needs a no-arg constructor
   }

   transient private Class<? extends AbstractNotification> m_topicClass = null;

   /**
    * Entry fields must be public to be stored and matched by lookup.
    */
   public String m_className;
}

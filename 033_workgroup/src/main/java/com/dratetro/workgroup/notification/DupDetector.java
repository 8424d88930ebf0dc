package com.dratetro.workgroup.notification;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * An object to detect duplicate notifications based on certain attributes.  A notification
 * has to match the other on service id, sequence number, filter, match topic and class for this
 * to detect a dup.
 * Only a limited number of recent notifications is remembered.
 */
public class DupDetector {

  // use the inner class here, so that the object is immutable for hashing
  private static class KeyObject extends AbstractNotification
  {
    private static final long serialVersionUID = 1L;

    /**
     * Class of the notification the key was built from. Two notifications with equal fields but
     * different concrete classes are never treated as duplicates.
     */
    public Class<? extends AbstractNotification> m_objectClass;


  KeyObject( AbstractNotification notification ) {
      super();

      m_serviceID = notification.m_serviceID;
      m_seqNo = notification.m_seqNo;
      m_filter = notification.m_filter;
      m_matchTopic = notification.getMatchTopic();

      m_objectClass = notification.getClass();
      // The payload takes no part in equals or hashCode. Dropping it keeps remembered keys small
      // without changing which notifications match.
      m_payload = null; // for now, don't do payloads
    }


    // need to implement this, so we can compare sequence numbers.
    /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public boolean equals( Object _obj )
    {
      if ( !( _obj instanceof KeyObject ) ) {
        return ( false );
      }

      if ( _obj == this ) {
          return ( true );
      }

      KeyObject other = ( KeyObject ) _obj;

      boolean equ = true;

      // compare all fields of this notification
      Class<? extends AbstractNotification> myClass = getMatchTopic();
      // Match topics are compared with null matching only null. m_objectClass is never null
      // because the constructor always sets it from getClass().
      Class<? extends AbstractNotification> theirClass = other.getMatchTopic();
      equ &= ( ( m_serviceID == null )?other.m_serviceID == null:m_serviceID.equals( other.m_serviceID ) );
      equ &= ( ( m_seqNo == null )?other.m_seqNo == null:m_seqNo.equals( other.m_seqNo ) );
      equ &= ( ( m_filter == null )?other.m_filter == null:m_filter.equals( other.m_filter ) );
      equ &= ( ( myClass == null )?theirClass == null:myClass.equals(theirClass) );
      equ &= m_objectClass.equals(other.m_objectClass);

      return ( equ );
    }


    // need to implement this needs to match equals
    /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
    @Override
    public int hashCode() {
      // Hashes the same five fields that equals compares, with the same null handling, so keys
      // that are equal always hash alike.
      int result = 17;
      Class<? extends AbstractNotification> myClass = getMatchTopic();
      result = 37 * result + ( ( m_serviceID == null )?0:m_serviceID.hashCode() );
      result = 37 * result + ( ( m_seqNo == null )?0:m_seqNo.hashCode() );
      result = 37 * result + ( ( m_filter == null )?0:m_filter.hashCode() );
      result = 37 * result + ( ( myClass == null )?0:myClass.hashCode() );
      result = 37 * result + m_objectClass.hashCode();
      return ( result );
    }

  }

  private final Object m_synch = new Object();

  /**
   * m_queue keeps arrival order for eviction and m_lookup gives fast membership. Both always hold
   * the same keys, and m_currentCount is their size.
   */
  private LinkedList<KeyObject> m_queue;
  private int m_limit;
  private int m_currentCount;
  private Set<KeyObject> m_lookup;


  /**
   * Constructor
   * @param limit set the number of dup candidates to remember.  This should tuned based on
   * the expected frequency of duplicates.
   */
  DupDetector( int limit ) {
    m_limit = limit;
    m_currentCount = 0;
    m_queue = new LinkedList<KeyObject>();
    m_lookup = new HashSet<KeyObject>( m_limit );
  }


   /**
   * Test if the notification is a (potential) duplicate
   * @param notification the notification to test
   * @return if this is a duplicate
   */
  boolean isDup( AbstractNotification notification ) {

    synchronized( m_synch ) {

      KeyObject keyObject = new KeyObject( notification );

      boolean isDup = true;
      // A duplicate is not queued again, so it keeps the age of its first sighting and is still
      // evicted on that schedule.
      if (!m_lookup.contains( keyObject )) {
        isDup = false;
        // When full, the oldest key is evicted before the new one is added. With a limit of 2, the
        // sequence A, B, C evicts A, so a later A is no longer reported as a duplicate.
        if (m_currentCount == m_limit) {
          KeyObject removedKeyObject = m_queue.removeFirst();
          m_lookup.remove( removedKeyObject );
          m_currentCount--;
        }
        m_queue.addLast( keyObject );
        m_lookup.add( keyObject );
        m_currentCount++;
      }

      return isDup;

    }

  }


}

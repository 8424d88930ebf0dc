/*
 * Remembers a bounded window of recent remote events and reports whether an incoming event matches
 * one already in that window. Each event is copied into a key whose equality covers event ID,
 * sequence number, source, handback and a class field. Keys are kept in a hash set for fast
 * membership tests and in a FIFO list that records arrival order for eviction. Once the window
 * holds the limit, the oldest key is dropped from both before the new key goes in, all under one
 * private lock.
 */
package net.jini.lookup;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;

public class DupDetector
{
    private static final Logger s_logger = Logger.getLogger(DupDetector.class.getPackage().getName());

    private LinkedList m_queue;
    private int m_limit;
    private int m_currentCount;
    private HashSet m_lookup;
    private final Object m_synch = new Object();

    /**
     * Key copied from an event so that equality and hashing are defined by event content, not
     * identity.
     */
    private static class KeyObject extends RemoteEvent
    {
        private static final long serialVersionUID = 1L;

        public Class m_objectClass;

        KeyObject(RemoteEvent re)
        {
            super(re.getSource(), re.getID(), re.getSequenceNumber(), re.getRegistrationObject());
        }

        @Override
        public boolean equals(Object other)
        {
            if (other == null)
                return false;

            if (other == this)
                return true;

            if (!(other instanceof KeyObject))
                return false;

            boolean ret = true;

            KeyObject ko = (KeyObject) other;

            ret &= (eventID == ko.eventID);
            ret &= (seqNum == ko.seqNum);
            ret &= (source == null ? ko.source == null : source.equals(ko.source));
            ret &= (m_objectClass == null ? ko.m_objectClass == null : m_objectClass.equals(ko.m_objectClass));
            ret &= (handback == null ? ko.handback == null : handback.equals(ko.handback));

            return ret;
        }

        @Override
        public int hashCode()
        {
            int result = 17;
            // The long IDs are cast to int, keeping only their low 32 bits; equal keys still hash
            // equally because equals compares the full longs.
            result = 37 * result + (int) eventID;
            result = 37 * result + (handback == null ? 0 : handback.hashCode());
            result = 37 * result + (m_objectClass == null ? 0 : m_objectClass.hashCode());
            result = 37 * result + (int) seqNum;
            result = 37 * result + (source == null ? 0 : source.hashCode());

            return result;
        }
    }

    DupDetector(int limit)
    {
        m_limit = limit;
        m_currentCount = 0;
        m_queue = new LinkedList();
        // The set holds at most limit keys, so the limit also serves as its initial capacity.
        m_lookup = new HashSet(limit);
    }

    /**
     * Returns true when an equal key is already remembered; otherwise records the event and
     * returns false. For example, with limit 2 after events A and B, event C evicts A, leaving B
     * and C, so a repeat of A is then reported as new.
     */
    boolean isDup(RemoteEvent re)
    {
        boolean ret = true;
        synchronized (m_synch)
        {
            KeyObject keyObject = new KeyObject(re);
            if (!m_lookup.contains(keyObject))
            {
                ret = false;
                
                // evict the oldest remembered event once the limit is reached
                if(m_currentCount == m_limit)
                {
                    KeyObject firstObject = (KeyObject) m_queue.removeFirst();
                    m_lookup.remove(firstObject);
                    m_currentCount--;
                }
                
                m_queue.addLast(keyObject);
                // The list and the set must change together: the list decides what to evict and
                // the set answers lookups.
                m_lookup.add(keyObject);
                m_currentCount++;
            }
        }

        // Logging happens after the lock is released, using only the local result.
        if (ret) {
            s_logger.finest("Duplicate event found for Event: " + re.getSequenceNumber());

        }
        return ret;
    }
}

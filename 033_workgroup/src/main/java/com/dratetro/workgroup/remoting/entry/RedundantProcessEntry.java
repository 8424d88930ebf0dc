package com.dratetro.workgroup.remoting.entry;

import net.jini.entry.AbstractEntry;

/**
 * Entry used to store operational state of a process in the context of a pair of redundant processes.
 */
public class RedundantProcessEntry extends AbstractEntry {
    private static final long serialVersionUID = 256;

    /**
     * Used to set the operational state of marked entry to primary or secondary at discovery.
     *
     * True if the entry wants to get set to primary.
     * False if the entry wants to get set to secondary.
     * Null if the entry wants to get assigned an operational state by the redundancy protocol.
     *
     * Note that the fact the entry is not a primary doesn't mean it is a secondary. That's why we are using a Boolean instead of a boolean.
     */
    public Boolean m_isPrimary;

    /**
     * An unset state counts as not primary, though that does not make the entry secondary.
     */
    public boolean isPrimary() {
        return m_isPrimary == null ? false : m_isPrimary;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof RedundantProcessEntry) {
            RedundantProcessEntry ent = (RedundantProcessEntry) obj;
            // Equal only when both states are null or both hold the same value.
            if (m_isPrimary == null && ent.m_isPrimary != null)
                return false;
            if (m_isPrimary != null && !m_isPrimary.equals(ent.m_isPrimary))
                return false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: null gives 17, TRUE gives 37*17+1231 = 1860, and FALSE gives
        // 629+1237 = 1866.
        int i = 17;
        if (m_isPrimary != null)
            i = 37 * i + m_isPrimary.hashCode();
        return i;
    }

    /**
     * Creates a RedundantProcessEntry entry ready to match any exported redundant process
     */
    public RedundantProcessEntry() {
        // m_isPrimary stays null, so as a template this entry matches any state.
        super();
    }

    /**
     * Creates a RedundantProcessEntry entry with the same state as the given entry.
     *
     * @param entry Entry to copy.
     */
    public RedundantProcessEntry(RedundantProcessEntry entry) {
        super();
        // Copies only the state value; entry must not be null.
        this.m_isPrimary = entry.m_isPrimary;
    }

    /**
     * Creates a RedundantProcessEntry entry destined to set the operational state of marked entry to primary or secondary at discovery.
     *
     * @param isPrimary True if the entry wants to get set to primary.
     *                  False if the entry wants to get set to secondary.
     */
    public RedundantProcessEntry(boolean isPrimary) {
        super();
        this.m_isPrimary = isPrimary;
    }
}

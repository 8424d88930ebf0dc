/*
 * Holds a redundancy set name in a public field; the getter and toString both return that field
 * unchanged.
 */
package com.dratetro.workgroup.remoting.entry;

import net.jini.entry.AbstractEntry;

/**
 * Entry that specifies the name of a redundancy set.
 */
public class RedundancySetNameEntry extends AbstractEntry {
    private static final long serialVersionUID = 256;

    public String m_name;

    public RedundancySetNameEntry() {
        super();

        m_name = null;
    }

    public RedundancySetNameEntry(String name) {
        super();

        m_name = name;
    }

    public String getRedundancySetName() {
        return m_name;
    }

    /**
     * Yields null when the entry was built with no name.
     */
    @Override public String toString() {
        return m_name;
    }
}

package com.dratetro.workgroup.remoting.entry;

import net.jini.entry.AbstractEntry;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Entry that holds a unique ID that identifies a system process.
 */
public final class ProcessEntityIDEntry extends AbstractEntry {
    private static final long serialVersionUID = 1;

    /**
     * Generated once when the class initializes, so every entry from getThisProcessEntry in this
     * class loader carries the same ID.
     */
    private static final Uuid s_thisProcessID = UuidFactory.generate();

    public Uuid m_processID;

    /**
     * Constructs an entry with no process ID.
     * Jini says the fields of an entry can be null for wildcarding purposes.
     */
    public ProcessEntityIDEntry() {
        super();

        // A null ID matches any process ID when this entry is used as a template.
        m_processID = null;
    }

    /**
     * @return ID associated with this process & this class.
     */
    public static ProcessEntityIDEntry getThisProcessEntry() {
        ProcessEntityIDEntry e = new ProcessEntityIDEntry();

        e.m_processID = s_thisProcessID;

        return e;
    }

    /**
     * @return The ID of the process, or {@code null} if unknown.
     */
    public Uuid getProcessID() {
        return m_processID;
    }
}

package com.dratetro.workgroup.remoting.entry;

import net.jini.lookup.entry.Name;

/**
 * Name entry that can be used for any Avid service and/or process.
 *
 * <p>In this context, the name of a service is to identify the service to a
 * human user.</p>
 */
public class AvidName extends Name {
    private static final long serialVersionUID = 0;

    /**
     * Constructs an {@code AvidName} with a null name.
     *
     * <p>Jini says the fields of an entry can be null for wildcarding purposes.</p>
     */
    public AvidName() {
        // Entries need a public no-arg constructor so they can be rebuilt after serialization. The
        // null name acts as a wildcard in lookup templates.
        super();
    }

    /**
     * Constructs an {@code AvidName} with the given name.
     *
     * @param name The name to set.  May be {@code null}.
     */
    public AvidName(String name) {
        super(name);
    }
}

/*
 * Wraps one ServiceID in a public field, which getServiceID reads back unchanged.
 */
package com.dratetro.workgroup.remoting.entry;

import net.jini.core.lookup.ServiceID;
import net.jini.entry.AbstractEntry;

/**
 * Entry that can contain any ServiceID. 
 */
public class ServiceIDEntry extends AbstractEntry {
    private static final long serialVersionUID = 256;

    public ServiceID m_serviceID;

    /**
     * Leaves the ID null, which acts as a wildcard when this entry is used as a match template.
     */
    public ServiceIDEntry() {
        super();

        m_serviceID = null;
    }

    public ServiceIDEntry(ServiceID serviceID) {
        super();

        m_serviceID = serviceID;
    }

    public ServiceID getServiceID() {
        return m_serviceID;
    }
}

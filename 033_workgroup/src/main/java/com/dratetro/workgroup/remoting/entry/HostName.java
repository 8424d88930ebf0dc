package com.dratetro.workgroup.remoting.entry;

import com.dratetro.workgroup.util.HostUtil;

import java.net.UnknownHostException;

import net.jini.entry.AbstractEntry;

/**
 * Entry that contains the DNS host name of a host.
 */
public class HostName extends AbstractEntry {
    private static final long serialVersionUID = 0;

    /** DNS host name.  */
    public String m_hostName;

    /**
     * Constructor for specifying no values.
     * 
     * Jini says the fields of an entry can be null for wildcarding purposes.
     */
    public HostName() {
        super();
        
        // A null field acts as a wildcard when this entry is used in a lookup template.
        m_hostName = null;
    }

    /**
     * Value constructor.
     * @param hostName
     *            The DNS host name.  May be {@code null}.
     */
    public HostName(String hostName) {
        super();
        
        m_hostName = hostName;
    }

    /**
     * @return The HostName of the local host.
     * @throws UnknownHostException if the local host cannot be determined.
     */
    public static HostName getLocalHostName() throws UnknownHostException {
        // An UnknownHostException from the lookup propagates, and no entry is returned.
        return new HostName(HostUtil.getNonCanonicalHostName());
    }
}

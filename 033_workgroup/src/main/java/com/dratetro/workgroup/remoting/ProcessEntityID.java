package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.remoting.entry.ProductType;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;
import java.net.UnknownHostException;

import net.jini.config.ConfigurationException;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A <i>process entity ID</i> is an identifier for an application or service
 * process running on a particular host.
 * <p>
 * An instance of this class can be obtained with {@code getInstance}. The main
 * component of this ID is its UUID, a newly generated identifier. The singleton
 * instance has the same UUID for the lifetime of the process. The host name is
 * also included. The {@link ProductType} of the process is also included.
 * <p>
 * Equality between {@code ProcessEntityID} objects is based on equality of their
 * UUID values.
 */
public final class ProcessEntityID implements Serializable
{
    private static final long serialVersionUID = 100L;

    private final Uuid m_uuid;
    private final String m_hostName;
    private final ProductType m_productType;
    private static ProcessEntityID s_instance = null;
    
    /**
     * Returns a singleton instance of this class for the current product type.
     * 
     * @return  the current process entity ID instance
     * @throws UnknownHostException if there is any problem looking up 
     *      the host name
     * @throws ConfigurationException
     *            if the product type is not currently available
     */
    public static synchronized ProcessEntityID getInstance()
        throws UnknownHostException, ConfigurationException
    {
        // Creation is lazy and synchronized. If the constructor throws, nothing is cached and the
        // next call retries with a fresh UUID.
        if (s_instance == null)
        {
            s_instance = new ProcessEntityID();
        }
        return s_instance;
    }
    
    /**
     * Returns the instance's UUID value.
     * 
     * @return  the UUID value described above
     */
    public Uuid getUuid() { return m_uuid; }
    
    /**
     * Returns the instance's host name.
     * 
     * @return  the name of the host where the process corresponding to this 
     *      instance is or was running
     */
    public String getHostName() { return m_hostName; }
    
    /**
     * Returns the instance's product type.
     * 
     * @return  the product type of the process represented by this ID
     */
    public ProductType getProductType() { return m_productType; }
    
    @Override
    public boolean equals(Object obj)
    {
        if (! (obj instanceof ProcessEntityID)) return false;
        // Equality depends only on the UUID. Host name and product type are ignored, which keeps
        // equals consistent with hashCode.
        return ((ProcessEntityID)obj).m_uuid.equals(m_uuid);
    }

    @Override
    public int hashCode() { return m_uuid.hashCode(); }
    
    /*
     * Creates an ID for this process, assigning a new UUID, the current
     * host name, and the product type from the remoting setup.
     */
    private ProcessEntityID()
        throws UnknownHostException, ConfigurationException
    {
        // A new UUID is generated per instance. Only the cached singleton keeps it stable for the
        // life of the process.
        m_uuid = UuidFactory.generate();
        m_hostName = HostUtil.getNonCanonicalHostName();
        m_productType = RemotingSetup.getInstance().getProductType();
        // The ID is refused until remoting setup supplies a product type, so a returned instance
        // never has a null product type.
        if (m_productType == null)
        {
            throw new ConfigurationException("product type not available for this process, probably because Remoting Setup isn't complete"); //$NON-NLS-1$
        }
    }
    
    /*
     * Creates an ID with the supplied values.
     */
    private ProcessEntityID(
        Uuid uuid,
        String hostName,
        ProductType productType)
    {
        m_uuid = uuid;
        m_hostName	= hostName;
        m_productType	= productType;
    }
    
    /*
     * Creates an ID with the supplied values.
     */
    @NonNull
    static ProcessEntityID debugMakeProcessEntityID(Uuid uuid, String hostName, ProductType productType)
    {
        // Unlike the public path, this skips the product type check, so the values are used
        // exactly as given, including null.
        return new ProcessEntityID(uuid, hostName, productType);
    }
    
    /**
     * Returns a string representation of this instance.  The exact form depends on
     * the implementation.
     * 
     * @return 
     *      a string representation of this instance
     */
    @Override
    public String toString()
    {
        return getClass().getName() + "[uuid=" + m_uuid + //$NON-NLS-1$
            ",hostName=" + m_hostName + //$NON-NLS-1$
            ",productType=" + m_productType + //$NON-NLS-1$
            "]"; //$NON-NLS-1$
    }
    
}

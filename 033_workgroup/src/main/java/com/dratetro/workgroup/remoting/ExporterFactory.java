package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.util.HostUtil;
import com.sun.jini.action.GetBooleanAction;

import java.net.UnknownHostException;
import java.security.AccessController;

import javax.net.ServerSocketFactory;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

/**
 * An event exporter used by the various remoting services plumbing to
 * deploy services.  Service implementations should obtain their
 * exporters from the configuration (using RemotingEntries), however
 * their may be situations where this class is used directly.
 */
public class ExporterFactory 
{
	// Static cache for use with shared proxy implementations.
	private static final Object s_sharedEndpointLock = new Object();
	/**
	 * Created lazily under s_sharedEndpointLock and kept for the life of the class. Every exporter
	 * built without UNSHARED_ENDPOINT uses it.
	 */
	private static TcpServerEndpoint s_sharedEndpoint = null;
	
	/**
	 * Read once at class load inside doPrivileged, so the property read does not depend on the
	 * permissions of the calling code.
	 */
	private static final boolean useNIO = 
		((Boolean) AccessController.doPrivileged(
			 new GetBooleanAction("com.sun.jini.jeri.tcp.useNIO"))).booleanValue();

	private final Configuration m_config;
	private final long m_flags;
	private final String m_componentName;
	private final String m_tcpHost;
	
	// Helper to avoid infinite recursion...
	private transient boolean m_resolving = false;
	
	/**
	 * The flags are bits to combine with |. KEEP_ALIVE is 1 and UNSHARED_ENDPOINT is 2, so both
	 * together give 3.
	 */
	public static final long KEEP_ALIVE = 1;
	public static final long UNSHARED_ENDPOINT = KEEP_ALIVE << 1;

	/**
	 * Creates a marginal auto-exporting exporter based on a component
	 * name and flags.  This is a convenience method which delegates
	 * to and exporter factory.  This method is not generally recommended 
	 * since it precludes the exporter from being injected into service
	 * implementations.  It is provided as a mechanism for which to
	 * create services (like registration listeners) who expose objects
	 * that are intended to be embedded into other services.
	 * 
	 * @param config A configuration used to supply exporter default.
	 * @param componentName The component name is passed through to the
	 * created exporter and is used to name the sockets and threads used
	 * by the exporter.
	 * @param flags This is a bitmask of those features that should be
	 * used when constructing the exporter.
	 * @return An exporter based on the schema defined in this factory.
	 * @throws ConfigurationException
	 */
	public static Exporter createExporter(Configuration config, String componentName,
			long flags) throws ConfigurationException
	{
		return new ExporterFactory(config, componentName, flags).makeExporter();
	}
	
	/**
	 * Create an exporter for a specific host interface.  This is generally used to expose
	 * one or more remote interface to the network using a specific endpoint.  This is a
	 * convenience method which delegates to and exporter factory.
	 * 
	 * @param config A configuration used to supply exporter default.
	 * @param componentName The component name is passed through to the
	 * created exporter and is used to name the sockets and threads used
	 * by the exporter.
	 * @param flags This is a bitmask of those features that should be
	 * used when constructing the exporter.
	 * @param tcpHost The host interface with which to expose the remote
	 * interface.
	 * @return An exporter based on the schema defined in this factory.
	 * @throws ConfigurationException
	 */
	public static Exporter createExporter(Configuration config, String componentName,
			long flags, String tcpHost) throws ConfigurationException
	{
		return new ExporterFactory(config, componentName, flags, tcpHost).makeExporter();
	}
	
    public ExporterFactory() throws ConfigurationException
    {
    	// No component name and no flags, which means a shared endpoint without keep-alive.
    	this(JiniConfigurationProvider.getConfiguration(), null, 0);
    }

    public ExporterFactory(Configuration config)
    {
    	this(config, null, 0);
    }

    public ExporterFactory(Configuration config, String componentName)
    {
    	this(config, componentName, 0);
    }

    public ExporterFactory(Configuration config, 
    		String componentName, long flags)
    {
    	this(config, componentName, flags, null);
    }	

    public ExporterFactory(Configuration config, 
    		String componentName, long flags, String tcpHost)
    {
    	m_config = config;
    	m_flags = flags;
    	m_componentName = componentName;
    	m_tcpHost = tcpHost;
    }        
    
	/**
	 * Create an exporter based on the component name and flags supplied
	 * to the factory constructor.  Service should use this default
	 * exporter... other service specializations should be accomplished
	 * using RemotingEntries and the default exporter.
	 * 
	 * @throws ConfigurationException
	 */
	public Exporter makeExporter() throws ConfigurationException {
		return makeExporter(m_flags);
	}
	
	/**
	 * Create an exporter based on the component name and flags provided.
	 * Service should use this default exporter... other service 
	 * specializations should be accomplished  using RemotingEntries and 
	 * the default exporter.
	 * 
	 * @param flags A takes the boolean exporter flags which allow a few 
	 * features to be defined at create-time.
	 * @throws ConfigurationException
	 */
	public Exporter makeExporter(long flags) 
			throws ConfigurationException 
	{
		// DGC is never enabled; only keep-alive follows the flags.
		boolean enableDGC = false;
		boolean keepAlive = ((flags & KEEP_ALIVE) != 0);

		// The endpoint is shared unless UNSHARED_ENDPOINT is set. The component name and tcpHost
		// only affect unshared endpoints.
		TcpServerEndpoint endpoint = makeEndpoint((flags & UNSHARED_ENDPOINT) == 0);
		
		BasicJeriExporter exporter = new BasicJeriExporter(endpoint,
				new BasicILFactory(), enableDGC, keepAlive);
		
		// Resolve the exporter from the configuration, defaulting to the basic exporter
		if (m_config != null && !m_resolving)
		{
			m_resolving = true;
			try 
			{
				// The basic exporter is the default when the configuration has no exporter entry.
				return (Exporter) m_config.getEntry(
						"com.dratetro.workgroup.remoting.services", 
						"exporter", 
						Exporter.class, exporter);
			}
			finally 
			{
				// The flag is reset in finally, so a ConfigurationException does not leave the
				// factory permanently skipping the configuration.
				m_resolving = false;
			}
		}
		else
		{
			return exporter;
		}
	}
	
	private TcpServerEndpoint makeEndpoint(boolean shared)
	{
		if (shared)
		{
			synchronized (s_sharedEndpointLock)
			{
				if (null == s_sharedEndpoint)
				{
			        // The shared endpoint is always named "shared-endpoint" and ignores this
			        // factory's component name and tcpHost.
			        final ServerSocketFactory factory = useNIO ?
			        	PortAllocator.makeNIOTcpSocketFactory("shared-endpoint") :
			        	PortAllocator.makeTcpSocketFactory("shared-endpoint");
			        String hostName = null;
			        try
			        {
				        // If the host name cannot be resolved, it stays null and TcpServerEndpoint
				        // chooses the host name itself.
				        hostName = HostUtil.getCachedHostName();
			        }
			        catch (UnknownHostException e)
			        {
			        	// The best attempt failed.
			        }
			        // This endpoint is shared between all exporters provisioned by this jvm.
			        s_sharedEndpoint = TcpServerEndpoint.getInstance(hostName, 0, null, factory);
				}
				return s_sharedEndpoint;
			}
		}
		else
		{
	        final ServerSocketFactory factory = useNIO ?
	        	PortAllocator.makeNIOTcpSocketFactory(m_componentName) :
	        	PortAllocator.makeTcpSocketFactory(m_componentName);
	        
	        // Port 0 lets the system pick a free port. Each call builds a new endpoint.
	        return TcpServerEndpoint.getInstance(m_tcpHost, 0, null, factory);
		}		
	}
}

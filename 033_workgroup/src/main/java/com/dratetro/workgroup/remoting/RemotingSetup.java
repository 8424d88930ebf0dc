package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.ProductType;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.GroupsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClassLoaderSpi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.loader.CodebaseAccessClassLoader;
import net.jini.lookup.UDPEventReceiver;
import net.jini.security.BasicProxyPreparer;

/**
 * Remoting setup class that configures and installs Avid Jini configuration.
 * 
 * Upon installation, a universal set of configuration options will typically be applied. Additional user-specified
 * configuration may override these options, but any such override will only have an effect on the daemon/app that has
 * overridden it.
 * 
 * Use of this class will change behavior of several system properties:
 * <ul>
 * <li>java.rmi.server.RMIClassLoaderSpi: this will be set to our custom RMIClassLoaderSpi extension to obtain remote
 * classes from codebase servers.
 * </ul>
 * 
 * Codebase setup properties:
 * <ul>
 * <li>com.dratetro.workgroup.remoting.codebase.dir = {@value #PROPERTY_CODEBASE_DIR}: override local directory for client
 * codebase server.
 * </ul>
 */
public class RemotingSetup
{
    /** Logger for this class. */
    private static final Logger s_logger = Logger.getLogger( RemotingSetup.class.getName() );
    private static final String NL = System.getProperty( "line.separator" ); // $NON-NLS-1$

    private static final String PROPERTY_JAVA_RMI_SPI = "java.rmi.server.RMIClassLoaderSpi"; //$NON-NLS-1$

    /**
     * System property for allowing Lookup locators from different workgroups.
     */
    public static final String PROPERTY_PERMIT_CROSS_WORKGROUP_LOCATORS = "com.dratetro.workgroup.remoting.allow_cross_workgroup_locators"; //$NON-NLS-1$

    /**
     * System property specifying daemon groups. When set, these replace the daemon's groups set programmatically.
     */
    public static final String PROPERTY_DAEMON_GROUPS = "com.dratetro.workgroup.remoting.daemon.groups"; //$NON-NLS-1$

    /**
     * System property specifying directory from which codebase files should be accessed on this machine.
     */
    public static final String PROPERTY_CODEBASE_DIR = "com.dratetro.workgroup.remoting.codebase.dir"; //$NON-NLS-1$

    /**
     * System property specifying (old) directory from which codebase files should be accessed on this machine.
     */
    public static final String OLD_PROPERTY_CODEBASE_DIR = "com.dratetro.workgroup.codebase"; //$NON-NLS-1$

    private static final RemotingSetup s_instance = new RemotingSetup();

    private boolean m_isInstalled = false;
    private String[] m_groups = DiscoveryGroupManagement.NO_GROUPS;
    private List<LookupLocator> m_lookupLocators = new ArrayList<LookupLocator>();
    private List<Entry> m_productEntries = new ArrayList<Entry>();
    private ProductInfo m_productInfo = null; // may be null
    private ProductType m_productType = null; // may be null
    private boolean m_isDaemon = false;

    private ICodebaseSetup m_codebaseCfgFactory = null;

    /**
     * Package-private, so outside this package getInstance() returns the one shared setup.
     */
    RemotingSetup()
    {
        super();
    }

    /**
     * Instance accessor.
     * 
     * @return instance
     */
    public static RemotingSetup getInstance()
    {
        return s_instance;
    }

    /**
     * Answer the discovery groups set via {@link #setGroup(String)}, {@link #setGroups(String[])}.
     * 
     * @return Array of discovery groups. May be null or empty array if no groups. Never returns group array specified by
     *         the jini config file.
     */
    @CheckForNull
    public String[] getGroups()
    {
        // Returns a copy, so callers cannot alter the configured groups.
        return ( m_groups == null ) ? null : m_groups.clone();
    }

    /**
     * Answer the codebase setup.
     * 
     * @return the client codebase setup (local and remote codebase). May be null.
     */
    public ICodebaseSetup getCodebaseSetup()
    {
        return m_codebaseCfgFactory;
    }

    /**
     * Answer the codebase setup as returned by {@link #getCodebaseSetup()}, viewed as a URL-providing setup.
     * 
     * @return the codebase setup, or null if none is in use
     */
    public ICodebaseSetupUrl getCodebaseSetupUrl()
    {
        return (ICodebaseSetupUrl) m_codebaseCfgFactory;
    }

    /**
     * Answer whether this setup is for a daemon.
     * 
     * @return true if this is to be set up for a daemon
     * @see #setDaemon()
     */
    public boolean isDaemon()
    {
        return m_isDaemon;
    }

    /**
     * Answer the setup's product entries.
     * 
     * @return product entry array
     */
    public Entry[] getProductEntries()
    {
        return m_productEntries.toArray( new Entry[ m_productEntries.size() ] );
    }

    /**
     * Answer the setup's product info.
     * 
     * @return the installed product info, or null
     */
    public ProductInfo getProductInfo()
    {
        return m_productInfo;
    }

    /**
     * Answer the setup's product type.
     * 
     * @return the installed product type, or null
     */
    public ProductType getProductType()
    {
        return m_productType;
    }

    /**
     * Set a single discovery group.
     * 
     * @param group discovery group; surrounding whitespace is trimmed
     * @return this remoting setup, for method chaining
     * @throws ConfigurationException - if the argument is invalid
     */
    public RemotingSetup setGroup( String group ) throws ConfigurationException
    {
        if ( ( null == group ) )
        {
            throw new NullPointerException( "group" ); //$NON-NLS-1$
        }

        String realGroup = group.trim();
        validateGroupName( realGroup );

        // The name is trimmed and checked here and again by setGroups. An invalid name only logs a
        // warning and is still stored.
        return setGroups( new String[] { realGroup } );
    }

    /**
     * Case-sensitive. Allows "Local Machine " followed by anything, or only letters, digits and
     * dashes; the empty string matches. For example "my-group" passes, while "my_group" or "local
     * machine x" only produces a warning.
     */
    public static final String VALID_WORKGROUPNAME_REGEX = "^(Local Machine .*|[a-zA-Z0-9-]*)$"; //$NON-NLS-1$

    /**
     * Validate the Workgroup Name.
     * <p>
     * Recommendations are that the Workgroup Name consists of A-Z, a-z, 0-9, and dashes to comply with DNS naming
     * conventions. This method also will allow the 'Local machine <hostname>' notation, since it will be very common to
     * create thus workgroup.
     * 
     * @param name the Workgroup Name that will be validated for use
     * @return boolean that will be <code>true</code> if the name is valid and <code>false</code> otherwise
     */
    public static boolean validateGroupName( String name )
    {
        boolean rval = true;

        // A null name throws NullPointerException.
        if ( !name.matches( VALID_WORKGROUPNAME_REGEX ) )
        {
            rval = false;
            s_logger.warning( "Workgroup Name [" //$NON-NLS-1$
                    + name //
                    + "] contains characters that are not fully supported.  " //$NON-NLS-1$
                    + "Workgroup Names should follow DNS naming conventions.  " //$NON-NLS-1$
                    + "Please use a Workgroup Name that is composed of only " //$NON-NLS-1$
                    + "A-Z, a-z, 0-9, and dashes." ); //$NON-NLS-1$
        }

        return rval;
    }

    /**
     * Set the discovery groups.
     * 
     * @param groups list of discovery groups; each is trimmed. The special value
     *            {@link DiscoveryGroupManagement#NO_GROUPS} may be used to set to use unicast discovery on the
     *            specified {@link #addLookupServiceHost lookup service host}(s).
     * @return this remoting setup, for method chaining
     */
    public RemotingSetup setGroups( String[] groups )
    {
        if ( ( null == groups ) )
        {
            throw new NullPointerException( "groups" ); //$NON-NLS-1$
        }

        String[] realGroups = new String[ groups.length ];
        for ( int i = 0; i < groups.length; i++ )
        {
            // A null element throws NullPointerException before m_groups is assigned, so the
            // previous groups stay in force. The caller's array is copied, so later changes to it
            // have no effect.
            realGroups[ i ] = groups[ i ].trim();
            validateGroupName( realGroups[ i ] );
        }
        m_groups = realGroups;
        return this;
    }

    /**
     * Add a lookup service host.
     * 
     * @param host service host name or IP address
     * @return this remoting setup, for method chaining
     * @throws ConfigurationException if the host argument is invalid
     */
    public RemotingSetup addLookupServiceHost( String host ) throws ConfigurationException
    {
        if ( ( null == host ) )
        {
            throw new NullPointerException( "host" ); //$NON-NLS-1$
        }

        m_lookupLocators.add( LookupLocatorFactory.createLocator( host ) );
        return this;
    }

    /**
     * Add a lookup service host and port.
     * 
     * @param host service host name or IP address
     * @param port service port number
     * @return this remoting setup, for method chaining
     * @throws ConfigurationException if the arguments are invalid
     */
    public RemotingSetup addLookupServiceHost( String host, int port ) throws ConfigurationException
    {
        if ( ( null == host ) )
        {
            throw new NullPointerException( "host" ); //$NON-NLS-1$
        }

        m_lookupLocators.add( LookupLocatorFactory.createLocator( host, port ) );
        return this;
    }

    /**
     * Answer the set lookup locators.
     * 
     * @return lookup locator array. Will be non-null, but may be empty.
     */
    public LookupLocator[] getLocators()
    {
        // A new array on each call. After preInstall it holds the merged, lowercased list, not
        // only what was added.
        return m_lookupLocators.toArray( new LookupLocator[ m_lookupLocators.size() ] );
    }

    /**
     * Add a product entry.
     * 
     * @param productEntry product entry
     * @return this remoting setup, for method chaining
     * @throws ConfigurationException if the argument is invalid
     */
    public RemotingSetup addProductEntry( Entry productEntry ) throws ConfigurationException
    {
        if ( ( null == productEntry ) )
        {
            throw new NullPointerException( "productEntry" ); //$NON-NLS-1$
        }

        m_productEntries.add( productEntry );
        // An entry may be both ProductInfo and ProductType. The most recently added one of each
        // kind wins, and all entries are kept in order, duplicates included.
        if ( productEntry instanceof ProductInfo )
        {
            m_productInfo = (ProductInfo) productEntry;
        }
        if ( productEntry instanceof ProductType )
        {
            m_productType = (ProductType) productEntry;
        }
        return this;
    }

    /**
     * Set a flag indicating that this setup is for a daemon.
     * 
     * @return this remoting setup, for method chaining
     * @throws ConfigurationException if some part of the build process fails
     */
    public RemotingSetup setDaemon() throws ConfigurationException
    {
        m_isDaemon = true;
        return this;
    }

    /**
     * Create and answer a Configuration instance with standardized Jini configuration options and Avid-specific
     * extensions.
     * 
     * @return configuration instance
     * @throws ConfigurationException if some part of the build process fails
     * @throws IOException if some part of the build process fails
     */
    Configuration createJiniConfiguration() throws ConfigurationException, IOException
    {
        // Also runs preInstall, so calling this merges locators and applies property overrides on
        // the shared setup, just as install() does.
        preInstall(); // override props and fill in defaults

        return createJiniConfigurationImpl();
    }

    private Configuration createJiniConfigurationImpl() throws IOException
    {
        JiniConfiguration jiniConfig = JiniConfiguration.makeStandardInstance();

        if ( m_isDaemon )
        {
            jiniConfig.setDaemon();
        }

        // The entry is added only when there is at least one product entry.
        if ( 0 < m_productEntries.size() )
        {
            jiniConfig.put( "com.dratetro.workgroup.remoting.services", "productEntries", //$NON-NLS-1$//$NON-NLS-2$
                    m_productEntries.toArray( new Entry[ m_productEntries.size() ] ) );
        }

        // Must run before the discovery manager is built below, because a LookupDiscoveryManager
        // reads its preparers, socket factories and constraints from the configuration when it is
        // constructed.
        applyUniversalConfiguration( jiniConfig );

        LookupLocator[] locators = m_lookupLocators.toArray( new LookupLocator[ m_lookupLocators.size() ] );
        // The array is passed without copying. In Jini, null means all groups, and an empty array
        // means no multicast discovery, leaving only the locators.
        String[] groups = m_groups;

        try
        {
            LookupDiscoveryManager discoveryManager = null;
            if ( Boolean.getBoolean( PROPERTY_PERMIT_CROSS_WORKGROUP_LOCATORS ) )
            {
                // Boolean.getBoolean is true only when the property's value is "true", ignoring
                // case. Any other value, or an unset property, selects the group-filtered manager.
                discoveryManager = new LookupDiscoveryManager( groups, locators, null, jiniConfig );
            }
            else
            {
                discoveryManager = new GroupFilteredLookupDiscoveryManager( groups, locators, null, jiniConfig );
            }
            // The same manager instance is registered for three components, so the services,
            // JoinManager and ServiceDiscoveryManager share one discovery process. If construction
            // fails, none of these entries exist, and the locator monitor started by install()
            // logs the missing entry and exits.
            jiniConfig.put( "com.dratetro.workgroup.remoting.services", "discoveryManager", discoveryManager ); //$NON-NLS-1$//$NON-NLS-2$
            jiniConfig.put( "net.jini.lookup.JoinManager", "discoveryManager", discoveryManager ); //$NON-NLS-1$//$NON-NLS-2$
            jiniConfig.put( "net.jini.lookup.ServiceDiscoveryManager", "discoveryManager", discoveryManager ); //$NON-NLS-1$//$NON-NLS-2$
        }
        catch ( ConfigurationException e )
        {
            s_logger.log( Level.WARNING,
                    "Invalid configuration specified - LookupDiscoveryManager uninitialized", e ); //$NON-NLS-1$
        }

        return jiniConfig;
    }

    static void removeSelfFromLocatorList( Collection<LookupLocator> locators )
    {
        try
        {
            String selfName = HostUtil.getCachedHostName();
            // Strips everything from the first dot, so a host name x.y.z also matches a locator
            // host of x. Both comparisons ignore case.
            String selfShortName = selfName.replaceFirst( "\\..*$", "" ); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

            for ( Iterator<LookupLocator> it = locators.iterator(); it.hasNext(); )
            {
                LookupLocator loc = it.next();
                // Only locators on port 4160, the standard Jini unicast discovery port, are
                // dropped. A locator for this host on any other port is kept.
                if ( 4160 == loc.getPort() )
                {
                    if ( selfShortName.equalsIgnoreCase( loc.getHost() ) || selfName.equalsIgnoreCase( loc.getHost() ) )
                    {
                        s_logger.info( "Ignoring locator pointing at self: " + loc ); //$NON-NLS-1$
                        it.remove();
                    }
                }
            }
        }
        catch ( UnknownHostException e )
        {
            // own host name unknown; leave the list unchanged
        }
    }

    public void applyUniversalConfiguration( JiniConfiguration cfg )
    {
        // idempotent
        try
        {
            // A marker entry stored in the configuration itself turns repeat calls on the same
            // configuration into no-ops. A missing or unreadable entry counts as not yet applied.
            if ( (Boolean) cfg.getEntry( RemotingSetup.class.getName(), "applyUniversalConfiguration_applied", //$NON-NLS-1$
                    Boolean.class, Boolean.valueOf( false ) ) )
            {
                return; // already applied
            }
        }
        catch ( ConfigurationException e )
        {
            // treat as not yet applied
        }
        // The marker is set before any other entry is added, so a call that fails partway is not
        // repeated on the same configuration.
        cfg.put( RemotingSetup.class.getName(), "applyUniversalConfiguration_applied", true ); //$NON-NLS-1$

        applyUniversalSystemProperties();

        // caching proxy factory

        CachingRegistrarProxyFactory regProxyFactory = new CachingRegistrarProxyFactory( //
                new LoggingProxyFactory( new BasicProxyPreparer(), //
                        Logger.getLogger( "com.sun.jini.reggie.registrarproxy" ), "RegistrarProxy", Level.FINE ) ); //$NON-NLS-1$//$NON-NLS-2$

        cfg.put( "net.jini.discovery.LookupDiscovery", "registrarPreparer", //$NON-NLS-1$//$NON-NLS-2$
                regProxyFactory );
        cfg.put( "net.jini.discovery.LookupLocatorDiscovery", "registrarPreparer", //$NON-NLS-1$//$NON-NLS-2$
                regProxyFactory );

        // registration proxies are prepared and logged, but not cached
        cfg.put( "net.jini.lookup.JoinManager", "registrationPreparer", //$NON-NLS-1$//$NON-NLS-2$
                new LoggingProxyFactory( new BasicProxyPreparer(), //
                        Logger.getLogger( "com.sun.jini.reggie.registrarproxy" ), "Registration", Level.FINER ) ); //$NON-NLS-1$//$NON-NLS-2$

        cfg.put( "net.jini.lookup.ServiceDiscoveryManager", "eventListenerExporter", //$NON-NLS-1$//$NON-NLS-2$
                new ExporterFactory( cfg, "net.jini.lookup.ServiceDiscoveryManager.eventListener", 0L ) ); //$NON-NLS-1$

        // socket factories for discovery and lookup traffic, with ports taken from the port allocator

        cfg.put( "net.jini.discovery.LookupDiscovery", "responseListenerSocketFactory", //$NON-NLS-1$//$NON-NLS-2$
                PortAllocator.makeTcpSocketFactory( "net.jini.discovery.LookupDiscovery.responseListenerSocketFactory" ) ); //$NON-NLS-1$

        // This is a static call, not a configuration entry. It applies process-wide and is
        // repeated for every configuration this method is applied to.
        UDPEventReceiver.setSocketFactory( PortAllocator.makeUdpSocketFactory( UDPEventReceiver.class.getName() ) );

        cfg.put( "com.dratetro.workgroup.lookup", "udpSocketFactory", //$NON-NLS-1$//$NON-NLS-2$
                PortAllocator.makeUdpSocketBinder( "com.dratetro.workgroup.lookup.udpSocketFactory" ) ); //$NON-NLS-1$

        cfg.put( "com.dratetro.workgroup.lookup", "announceSocketFactory", //$NON-NLS-1$//$NON-NLS-2$
                PortAllocator.makeMulticastSocketFactory( "com.dratetro.workgroup.lookup.announceMulticastSocketListener" ) ); //$NON-NLS-1$

        // The announcement listener gets the fixed UDP port 56024 in the port allocator.
        PortAllocator.getInstance().assignUdpPort( //
                "com.dratetro.workgroup.lookup.announceMulticastSocketListener", //$NON-NLS-1$
                56024 );

        // restrict multicast discovery to the default interface when requested
        if ( Boolean.getBoolean( "com.dratetro.workgroup.remoting.UseSingleNicMulticast" ) ) //$NON-NLS-1$
        {
            // Also uses Boolean.getBoolean. The null stored here is a real entry value, not a
            // missing one.
            cfg.put( "net.jini.discovery.LookupDiscovery", "multicastInterfaces", null ); //$NON-NLS-1$//$NON-NLS-2$
        }

        cfg.put( "net.jini.discovery.LookupDiscovery", "discoveryConstraints", //$NON-NLS-1$//$NON-NLS-2$
                LookupLocatorFactory.CONSTRAINTS );
    }

    private void applyUniversalSystemProperties()
    {
        // Each default applies only when the property is absent, so command-line values win.
        // Integer.getInteger also returns null for a non-numeric value, so e.g. "many" is replaced
        // by 500.
        if ( Integer.getInteger( "com.sun.jini.thread.systempool.maxthreads" ) == null ) //$NON-NLS-1$
        {
            System.setProperty( "com.sun.jini.thread.systempool.maxthreads", "500" ); //$NON-NLS-1$//$NON-NLS-2$
        }

        if ( Integer.getInteger( "com.sun.jini.thread.userpool.maxthreads" ) == null ) //$NON-NLS-1$
        {
            System.setProperty( "com.sun.jini.thread.userpool.maxthreads", "500" ); //$NON-NLS-1$//$NON-NLS-2$
        }

        // Checked by presence only, so any existing value, even "false", is kept.
        if ( System.getProperty( "com.sun.jini.jeri.tcp.useNIO" ) == null ) //$NON-NLS-1$
        {
            System.setProperty( "com.sun.jini.jeri.tcp.useNIO", "true" ); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    private LookupLocator makeLowerCaseLocator( LookupLocator loc )
    {
        return LookupLocatorFactory.createLocator( loc.getHost().toLowerCase(), loc.getPort() );
    }

    static final Set<LookupLocator> getCachedLocatorsForGroups( String[] groups )
    {
        // A null array (all groups) or an empty one yields an empty set. Locators shared by
        // several groups appear once.
        Set<LookupLocator> lusAddresses = new HashSet<LookupLocator>();

        if ( null != groups )
        {
            for ( String group : groups )
            {
                lusAddresses.addAll( Arrays.asList( GroupLocatorsSetting.read( group ).getConfiguredLocators() ) );
            }
        }
        return lusAddresses;
    }

    /**
     * Answer a flag indicating whether this setup has been installed.
     * 
     * @return true if already installed
     */
    public boolean isInstalled()
    {
        return m_isInstalled;
    }

    /**
     * Install the setup into the current process, setting all needed properties and dynamically installing an RMI class
     * loader SPI for the process. Any codebase setup in use is installed as well.
     * 
     * @throws ConfigurationException if some part of the build process fails or there has already been one "good"
     *             install attempt.
     * @throws IOException if some part of the build process fails
     */
    public void install() throws ConfigurationException, IOException
    {
        if ( m_isInstalled )
        {
            throw new ConfigurationException( "RemotingSetup.install() called more than once." //$NON-NLS-1$
                    + " Currently, only a single install() is supported." ); //$NON-NLS-1$
        }

        preInstall(); // override props and fill in defaults
        s_logger.config( "Installing remoting setup." //$NON-NLS-1$
                + " Options (may be overridden by Jini config file):" + NL + describe() ); //$NON-NLS-1$

        // Built after preInstall() so the configuration sees the property overrides, the default
        // groups and the merged locator list.
        Configuration config = createJiniConfigurationImpl();

        setupRMIClassLoader();

        if ( null != m_codebaseCfgFactory )
        {
            m_codebaseCfgFactory.install();
        }

        // Started before the configuration is published. The thread only reads the discovery
        // manager from the configuration it is given.
        new LocatorMonitoringThread( config ).start();

        // Make this setup visible
        JiniConfigurationProvider.setConfiguration( config );

        // The flag is set only after every step above has succeeded. An exception anywhere leaves
        // the setup uninstalled, so install() may be called again.
        m_isInstalled = true;
        s_logger.config( "Installation of remoting setup completed." ); //$NON-NLS-1$
    }

    private void setupRMIClassLoader()
    {
        // dynamically enable the class loader SPI for this process
        boolean verifyAccess = true;
        String ourProviderClassName = RemoteClassLoaderCodebaseAccess.getDefaultProviderClass().getName();
        // RMIClassLoader reads this property once, when it is first initialized. Setting it here
        // only takes effect if no RMI class loading has happened earlier in the process.
        String configuredProviderClassName = System.getProperty( PROPERTY_JAVA_RMI_SPI );

        if ( null == configuredProviderClassName ) // nothing set
        {
            System.setProperty( PROPERTY_JAVA_RMI_SPI, ourProviderClassName );

            CodebaseAccessClassLoader.setCodebaseAccessClassLoader( new RemoteClassLoaderCodebaseAccess() );
        }
        else if ( ourProviderClassName.equals( configuredProviderClassName ) ) // our provider was already set by someone else
        {
            CodebaseAccessClassLoader.setCodebaseAccessClassLoader( new RemoteClassLoaderCodebaseAccess() );
        }
        else
        // something else is set. try to use it as a base provider
        {
            try
            {
                RMIClassLoaderSpi baseProvider = (RMIClassLoaderSpi) Thread.currentThread().getContextClassLoader()
                        .loadClass( configuredProviderClassName ).newInstance();
                CodebaseAccessClassLoader
                        .setCodebaseAccessClassLoader( new RemoteClassLoaderCodebaseAccess( baseProvider ) );
                // Only a successfully loaded third-party provider skips the system class loader
                // check below, because the property then still names that provider and not ours.
                verifyAccess = false;
            }
            catch ( Throwable e )
            {
                // Any failure, including a class that is not an RMIClassLoaderSpi, falls back to
                // our provider and overwrites the property.
                s_logger.log( Level.SEVERE, "Reverting to default RMI loader, Failed to load custom RMI loader: " //$NON-NLS-1$
                        + configuredProviderClassName, e );
                System.setProperty( PROPERTY_JAVA_RMI_SPI, ourProviderClassName );
                CodebaseAccessClassLoader.setCodebaseAccessClassLoader( new RemoteClassLoaderCodebaseAccess() );
            }
        }

        // verify that our SPI provider class is accessible from the system class loader;
        // otherwise revert the property to "default".

        if ( verifyAccess )
        {
            // RMIClassLoader loads the provider named by the property through the system class
            // loader, so our class must be visible there. For example a.b.Provider is looked up as
            // a/b/Provider.class. When it is missing, the property becomes "default", the JDK's
            // built-in provider.
            String rmiLoaderResourceName = ourProviderClassName.replace( ".", "/" ) + ".class"; //$NON-NLS-1$//$NON-NLS-2$
            if ( null == ClassLoader.getSystemResource( rmiLoaderResourceName ) )
            {
                System.setProperty( PROPERTY_JAVA_RMI_SPI, "default" ); //$NON-NLS-1$
                // The message is only logged when the property was set before this method ran. A
                // value this method set itself is reverted silently.
                if ( null != configuredProviderClassName )
                {
                    s_logger.info( "Reverting java.rmi.server.RMIClassLoaderSpi property to default" //$NON-NLS-1$
                            + " because the following class is not present in the system classloader: " //$NON-NLS-1$
                            + ourProviderClassName + "\n " //$NON-NLS-1$
                            + "This should be harmless if all client code is using MarshalledInstance" //$NON-NLS-1$
                            + " instead of MarshalledObject." ); //$NON-NLS-1$
                }
            }
        }

        // use the bundled reggie-dl.jar in place of remote versions older than 2.1.0.46 (or without a version)
        JarCachingStreamHandlerFactory.addOverride( new JarCachingStreamHandlerFactory.IOverrideJarFilter()
        {
            @Override
            public URL override( URL url, JarCachingStreamHandlerFactory.OverrideContext oc )
            {
                if ( url.getPath().endsWith( "reggie-dl.jar" ) ) //$NON-NLS-1$

                {
                    JarCachingStreamHandlerFactory.OverrideContext.Version v = oc.getImplementationVersion( url );
                    if ( null == v || v.isEarlierThan( //
                            new JarCachingStreamHandlerFactory.OverrideContext.Version( "2.1.0.46" ) ) //$NON-NLS-1$
                    )
                    {
                        return RemotingSetup.class.getClassLoader().getResource( "META-INF/reggie-dl.jar" ); //$NON-NLS-1$
                    }
                }
                return null;
            }
        } );
        
        // filter out URLs of "wgframework-1.0.0.1096.jar"
        JarCachingStreamHandlerFactory.addURLFilter( new JarCachingStreamHandlerFactory.IOverrideURLFilter()
        {
            @Override
            public URL filter( URL url )
            {
                // The match applies anywhere in the path, not only to the file name. Matching URLs
                // yield null, and all others are returned unchanged.
                if ( url.getPath().contains( "wgframework-1.0.0.1096.jar" ) ) //$NON-NLS-1$
                {
                    return null;
                }
                
                return url;
            }
        });
    }

    private void preInstall()
    {
        overrideWithProperties();
        fillInWithDefaults();
        verify();
    }

    void overrideWithProperties()
    {
        if ( m_isDaemon )
        {
            // The whole property value becomes a single group through setGroup, so "a,b" is one
            // group named "a,b", not two. Invalid names only produce a warning. Any failure is
            // logged, and the previous groups remain.
            String props = System.getProperty( PROPERTY_DAEMON_GROUPS );
            if ( null != props )
            {
                final String groupsSrc = "groups from " //$NON-NLS-1$
                        + PROPERTY_DAEMON_GROUPS
                        + "=" //$NON-NLS-1$
                        + props;
                try
                {
                    setGroup( props );
                    s_logger.config( "Set " + groupsSrc + "." ); //$NON-NLS-1$//$NON-NLS-2$
                }
                catch ( Exception e )
                {
                    s_logger.log( Level.SEVERE, "Cannot set " + groupsSrc + ".", e ); //$NON-NLS-1$//$NON-NLS-2$
                }
            }
        }

        String codebaseDir = System.getProperty( PROPERTY_CODEBASE_DIR );
        // Built before the fallback, so if neither property is set the fine log reports the new
        // property with the value null.
        String codebaseSrc = "codebase from " //$NON-NLS-1$
                + PROPERTY_CODEBASE_DIR
                + "=" //$NON-NLS-1$
                + codebaseDir;

        // Report usage of deprecated system property, but use it
        if ( null == codebaseDir )
        {
            // The new property takes precedence. The old one is read only when the new one is
            // unset.
            codebaseDir = System.getProperty( OLD_PROPERTY_CODEBASE_DIR );
            if ( null != codebaseDir )
            {
                codebaseSrc = "codebase from " //$NON-NLS-1$
                        + OLD_PROPERTY_CODEBASE_DIR
                        + "=" //$NON-NLS-1$
                        + codebaseDir;
                s_logger.info( "Found codebase using old property: " //$NON-NLS-1$
                        + OLD_PROPERTY_CODEBASE_DIR
                        + NL
                        + "Please change to use the new property: " //$NON-NLS-1$
                        + PROPERTY_CODEBASE_DIR );
            }
        }

        s_logger.fine( "Found " + codebaseSrc );

        if ( null == codebaseDir )
        {
            s_logger.warning( "No codebase directory specified" ); //$NON-NLS-1$
        }
        else
        {
            File codebaseDirFile = new File( codebaseDir );
            if ( codebaseDirFile.exists() )
            {
                try
                {
                    // Failures are logged, not thrown, so installation continues without a
                    // codebase setup. A missing directory leaves any earlier codebase setup in
                    // place.
                    m_codebaseCfgFactory = ClientCodebaseSetup.useLocalAndRemoteCodebases( codebaseDirFile );
                    s_logger.config( "Using client Codebase server (Jini), set " + codebaseSrc ); //$NON-NLS-1$
                }
                catch ( Exception e )
                {
                    s_logger.log( Level.SEVERE, "Cannot set " + codebaseSrc, e ); //$NON-NLS-1$
                }
            }
            else
            {
                s_logger.severe( "Codebase folder does not exist: " //$NON-NLS-1$
                        + codebaseDirFile.getAbsolutePath() );
            }
        }
    }

    void fillInWithDefaults()
    {
        // Identity, not emptiness, marks groups that were never set. setGroups always stores a
        // freshly allocated array, so even setGroups(NO_GROUPS) yields a different empty array and
        // keeps the machine's default daemon groups from being applied. Only daemons get these
        // defaults.
        if ( m_isDaemon && ( m_groups == DiscoveryGroupManagement.NO_GROUPS ) )
        {
            try
            {
                String[] pGroups = GroupsSetting.getDefaultDaemonGroupsForMachine();
                if ( null != pGroups && pGroups.length > 0 )
                {
                    // Only the first default group is named in the log, e.g. "default daemon
                    // groups = a" for {a,b}.
                    final String src = "default daemon groups = " + pGroups[ 0 ]; //$NON-NLS-1$
                    try
                    {
                        setGroups( pGroups );
                        s_logger.config( "Set " + src + "." ); //$NON-NLS-1$//$NON-NLS-2$
                    }
                    catch ( Exception e )
                    {
                        s_logger.log( Level.SEVERE, "Cannot set " + src + ".", e ); //$NON-NLS-1$//$NON-NLS-2$
                    }
                }
            }
            catch ( PreferencesException e )
            {
                s_logger.severe( "Could not get default daemon groups from preferences." );
            }
        }

        // User-given locators are lowercased and merged with the locators cached for each group.
        // The set also collapses duplicates.
        Set<LookupLocator> addrs = new HashSet<LookupLocator>();
        for ( LookupLocator init : m_lookupLocators )
        {
            addrs.add( makeLowerCaseLocator( init ) );
        }
        addrs.addAll( getCachedLocatorsForGroups( m_groups ) );

        removeSelfFromLocatorList( addrs );

        // copy to m_lookupLocators if both lists are not identical
        if ( !addrs.equals( new HashSet<LookupLocator>( m_lookupLocators ) ) )
        {
            // The list is replaced only when the merged set differs from its contents, and its
            // order then becomes the set's iteration order. When the two are equal as sets, the
            // original order and any duplicates are kept.
            m_lookupLocators.clear();
            m_lookupLocators.addAll( addrs );
        }
    }

    private void verify()
    {
        verifyJiniConfiguration();
    }

    private void verifyJiniConfiguration()
    {
        // must specify either all groups (null), one or several discovery groups, or at least one lookup locator.
        boolean noGroups = null == m_groups;
        boolean hasGroups = ( null != m_groups && 0 < m_groups.length );
        boolean hasLocators = 0 < m_lookupLocators.size();

        // This only logs and never throws. A daemon without groups or locators is reported as
        // severe, and an app only at fine level. Null groups mean all groups and count as
        // specified.
        if ( !noGroups && !hasGroups && !hasLocators )
        {
            String problem = "has no groups or locators specified for lookup service discovery."; //$NON-NLS-1$
            if ( m_isDaemon )
            {
                problem = "Daemon " + problem + " See RemotingSetup.setGroup()."; //$NON-NLS-1$//$NON-NLS-2$
                s_logger.severe( problem );
            }
            else
            {
                problem = "App " + problem + " These may be specified later via DiscoveryConfiguration.getDiscoveryManager()."; //$NON-NLS-1$//$NON-NLS-2$
                s_logger.fine( problem );
            }
        }
    }

    private String describe()
    {
        StringBuilder s = new StringBuilder();
        s.append( "Daemon: " ).append( m_isDaemon ? "yes" : "no" ); //$NON-NLS-1$//$NON-NLS-2$
        s.append( NL ).append( "Groups: " ).append( stringValueOf( Arrays.asList( m_groups ) ) ); //$NON-NLS-1$
        s.append( NL ).append( "Lookup locators: " ).append( stringValueOf( m_lookupLocators ) ); //$NON-NLS-1$
        s.append( NL ).append( "Product entries: " ).append( stringValueOf( m_productEntries ) ); //$NON-NLS-1$
        // An empty string, not a description, stands for a codebase setup being present.
        s.append( NL ).append( "Embedded class server: " ).append( null == m_codebaseCfgFactory ? "None" : "" ); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        return s.toString();
    }

    private static <T> String stringValueOf( List<T> list )
    {
        // Example: a list of a and b renders as {a,b}, and an empty list as {}.
        StringBuilder sb = new StringBuilder();
        sb.append( "{" ); //$NON-NLS-1$
        boolean first = true;
        for ( T t : list )
        {
            if ( first )
            {
                first = false;
            }
            else
            {
                sb.append( "," ); //$NON-NLS-1$
            }
            sb.append( t.toString() );
        }
        sb.append( "}" ); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * No-op.
     * 
     * @deprecated
     * @return this remoting setup, for method chaining
     */
    @Deprecated
    public RemotingSetup useLusSetup()
    {
        return this;
    }

    private static final class LocatorMonitoringThread extends Thread
    {
        private final Configuration m_cfg;

        public LocatorMonitoringThread( @NonNull Configuration cfg ) {
            m_cfg = cfg;
            // A daemon thread, so it never keeps the JVM alive. It ends only on interrupt or on a
            // failed configuration lookup.
            setDaemon( true );
            setName( "Locator monitor" ); //$NON-NLS-1$
        }

        @Override
        public void run()
        {
            try
            {
                // Get the reference to the discovery manager
                DiscoveryManagement discoveryManager = (DiscoveryManagement) m_cfg.getEntry( //
                        "com.dratetro.workgroup.remoting.services", "discoveryManager", //$NON-NLS-1$//$NON-NLS-2$
                        DiscoveryManagement.class );

                // Both locator and group management are needed. A manager lacking either ends the
                // thread at once without logging.
                if ( !( discoveryManager instanceof DiscoveryLocatorManagement ) )
                {
                    return;
                }
                DiscoveryLocatorManagement dlm = (DiscoveryLocatorManagement) discoveryManager;
                if ( !( discoveryManager instanceof DiscoveryGroupManagement ) )
                {
                    return;
                }
                DiscoveryGroupManagement dgm = (DiscoveryGroupManagement) discoveryManager;

                // The baseline comes from the groups at start. The groups are read again each
                // cycle, so group changes made through the manager are followed.
                Set<LookupLocator> prevConfiguredLocators = getCachedLocatorsForGroups( dgm.getGroups() );

                s_logger.fine( "initial locators: " + LookupLocatorFactory.toString( prevConfiguredLocators ) ); //$NON-NLS-1$

                while ( true )
                {
                    // re-read the configured locators every 1000 ms, or every 15s if we currently know
                    // at least one lookup service.

                    boolean hasSomeRegistrars = ( discoveryManager.getRegistrars().length > 0 );
                    // Polls every second while no lookup service is known, and every 15 seconds
                    // once one is.
                    long waitTime = hasSomeRegistrars ? 15000 : 1000;

                    sleep( waitTime );

                    // get the locator setting of the currently used groups

                    Set<LookupLocator> currConfiguredLocators = getCachedLocatorsForGroups( dgm.getGroups() );

                    // construct sets of locators to add and remove
                    Set<LookupLocator> rmSet = new HashSet<LookupLocator>( prevConfiguredLocators );
                    // Example: previous {A,B} and current {B,C} give remove {A} and add {C}.
                    rmSet.removeAll( currConfiguredLocators );

                    Set<LookupLocator> addSet = new HashSet<LookupLocator>( currConfiguredLocators );
                    addSet.removeAll( prevConfiguredLocators );

                    if ( addSet.size() > 0 || rmSet.size() > 0 )
                    {
                        s_logger.info( "Lookup locators changed: added " + LookupLocatorFactory.toString( addSet ) //$NON-NLS-1$
                                + ", removed " + LookupLocatorFactory.toString( rmSet ) ); //$NON-NLS-1$

                        if ( rmSet.size() > 0 )
                        {
                            // keep locators of currently discovered registrars
                            for ( ServiceRegistrar registrar : discoveryManager.getRegistrars() )
                            {
                                try
                                {
                                    // Locators of registrars discovered right now are spared from
                                    // removal even if they are no longer configured. Each is
                                    // rebuilt through the factory before it is compared with the
                                    // configured locators.
                                    rmSet.remove( LookupLocatorFactory.createLocator( registrar.getLocator() ) );
                                }
                                catch ( RemoteException e )
                                {
                                    // registrar unreachable; skip it
                                }
                            }

                            if ( rmSet.size() > 0 )
                            {
                                dlm.removeLocators( rmSet.toArray( new LookupLocator[ rmSet.size() ] ) );
                            }
                        }
                        if ( addSet.size() > 0 )
                        {
                            dlm.addLocators( addSet.toArray( new LookupLocator[ addSet.size() ] ) );
                        }

                        // The baseline moves on even when some removals were skipped above, so a
                        // spared locator is not removed in a later cycle.
                        prevConfiguredLocators = currConfiguredLocators;
                    }
                }
            }
            catch ( ConfigurationException e )
            {
                s_logger.log( Level.SEVERE, "failed to get the discovery manager", e ); //$NON-NLS-1$
            }
            catch ( InterruptedException e )
            {
                s_logger.log( Level.INFO, "locator monitor interrupted", e ); //$NON-NLS-1$
            }
        }
    }
}

package com.dratetro.workgroup.setup;

import com.dratetro.workgroup.diagnostics.logging.AvidLogManager;
import com.dratetro.workgroup.diagnostics.logging.AvidLoggingSetup;
import com.dratetro.workgroup.diagnostics.remotelogging.RemoteLoggingSetup;
import com.dratetro.workgroup.framework.dns.NetworkUtil;
import com.dratetro.workgroup.health.producer.HealthProducerSetup;
import com.dratetro.workgroup.license.service.consumer.remoting.client.LicenseServiceClient;
import com.dratetro.workgroup.notification.NotificationSetup;
import com.dratetro.workgroup.prefs.PreferencesSetup;
import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.AvidJoinManagerFactory;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.JMXRemoteServer;
import com.dratetro.workgroup.remoting.JiniConfigUtility;
import com.dratetro.workgroup.remoting.LookupLocatorAutomaticDiscovery;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.entry.NameEntryFactory;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.RedundantProcessEntry;
import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumerSetup;
import com.dratetro.workgroup.util.HostUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketPermission;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.JoinManager;

/**
 * Enforces consistency of workgroup process setup.
 * <p/>
 * This class is a singleton and must be initialized by calling the {@link #install()} method.
 * <p/>
 * This class encapsulates the setup procedures that are common to most workgroup processes. That is,
 * if your process uses workgroup infrastructure, then you can use this class to ensure that it is
 * set up in a known, logged, consistent manner.
 *
 */
public final class WorkgroupProcessSetup
{
    /**
    * The setup exception to be thrown when exceptions occur during configuration
    */
	public static class SetupException extends Exception
	{
		private static final long serialVersionUID = 3246022400501357655L;

		/**
		 * 
		 * @param message  The exception message
		 */
	    public SetupException(String message)
	    {
	        super(message);

	    }
	    
	    public SetupException(String message, Throwable cause)
	    {
	        super(message, cause);
	    }
    }

    // *************************************************************************
    // static fields
    // *************************************************************************

    private static final Logger s_logger = Logger.getLogger(WorkgroupProcessSetup.class.getPackage().getName());

    // by default, the capability of the process is 0 (none);
    private static final WorkgroupCapability DEFAULT_CAPABILITIES = new WorkgroupCapability(0L);

    /**
     * Created eagerly when the class loads. The component setups below are fetched from their own
     * singletons during this construction.
     */
    private static WorkgroupProcessSetup s_instance = new WorkgroupProcessSetup();

    private boolean m_isInstalled = false;
    private WorkgroupCapability m_capability = DEFAULT_CAPABILITIES;
    private ProductInfo m_productInfo = null;

    private final PreferencesSetup m_prefsSetup = PreferencesSetup.getInstance();
    private final RemotingSetup m_remotingSetup = RemotingSetup.getInstance();
    private final NotificationSetup m_notificationSetup = NotificationSetup.getInstance();
    private final AvidLoggingSetup m_avidLoggingSetup = AvidLoggingSetup.getInstance();
    private final RemoteLoggingSetup m_remoteLoggingSetup = RemoteLoggingSetup.getInstance();
    private final HealthProducerSetup m_healthProducerSetup = HealthProducerSetup.getInstance();
	private final AvidTimeSynchronizationServiceConsumerSetup m_timeSyncConsumerSetup =
    		AvidTimeSynchronizationServiceConsumerSetup.getInstance();

    // *************************************************************************
    // property strings
    // *************************************************************************
    // These can be set to "true" or "false" (case-insensitive) to turn the capability on or off.
    
    /** Set to "true" or "false" (case-insensitive) to turn time-synch on or off */
    public static final String PROPERTY_TIMESYNC_ENABLE = "com.dratetro.workgroup.timesync.enable";
    /** Set to "true" or "false" (case-insensitive) to turn delayed-registration on or off */
    public static final String PROPERTY_DELAYEDREGISTRATION_ENABLE = "com.dratetro.workgroup.delayedregistration.enable";
    /** Set to "true" or "false" (case-insensitive) to turn licensing on or off */
    public static final String PROPERTY_LICENSING_ENABLE = "com.dratetro.workgroup.licensing.enable";
    /** Set to "true" or "false" (case-insensitive) to turn locator-autodiscovery on or off */
    public static final String PROPERTY_LOCATOR_AUTODISCOVER_ENABLE = "com.dratetro.workgroup.locatorautodiscover.enable";
    /** Set to "true" or "false" (case-insensitive) to turn the JMX Server on or off */
    public static final String PROPERTY_JMXSERVER_ENABLE = "com.dratetro.workgroup.jmxserver.enable";
    /** If set, this will be used as the FQDN for this WG process */
    public static final String PROPERTY_FQDN = "com.dratetro.workgroup.hostname";
    /** If set, override detection of host name and use full-DNS path for this WG process */
    public static final String PROPERTY_ALWAYSUSEHOSTNAME = "com.dratetro.workgroup.hostname.alwaysusehostname";
    /** Set the DNS query cache time-to-live in seconds. Defaults to 60 secs; 0 or unset keeps the default. */
    public static final String PROPERTY_DNSCACHE_TTL = "com.dratetro.workgroup.nameresolution.dnscache.ttl";
    /** Set the DNS unfound query cache negative time-to-live in seconds. Defaults to 10 secs; 0 or unset keeps the default. */
    public static final String PROPERTY_DNSCACHE_NEGTTL = "com.dratetro.workgroup.nameresolution.dnscache.negativettl";

    /** Set to "true" or "false" (case-insensitive) to turn logging on or off */
    public static final String PROPERTY_LOGGING_ENABLE = "com.dratetro.workgroup.logging.enable";
    /** Set to "true" or "false" (case-insensitive) to turn remote logging on or off */
    public static final String PROPERTY_REMOTELOGGING_ENABLE = "com.dratetro.workgroup.logging.remote.enable";
    /** Set to "true" or "false" (case-insensitive) to turn the health producer on or off */
    public static final String PROPERTY_HEALTH_ENABLE = "com.dratetro.workgroup.health.enable";

    // *************************************************************************
    // singleton
    // *************************************************************************

    private WorkgroupProcessSetup()
    {
        /* do not instantiate */
    }

    /**
     * Get the singleton instance.
     */
    public static WorkgroupProcessSetup getInstance()
    {
        return s_instance;
    }

    /**
     * Get the capabilities of the process; either the value of the last call to {@link #setCapabilities(WorkgroupCapability)} or the default (no capabilities).
     */
    public WorkgroupCapability getCapabilities()
    {
        return m_capability;
    }

    /**
     * Get the product info previously added by the last call to {@link #addProductEntry(Entry)}.
     */
    public ProductInfo getProductInfo()
    {
        return m_productInfo;
    }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isWindows} */
	@Deprecated 
    public static boolean isWindows() { return HostUtil.isWindows(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isWin32} */
	@Deprecated 
	public static boolean isWin32() { return HostUtil.isWin32(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isWin64} */
	@Deprecated 
	public static boolean isWin64() { return HostUtil.isWin64(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isWin2000} */
	@Deprecated 
	public static boolean isWin2000() { return HostUtil.isWin2000(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isWinXP} */
	@Deprecated 
	public static boolean isWinXP() { return HostUtil.isWinXP(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isVista} */
	@Deprecated 
	public static boolean isVista() { return HostUtil.isVista(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isLinux} */
	@Deprecated 
	public static boolean isLinux() { return HostUtil.isLinux(); }

	/** @deprecated Use {@link com.dratetro.workgroup.util.HostUtil#isMac} */
	@Deprecated 
	public static boolean isMac() { return HostUtil.isMac(); }
	
	// *************************************************************************
	// public setup methods
	// *************************************************************************

    /**
     * Add a product entry, only a single product entry per workgroup process may be added.
     * <p/>
     * This method facilitates future service discovery filtering based on attributes added to services by suppliers and declared requirements based on those attributes by consumers.
     * <p/>
     * <b>It is mandatory to call this method once per process.</b>
     */
    public WorkgroupProcessSetup addProductEntry(final Entry entry) throws SetupException
    {
    	// Only a ProductInfo is verified, stored and shared; any other Entry goes to remoting
    	// unchecked. Verification comes first, so a rejected ProductInfo never becomes
    	// m_productInfo.
    	if (entry instanceof ProductInfo) {
    		final ProductInfo productInfo = (ProductInfo)entry;
    		verify(productInfo);
    		m_productInfo = productInfo;
    		
    		// Hand the ProductInfo entry to any getter classes who need it.
    		NameEntryFactory.setProductInfo(productInfo);
    		PreferencesSetup.getInstance().setProductInfo(productInfo);
    	}
        
    	try {
			// If remoting fails after a ProductInfo was stored, that ProductInfo stays in place.
			getRemotingSetup().addProductEntry(entry);
		} catch (ConfigurationException e) {
			throw new SetupException("Could not add product entry.", e);
		}
        return this;
    }
    


    /**
     * Set the capabilities that this process has. Applications should do this. By default, the process has no capabilities.
     */
    public WorkgroupProcessSetup setCapabilities(final WorkgroupCapability capability) throws SetupException {
    	// Rejecting null keeps getCapabilities from ever returning null.
    	if (null == capability)
    		throw new SetupException("capability cannot be null");
    	m_capability = capability;
        return this;
    }


    /**
     * Mark our process as running as a daemon within the workgroup.
     * <ul>
     * <li>Makes preferences daemon</li>
     * <li>Makes remoting daemon</li>
     * </ul>
     */
    public WorkgroupProcessSetup setDaemon() throws SetupException
    {
    	s_logger.config("setDaemon()");
    	
    	// This replaces any capability set earlier, and a later setCapabilities replaces DAEMON in
    	// turn.
    	setCapabilities(WorkgroupCapability.DAEMON);

        try {
        	// must be done in dependency order.
        	m_prefsSetup.setDaemon();
            m_remotingSetup.setDaemon();
        } catch (ConfigurationException e) {
        	final String errmsg = "Could not set daemon status on remoting layer.";
        	s_logger.log(Level.SEVERE, errmsg, e);
            throw new SetupException(errmsg, e);
        }

        return this;
    }
    
    /**
     * Get the Preferences Setup Manager Singleton (as is the way with framework classes:).
     */
    public PreferencesSetup getPreferencesSetup()
    {
    	return m_prefsSetup;
    }

    /**
     * Get the Remoting Manager Singleton (as is the way with framework classes:).
     */
    public RemotingSetup getRemotingSetup()
    {
        return m_remotingSetup;
    }

    /**
     * Get the notification service.
     */
    public NotificationSetup getNotificationSetup()
    {
        return m_notificationSetup;
    }

    /**
     * Get the standard Avid Logger manager singleton. 
     */
    public AvidLoggingSetup getLoggingSetup()
    {
        return m_avidLoggingSetup;
    }
    
    /** 
     * Get the Logging Service local-side interface. The Singleton is "setup" when this class is installed. 
     * But remote logging is a separate capability, so it's separate from setup.
     * 
     * @return The Remote Logging Setup Singleton.
     */
    public RemoteLoggingSetup getRemoteLoggingSetup()
    {
    	return m_remoteLoggingSetup;
    }

    /**
     * Get the health producer service.
     */
    public HealthProducerSetup getHealthProducerSetup()
    {
        return m_healthProducerSetup;
    }

    /**
     * Setup the workgroup process.
     * This installs preferences, logging, remoting, notifications and licensing.
     * <p/>
     * This method should be called at the top of main().
     */
    public void install() throws SetupException
    {
        s_logger.info("Installing workgroup process setup.");

        verify();

        // m_productInfo stays null unless addProductEntry was given a ProductInfo.
        if (null != m_productInfo)
        	s_logger.info("Product: " + m_productInfo.m_name + ", version " + m_productInfo.m_version + ", build " + m_productInfo.m_build);

        // The capability will now be the last one set by setCapability, or the default.

        try {
            // SetupException and UnsatisfiedLinkError are rethrown unchanged. Any other Exception
            // or Throwable is wrapped in a SetupException. The catch order matters, because the
            // last two clauses would also match the first two types.
            doInstall();
            s_logger.config("Installation of workgroup process setup completed.");
        } catch (SetupException e) {
        	s_logger.log(Level.SEVERE, "Workgroup process setup failed.", e);
        	throw e;
        } catch (UnsatisfiedLinkError e) {
        	s_logger.log(Level.SEVERE, "Workgroup process setup failed: Could not locate native library or method.", e);
        	throw e;
		} catch (Exception e) {
        	final String errmsg = "Workgroup process setup failed due to unexpected exception.";
        	s_logger.log(Level.SEVERE, errmsg, e);
        	throw new SetupException(errmsg, e);
		} catch (Throwable e) {
        	final String errmsg = "Workgroup process setup failed due to error.";
        	s_logger.log(Level.SEVERE, errmsg, e);
        	throw new SetupException(errmsg, e);
        }
    }

    /**
     * Returns whether install() has completed successfully.
     */
    public boolean isInstalled() {
    	return m_isInstalled;
    }

    /**
     * Calls System.exit after 100ms. Why have this method? The JMX action interface uses a return value, so you cannot just call System.exit
     * in your action: the result cannot be set. Use this method to do a System.exit soon in the future, and still return to your action caller.
     * Why not 0?? Because sitting in a thread.sleep gives the VM an opportunity to find and run a higher priority thread, which is what we want.
     */
    public void callSystemExit()
    {
    	// The exit thread is not a daemon. An interrupt during the sleep only cuts the delay
    	// short; System.exit(0) is still called, and it runs the registered shutdown hooks.
    	Thread systemExiter = new Thread() {
    		@Override
    		@edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_EXIT")
    		public void run() {
    			try {
    				Thread.sleep(100);
				} catch (InterruptedException interruptedDuringSleep) {
					//just give us the right to run.  
				}
    			System.exit(0);
    		}
    	};
    	systemExiter.start();
    }
    

    // *************************************************************************
    // private
    // *************************************************************************

    /**
     * Do some sanity checks.
     */
    private void verify()
    {
        // This is only a warning; install continues when the class is loaded from workgroups.jar.
        if (this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath().endsWith("workgroups.jar"))
        {
            s_logger.warning("Workgroups.jar is deprecated. Use wgframework.jar instead.");
        }
    }

    // actual process setup
    private void doInstall() throws SetupException
    {
        // m_isInstalled becomes true only at the end of this method. A call after a failed install
        // therefore passes this check and repeats the steps.
        if (m_isInstalled)
            throw new SetupException("WorkgroupProcessSetup.install() called more than once. " +
                "Currently, only a single install() is supported.");

        // Here is where we put things in the "right" order, so that if a fatal error occurs,
        // it is because of infrastructure, not application.
        // As a rule, do the logging stuff after the registry stuff.
        
        
        loadWorkgroupProperties();  // must be first
        
        // put out some useful warnings to developers
        if (m_capability == DEFAULT_CAPABILITIES)
        	s_logger.warning("Call setCapabilities() to support optional capabilities like health and remote logging.");
        
        // Every switch read from here on comes from system properties, which now include any
        // values from workgroup.properties.
        setupSocketSecurity(); // must be before setupNameResolution
        setupNameResolution(); // check name resolution before anything else to make sure that everything is set up to resolve names

        setupPreferences();
        setupRemoting();
        setupNotifications(); // must be after setupRemoting

        setupLogging(); // enable standard logging first
        setupRemoteLogging(); // enable remote logging, a capability of the process
        
        setupHealth(); // must be after setupRemoting and setupNotifications

        setupTimeSync(); // must be after setupRemoting and setupNotifications
        
        setupDelayedRegistration(); // must be after setupTimeSync, setupNotifications, setupRemoting  (see setupDelayedRegistration).

        setupLicensing(); // must be after setupRemoting
        
        setupJMXServer(); // must be after caching name resolution, just above.
        
        setupLocatorDiscovery();  // must be near-last

        
        // Check the deferred logging setup, it's only "on" if actively configured; and just once here. 
        // Now that we're done with the setup... 
        AvidLogManager.setDeferredProcessing(AvidLogManager.isDeferredProcessingConfigured());

        // Now that we've done the entire setup, let's add a ShutdownHook so we can clean things up.
        try {
        	// The hook is registered only after every step above has succeeded, so a failed
        	// install leaves no hook behind.
        	assert (null == m_shutdownHook) : "Shutdown hook not null";
        	final ShutdownHook shutdownHook = new ShutdownHook();
 			// IllegalStateException means the JVM is already shutting down, and SecurityException
 			// means the shutdownHooks RuntimePermission is missing. In both cases install still
 			// completes, with m_shutdownHook left null.
 			Runtime.getRuntime().addShutdownHook(shutdownHook);
 			m_shutdownHook = shutdownHook;  // only save it if we succeed.
 			
		} catch (IllegalStateException exc) {
			// this is "shutdown in progress", so we can't add it and don't need to.
			
		} catch (SecurityException exc) {
			s_logger.log(Level.WARNING,"Shutdown hook could not be added for WorkgroupProcessSetup; need RuntimePermission(\"shutdownHooks\")",exc);
 		}
        
        m_isInstalled = true;
    }

    private void setupSocketSecurity() {
    	// Unless disabled by property, add a SocketPermission to the current policy.
    	// Otherwise wrap the current policy so that every SocketPermission is granted.
    	boolean isConfigured = Boolean.valueOf(System.getProperty("com.dratetro.workgroup.security.socketpermission.enabled", "true"));
    	if (isConfigured) {

    		try {
    			// Runs when the property is unset or "true" in any case. It grants accept, listen,
    			// connect and resolve for ports 1024 to 65535 on any host to code from any http
    			// location, on top of the current policy; ports below 1024 are not covered.
    			final CodeSource httpSource = new CodeSource(new URL("http://*/-"), (Certificate[])null);
    			final SocketPermission sockperm = new SocketPermission("*:1024-65535", "accept,listen,connect,resolve");
    			final Policy currentPolicy = Policy.getPolicy();
    			Policy.setPolicy(new Policy() {
    				@Override
    				public void refresh() {
    					currentPolicy.refresh();
    				}

    				@Override
    				public boolean implies(ProtectionDomain domain, Permission permission) {
    					if (permission instanceof SocketPermission && domain != null
    							&& httpSource.implies(domain.getCodeSource()) && sockperm.implies(permission)) {
    						return true;
    					}
    					return currentPolicy.implies(domain, permission);
    				}

    				@Override
    				public PermissionCollection getPermissions(CodeSource source) {
    					return currentPolicy.getPermissions(source);
    				}

    				@Override
    				public PermissionCollection getPermissions(ProtectionDomain domain) {
    					return currentPolicy.getPermissions(domain);
    				}});
    		} catch (MalformedURLException mfue) {
    			s_logger.log(Level.WARNING, "Could not add SocketPermission to Security Policy.  Details: " + mfue, mfue);
    		}
    	} else {
    		final Policy oldPolicy = Policy.getPolicy();
    		// With the property set to anything but "true", the installed Policy grants every
    		// SocketPermission and leaves every other permission to the previous policy. "*" with
    		// all four actions implies any host and port. Replacing the policy throws
    		// SecurityException if a security manager denies it, and install wraps that in a
    		// SetupException.
    		java.security.Policy.setPolicy(new java.security.Policy() {
    			/** Everybody can have one of these. */
    			private final SocketPermission m_sockperm = new SocketPermission("*", "accept,listen,connect,resolve");

    			@Override
    			public void refresh() {
    				oldPolicy.refresh();
    			}

    			@Override
    			public boolean implies(ProtectionDomain domain, Permission permission) {
    				if (permission instanceof SocketPermission) {
    					return m_sockperm.implies(permission);
    				}
    				else {
    					return oldPolicy.implies(domain, permission);  // everything else is decided by the old policy
    				}
    			}

    			@Override
    			public PermissionCollection getPermissions(CodeSource source) {
    				return makePermissionCollection(oldPolicy.getPermissions(source));
    			}

    			@Override
    			public PermissionCollection getPermissions(ProtectionDomain domain) {
    				return makePermissionCollection(oldPolicy.getPermissions(domain));
    			}

    			private PermissionCollection makePermissionCollection(final PermissionCollection oldPermissions) {

    				return new PermissionCollection() {
    					private static final long serialVersionUID = 1L;

    					@Override
    					public boolean implies(Permission permission) {
    						if (permission instanceof SocketPermission) {
    							return m_sockperm.implies(permission);
    						}
    						else {
    							return oldPermissions.implies(permission);  // everything else is decided by the old permissions
    						}
    					}

    					@Override
    					public Enumeration<Permission> elements() {
    						final Enumeration oldElements = oldPermissions.elements();
    						return new Enumeration<Permission>() {

    							// Return our socket permission as the first element.
    							// Also filter out socket permissions from the inner enumeration
    							//    (must NOT see the same SocketPermission twice)
    							private final Object LAZY = new Object();
    							// Worked example: if the wrapped collection enumerates A, a
    							// SocketPermission S, then B, this enumeration yields m_sockperm,
    							// A, B.
    							private Object next = m_sockperm;  // we can't do "hasMore" until we get the first element, so stick ours in there first
    							private boolean hasMore = true;
    							// next holds the element still to be handed out, or LAZY once it
    							// has been handed out; the inner enumeration is read only in the
    							// LAZY state, so repeated calls without nextElement never skip an
    							// element.
    							public boolean hasMoreElements() {
    								// if next == lazy, we must inspect the contained enumeration and skip past any socket permissions
    								if (next == LAZY) {
    									// we need to do this at least once: if oldelements is empty, we'll take hasMore == false
    									do {
    										// The loop runs at least once, so an empty inner
    										// enumeration sets hasMore to false and the
    										// enumeration ends after m_sockperm.
    										hasMore = oldElements.hasMoreElements();
    										if (hasMore) {
    											next = oldElements.nextElement();
    										}
    									} while (hasMore && next instanceof SocketPermission);
    								}
    								return hasMore;
    							}

    							public Permission nextElement() {
    								if (hasMoreElements()) {
    									Permission next2 = (Permission)next;  // get the cast thing, it's returned below
        								// Marking next as LAZY makes the following hasMoreElements
        								// read ahead from the inner enumeration.
        								next = LAZY; // flag for next time, next is gone.
    									return next2;
    								} else {
    									throw new NoSuchElementException("enumeration");
    								}
    							}};
    					}

    					@Override
    					public void add(Permission permission) {
    						// Additions go to the wrapped collection, but a SocketPermission added
    						// here is still decided by m_sockperm in implies.
    						oldPermissions.add(permission);
    					}};
    			}});
    	}
	}

	/**
     * Load some uniquely named workgroup properties from a file in the installer area. Allows us to distribute unique configuration.
     */
	private void loadWorkgroupProperties() {
		s_logger.finest("Trying to load workgroup properties ...");
		File stateDir;
		try {
			stateDir = JiniConfigUtility.getStateDir();
		} catch (Exception statedefaulterror) {
			// Without a state directory no file is read, and install goes on with the existing
			// system properties.
			return;  // never mind
		}
		
		File propertiesFile = new File(new File(stateDir, "config"), "workgroup.properties");
		if (propertiesFile.exists()) {
			try {
				// Properties.load puts every key into the system properties, so a value in the
				// file replaces one given on the command line under the same key.
				FileInputStream fis = new FileInputStream(propertiesFile);
				try {
					System.getProperties().load(fis);
					s_logger.info("Loaded workgroup properties from " + propertiesFile.getAbsolutePath() + ".");
				} finally {
					try {
						fis.close();
					} catch (IOException ioexc) {
						// ignored
					}
				}
			} catch (Exception readerror) {
				s_logger.log(Level.SEVERE, "Workgroup.properties file exists, but could not be loaded, at: " + propertiesFile.getAbsolutePath(), readerror);
			}
		} else {
			s_logger.finer("No workgroup.properties file found at " + propertiesFile.getAbsolutePath());
		}
	}

	// Verify that we have proper product information.
    private void verify(final ProductInfo productInfo) throws SetupException {
    	m_prefsSetup.verify(productInfo);
    }

    // Must be done first, before notifications, remoting, logging... anything.
    private void setupPreferences() throws SetupException
    {
        s_logger.fine("Setting up preferences package.");
        m_prefsSetup.install();
    }
    
   // Must come before notifications.
    private void setupRemoting() throws SetupException
    {
        s_logger.fine("Setting up remoting.");

        try {
            m_remotingSetup.install();
        } catch (ConfigurationException e) {
        	final String errmsg = "Could not configure workgroup remoting.";
        	s_logger.log(Level.SEVERE, errmsg, e);
            throw new SetupException(errmsg, e);
        } catch (IOException e) {
        	final String errmsg = "Could not install workgroup remoting.";
        	s_logger.log(Level.SEVERE, errmsg, e);
            throw new SetupException(errmsg, e);
        }
    }
    
   // Must come after remoting.
    private void setupNotifications() throws SetupException
    {
        s_logger.fine("Setting up notifications.");

        try {
            m_notificationSetup.install();
        } catch (ConfigurationException e) {
        	final String errmsg = "Could not set set up notification producers.";
        	s_logger.log(Level.SEVERE, errmsg, e);
        	throw new SetupException(errmsg, e);
        }
    }

    
    private void setupTimeSync() throws SetupException {
    	s_logger.fine("Setting up workgroup time synchronization.");
    	String timesync_enable = System.getProperty(PROPERTY_TIMESYNC_ENABLE);
        // Only the value "false", in any case, disables time sync; unset or any other value keeps
        // it on. Failures below abort install.
        if (timesync_enable != null && timesync_enable.equalsIgnoreCase("false")) {
        	s_logger.warning("Timesync capability is off because it is disabled via system property [" + PROPERTY_TIMESYNC_ENABLE + "].");
        	return;        	
        }
        
        try {
			m_timeSyncConsumerSetup.install();
		} catch (IServiceRegistrant.RegistrationException e) {
			final String errmsg = "Could not register for workgroup time synchronization.";
    		s_logger.log(Level.SEVERE, errmsg, e);
    		throw new SetupException(errmsg, e);
		} catch (ConfigurationException e) {
			final String errmsg = "Could not set up workgroup time synchronization due to configuration error.";
    		s_logger.log(Level.SEVERE, errmsg, e);
    		throw new SetupException(errmsg, e);
		}
    }
    
    
    private void setupDelayedRegistration() {
    	s_logger.fine("Setting up delayed registration in the JoinManager.");
    	String delayedreg_enable = System.getProperty(PROPERTY_DELAYEDREGISTRATION_ENABLE);
        if (delayedreg_enable != null && delayedreg_enable.equalsIgnoreCase("false")) {
        	s_logger.warning("Delayed Registration capability is off because it is disabled via system property [" + PROPERTY_DELAYEDREGISTRATION_ENABLE + "].");
        	return;        	
        }
    }

    //Must come after remoting

    private void setupLicensing() throws SetupException
    {
        s_logger.fine("Setting up License Service client.");
    	// it's "disabled" unless you turn it on.
        String licensing_enable = System.getProperty(PROPERTY_LICENSING_ENABLE,"false");
        // Licensing is off unless set. Any value other than "false", in any case, turns it on, so
        // "yes" enables it.
        if (licensing_enable.equalsIgnoreCase("false")) {
        	s_logger.finer("License Client capability is off because it is disabled via system property [" + PROPERTY_LICENSING_ENABLE + "].");
        	return;        	
        }
        

        try {
        	LicenseServiceClient.getInstance();
        } catch (Exception e) {
        	final String errmsg = "Could not set up workgroup licensing client.";
        	s_logger.log(Level.SEVERE, errmsg, e);
            throw new SetupException(errmsg, e);
        }
    }
    
    private void setupLocatorDiscovery() throws SetupException {
    	s_logger.fine("Setting up automatic lookup locator discovery.");
		
    	// On unless explicitly turned off.
    	String locator_enable = System.getProperty(PROPERTY_LOCATOR_AUTODISCOVER_ENABLE,"true");
    	// This is the reverse of the licensing rule: any value other than "true" turns writing
    	// off. install still runs, with false.
    	boolean setting = locator_enable.equalsIgnoreCase("true");
    	s_logger.finer("Lookup locator auto-discovery writing capability is " + (setting ? "on" : "off") + ";  It is controlled by system property [" + PROPERTY_LOCATOR_AUTODISCOVER_ENABLE + "].");
    	
    	try {
			// A failure here is fatal to install, unlike logging, remote logging and health, whose
			// failures are only logged.
			LookupLocatorAutomaticDiscovery.getInstance().install(setting);
		} catch (Exception ex) {
        	final String errmsg = "Could not set up lookup locator auto-discovery.";
        	s_logger.log(Level.SEVERE, errmsg, ex);
            throw new SetupException(errmsg, ex);
		}
    }
    
    /**
     * Setup the JMX remote access server.  
     * <p>
     * If enabled, the server is started on a separate daemon thread.
     */
    private void setupJMXServer() {
    	s_logger.fine("Setting up JMX remote access server.");
    	String strEnable = System.getProperty(PROPERTY_JMXSERVER_ENABLE);
    	// With the property unset, the default follows whether m_capability has CAPABILITY_JMX. An
    	// explicit value other than "true" disables the server.
    	if (strEnable == null) {
    		// default: enabled only for processes with the JMX capability
	    	strEnable = m_capability.hasCapability(WorkgroupCapability.CAPABILITY_JMX) ? "true" : "false"; 
    	}
    	
    	if (strEnable.equalsIgnoreCase("true")) {
			Thread t = new Thread(
        		new Runnable() {
					@Override
					public void run() {
				    	try {
				    		JMXRemoteServer.getInstance().start(HostUtil.getCachedHostName(), 0); // port 0
				    	} catch (Exception exc) {
				    		s_logger.log(Level.SEVERE, "Could not set up JMX server.", exc);
				    	}
					}});
        	// It runs on a daemon thread, so JMX startup never holds the JVM open or blocks
        	// install. A start failure is only logged, and install still succeeds.
        	t.setDaemon(true);
        	t.setName("JMX initialization");
        	t.start();
    	} else {
			s_logger.fine("JMX server disabled via property com.dratetro.workgroup.jmxserver.enable");
    	}
    }

	private static final String getSinglyAssignedIPAddress()
	{
		// On a Mac the address of InetAddress.getLocalHost is returned without counting
		// interfaces.
		if (HostUtil.isMac())
		{
			try
			{
				InetAddress LocalHost = InetAddress.getLocalHost();
				String ipStr = LocalHost.getHostAddress();
				s_logger.log(Level.WARNING, "Simplified Mac IP address assumed to be " + ipStr);
				return ipStr;
			}
			catch (UnknownHostException e1)
			{
				s_logger.log(Level.WARNING, "Could not get host IP address. Details: " + e1, e1);
				return null;
			}
		}    		
		try
		{
			InetAddress[] ipAddrs = HostUtil.getLocalAddresses();
			// An address is returned only when exactly one local address exists. With none or
			// several, the addresses are logged and the null return makes the caller fall back to
			// the FQDN.
			if(ipAddrs.length == 1)
			{
				return ipAddrs[0].getHostAddress();
			}

			for(int i = 0; i<ipAddrs.length; i++)
			{
				s_logger.info("Assigned IP addresses: " + ipAddrs[i].getCanonicalHostName() + " -- " + ipAddrs[i].getHostAddress());
			}
		}
		catch (UnknownHostException e1)
		{
			s_logger.log(Level.WARNING, "Could not get host IP addresses.  Details: " + e1, e1);
		}
		return null;
	}

	private void setupNameResolution()
    {
    	// Every failure in this method is logged and swallowed, so install continues even if
    	// java.rmi.server.hostname was not set.
    	try {
            // Set DNS cache policy.
    		Integer cacheTTL = Integer.getInteger(PROPERTY_DNSCACHE_TTL);
    		
    		Integer finalCacheTTL = 60;
    		Integer cacheNTTL = Integer.getInteger(PROPERTY_DNSCACHE_NEGTTL);
    		Integer finalCacheNTTL = 10;
    		// Worked example: with both properties unset the TTLs are 60 and 10 seconds. A value
    		// of 300 gives 300. A value of 0 keeps the default, and so does a value that is not a
    		// number, because Integer.getInteger returns null for it. A negative value is passed
    		// through as it is.
    		if (cacheTTL != null && cacheTTL.intValue() != 0) { // we have a value and it's not zero
    			finalCacheTTL = cacheTTL;
    		}

    		if (finalCacheTTL != 0) { // don't set if zero
    			Security.setProperty("networkaddress.cache.ttl", finalCacheTTL.toString());
    		}

    		if (cacheNTTL != null && cacheNTTL.intValue() != 0) { // we have a value and it's not zero
    			finalCacheNTTL = cacheNTTL;
    		}

    		if (finalCacheNTTL != 0) { // don't set if zero
    			Security.setProperty("networkaddress.cache.negative.ttl", finalCacheNTTL.toString());
    		}

    		// Use the configured host name, else a single assigned IP address, else the FQDN.
    		String hostNameStr = System.getProperty(PROPERTY_FQDN);
    		// Precedence: the configured host name first. Then, unless alwaysusehostname is
    		// "true", a single local IP address. Then the FQDN from NetworkUtil. If none of these
    		// yields a value, java.rmi.server.hostname is left as it was.
    		if(hostNameStr != null && hostNameStr.length()>0)
    		{
    			s_logger.info("Setting java.rmi.server.hostname to configured FQDN: " + hostNameStr);
    			System.setProperty("java.rmi.server.hostname", hostNameStr);
    		}
    		else
    		{
    			String alwaysHostName = System.getProperty(PROPERTY_ALWAYSUSEHOSTNAME);
    			if(alwaysHostName != null && alwaysHostName.equalsIgnoreCase("true"))
    			{
    				//force full hostname use
    			}
    			else
    			{
    				//use the IP Address iff one single IP Address exists.
    				//Otherwise go lookup the machine's FQDN
    				String ipAddress = getSinglyAssignedIPAddress();
    				if(ipAddress != null)
    				{	
    					s_logger.info("Setting java.rmi.server.hostname to IP: " + ipAddress);
    					System.setProperty("java.rmi.server.hostname", ipAddress);
    					return;  // the only return
    				}
    			}
    			hostNameStr = new NetworkUtil().getFullyQualifiedDomainName();            
    			if(hostNameStr != null && hostNameStr.length()>0)
    			{
    				s_logger.info("Setting java.rmi.server.hostname to FQDN: " + hostNameStr);
    				System.setProperty("java.rmi.server.hostname", hostNameStr);
    			}
    		}            
    	} catch (Exception e) {
    		s_logger.log(Level.WARNING, "Could not determine this machine's FQDN.  Details: " + e, e);
    	} catch (UnsatisfiedLinkError e) {
    		if (HostUtil.isWindows()) {
    			s_logger.warning("Could not load WGFramework DLL in order to get machine's FQDN.");
    		}
    	} catch (Throwable e) {
    		s_logger.log(Level.WARNING, "Could not determine this machine's FQDN.  Details: " + e, e);
    	}
    }

    private void setupLogging()
    {
    	s_logger.fine("Setting up remote.");
    	
    	// enabled unless turned off.
        String strEnable = System.getProperty(PROPERTY_LOGGING_ENABLE);
		// Logging stays on unless the property is "false". An install failure is logged and setup
		// continues.
		if (strEnable != null && strEnable.equalsIgnoreCase("false")) {
        	s_logger.warning("Logging capability is off because it is disabled via system property [" + PROPERTY_LOGGING_ENABLE + "].");
        	return;        	
        }
        
        try {
			m_avidLoggingSetup.install();
		} catch (AvidLoggingSetup.InstallException e) {
			s_logger.log(Level.SEVERE, "Could not setup logging.",e);
		}
    }
    
    private void setupRemoteLogging()
    {
        // enabled unless turned off, and only with the remote logging capability.
        String strEnable = System.getProperty(PROPERTY_REMOTELOGGING_ENABLE);
		if (strEnable != null && strEnable.equalsIgnoreCase("false")) {
        	s_logger.warning("Remote Logging capability is off because it is disabled via system property [" + PROPERTY_REMOTELOGGING_ENABLE + "].");
        	return;        	
        }

		// The property can only turn remote logging off. It runs only when m_capability has
		// CAPABILITY_REMOTE_LOGGING, and its failures are logged without stopping install.
		if (m_capability.hasCapability(WorkgroupCapability.CAPABILITY_REMOTE_LOGGING)) {
			s_logger.fine("Setting up remote logging.");

        	try {
        		m_remoteLoggingSetup.install();
			} catch (RemoteLoggingSetup.InstallException e) {
				s_logger.log(Level.SEVERE, "Could not setup remote logging.",e);
			}
		}
		else {
			s_logger.info("Remote logging capability is off.");
		}
    }
    
	// Relies on notifications and remoting.
    private void setupHealth() 
    {

    	// enabled unless turned off, and only with the health capability.
        String strEnable = System.getProperty(PROPERTY_HEALTH_ENABLE);
		if (strEnable != null && strEnable.equalsIgnoreCase("false")) {
        	s_logger.warning("Health Producer capability is off because it is disabled via system property [" + PROPERTY_HEALTH_ENABLE + "].");
        	return;        	
        }

		// Runs only when the property is not "false" and m_capability has CAPABILITY_HEALTH.
		// Registration or configuration failures are logged and install continues.
		if (m_capability.hasCapability(WorkgroupCapability.CAPABILITY_HEALTH)) {
			s_logger.fine("Setting up health producer.");

        	try {
				HealthProducerSetup.getInstance().install();
			} catch (IServiceRegistrant.RegistrationException e) {
	        	s_logger.log(Level.SEVERE, "Could not register health producer", e);
			} catch (ConfigurationException e) {
	        	s_logger.log(Level.SEVERE, "Could not setup health producer due to configuration error.", e);
			}
		}
		else {
			s_logger.info("Health producer capability is off.");
		}
    	
    }
    



    /**
     * The registered ShutdownHook instance; set only after install has added it successfully.
     */
    private ShutdownHook m_shutdownHook = null;
    /**
     * Runs at JVM exit, including the System.exit from callSystemExit, and removes time sync,
     * health and locator discovery.
     */
    private class ShutdownHook extends Thread {
    	@Override
    	public void run() {
            m_timeSyncConsumerSetup.remove();
    		m_healthProducerSetup.remove();
    		LookupLocatorAutomaticDiscovery.getInstance().uninstall();
    	}
    };
    
    /**
     * The RedundantProcessEntry instance, guarded by m_redundantProcessEntryLock.
     */
    private final Object m_redundantProcessEntryLock = new Object();
    private RedundantProcessEntry m_redundantProcessEntry = null;
    
    /**
     * Return current RedundantProcessEntry, or null if none exists. 
     */
    public RedundantProcessEntry getRedundantProcessEntry() {
    	// Reads under the same lock that updateRedundantProcessEntry writes under, so callers see
    	// the latest swapped value.
    	synchronized (m_redundantProcessEntryLock) {
    		return m_redundantProcessEntry;
    	}
    }
    
    /**
     * Create, update or remove the RedundantProcessEntry from the RedundantServiceEntry attributes
     * of all join managers, and publish any change to them.
     */
    public void updateRedundantProcessEntry() {
    	// This method never throws. Each join manager is guarded on its own, and anything else is
    	// logged as a warning.
    	try {
    	
    	// 	true if at least one RedundantServiceEntry says it is primary.
	    	boolean isPrimary = false;

	    	// 	true if at least one RedundantServiceEntry exists.
	    	boolean isRedundant = false;

	    	// isPrimary is the OR over every RedundantServiceEntry of every join manager. Example:
	    	// entries with isPrimary false and true give RedundantProcessEntry(true), and no such
	    	// entries at all give null.
	    	List<JoinManager> joinManagers = AvidJoinManagerFactory.getJoinManagers();
	    	for (JoinManager jm : joinManagers)
	    	{            	
	    		try {
	    			Entry[] entries = jm.getAttributes();
	    			for (Entry e : entries)
	    			{
						// Remember that we got an entry and go update our isPrimary boolean.
						if (e instanceof RedundantServiceEntry) {
							isRedundant = true;
							RedundantServiceEntry rse = (RedundantServiceEntry)e;
							isPrimary |= rse.isPrimary();
						}
					}
				} catch (IllegalStateException ex1) {
					// A join manager whose exception message contains "terminated" is skipped
					// without logging. Other failures are logged, and entries already read from
					// that manager still count.
					if (!ex1.getMessage().contains("terminated")) {
						s_logger.log(Level.INFO, "Possible issue trying to determine Primary status.  Details: " + ex1, ex1);
					}
					continue; //onward....
				} catch (Throwable e) {
					s_logger.log(Level.INFO, "Possible issue trying to determine Primary status.  Details: " + e, e);
				}
			}

			// Create new instance, keeping track of local old value.
			final RedundantProcessEntry entry = isRedundant ? new RedundantProcessEntry(isPrimary) : null;
			RedundantProcessEntry old = null;
			// The value is swapped under the lock so the getter sees it. Publishing to the join
			// managers happens outside the lock.
			synchronized (m_redundantProcessEntryLock) {
				old = m_redundantProcessEntry;
				m_redundantProcessEntry = entry; // readable by getter
			}
			
			// Check if anything changed HERE
			boolean changed = false;
			// Example: null to null publishes nothing. null to an entry adds it. An entry to null,
			// or a change of isPrimary, is published as a modification. An unchanged isPrimary is
			// not published.
			if (null == old) {    
				// were non-redundant, are still non-redundant? then nada
				if (null != entry) changed = true;
			} else if (null == entry) {
				// were redundant, are now non-redundant?  de-register.
				changed = true;
			} else {
				// did we go from primary to non-primary or vice versa?
				changed = old.isPrimary() != entry.isPrimary();
			}
			if (changed) {
				// Now go bang the new flag (null means delete)
				for (JoinManager jm : joinManagers)
				{            
					try {
						s_logger.info("Update RedundantProcessEntry: " + entry);
						// With an old entry, modifyAttributes replaces it with the new one, which
						// is null when the process is no longer redundant.
						if (null == old) {
							jm.addAttributes(new Entry[]{entry});
						} else {
							jm.modifyAttributes(new Entry[]{old}, new Entry[]{entry});
						}
					} catch (Throwable thr) {
						s_logger.log(Level.INFO, "Possible issue trying to update RedundantProcessEntry.  Details: " + thr, thr);
					}	
	        	}
			}
		} catch (Throwable masterCatch) {
            s_logger.log(Level.WARNING, "Failed to update RedundantProcessEntry.  Details: " + masterCatch, masterCatch);
		}
    }


    
    
    
    
    
}

/*
 * Exports a remote service object and joins it to lookup discovery, keeping the result until it is
 * withdrawn. The constructor builds a ServiceConfiguration once. register() installs a security
 * manager if none is present, takes a fresh exporter from the configuration and exports the
 * object. It may then wrap the proxy through the outer proxy factory, enforces the
 * redundant-service rules and creates a JoinManager from the configured attributes, discovery
 * manager and service ID. One mutex guards all mutable state, and a non-null Export record is what
 * marks the service as registered. unregister() terminates the join manager before unexporting.
 */
package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.entry.RedundancySetNameEntry;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.server.SocketSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.jcip.annotations.ThreadSafe;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.export.Exporter;
import net.jini.jeri.AbstractILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;

/**
 * Default implementation of {@link IServiceRegistrant}.
 */
@ThreadSafe
final class ServiceRegistrantImpl implements IServiceRegistrant {
    /**
     * The logger is keyed by package name, not class name, so its level is configured together
     * with the rest of the package.
     */
    private static final Logger s_logger = Logger.getLogger(ServiceRegistrantImpl.class.getPackage().getName());
    private static final String NL = System.getProperty("line.separator");

    /**
     * Record of one successful registration. register builds all four parts together and
     * unregister drops them together, so m_export is either fully populated or null.
     */
    private static class Export {
        //The exporter configured to export the service.
        private final Exporter m_exporter;
        //The outer proxy as produced by IOuterProxyFactory (the remote proxy itself when no factory is set)
        private final Object m_outerProxy;
        //The result of the service export.
        private final Remote m_remoteProxy;
        //The join manager responsible for registering the service to discovery and managing its lease
        private final JoinManager m_joinMgr;

        private Export(@NonNull Exporter exporter, @NonNull Object outerProxy, @NonNull Remote remoteProxy, @NonNull JoinManager joinManager) {
            m_exporter = exporter;
            m_outerProxy = outerProxy;
            m_remoteProxy = remoteProxy;
            m_joinMgr = joinManager;
        }
    }

    //Protects all other state
    private final Object m_mutex = new Object();
    //Remote object which is exported by the registrant
    private final Remote m_service;
    //The service configuration.  This is never null.  Note that config may contain its own ServiceConfigurationParameters,
    //or it may simply be a pre-existing configuration
    private final ServiceConfiguration m_config;
    //An optional outer proxy factory, specified by IServiceRegistrant.setOuterProxyFactory.
    private IOuterProxyFactory m_outerProxyFactory = null;
    //Contains export information.  null when the service is not registered.
    private Export m_export = null;

    /**
     * Same as the three-argument constructor with no configuration component override.
     */
    public ServiceRegistrantImpl(@NonNull Remote service, @CheckForNull ServiceConfigurationParameters params) throws ConfigurationException {
        this(service, null, params);
    }

    /**
     * A null service is rejected here rather than at register time. A ConfigurationException from
     * building the configuration is thrown from the constructor, so register never meets a
     * half-built configuration.
     */
    public ServiceRegistrantImpl(@NonNull Remote service, @CheckForNull String configurationComponentOverride, @CheckForNull ServiceConfigurationParameters params) throws ConfigurationException {
        if (null == service) {
            throw new NullPointerException("service cannot be null");
        }
        m_service = service;
        m_config = makeConfiguration(configurationComponentOverride, params);
    }

    /**
     * Picks one of three ServiceConfiguration constructors. With null params it uses defaults
     * without parameters; when params carry no Configuration it builds one from params; when
     * params hold a Configuration, that one is reused alongside params.
     */
    private ServiceConfiguration makeConfiguration(@CheckForNull String configurationComponentOverride, @CheckForNull ServiceConfigurationParameters params) throws ConfigurationException {
        if (null == params) {
            return new ServiceConfiguration(configurationComponentOverride, (ServiceConfigurationParameters) null);
        }
        Configuration cfg = params.getConfig();
        if (null == cfg) {
            return new ServiceConfiguration(configurationComponentOverride, params);
        }
        return new ServiceConfiguration(configurationComponentOverride, params, cfg);
    }

    @Override
    public void setOuterProxyFactory(@CheckForNull IOuterProxyFactory outerProxyFactory) {
        // Only read during register, so a change does not affect a service that is already
        // registered.
        synchronized(m_mutex) {
            m_outerProxyFactory = outerProxyFactory;
        }
    }

    @Override
    @NonNull
    public ServiceConfiguration getServiceConfiguration() {
        synchronized(m_mutex) {
            return m_config;
        }
    }

    @Override
    public boolean isRegistered() {
        synchronized(m_mutex) {
            // Registered exactly when an Export record is held.
            return null != m_export;
        }
    }

    @Override
    @CheckForNull
    public JoinManager getJoinManager() {
        synchronized(m_mutex) {
            // These accessors return null whenever the service is not registered, including after
            // unregister().
            return null == m_export ? null : m_export.m_joinMgr;
        }
    }

    @Override
    @CheckForNull
    public Remote getRemoteProxy() {
        synchronized(m_mutex) {
            return null == m_export ? null : m_export.m_remoteProxy;
        }
    }

    @Override
    @CheckForNull
    public Object getOuterProxy() {
        synchronized(m_mutex) {
            // Equals getRemoteProxy() when no outer proxy factory was set at registration time.
            return null == m_export ? null : m_export.m_outerProxy;
        }
    }

    @Override
    public void register() throws RegistrationException {
        synchronized(m_mutex) {
            // isRegistered takes the same monitor again; Java monitors are reentrant, so this does
            // not block.
            if (isRegistered()) {
                throw new RegistrationException("Service is already registered.");
            }
            // Installs an RMISecurityManager process-wide when none is set. A failure is only
            // reported if no manager is present afterwards.
            ensureSecurityManager(); //TODO should caller have to do this?
            final ServiceConfiguration config = getServiceConfiguration();
            try {
                // A new exporter is requested for every registration, and no extra attributes are
                // passed, so only the configured attributes are advertised.
                register(config.getNewExporter(), null);
            } catch (RegistrationException e) {
                // RegistrationException passes through unwrapped. Configuration errors and any
                // other exception, runtime ones included, are wrapped with a cause.
                throw e;
            } catch (ConfigurationException e) {
                throw new RegistrationException("Registration failed due to configuration error.", e);
            } catch (Exception e) {
                throw new RegistrationException("Registration failed.  Details: " + e, e);
            }
        }
    }

    @Override
    public void unregister() {
        synchronized (m_mutex) {
            // Calling unregister when not registered does nothing.
            if (null != m_export) {
                try {
                    // The description is taken while m_export is still set, since it reads "null"
                    // once the record is cleared.
                    final String proxyDescription = describeRegisteredProxy();
                    s_logger.info("Beginning to unregister Jini service " + proxyDescription + ".");
                    //Note: terminate the join manager (via AvidJoinManagerFactory) before unexporting the object.
                    AvidJoinManagerFactory.getInstance().removeJoinManager(m_export.m_joinMgr);
                    m_export.m_joinMgr.terminate();
                    // Passing false leaves the object exported while remote calls are still in
                    // progress; the exporter then returns false, and the unexport is then forced.
                    if (!m_export.m_exporter.unexport(false)) {
                        m_export.m_exporter.unexport(true);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("Unregistering service ").append(proxyDescription).append(".")
                            .append(NL).append("  serviceID=").append(getServiceConfiguration().getServiceID());
                    s_logger.info(sb.toString());
                } finally {
                    // Runs even if termination or unexport throws, so the registrant always ends
                    // up unregistered and register() may be called again.
                    m_export = null;
                }
            }
        }
    }

    /**
     * Performs the export and join while the caller holds m_mutex. entriesParam lists extra
     * attributes appended to the configured ones; the public register passes null.
     */
    private void register(@NonNull Exporter exporter, @CheckForNull Entry[] entriesParam) throws RegistrationException {
        s_logger.info("Beginning to register Jini service " +  m_service.getClass().getName());
        synchronized(m_mutex) {
            final ServiceConfiguration serviceConfig = getServiceConfiguration();
            Entry[] entries = serviceConfig.getAttributes();
            if (null != entriesParam) {
                //Merge configured attributes and additional attributes
                final List<Entry> combinedEntries = new ArrayList<>();
                // Configured attributes come first, then the extras, and duplicates are kept. For
                // example, 2 configured and 1 extra give a 3-element array.
                combinedEntries.addAll(Arrays.asList(serviceConfig.getAttributes()));
                combinedEntries.addAll(Arrays.asList(entriesParam));
                entries = combinedEntries.toArray(new Entry[combinedEntries.size()]);
            }

            //May throw ExportException in case of problems exporting the remote object
            Remote exportProxy;
            try {
                // Exporting happens before any validation, so every rejection below must undo it.
                exportProxy = exporter.export(m_service);
            } catch (IllegalStateException e) {
                throw new RegistrationException("Could not export service. Verify exporter in configuration is not static.", e);
            } catch (SocketSecurityException e) {
                throw new RegistrationException("Could not export service. Insufficient permission to open server socket.", e);
            } catch (ExportException e) {
                throw new RegistrationException("Could not export service.", e);
            }

            //Decorate the export proxy (if factory set)
            Object outerProxy = (null == m_outerProxyFactory) ? exportProxy : m_outerProxyFactory.createOuterProxy(exportProxy, m_config);

            //TODO: allow this condition if RSS attribute is not on the service?
            //Verify redundant services add required attributes
            if (m_service instanceof IRedundantService) {
                // Redundant services must have a redundant outer proxy and a RedundantServiceEntry
                // among the attributes; a missing RedundancySetNameEntry only logs a warning. Each
                // hard failure force-unexports first, so the object is not left exported without
                // an Export record.
                if (!(outerProxy instanceof IRedundantService)) {
                    exporter.unexport(true);
                    throw new RegistrationException("Outer proxies of redundant services must be redundant themselves");
                }
                boolean foundRSEntry = false;
                boolean foundRSSNameEntry = false;
                // Scans every attribute; a null entry matches neither instanceof test and is
                // skipped.
                for (Entry entry : entries) {
                    if (entry instanceof RedundantServiceEntry) {
                        foundRSEntry = true;
                    } else if (entry instanceof RedundancySetNameEntry) {
                        foundRSSNameEntry = true;
                    }
                }
                if (!foundRSEntry) {
                    exporter.unexport(true);
                    throw new RegistrationException("Redundant service is missing RedundantServiceEntry: " + m_service.getClass());
                }
                if (!foundRSSNameEntry) {
                    s_logger.warning("Redundant service is missing RedundancySetNameEntry: " + m_service.getClass());
                }
            }

            try {
                // Only checked when assertions are enabled with -ea.
                assert null != serviceConfig.getConfiguration();
                DiscoveryManagement dmgr = serviceConfig.getDiscoveryManager();
                //May throw IOException if we have problems creating the join manager.
                JoinManager joinMgr = AvidJoinManagerFactory.getInstance().createJoinManager(outerProxy,
                                              entries, serviceConfig.getServiceID(), dmgr, new LeaseRenewalManager(), serviceConfig.getConfiguration());
                // The Export record is stored only after the join manager has been created, so
                // isRegistered stays false if any earlier step fails.
                m_export = new Export(exporter, outerProxy, exportProxy, joinMgr);

                // Must run after m_export is set, because the description it logs reads the stored
                // proxies.
                logRegistration(serviceConfig, exporter, entries);

            } catch (ConfigurationException e) {
                // A configuration or I/O failure while getting the discovery manager or creating
                // the join manager force-unexports the object before reporting.
                exporter.unexport(true);
                throw new RegistrationException("Service join failed due to configuration error.", e);
            } catch (IOException e) {
                exporter.unexport(true);
                throw new RegistrationException("Service join failed due to I/O exception.", e);
            }
        }
    }

    /**
     * Builds one multi-line INFO message. Groups are logged only if the discovery manager
     * implements DiscoveryGroupManagement, and locators only if it implements
     * DiscoveryLocatorManagement. A null groups array, which that interface uses for all groups,
     * prints as "null". Remote interfaces are listed only for a BasicJeriExporter whose invocation
     * layer factory is an AbstractILFactory.
     */
    private void logRegistration(@NonNull ServiceConfiguration serviceConfig, Exporter exporter, Entry[] entries) {
        StringBuilder sb = new StringBuilder().append("Registering service ").append(describeRegisteredProxy()).append(".");
        sb.append(NL).append("  serviceID=").append(serviceConfig.getServiceID());
        ServiceConfigurationParameters params = serviceConfig.getParameters();
        if (params != null) {
            sb.append(NL).append("  component=").append(params.getConfigurationComponent());
        }
        DiscoveryManagement dmgr = serviceConfig.getDiscoveryManager();
        if (dmgr instanceof DiscoveryGroupManagement) {
            DiscoveryGroupManagement dgrp = (DiscoveryGroupManagement)dmgr;
            String[] groups = dgrp.getGroups();
            sb.append(NL).append("  groups=").append(Arrays.toString(groups));
        }
        if (dmgr instanceof DiscoveryLocatorManagement) {
            DiscoveryLocatorManagement dloc = (DiscoveryLocatorManagement)dmgr;
            LookupLocator[] locators = dloc.getLocators();
            sb.append(NL).append("  locators=").append(Arrays.toString(locators));
        }
        sb.append(NL).append("  attributes=").append(Arrays.toString(entries));
        if (exporter instanceof BasicJeriExporter) {
            BasicJeriExporter jeri = (BasicJeriExporter)exporter;
            if (jeri.getInvocationLayerFactory() instanceof AbstractILFactory) {
                sb.append(NL).append("  remote interfaces=").append(remoteInterfacesToString(m_service.getClass()));
            }
        }
        s_logger.info(sb.toString());
    }

    @NonNull
    private String describeRegisteredProxy(){
        synchronized(m_mutex) {
            StringBuilder sb = new StringBuilder();
            if (null == m_export) {
                sb.append("null");
            } else if (m_export.m_outerProxy == m_export.m_remoteProxy) {
                sb.append(m_service.getClass().getName());
            } else {
                sb.append(m_export.m_outerProxy.getClass().getName() + "[" + m_service.getClass().getName() + "]");
            }
            return sb.toString();
        }
    }

    /**
     * A SecurityException is tolerated when a security manager is present after the attempt, since
     * the requirement is then already met.
     */
    private void ensureSecurityManager() throws RegistrationException {
    	try {
	        if (null == System.getSecurityManager()) {
	            System.setSecurityManager(new RMISecurityManager());
	        }
    	} catch (SecurityException e) {
    		// only fail if a SecurityManager is still not present.
    		if (null == System.getSecurityManager()) {
                throw new RegistrationException("Unexpected failure to set security manager", e);
    		}
    	}
    }

    /**
     * Describes the service implementation class, not the proxy. The HashSet drops interfaces
     * declared at several levels of the hierarchy, so output order is unspecified. replaceAll
     * strips the "interface " prefix that Class.toString adds, so "[interface a.Foo]" becomes
     * "[a.Foo]".
     */
    @NonNull
    private static String remoteInterfacesToString(@NonNull Class<?> c) {
        final Set<Class<?>> remoteInterfaces = new HashSet<>();
        accumulateInterfaces(c, remoteInterfaces);
        return Arrays.toString(remoteInterfaces.toArray()).replaceAll("interface ", "");
    }

    /**
     * Walks up the superclass chain recursively and collects only the interfaces each class
     * declares directly; interfaces inherited through other interfaces are not followed.
     */
    private static void accumulateInterfaces(@NonNull Class<?> c, @NonNull Set<Class<?>> remoteInterfaces) {
        if (null != c.getSuperclass()) {
            accumulateInterfaces(c.getSuperclass(), remoteInterfaces);
        }
        // only add the non java.rmi.Remote interfaces
        for (Class<?> i : c.getInterfaces()) {
            // Keeps interfaces that extend Remote but not Remote itself. For a class implementing
            // Foo extends Remote, Bar and Remote, only Foo is collected.
            if (Remote.class.isAssignableFrom(i) && !i.equals(Remote.class)) {
                remoteInterfaces.add(i);
            }
        }
    }
}

package com.dratetro.workgroup.remoting;

import java.io.IOException;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * A thin shim around a {@link LookupDiscoveryManager}.
 */
@Deprecated
public class DefaultDiscoveryManager
implements DiscoveryManagement
{

    /**
     * Every DiscoveryManagement call is delegated to this instance, and the shim keeps no other
     * state.
     */
    private final LookupDiscoveryManager m_ldm;

    /**
     * Create a discovery manager that uses the default Jini configuration
     * and:
     * @param groups
     *            The set of groups to discover. See {@link LookupDiscoveryManager
     *            javadoc} for notes on null and the empty list.
     * @param locators
     *            The set of unicast locators to discover. See {@link
     *            LookupDiscoveryManager javadoc} for notes on null and the
     *            empty list.
     * @param listener
     *            A {@link DiscoveryListener} to be notified on registrar
     *            discovery and discard. If non-null, this listener will
     *            be added before discovery is started, preventing the
     *            possibility of missing discovery events that may occur
     *            immediately after construction.
     * @throws IOException
     *             if the default Jini configuration cannot be used to
     *             configure the underlying {@link LookupDiscoveryManager}
     */
    public DefaultDiscoveryManager(String[] groups, LookupLocator[] locators, DiscoveryListener listener)
    throws IOException
    {
        this(groups, locators, listener, null);
    }

    /**
     * Create a discovery manager that:
     * @param groups
     *            The set of groups to discover. See {@link LookupDiscoveryManager
     *            javadoc} for notes on null and the empty list.
     * @param locators
     *            The set of unicast locators to discover. See
     *            {@link LookupDiscoveryManager javadoc} for notes on null and
     *            the empty list.
     * @param listener
     *            A {@link DiscoveryListener} to be notified on registrar
     *            discovery and discard. If non-null, this listener will
     *            be added before discovery is started, preventing the
     *            possibility of missing discovery events that may occur
     *            immediately after construction.
     * @param config
     *            The configuration to use for multicast discovery, or null to
     *            use {@link JiniConfiguration#makeStandardInstance()}
     * @throws IOException
     *             if <code>config</code> cannot be used to configure the
     *             underlying {@link LookupDiscoveryManager}
     */
    public DefaultDiscoveryManager(String[] groups, LookupLocator[] locators, DiscoveryListener listener,
                                   Configuration config)
    throws IOException
    {
        try
        {
            // The listener is handed to the constructor so that it is registered before discovery
            // begins.
            m_ldm = new GroupFilteredLookupDiscoveryManager(groups, locators, listener, nonNullCfg(config));
        }
        catch (final ConfigurationException ex)
        {
            // Only the text of the ConfigurationException survives, inside the message, and it is
            // not chained as the cause.
            throw new IOException("Configuration error: " + ex);
        }
    }

    /**
     * A null argument builds a fresh standard configuration with the universal configuration
     * applied on each call. A caller-supplied configuration is used as given, without that step.
     */
    private Configuration nonNullCfg(Configuration configuration)
    {
        if (null == configuration)
        {
            final JiniConfiguration c = JiniConfiguration.makeStandardInstance();
            RemotingSetup.getInstance().applyUniversalConfiguration(c);
            return c;
        }
        else
        {
            return configuration;
        }
    }

    @Override
    public void addDiscoveryListener(DiscoveryListener listener)
    {
        m_ldm.addDiscoveryListener(listener);
    }

    @Override
    public void removeDiscoveryListener(DiscoveryListener listener)
    {
        m_ldm.removeDiscoveryListener(listener);
    }

    @Override
    public ServiceRegistrar[] getRegistrars()
    {
        return m_ldm.getRegistrars();
    }

    @Override
    public void discard(ServiceRegistrar reg)
    {
        m_ldm.discard(reg);
    }

    @Override
    public void terminate()
    {
        m_ldm.terminate();
    }

    /**
     * The LookupDiscoveryManager returns null here to mean all groups, which differs from an empty
     * array.
     */
    public String[] getGroups()
    {
        return m_ldm.getGroups();
    }

    public LookupLocator[] getLocators()
    {
        return m_ldm.getLocators();
    }

    public void setLocators(LookupLocator[] locs)
    {
        // This replaces the whole locator set, unlike addLocator, which only adds to it.
        m_ldm.setLocators(locs);
    }

    public void addLocator(LookupLocator loc)
    {
        // The single locator is wrapped in a one-element array for the batch call.
        m_ldm.addLocators(new LookupLocator[] {loc});
    }
}

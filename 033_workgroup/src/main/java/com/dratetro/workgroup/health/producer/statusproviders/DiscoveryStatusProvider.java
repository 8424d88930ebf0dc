/*
 * Tracks which Jini lookup services this process finds and publishes the result as health items
 * through a HealthStatusUpdater, which callers get from getUpdater. The constructor lists the
 * workgroups, the codebase URL and a count of joined lookup services. It then records the
 * configured and expected locators and marks each configured one as not found. Only after that
 * does it register a listener with the discovery manager. Each discovered or discarded event runs
 * on its own daemon thread and rewrites or removes one status item per locator under the m_items
 * lock, until dispose removes the listener.
 */
package com.dratetro.workgroup.health.producer.statusproviders;

import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.HTMLHealthItem;
import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.IntHealthItem;
import com.dratetro.workgroup.health.common.StrHealthItem;
import com.dratetro.workgroup.health.common.StrHealthStatusItem;
import com.dratetro.workgroup.health.producer.util.HealthStatusUpdater;
import com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.ICodebaseSetupUrl;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.GroupsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;

/**
 * This class can be used to monitor Lookup Services for a process.
 *
 */
public class DiscoveryStatusProvider
{
	/**
	 * ID given to the "Discovery Status" category item that heads this provider's items.
	 */
	private static final String s_strProviderID = "DefaultDiscoveryStatusProvider";

    /**
     * The status set on a configured lookup locator whose lookup service was not found.
     */
    public static final int CONFIGURED_BUT_NOT_FOUND = 0;

    /**
     * The status set on an expected lookup locator whose lookup service was not found: a warning.
     */
    public static final int EXPECTED_BUT_NOT_FOUND = 1;

	private final DiscoveryManagement m_discMgr;
	private final IntHealthItem m_lusItem;
	private final HealthStatusUpdater m_updater;
    /**
     * Holds both the locator form and the host form of each configured locator, so a later check
     * matches either form; it is filled only in the constructor, before the listener is
     * registered, and read afterwards under the m_items lock.
     */
    private final Set<LookupLocator> m_configuredLocators;
    /**
     * Stores both forms of each expected locator, like m_configuredLocators; discardedLocator
     * checks it only for configured locators, while discoveredLocator checks it for every locator.
     */
    private final Set<LookupLocator> m_expectedLocators;
	/**
	 * One status item per lookup service, keyed by locator form; an item stored under a host-form
	 * key is replaced by a locator-form entry once fetchLocatorItem is called with that locator.
	 */
	@GuardedBy("m_items")
	private final Map<LookupLocator,StrHealthStatusItem> m_items;
	/**
	 * Index for the next new locator item; it only grows, so the index of a replaced or removed
	 * item is never reused.
	 */
	@GuardedBy("m_items")
	private int m_locatorIndex;
    private final DiscoListener m_listener;

	/* Main Methods **************************************************************/

    /**
     * Creates a new DiscoveryStatusProvider, using the default discovery manager
     * and default locators.
     *
     * @throws HealthException
     */
	public DiscoveryStatusProvider()
	throws HealthException
    {
        // The locators from RemotingSetup are added as configured locators on top of those in the
        // per-group settings.
        this(getDefaultDiscMgr(), getDefaultLocators(), getLocalWorkgroups(), RemotingSetup.getInstance().getLocators());
    }

    /**
     * Returns the default discovery manager.
     *
     * @throws HealthException
     */
    @NonNull
    private static final DiscoveryManagement getDefaultDiscMgr()
    throws HealthException
    {
        try
        {
            return DiscoveryConfiguration.getDiscoveryManager();
        }
        catch (Exception e)
        {
            // Any failure to obtain the manager, checked or unchecked, is reported as a
            // HealthException.
            throw new HealthException("Error starting DiscoveryStatusProvider", e);
        }
    }

    /**
     * Returns the default locators for this process.
     */
    private static final List<GroupLocatorsSetting> getDefaultLocators()
    {
        // One setting per workgroup, in the order getAllWorkgroups returns them; an empty group
        // list gives an empty list.
        List<String> groups = getAllWorkgroups();
        List<GroupLocatorsSetting> locatorSettings = new ArrayList<GroupLocatorsSetting>(groups.size());
        for (String group : groups)
        {
            GroupLocatorsSetting locSettings = GroupLocatorsSetting.read(group);
            locatorSettings.add(locSettings);
        }
        return locatorSettings;
    }

    /**
     * Creates a new DiscoveryStatusProvider, using the specified discovery manager
     * and locators.
     *
     * @throws HealthException
     */
	DiscoveryStatusProvider(@NonNull DiscoveryManagement discMgr, @NonNull List<GroupLocatorsSetting> locatorSettings, List<String> localWorks, LookupLocator[] configuredLocators) throws HealthException
	{
	    m_configuredLocators = new HashSet<LookupLocator>();
	    m_expectedLocators = new HashSet<LookupLocator>();
	    m_locatorIndex = 0;
	    m_items = new HashMap<LookupLocator, StrHealthStatusItem>();
	    m_updater = new HealthStatusUpdater();
        m_listener = new DiscoListener();

	    m_updater.add(new CategoryItem("Discovery Status", s_strProviderID));
	    // The group count comes from the locator settings, so a group named in two settings is
	    // counted twice.
	    List<String> allGroups = new ArrayList<String>(locatorSettings.size());
	    for (GroupLocatorsSetting gLocSet : locatorSettings)
	    {
            allGroups.add(gLocSet.getGroup());
	    }
        IntHealthItem workgroupItem = new IntHealthItem(
                "Workgroup Count",
                "The number of workgroups that this process is a member of",
                "");
        workgroupItem.setValue(allGroups.size());
        m_updater.add(workgroupItem);

	    // Example: groups A, B, C with local workgroups B and D give Workgroup Count 3, "Local
	    // Workgroup" B at index 0, and "Workgroup" A and C at indexes 0 and 1; D is skipped
	    // because it is not in the group list.
	    int nLocGroupIdx = 0;
	    for (String locWorkgroup : localWorks)
	    {
	        // only workgroups this process belongs to are listed as local
	        if (allGroups.remove(locWorkgroup))
	        {
	            m_updater.add(new StrHealthItem("Local Workgroup", locWorkgroup, nLocGroupIdx++).setKey("Workgroup-"+locWorkgroup));
	        }
	    }
        int nWorkgroupIdx = 0;
        for (String remoteWorkgroup : allGroups)
        {
            m_updater.add(new StrHealthItem("Workgroup", remoteWorkgroup, nWorkgroupIdx++).setKey("Workgroup-"+remoteWorkgroup));
        }

	    // The codebase URL item is optional: a null setup, or any exception while reading it, just
	    // leaves the item out.
	    ICodebaseSetupUrl codebaseUrlSetup = null;
	    try
	    {
	        codebaseUrlSetup = RemotingSetup.getInstance().getCodebaseSetupUrl();
	        if (null != codebaseUrlSetup)
	        {
	            HTMLHealthItem codebaseItem = new HTMLHealthItem("Codebase URL", codebaseUrlSetup.getServedCodebaseUrl());
	            codebaseItem.setDescription("The URL path where downloadable code can retrieved");
	            m_updater.add(codebaseItem);
	        }
	    }
	    catch (Exception ignored)
	    {
	    }

	    m_lusItem = new IntHealthItem(
	            "Lookup Services Joined",
                "The number of unique lookup services that this process is registered with",
                "");
        m_updater.add(m_lusItem);

        // m_discMgr must be set before the discardedLocator calls below, because each of those
        // calls reads the registrar count from it.
        m_discMgr = discMgr;

        // Receives one locator per newly configured lookup service, used for the initial not-found
        // entries.
        Set<LookupLocator> locators = new HashSet<LookupLocator>();
        configureLocators(configuredLocators, locators);
        try
        {
	        for (GroupLocatorsSetting gLocSet : locatorSettings)
	        {
	            configureLocators(gLocSet.getConfiguredLocators(), locators);
	            expectLocators(gLocSet.getExpectedLocators());
	        }

	        // Every configured locator starts as "not found" (CONFIGURED_BUT_NOT_FOUND, or
	        // EXPECTED_BUT_NOT_FOUND if also expected) until a discovery event rewrites its item.
	        for (LookupLocator discLocator : locators)
	        {
	            discardedLocator(discLocator);
	        }

	        // Registered last, after the initial entries, so those entries cannot overwrite a
	        // discovery report made on a listener thread; an exception from the settings or from
	        // registration becomes a HealthException.
	        m_discMgr.addDiscoveryListener(m_listener);
        }
        catch (Exception e)
        {
            throw new HealthException("Error starting DiscoveryStatusProvider", e);
        }
	}

	/**
	 * Adds each locator to m_configuredLocators in both locator and host form. Only a locator form
	 * seen for the first time goes into discoveredLocators, and its host form, if different, is
	 * taken out of that set, so the set holds one entry per lookup service. For example, two
	 * settings naming the same locator put it in the set once.
	 */
	private void configureLocators(LookupLocator[] configuredLocators, Set<LookupLocator> discoveredLocators)
	{
        for (LookupLocator locator : configuredLocators)
        {
            LookupLocator simpleLocator = LookupLocatorFactory.createLocator(locator);
            LookupLocator simpleHostLocator = LookupLocatorFactory.createSimpleHostLocator(locator);
            if (m_configuredLocators.add(simpleLocator))
            {
                // first time we've seen this lookup service!
                discoveredLocators.add(simpleLocator);
                if (!simpleLocator.equals(simpleHostLocator))
                {
                    discoveredLocators.remove(simpleHostLocator);
                }
            }
            m_configuredLocators.add(simpleHostLocator);
        }
    }

    /**
     * Both forms are stored so that discoveredLocator and discardedLocator match either one.
     */
    private void expectLocators(LookupLocator[] expectedLocatorArr)
    {
        for (LookupLocator locator: expectedLocatorArr)
        {
            m_expectedLocators.add(LookupLocatorFactory.createLocator(locator));
            m_expectedLocators.add(LookupLocatorFactory.createSimpleHostLocator(locator));
        }
    }

    /**
     * Stops further events from changing items; items already published stay in the updater.
     */
    public void dispose()
	{
		m_discMgr.removeDiscoveryListener(m_listener);
	}

	@Override
		protected void finalize()
		throws Throwable
		{
			dispose();
			super.finalize();
		}

	/**
	 * Labels a found lookup service "Expected", else "Configured", else "Automatically
	 * discovered", for example "host:4160 Configured", and sets status 0, creating the item if
	 * needed. The joined count is then taken from the manager's current registrar list, outside
	 * the lock.
	 */
	private void discoveredLocator(LookupLocator locator)
	{
        LookupLocator simpleLocator = LookupLocatorFactory.createLocator(locator);
        LookupLocator simpleHostLocator = LookupLocatorFactory.createSimpleHostLocator(simpleLocator);
		synchronized (m_items)
		{
			String msg = "Automatically discovered";
			if (m_configuredLocators.contains(simpleLocator) || m_configuredLocators.contains(simpleHostLocator))
			{
				msg = "Configured";
			}
            if (m_expectedLocators.contains(simpleLocator) || m_expectedLocators.contains(simpleHostLocator))
            {
                msg = "Expected";
            }
            StrHealthStatusItem item = fetchLocatorItem(simpleLocator);
            item.setValue(simpleLocator.getHost() + ":" + simpleLocator.getPort() + " " + msg);
            item.setStatus(0);
		}
		m_lusItem.setValue(m_discMgr.getRegistrars().length);
	}

	/**
	 * A configured locator keeps its item, which then shows "Configured but not found"
	 * (CONFIGURED_BUT_NOT_FOUND) or, if also expected, "Expected but not found"
	 * (EXPECTED_BUT_NOT_FOUND). For any other locator the item is dropped from the map, looked up
	 * first under the locator form and then under the host form, and removed from the updater;
	 * nothing happens if there is no item.
	 */
	private void discardedLocator(LookupLocator locator)
	{
        LookupLocator simpleLocator = LookupLocatorFactory.createLocator(locator);
        LookupLocator simpleHostLocator = LookupLocatorFactory.createSimpleHostLocator(simpleLocator);
		synchronized (m_items)
		{
			if (m_configuredLocators.contains(simpleLocator) || m_configuredLocators.contains(simpleHostLocator))
			{
			    String errorMsg = "Configured but not found";
			    int health = CONFIGURED_BUT_NOT_FOUND;
                if (m_expectedLocators.contains(simpleLocator) || m_expectedLocators.contains(simpleHostLocator))
                {
                    errorMsg = "Expected but not found";
                    health = EXPECTED_BUT_NOT_FOUND;
                }
			    StrHealthStatusItem item = fetchLocatorItem(simpleLocator);
			    item.setValue(simpleLocator.getHost() + ":" + simpleLocator.getPort() + " " + errorMsg);
			    item.setStatus(health);
			}
			else
			{
			    // Remove any item for this locator - it was never a
			    // configured locator
			    StrHealthStatusItem item = m_items.remove(simpleLocator);
			    if (null == item)
			    {
			        item = m_items.remove(simpleHostLocator);
			    }

			    if (null != item)
			    {
    				m_updater.remove(item);
			    }
			}
		}
		m_lusItem.setValue(m_discMgr.getRegistrars().length);
	}

	/* Helper Methods ***********************************************************/

	private static List<String> getAllWorkgroups()
	{
	    // Groups come from RemotingSetup; null falls back to the machine's default daemon groups,
	    // and a PreferencesException there gives no groups.
	    String[] groups = RemotingSetup.getInstance().getGroups();
	    if (null == groups)
	    {
	        try
	        {
	            groups = GroupsSetting.getDefaultDaemonGroupsForMachine();
	        }
	        catch (PreferencesException e)
	        {
	            groups = new String[0];
	        }
	    }
        return new ArrayList<String>(Arrays.asList(groups));
	}

    private static List<String> getLocalWorkgroups()
    {
        // Any failure reading the local daemon groups gives an empty list, so no workgroup is
        // shown as local.
        try
        {
            String groups[] = GroupsSetting.getLocalDaemonGroupsForMachine();

            return new ArrayList<String>(Arrays.asList(groups));
        }
        catch (Exception e)
        {
            return new ArrayList<String>();
        }
    }

	/**
	 * The same updater is returned for the life of this object; items are added to it and removed
	 * from it as events arrive.
	 */
	public IHealthStatusUpdater getUpdater()
	{
		return m_updater;
	}

	/* Helper Methods ***********************************************************/

    @GuardedBy("m_items")
    private StrHealthStatusItem fetchLocatorItem(LookupLocator locator)
    {
        // The caller must hold the m_items lock. If there is no item under the given locator, any
        // item stored under its host form is removed from both the map and the updater. A new item
        // is then created with the next index and the key "Locator-host:port". For example, a
        // host-form entry at index 0 is replaced by a new item at index 1.
        StrHealthStatusItem item = m_items.get(locator);
        if (null == item)
        {
            LookupLocator hostLocator = LookupLocatorFactory.createSimpleHostLocator(locator);
            StrHealthStatusItem hostItem = m_items.get(hostLocator);
            if (null != hostItem)
            {
                m_items.remove(hostLocator);
                m_updater.remove(hostItem);
            }
            item = new StrHealthStatusItem("Lookup Locator Status", m_locatorIndex++);
            item.setDescription("A lookup locator URL for a Lookup Service that is either configured locally or was dynamically discovered.");
            item.setKey("Locator-" + locator.getHost() + ":" + locator.getPort());
            m_updater.add(item);
            m_items.put(locator, item);
        }
        return item;
    }

	/* DiscoListener Class ******************************************************/

	private final class DiscoListener
	implements DiscoveryListener
	{
		public void discovered(final DiscoveryEvent e)
		{
			// Each event is handled on a new daemon thread, so the discovery manager's callback
			// returns at once and the thread does not keep the JVM alive; a registrar whose
			// locator throws RemoteException is skipped.
			Thread thr = new Thread(new Runnable()
			 {
				public void run()
					{
						for (ServiceRegistrar reg : e.getRegistrars())
						{
							try
							{
								discoveredLocator(reg.getLocator());
							}
							catch (RemoteException ignore)
							{
								// don't care
							}
						}
					}
			}, "LUS discovered");
			thr.setDaemon(true);
			thr.start();
		}
		public void discarded(final DiscoveryEvent e)
		{
			// Mirrors discovered, passing each registrar's locator to discardedLocator.
			Thread thr = new Thread(new Runnable()
			 {
				public void run()
					{
						for (ServiceRegistrar reg : e.getRegistrars())
						{
							try
							{
								discardedLocator(reg.getLocator());
							}
							catch (RemoteException ignore)
							{
								// don't care
							}
						}
					}
			}, "LUS discarded");
			thr.setDaemon(true);
			thr.start();
		}
	}
}

package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;

/**
 * A read-only interface for managing discovery (groups and locators)
 * 
 * Broadly, the discovery management encompassed is in two areas:
 * 
 * A dynamic discovery manager (of the kind that can change discovery groups
 * and locators while running)
 * 
 * This provides access to:
 * - the dynamic set of groups with which to search for lookup services
 * - the dynamic set of locators with which to contact lookup services.
 * 
 * Collections of locators deriving from persisted configuration
 * - the persisted set of locators to being search for lookup services.
 * - the persisted set of expected locators for which, if not discovered,
 * 		infrastructure should be put in place to discover.
 */
public class DiscoveryManagerFacade
{
	private static final Logger s_logger = Logger.getLogger(DiscoveryManagerFacade.class.getPackage().getName());
	
	// Dynamic Discovery Manager
	private final DiscoveryManagement m_discMgr;
	// Dynamic set of groups derived from the discovery manager
	private String[] m_groups = null;
	// Dynamic Set of lookup locators derived from the discovery manager
	private Set<LookupLocator> m_discoveredLocators = null;
	
	// Persisted configuration of groups and locators
	private Set<LookupLocator> m_expectedLocators = null;
	/**
	 * The expected and configured sets are built once per facade and never rebuilt, even if the
	 * persisted settings change later.
	 */
	private Set<LookupLocator> m_configuredLocators = null;
	
	public DiscoveryManagerFacade(DiscoveryManagement discoveryManager)
	{
		m_discMgr = discoveryManager;
	}

	/**
	 * Discovery manager from which other functions derive their values.
	 * Immutable
	 */
	public DiscoveryManagement getDiscoveryManager()
	{
		return m_discMgr;
	}
	
	/**
	 * Get the collection of discovery groups.
	 */
	public String[] getGroups()
	{
		// Groups are cached after the first non-null read; a null (all groups) is queried again on
		// every call. The clone keeps callers from altering the cache.
		if (m_groups == null && m_discMgr instanceof DiscoveryGroupManagement)
		{
			m_groups = ((DiscoveryGroupManagement) m_discMgr).getGroups();
		}
		return m_groups == null ? null : m_groups.clone();
	}

	/**
	 * Get the locators of those discovered lookup services.
	 */
	public Set<LookupLocator> getDiscoveredLocators()
	{
		// The same set instance is cleared and refilled on every call, so a set returned earlier
		// changes under its holder.
		if (m_discoveredLocators == null)
		{
			m_discoveredLocators = new HashSet<LookupLocator>();
		}
		else
		{
			m_discoveredLocators.clear();
		}
		
		ServiceRegistrar[] reggies = m_discMgr.getRegistrars();

		// A registrar whose locator cannot be fetched remotely is left out and logged at FINE.
		for (int ii = 0; ii < reggies.length; ii++)
		{
			try
			{
				LookupLocator locator = LookupLocatorFactory.createLocator(reggies[ii].getLocator());
				m_discoveredLocators.add(locator);
			}
			catch (RemoteException e)
			{
				s_logger.log(Level.FINE, "Unable to get locator from registrar.", e);
			}
		}
		return m_discoveredLocators;
	}
	
	/**
	 * Get the collection of uniquely configured lookup locators filtered over the
	 * discovery group set.
	 * @throws PreferencesException 
	 */
	public Set<LookupLocator> getConfiguredLocators() throws PreferencesException
	{
		String[] groups = getGroups();
		// With no group filter (null groups), no per-group settings are read and null is returned
		// unless a set was built earlier.
		if ( ( null != groups ) && ( m_configuredLocators == null ) )
		{
			Set<LookupLocator> configured = new HashSet<LookupLocator>();
			for (String group : groups)
			{
				// The result is the union over all groups; the set collapses locators configured
				// in more than one group.
				LookupLocator[] groupLocators = GroupLocatorsSetting.read(group).getConfiguredLocators();
				configured.addAll(Arrays.asList(groupLocators));
			}
			m_configuredLocators = configured;
		}
		return m_configuredLocators;
	}
	
	/**
	 * Configured minus discovered; empty when nothing is configured. Each call queries the
	 * registrars again.
	 */
	public Set<LookupLocator> getUndiscoveredConfiguredLocators() throws PreferencesException
	{
		Set<LookupLocator> locators = new HashSet<LookupLocator>();
		Set<LookupLocator> configured = getConfiguredLocators();
		if ( ( null != configured ) )
		{
			locators.addAll(configured);
			locators.removeAll(getDiscoveredLocators());
		}
		return locators;
	}
	
	/**
	 * Get the collection of uniquely configured locators for resources that are 
	 * expected to remain accessible.
	 * @return
	 * @throws PreferencesException
	 */
	public Set<LookupLocator> getExpectedLocators() throws PreferencesException
	{
		String[] groups = getGroups();
		if ( ( null != groups ) && ( m_expectedLocators == null ) )
		{
			Set<LookupLocator> expected = new HashSet<LookupLocator>();
			for (String group : groups)
			{
				LookupLocator[] groupLocators = GroupLocatorsSetting.read(group).getExpectedLocators();
				expected.addAll(Arrays.asList(groupLocators));
			}
			m_expectedLocators = expected;
		}
		return m_expectedLocators;
	}

	/**
	 * Expected minus discovered; empty when nothing is expected. Each call queries the registrars
	 * again.
	 */
	public Set<LookupLocator> getUndiscoveredExpectedLocators() throws PreferencesException
	{
		Set<LookupLocator> locators = new HashSet<LookupLocator>();
		Set<LookupLocator> expected = getExpectedLocators();
		if ( ( null != expected ) )
		{
			locators.addAll(expected);
			locators.removeAll(getDiscoveredLocators());
		}
		return locators;
	}
}

/*
 * Watches Jini discovery for lookup services and records the locators it has not met before, as a
 * single shared instance. install seeds a seen-set with each configured group's locators and the
 * local host's locator. It then registers a listener that queues one task per discovered
 * registrar. Each task passes the registrar's locator to maybeAddLocator, which runs under the
 * same lock as install and uninstall and may add the locator to the discovery manager and to
 * preferences.
 */
package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;
import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.IAsyncExecutor;
import com.dratetro.workgroup.framework.concurrent.ICallable;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.GroupsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;
import com.dratetro.workgroup.util.HostUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.LookupCache;

/**
 * Automatic discovery of Jini daemons.
 * <p>Are automatically added to the preferences that daemons discovered running on remote machines.</p>
 */
public final class LookupLocatorAutomaticDiscovery
{
	private final static Logger s_logger = Logger.getLogger(LookupLocatorAutomaticDiscovery.class.getPackage().getName());

	/**
	 * Created eagerly, and the private constructor allows no other instance, so every caller
	 * shares the seen-set and the listener.
	 */
	private final static LookupLocatorAutomaticDiscovery s_instance = new LookupLocatorAutomaticDiscovery();
	private final Object m_lock = new Object();
	/**
	 * Locators already known; a locator is handled only the first time Set.add accepts it, which
	 * rests on LookupLocator equality.
	 */
	private final Set<LookupLocator> m_seen = new HashSet<>();
	private boolean m_installed = false;
	private LookupCache m_discoveryCache = null;
	private DiscoveryManagement m_discoveryMgr = null;
	private DiscoveryListener m_listener = null;

	/**
	 * Returns singleton instance.
	 */
	public static LookupLocatorAutomaticDiscovery getInstance()
	{
		return s_instance;
	}

	private LookupLocatorAutomaticDiscovery()
	{
	}

	/**
	 * Installs the discovery listener.
	 *
	 * @param write <b>true</b> to make automatic discovery write newly found locators to persisted preferences.
	 * @throws Exception If something wrong occurred.
	 */
	public void install(boolean write) throws Exception
	{
		synchronized (m_lock)
		{
			if (m_installed)
				throw new IllegalStateException("Already installed");
			// The flag is set before any setup work, and nothing in this class clears it, so every
			// later call throws, even after uninstall.
			m_installed = true;
			final DiscoveryManagement discoveryMgr = DiscoveryConfiguration.getDiscoveryManager();
			for (final String group : RemotingSetup.getInstance().getGroups())
			{
				final GroupLocatorsSetting groupSetting = GroupLocatorsSetting.read(group);
				for (LookupLocator ll : groupSetting.getConfiguredLocators())
					m_seen.add(ll);
			}
			// Also add the hostname as a locator.
			try
			{
				String hostname = HostUtil.getCachedHostName();
				m_seen.add(LookupLocatorFactory.createLocator(hostname));
			}
			catch (UnknownHostException e)
			{
				// Not important
			}
			// Picks the workgroup that new locators are persisted under: the first configured
			// group that is not a local daemon group of this machine. For groups [local, teamA]
			// with local daemon groups [local], it is teamA; if every group is local, it is null
			// and nothing is persisted.
			List<String> list = new ArrayList<>(Arrays.asList(RemotingSetup.getInstance().getGroups()));
			list.removeAll(Arrays.asList(GroupsSetting.getLocalDaemonGroupsForMachine()));
			final String mainWorkgroup = list.size() == 0 ? null : list.get(0);
			m_listener = new DiscoveryListener()
				{
					private final IAsyncExecutor m_executor = new AsyncSerialExecutor(LookupLocatorAutomaticDiscovery.class.getSimpleName());
					@Override
					public void discovered(DiscoveryEvent e)
					{
						// Each registrar gets its own task on the serial executor, limited by an
						// interrupting timeout of 60 * 1000 = 60000 ms.
						for (final ServiceRegistrar reg : e.getRegistrars())
							m_executor.begin(new ICallable<Void>()
								{
									@Override
									public Void call() throws Throwable
									{
										try
										{
											LookupLocator locator = LookupLocatorFactory.createLocator(reg.getLocator());
											maybeAddLocator(mainWorkgroup, locator, write, discoveryMgr);
										}
										catch (Throwable t)
										{
											// Any failure, such as a remote error while reading
											// the locator, is only logged, so one bad registrar
											// does not stop the tasks for the others.
											s_logger.log(Level.WARNING, "Failed to get a locator for registrar ID " + reg.getServiceID(), t);
										}
										return null;
									}
								}, AsyncCallOptions.makeInterruptingTimeout(60 * 1000));
					}

					@Override
					public void discarded(DiscoveryEvent e)
					{
						// Not implemented
					}
				};
			discoveryMgr.addDiscoveryListener(m_listener);
			m_discoveryMgr = discoveryMgr;
		}
	}

	/**
	 * Stops the discovery listener.
	 */
	public void uninstall()
	{
		synchronized(m_lock)
		{
			if (null != m_listener)
			{
				// Detaching the listener stops new tasks from being queued; tasks already on the
				// executor are not cancelled here.
				m_discoveryMgr.removeDiscoveryListener(m_listener);
				m_listener = null;
			}
			if (null != m_discoveryCache)
			{
				m_discoveryCache.terminate();
				m_discoveryCache = null;
			}
		}
	}

	private void maybeAddLocator(String workgroupName, LookupLocator locator, boolean persist, DiscoveryManagement discoveryMgr)
	{
		s_logger.finer("I found a lookup service at hostname " + locator.getHost());
		// We only want to write the locator if we haven't seen it before
		synchronized (m_lock)
		{
			// Duplicates end here, including the configured and host locators seeded by install.
			if (!m_seen.add(locator))
				return;
			s_logger.info("I found a lookup service that I haven't seen before, " + workgroupName + " --> " + LookupLocatorFactory.toString(locator));
			// Only managers that accept explicit locators get it added; a failure doing so is
			// ignored and persistence still goes ahead.
			if (discoveryMgr instanceof DiscoveryLocatorManagement)
			{
				try
				{
					((DiscoveryLocatorManagement)discoveryMgr).addLocators(new LookupLocator[] {locator});
				}
				catch (Exception ex)
				{
					/* Not important */
				}
			}
			// Persistence needs the write flag from install and a non-null main workgroup; even
			// then only port 4160 locators that are newly added to the in-memory group model are
			// written.
			if (persist && null != workgroupName)
			{
				// Only persist locators that use the generic port
				if (locator.getPort() == 4160)
				{
					// first insert it into the model
					LookupLocatorSetting setting = LookupLocatorSetting.makeInstance(locator, false, System.currentTimeMillis());
					if (GroupLocatorsSetting.read(workgroupName).addLocatorSetting(setting))
					{
						// and write the new value
						try
						{
							// A failed write is only logged, and the locator stays in the
							// seen-set, so it is not retried.
							setting.write(GroupLocatorsSetting.getSystemCache().node(workgroupName));
							s_logger.info("Wrote locator to prefs " + workgroupName + " --> " + LookupLocatorFactory.toString(locator));
						}
						catch (Exception e)
						{
							s_logger.log(Level.WARNING, "Unexpected failure to write a lookup locator to preferences: " + workgroupName + " --> " + LookupLocatorFactory.toString(locator), e);
						}
					}
				}
			}
		}
	}
}

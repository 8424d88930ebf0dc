package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryChangeListener;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * This discovery manager filters callbacks based on an exact match to the discovery group
 * advertised by the lookup service.
 */
public final class GroupFilteredLookupDiscoveryManager extends LookupDiscoveryManager 
{
	private static final Logger s_logger = Logger.getLogger(GroupFilteredLookupDiscoveryManager.class.getPackage().getName());
	/**
	 * Identity keys map each caller's listener object to its own wrapper, even when two listeners
	 * are equal by equals().
	 */
	private final Map<DiscoveryListener, DiscoveryListener> m_listenerMap = 
		new IdentityHashMap<DiscoveryListener, DiscoveryListener>();
	/**
	 * Weak keys let dropped registrars be collected. The map is synchronized because getRegistrars
	 * may run on several threads. Cached groups are not refreshed while a registrar stays
	 * reachable.
	 */
	private final Map<ServiceRegistrar, String[]> m_groupsCache = Collections.synchronizedMap(
		new WeakHashMap<ServiceRegistrar, String[]>());
	/**
	 * Each rejected group name is warned about at most once per manager.
	 */
	private final Set<String> m_loggedGroups = new HashSet<String>();
	
	public GroupFilteredLookupDiscoveryManager(@CheckForNull String[] groups, @CheckForNull LookupLocator[] locators, 
			@CheckForNull DiscoveryListener listener, @NonNull Configuration config) throws IOException, ConfigurationException 
	{
		// No listener is passed to super, so the base class never holds an unwrapped one. Field
		// initializers have run by the next line, so the overridden add below can use
		// m_listenerMap.
		super(groups, locators, null, config);
		if (null != listener)
		{
			// Register through the overridden method so the listener gets wrapped
			addDiscoveryListener(listener);
		}
	}
		
	/**
	 * Returns the set of service registrars that this instance is currently discovering.
	 * 
	 * This is overridden from the base implementation in order to filter the returned set of
	 * registrars such that only those that match the current set of groups are returned.
	 * 
	 * A registrar is included if it does not itself publish its groups, or if one of the groups that it publishes
	 * is included in the full set of groups for the LookupDiscoveryManager.
	 * 
	 * If groups == null, all registrars are reported.
	 *
	 * @return the set of service registrars that this instance is
	 * currently discovering
	 */
	@Override
	public ServiceRegistrar[] getRegistrars() 
	{
		// When nothing is filtered out, the base array is returned as is rather than copied.
		ServiceRegistrar[] discoveredRegistrars = super.getRegistrars();
		boolean wouldFilter = false;
		List<ServiceRegistrar> filteredList = new ArrayList<ServiceRegistrar>();
		
		String[] theseGroups = getGroups();
		// A null value means there is not filtering to be done,
		// as opposed to a zero-length set which means there is total filtering.
		if (null != theseGroups)
		{
			Set<String> theseGroupsSet = new HashSet<String>(Arrays.asList(theseGroups));
			for (ServiceRegistrar registrar : discoveredRegistrars)
			{
				String[] regGroups = m_groupsCache.get(registrar);
				// A failed remote lookup is not cached, so it is retried on the next call.
				if (null == regGroups)
				{
					try
					{
						regGroups = registrar.getGroups();
						m_groupsCache.put(registrar, regGroups);
					}
					catch (RemoteException e)
					{
						// can't obtain the groups for this one, so let's keep it (returning it from getRegistrars).
					}
				}
				if (null == regGroups)
				{
					filteredList.add(registrar);
				}
				else
				{
					boolean matched = false;
					for (String group : regGroups)
					{
						if (theseGroupsSet.contains(group))
						{
							matched = true;
							break;
						}
					}
					if (matched)
					{
						filteredList.add(registrar);
					}
					else
					{
						// indicate that a filter has occurred
						wouldFilter = true;
					}
				}
			}
		}
		// Example: groups {"a"}, registrars R1 {"a"}, R2 {"b"} and R3 unreachable give R1 and R3.
		return wouldFilter ? filteredList.toArray(new ServiceRegistrar[filteredList.size()]) : discoveredRegistrars;
	}
	
    /**
     * Add a listener to receive discovery events.  See {@link
     * DiscoveryManagement#addDiscoveryListener} for further information.
     *
     * @throws NullPointerException if listener is <code>null</code>
     */
	@Override
    public void addDiscoveryListener(DiscoveryListener listener) 
    {
        // Rejected before wrapping, so null never becomes a key of m_listenerMap.
        if (listener == null) {
            throw new NullPointerException("can't add null listener");
        }
        super.addDiscoveryListener(wrapDiscoveryListener(listener));
    }

    private @NonNull DiscoveryListener wrapDiscoveryListener (final @NonNull DiscoveryListener listener)
    {
        DiscoveryListener wrapper;
        synchronized (m_listenerMap)
        {
        	// Adding the same listener again reuses its existing wrapper.
        	wrapper = m_listenerMap.get(listener);
        	if (null == wrapper)
        	{
	        	// The wrapper keeps the DiscoveryChangeListener type so the base class still
	        	// delivers changed events.
	        	if (listener instanceof DiscoveryChangeListener)
	        	{
		            wrapper = new DiscoveryChangeListener()
		            	{
							@Override
							public void discovered(DiscoveryEvent e)
							{
								DiscoveryEvent fe = filterDiscovery(e);
								if ( fe == null ) return;
								listener.discovered(fe);
							}
		
							@Override
							public void discarded(DiscoveryEvent e)
							{
								// Discard events pass unfiltered, including for registrars whose
								// discovery this listener never received.
								listener.discarded(e);
							}
		
							@Override
							public void changed(DiscoveryEvent e) 
							{
								DiscoveryEvent fe = filterDiscovery(e);
								if ( fe == null ) return;
								((DiscoveryChangeListener) listener).changed(fe);
							}
		            	};
	        	}
	        	else
	        	{
		            wrapper = new DiscoveryListener()
		            	{
							@Override
							public void discovered(DiscoveryEvent e)
							{
								DiscoveryEvent fe = filterDiscovery(e);
								if ( fe == null ) return;
								listener.discovered(fe);
							}
		
							@Override
							public void discarded(DiscoveryEvent e)
							{
								listener.discarded(e);
							}
		            	};
	        	}
	            m_listenerMap.put(listener, wrapper);
        	}
        }
        return wrapper;
    }

    /**
	 * Remove a discovery listener as the target of future discovery events.
	 * See {@link
	 * DiscoveryManagement#removeDiscoveryListener} for further information.
	 */
	@Override
	public void removeDiscoveryListener(DiscoveryListener listener) 
	{
		// Only a listener added through this manager has a wrapper. Removal drops the mapping, so
		// a later add creates a fresh wrapper.
		DiscoveryListener wrap = unwrapDiscoveryListener(listener);
		if ( null != wrap )
		{
			super.removeDiscoveryListener( wrap );
		}
	}

	/**
	 * Take a user specified discovery listener and pull its wrapper from
	 * the listener map.
	 * @param listener The user specified discovery listener.
	 * @return Any wrapper set up for the associated discover listener.  If no 
	 * listener has been registered, null is returned.
	 */
	private DiscoveryListener unwrapDiscoveryListener(@CheckForNull DiscoveryListener listener)
	{
		DiscoveryListener wrap;
		synchronized(m_listenerMap)
		{
			wrap = m_listenerMap.remove(listener);
		}
        return wrap;
	}
	

    private DiscoveryEvent filterDiscovery(DiscoveryEvent e)
    {
        // Groups are read at event time, so filtering follows the current group set. Null means
        // all groups, so every event passes.
        String[] theseGroups = getGroups();
        if ( theseGroups == null ) return e; // no filter

        // If there are no groups in the event, let the discovery propagate.
		Map<ServiceRegistrar, String[]> originalMap = e.getGroups();
        if(originalMap == null) return e;

        // Reject registrars whose groups don't match any of ours
		boolean dirty = false;
        Set<String> theseGroupsSet = new HashSet<String> (Arrays.asList(theseGroups));
		Map<ServiceRegistrar, String[]> filteredMap = new HashMap<ServiceRegistrar, String[]> ();
		for ( Map.Entry<ServiceRegistrar, String[]> entry : originalMap.entrySet() )
		{
			ServiceRegistrar key = entry.getKey();
			String[] value = entry.getValue();
			if (value == null)
			{
				// If there are no groups listed for this service registrar, let it propagate!
				filteredMap.put(key, null);
				continue;
			}
			
			boolean match = false;
			for (String name : value)
			{
				if (theseGroupsSet.contains(name))
				{
					match = true;
					break;
				}
			}
			if (match)
			{
				// A group matches, so keep this registrar
				filteredMap.put(key, value);
			}
			else
			{
				// If groups have been set to discard, we need to create a new event.
				// Track that a rejection has occurred for this event.
				dirty = true;
				// Display a warning to the operator, but only if it hasn't already been logged
				boolean trueReject = false;
				synchronized (m_loggedGroups)
				{
					for (String name : value)
					{
						// add returns true only for names not yet in the set, so the warning fires
						// only when a new group name is rejected.
						if (m_loggedGroups.add(name))
						{
							trueReject = true;
						}
					}
				}
				if (trueReject)
				{
					s_logger.warning("Reject discovery of groups: " + Arrays.toString(value)
							+ System.getProperty("line.separator") + "**** You may have a stale lookup locator " +
							"pointing at the wrong workgroup ****");
				}
			}
		}
		// When nothing was rejected, the original event object is delivered.
		if (!dirty) return e; // No rejections, so just return original event
		// null tells the wrapper to drop the event entirely because every registrar was rejected.
		if( filteredMap.size() == 0 ) return null;
		// The new event keeps the original source but carries only the registrars that passed.
		return new DiscoveryEvent(e.getSource(), filteredMap);
    }
}

package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * This class provides an interface for getting and setting Jini discovery properties.
 */
public class DiscoveryConfiguration {
    private static final Logger s_logger = Logger.getLogger(DiscoveryConfiguration.class.getPackage().getName());

    /**
     * The constructor is private because the class has only static members; the assert fails if it
     * is ever invoked while assertions are enabled.
     */
    private DiscoveryConfiguration() { assert false; }

    /**
     * Get the current discovery manager, which handles the collection of groups and locators
     * 
     * @return the current discovery manager
     */
    @NonNull
    public static DiscoveryManagement getDiscoveryManager() throws ConfigurationException {
        // The configuration is fetched again on every call, and ServiceConfiguration picks the
        // discovery manager from it.
        Configuration jiniConfig = JiniConfigurationProvider.getConfiguration();
        return ServiceConfiguration.getDiscoveryManager(jiniConfig);
    }
    
    /**
     * Get a service discovery manager that can be used to find registered services
     * 
     * @return A service discovery manager using the current discovery manager.
     */
    @NonNull
    public static ServiceDiscoveryManager getServiceDiscoveryManager() throws ConfigurationException, IOException {
    	Configuration jiniConfig = JiniConfigurationProvider.getConfiguration();
        // Each call builds a new ServiceDiscoveryManager over the current discovery manager,
        // passing no lease renewal manager.
        return new ServiceDiscoveryManager(ServiceConfiguration.getDiscoveryManager(jiniConfig), null, jiniConfig);
    }

    /**
     * Get the currently filtered groups (from the current discovery manager)
     * 
     * @return An array of strings: The set of currently filtered groups.
     */
    @CheckForNull
    public static String[] getGroups() throws ConfigurationException {
        DiscoveryManagement discMngt = getDiscoveryManager();
        // A manager that does not manage groups yields an empty array. A group-managing manager
        // may return null, which Jini uses to mean all groups.
        if (discMngt instanceof DiscoveryGroupManagement)
        {
        	return ((DiscoveryGroupManagement) discMngt).getGroups();
        }
        else
        {
        	return new String[0];
        }
    }

    /**
     * Get the currently configured Jini lookup locators (from the current discovery manager).
     * 
     * @return An array of the currently configured Jini lookup locators.
     */
    @NonNull
    public static LookupLocator[] getLocators() throws ConfigurationException {
        DiscoveryManagement discMngt = getDiscoveryManager();
        if (discMngt instanceof DiscoveryLocatorManagement)
        {
        	return ((DiscoveryLocatorManagement) discMngt).getLocators();
        }
        else
        {
        	return new LookupLocator[0];
        }
    }

    /**
     * Set the internal list of Jini lookup locators in the discovery manager.
     * 
     * @param locators A list of Jini lookup locators.
     * @throws ConfigurationException 
     */
    public static void setLocators(@NonNull LookupLocator[] locators) throws ConfigurationException {
        DiscoveryManagement discMngt = getDiscoveryManager();
        // If the discovery manager does not manage locators, the call does nothing.
        if (discMngt instanceof DiscoveryLocatorManagement)
        {
        	// Don't pass our URL into the manager, we don't discover or care about ourself
	        DiscoveryLocatorManagement locMngt = (DiscoveryLocatorManagement) discMngt;
	        // The list is copied because Arrays.asList is fixed-size, and removing this host from
	        // it would throw UnsupportedOperationException.
	        List<LookupLocator> locatorList = new ArrayList<LookupLocator>(Arrays.asList(locators));
	        RemotingSetup.removeSelfFromLocatorList(locatorList);
	        locMngt.setLocators(locatorList.toArray(new LookupLocator[locatorList.size()]));
        }
    }
     
    /**
     * Add a Jini lookup locator.  Always perform a write-through of the
     * lookup locator and the group
     * 
     * @param locator The locator.
     * @throws ConfigurationException If there's an error resolving the configuration.
     */
    public static void addLocator(String groupName, LookupLocator locator) throws ConfigurationException 
    {
    	addLocator(groupName, locator, true);
    }
    
    /**
     * Add a Jini lookup locator.
     * 
     * @param locator The locator.
     * @throws ConfigurationException If there's an error resolving the configuration.
     */
    public static void addLocator(String groupName, LookupLocator locator, boolean writeThroughCache) throws ConfigurationException
    {
    	// Duplicates are found with LookupLocator.equals. An already-present locator returns
    	// before any persistence, so the stored settings are not touched.
    	List<LookupLocator> locators = new ArrayList<LookupLocator>(Arrays.asList(getLocators()));
    	if (locators.contains(locator))
    	{
    		return;
    	}
    	locators.add(locator);
		// The live manager is updated before persistence. A persistence failure is only logged, so
		// the manager keeps the new locator.
		setLocators(locators.toArray(new LookupLocator[locators.size()]));
		if (writeThroughCache)
		{
			try 
			{
				GroupLocatorsSetting locatorSettings = GroupLocatorsSetting.read(groupName); 
				// The settings are written only when addLocatorSetting reports that the locator
				// was added.
				if (locatorSettings.addLocatorSetting(LookupLocatorSetting.makeInstance(locator, false)))
				{
					locatorSettings.write();
				}
			} 
			catch (PreferencesException e) 
			{
				s_logger.log(Level.WARNING, "Failed to persist the new locator: " + groupName + " -> " + locator, e);
			}
		}
    }
   
    /**
     * Clear all lookup locators from the group and through to the preferences
     * cache.
     * 
     * @param groupName
     * @throws ConfigurationException 
     */
    public static void clearLocators(String groupName) throws ConfigurationException
    {
    	// The live locators are cleared first. A failure to delete the persisted ones is logged,
    	// not thrown.
    	setLocators(new LookupLocator[0]);
    	// Delete the network-wide cache for this group
    	try
    	{
    		deleteLocators(groupName);
    	}
    	catch (PreferencesException e)
    	{
    		s_logger.log(Level.WARNING, "Failed to delete locators from persistent storage, " + groupName, e);
    	}
    }
    
    /**
     * Every failure, unchecked ones included, becomes a PreferencesException so clearLocators can
     * log it. SecurityException must be caught before RuntimeException because it is a subclass.
     */
    private static void deleteLocators(String groupName) throws PreferencesException
    {
    	try
		{
			GroupLocatorsSetting.getSystemCacheForGroup(groupName).removeNode();
		}
		catch (BackingStoreException e)
		{
			throw new PreferencesException("Unable to delete group->locators setting", e);
		}
		catch (SecurityException e)
		{
			throw new PreferencesException("Permission denied to delete group->locators setting", e);
		}
		catch (RuntimeException e)
		{
			throw new PreferencesException("Unexpected failure to delete group->locators setting", e);			
		}
    }
}

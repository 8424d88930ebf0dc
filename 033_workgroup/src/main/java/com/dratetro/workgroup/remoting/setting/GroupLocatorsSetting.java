package com.dratetro.workgroup.remoting.setting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;
import com.dratetro.workgroup.prefs.PreferencesPath;
import com.dratetro.workgroup.prefs.PreferencesType;
import com.dratetro.workgroup.prefs.WindowsRegistryUtils;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.jini.core.discovery.LookupLocator;

/**
 * Represents the lookup locator settings of a group, stored in preferences
 * similarly to GroupsSetting.
 * <p>
 * Each group is a child node of the system cache, and each locator setting of
 * the group is a child node of the group node.
 */

@SuppressWarnings("PMD.AvoidErrorsExceptionsAndThrowables")
public class GroupLocatorsSetting
{
    private static final Logger s_logger = Logger.getLogger(GroupLocatorsSetting.class.getPackage().getName());

    private static final String PATH_SUFFIX = "com/dratetro/workgroup/remoting/setting/grouplocators";

    private static final PreferencesPath SYSTEM_CACHE_PATH
            = PreferencesPath.makePath(null, PreferencesType.manufacturer, new AvidProductInfo(null, null))
            .concat(PATH_SUFFIX);

    /**
     * On 64-bit Windows the cache path is mirrored once at class load. Any Throwable is logged so
     * that class loading still succeeds.
     */
    static
    {
        if (HostUtil.isWin64())
        {
            try
            {
                WindowsRegistryUtils.mirrorPreferencesInWindows(SYSTEM_CACHE_PATH, 1, 1);
            } catch (Throwable excp)
            {
                s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: "+ excp, excp);
            }
        }
    }

    /**
     * Constructor.
     */
    private GroupLocatorsSetting(Preferences groupNode) throws PreferencesException
    {
        // The group name is the node's own name, not a stored value.
        m_groupName   = groupNode.name();
        m_listLocators = new ArrayList<LookupLocatorSetting>();

        try
        {
            // go through all the lookup locator subnodes.
            String[] astrChildrenNames = groupNode.childrenNames();
            // Child names are read once. A child removed after that is skipped by the nodeExists
            // check.
            for (int ndxCurrChildName = 0; ndxCurrChildName < astrChildrenNames.length; ndxCurrChildName++)
            {
                String strCurrChildName = astrChildrenNames[ndxCurrChildName];
                if (groupNode.nodeExists(strCurrChildName))
                {
                    try
                    {
                        // A locator that cannot be read is logged at FINE and skipped, and the
                        // remaining locators still load.
                        LookupLocatorSetting newLLS = LookupLocatorSetting.read(groupNode.node(strCurrChildName));
                        m_listLocators.add(newLLS);
                    }
                    catch (PreferencesException e)
                    {
                        s_logger.log(Level.FINE, "Unable to read locator setting '"+strCurrChildName+"' for group "+m_groupName+".", e);
                        // ok.
                    }
                }
            }
        } catch (BackingStoreException e)
        {
            // Both catches wrap the failure, so callers only ever see PreferencesException.
            throw new PreferencesException("Could not read groups settings from preferences.", e);
        } catch (Exception e)
        {
            throw new PreferencesException("Unexpectedly could not read groups settings from preferences.", e);
        }
    }

    /**
     * Constructor.
     */
    private GroupLocatorsSetting(String strGroupName, LookupLocatorSetting [] locatorSettings)
    {
        this.m_groupName = strGroupName;
        // A null array gives an empty list. The list is a copy, so later changes to the caller's
        // array do not affect this setting.
        this.m_listLocators = (null == locatorSettings) ? new ArrayList<LookupLocatorSetting>() :
                new ArrayList<LookupLocatorSetting>(Arrays.asList(locatorSettings));
    }

    /**
     * Factory method creating a setting from a group name and locator settings.
     */
    public static GroupLocatorsSetting makeInstance(String strGroupName, LookupLocatorSetting [] locatorSettings)
    {
        return new GroupLocatorsSetting(strGroupName, locatorSettings);
    }

    /**
     * Gets the name of the group.
     */
    public String getGroup()
    {
        return m_groupName;
    }

    /**
     * Gets an array of settings for locators that have a setting.
     */
    public LookupLocatorSetting [] getLocatorSettings()
    {
        // Returns a new array each call; replacing its elements does not change this setting.
        return m_listLocators.toArray( new LookupLocatorSetting [ m_listLocators.size() ] );
    }

    /**
     * Return all the locators that have settings.
     */
    public LookupLocator [] getConfiguredLocators()
    {
        // Includes every locator, whether or not it is marked expected.
        List<LookupLocator> listLookupLocators = new ArrayList<LookupLocator>();

        for (LookupLocatorSetting current : m_listLocators)
        {
            listLookupLocators.add(current.getLocator());
        }

        return listLookupLocators.toArray(new LookupLocator[listLookupLocators.size()]);
    }

    /**
     * Return the locators that are currently expected to be available within
     * this group.
     */
    public LookupLocator [] getExpectedLocators()
    {
        List<LookupLocator> listLookupLocators = new ArrayList<LookupLocator>();

        for (LookupLocatorSetting current : m_listLocators)
        {
            if (current.isExpected())
            {
                listLookupLocators.add(current.getLocator());
            }
        }

        return listLookupLocators.toArray(new LookupLocator[listLookupLocators.size()]);
    }

    /**
     * Replaces the settings of this group.
     */
    public void setLocatorSettings(LookupLocatorSetting [] locatorSettings)
    {
        // Unlike makeInstance, this does not accept null: Arrays.asList throws
        // NullPointerException on a null array.
        m_listLocators = new ArrayList<LookupLocatorSetting>(Arrays.asList(locatorSettings));
    }

    /**
     * Add a locator setting to the group.  Note: this returns false only
     * because an LL with the same settings as the new one already exists,
     * possibly with a different isExpected value.
     * @param toAdd
     * @return true if a new LLS added.
     */
    public boolean addLocatorSetting(LookupLocatorSetting toAdd)
    {
        // Duplicates are judged by locator only. A setting differing only in its expected flag is
        // rejected and the existing one is kept.
        boolean retVal = true;

        LookupLocator ll = toAdd.getLocator();

        for (LookupLocatorSetting current : m_listLocators)
        {
            if (current.getLocator().equals(ll))
            {
                retVal = false;
                break;
            }
        }

        if (retVal)
        {
            m_listLocators.add(toAdd);
        }

        return retVal;
    }

    /**
     * Retrieves the Preferences system root that contains all daemon groups for the machine
     * @return The Preferences object representing the root node of the groups settings.
     * @throws PreferencesException Upon error.
     */
    public static Preferences getSystemCache() throws PreferencesException
    {
        return PreferencesNodeFactory.system().node(SYSTEM_CACHE_PATH);
    }

    /**
     * Predicate returns true if this cache has a node for the given group.
     * @param groupName The name of the group.
     * @return true if this cache has a node for the given group.
     * @throws PreferencesException upon error
     */
    public static boolean hasSystemCacheForGroup(String groupName) throws PreferencesException
    {
        Preferences groupsPref = getSystemCache();

        try
        {
            return groupsPref.nodeExists(groupName);
        } catch (Exception e)
        {
            throw new PreferencesException("Could not determine if system cache for group exists.", e);
        }
    }

    
    public static String[] getGroupsInSystemCache() throws PreferencesException
    {
        try
        {
            // Gives an empty array when no group has been cached. Any failure is reported as
            // PreferencesException without its cause.
            return getSystemCache().childrenNames();
        } catch (SecurityException excp)
        {
            throw new PreferencesException("Denied access to get cached groups.");
        } catch (Exception excp)
        {
            throw new PreferencesException("Could not get cached groups.");
        }
    }
    
    /**
     * Get the cache for the given group. 
     */
    public static @NonNull Preferences getSystemCacheForGroup(String groupName) throws PreferencesException
    {
        Preferences groupsPref = getSystemCache();

        Preferences retVal = null;

        try
        {
            // A missing group never yields null: the exception thrown below is caught and wrapped
            // once more by the outer catch.
            if (groupsPref.nodeExists(groupName))
            {
                retVal = groupsPref.node(groupName);
            } else
            {
                throw new PreferencesException("Could not get group node.");
            }
        } catch (Exception e)
        {
            throw new PreferencesException("Could not get group node.", e);
        }

        return retVal;
    }

    /**
     * Create an instance of GroupLocatorsSetting from the given group prefs node.
     * @param groupsPref The prefs node for this group.
     * @return the GroupLocatorsSetting setting from the given group prefs node.
     * @throws PreferencesException upon error
     */
    public static GroupLocatorsSetting read(Preferences groupsPref) throws PreferencesException
    {
        return new GroupLocatorsSetting(groupsPref);
    }

    /**
     * Convenience read from system cache in preferences.
     */
    public static GroupLocatorsSetting read(String groupName)
    {
        try
        {
            // Any failure is swallowed here and treated like a missing group.
            if (hasSystemCacheForGroup(groupName))
            {
                return new GroupLocatorsSetting(getSystemCacheForGroup(groupName));
            }
        } catch (Exception ignore) { };

        // Falls back to an empty locator list for the name; nothing is written.
        return new GroupLocatorsSetting(groupName, null);
    }

    /**
     * Writes this setting to the system cache.
     * @throws PreferencesException upon error
     */
    public void write() throws PreferencesException
    {
        writeImpl(getSystemCache(), true);
    }
    
    /**
     * Writes this setting to the system cache without flushing.
     * @throws PreferencesException upon error
     */
    public void writeNoFlush() throws PreferencesException
    {
        writeImpl(getSystemCache(), false);
    }    
    
    /**
     * Writes this setting to the given prefs node.
     * @throws PreferencesException upon error
     */
    public void write(Preferences prefs) throws PreferencesException
    {
        writeImpl(prefs, true);
    }
    
    /**
     * Writes this setting to the given prefs node with the option to delay flushing to the backing store. 
     * @param prefs -- the preferences node to flush
     * @param flushSetting -- flush to the backing store if true, otherwise delay
     * @throws PreferencesException
     */
    public void writeImpl(Preferences prefs, boolean flushSetting) throws PreferencesException
    {
        try
        {
            // remove old node.
            Preferences groupNode = prefs.node(m_groupName);
            // The whole group node is removed so that locators no longer in the list do not
            // survive the rewrite.
            groupNode.removeNode();
            if (flushSetting)
            {
            	groupNode.flush();
            }

            // The node is fetched again because the old reference cannot be used after removeNode.
            groupNode = prefs.node(m_groupName);
            for (LookupLocatorSetting current : m_listLocators)
            {
                try
                {
                    // Each locator is written without its own flush; one flush follows below. A
                    // locator that fails is logged and skipped.
                    current.writeNoFlush(groupNode);
                } catch (PreferencesException e)
                {
                    s_logger.log(Level.FINE, "Unable to write locator.", e);
                    // ok
                }
            }

            // Without flushing, nothing is mirrored either. A later static flush() call flushes
            // and mirrors the whole cache.
            if (flushSetting)
            {
            	groupNode.flush();
            	if (flushSetting && HostUtil.isWin64())
            	{
            		try
            		{
            			WindowsRegistryUtils.mirrorPreferencesInWindows(groupNode.absolutePath(), 1, 2);
            		} catch (Throwable excp)
            		{
            			s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: "+ excp, excp);
            		}
            	}
            }
        } catch (Exception e)
        {
            throw new PreferencesException("Unable to write group->locators setting.", e);
        }
    }
    
    /**
     * Flush the system cache to the backing store. 
     * @throws PreferencesException upon error
     */
    public static void flush() throws PreferencesException
    {
        try
        {
            // Flushes the entire system cache, not a single group. Mirroring failures are logged
            // but not thrown.
            Preferences pref = getSystemCache();
            pref.flush();
            if (HostUtil.isWin64())
            {
                try
                {
                    WindowsRegistryUtils.mirrorPreferencesInWindows(pref.absolutePath(), 1, 2);
                } catch (Throwable excp)
                {
                    s_logger.log(Level.WARNING, "Could not mirror grouplocators preferences registry.  Details: "+ excp, excp);
                }
            }
        } catch (Exception e)
        {
            throw new PreferencesException("Unable to flush group->locators settings.", e);
        }
    }
    
    /**
     * Determines whether the given <code>prefNode</code> has a locator setting node for the
     * given locator.
     */
    public static boolean hasLocatorSettingNode(Preferences prefNode, LookupLocator locator) throws PreferencesException
    {
        try
        {
            // The node name comes from LookupLocatorSetting.getPreferencesNodeName, the same
            // mapping used by getLocatorSettingNode.
            return prefNode.nodeExists(LookupLocatorSetting.getPreferencesNodeName(locator));
        } catch (Exception e)
        {
            throw new PreferencesException("Unable to test for locator setting node.");
        }
    }

    /**
     * Gets the preferences node containing the locator setting for the given locator.
     */
    public static Preferences getLocatorSettingNode(Preferences prefNode, LookupLocator locator) throws PreferencesException
    {
        try
        {
            String nodeName = LookupLocatorSetting.getPreferencesNodeName(locator);
            if (prefNode.nodeExists(nodeName))
            {
                return prefNode.node(nodeName);
            }
            else
            {
                // Caught by the generic catch below, so the caller sees "Unable to get locator
                // node." instead.
                throw new PreferencesException("Locator not in setting.");
            }
        } catch (SecurityException e)
        {
            throw new PreferencesException("Denied access to get locator node.");
        } catch (Exception e)
        {
            throw new PreferencesException("Unable to get locator node.");
        }
    }

    /**
     * Reads a locator setting for the given ll.
     */
    public static LookupLocatorSetting readLocatorSetting(Preferences prefNode, LookupLocator locator) throws PreferencesException
    {
        // Throws rather than returning null when the locator has no node.
        if (hasLocatorSettingNode(prefNode, locator))
        {
            // get its setting
            return LookupLocatorSetting.read(getLocatorSettingNode(prefNode, locator));
        }
        else
        {
            throw new PreferencesException("No setting for given locator.");
        }
    }

    /**
     * Convenience method for locatorSetting.write(group node).
     */
    public static void writeLocatorSetting(Preferences prefNode, LookupLocatorSetting locSetting) throws PreferencesException
    {
        locSetting.write(prefNode);
    }

    /**
     * Clears the setting for the given locator.
     */
    public static void clearLocatorSetting(Preferences prefNode, LookupLocator locator) throws PreferencesException
    {
        // Does nothing when the locator has no node.
        if (hasLocatorSettingNode(prefNode, locator))
        {
            Preferences toClear = getLocatorSettingNode(prefNode, locator);
            try
            {
                toClear.removeNode();
            }
            catch (BackingStoreException e)
            {
                throw new PreferencesException("Could not clear locator setting.", e);
            }
            catch (Exception e)
            {
                throw new PreferencesException("Unexpectedly could not clear locator setting.", e);
            }
        }
    }

    /** Member variables */
    private String m_groupName;
    private List<LookupLocatorSetting> m_listLocators;

}

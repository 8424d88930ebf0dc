package com.dratetro.workgroup.remoting.setting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.WindowsRegistryUtils;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Handle groups setting through preferences.
 * 
 * The groups are stored as string values under the keys "group0", "group1", ...
 * of the groups setting node. A local machine group is added on reading unless
 * the system property "com.dratetro.workgroup.remoting.disableLocalWorkgroups" is set.
 */

@SuppressWarnings({"PMD.AvoidErrorsExceptionsAndThrowables"})
public class GroupsSetting
{
    private static final Logger s_logger = Logger.getLogger(GroupsSetting.class.getPackage().getName());

    private static final String PATH_SUFFIX = "com/dratetro/workgroup/remoting/setting/groups";
    // Ends with '/' because PATH_SUFFIX is appended directly to form the full node path.
    private static final String DEFAULT_DAEMON_GROUPS_ROOT_PATH = "avid/workgroups/avid technology incorporated/data/";

    /**
     * prefix of the keys holding the group names
     */
    private static final String GROUPS_KEY_PREFIX = "group";

    /**
     * a cache for the groups
     */
    private static String [] s_groups = null;

    static
    {
        if (HostUtil.isWin64())
        {
            try
            {
                WindowsRegistryUtils.mirrorPreferencesInWindows(DEFAULT_DAEMON_GROUPS_ROOT_PATH, 1, 1);
            } catch (Throwable excp)
            {
                s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: "+ excp, excp);
            }
        }
    }

    /**
     * Disallowed constructor.
     */
    private GroupsSetting()
    {
        // Fires only when assertions are enabled; the private constructor already prevents outside
        // construction.
        assert (false);
    }

    /**
     * Gets the daemon groups for the machine by referring to the preferences.
     * NOTE: no synchronization is provided.
     * @return An array of group names for daemons running on this machine.
     * @throws PreferencesException Upon Preferences API error. 
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static @NonNull String [] getDefaultDaemonGroupsForMachine() throws PreferencesException
    {
        // Lazily read once and then reused. Only setDefaultDaemonGroupsForMachine replaces it, and
        // the check is not synchronized.
        if (null == s_groups)
        {
            s_groups = read(DEFAULT_DAEMON_GROUPS_ROOT_PATH);
        }

        // A clone is returned so callers cannot alter the cache.
        return s_groups.clone();
    }

    /**
     * Helper to fetch groups for local machine.
     * @return the groups for local machine.
     */
    public static @NonNull String[] getLocalDaemonGroupsForMachine() throws Exception
    {
        // get the host (machine) name (since after all it *is* a local machine)
        String localMachineName = "Local Machine " + HostUtil.getNonCanonicalHostName();

        // For a host named "edit01" the group is "Local Machine edit01".
        String[] localMachineGroupArray = { localMachineName };

        return localMachineGroupArray;
    }

    /**
     * sets the default daemon group names in preferences
     * @param groupnames the default daemon groups
     * @throws PreferencesException upon error
     */
    public static void setDefaultDaemonGroupsForMachine(@NonNull String[] groupnames) throws PreferencesException
    {
        write(groupnames, DEFAULT_DAEMON_GROUPS_ROOT_PATH);
        // The cache is updated only after the write succeeds, and it holds a copy so later changes
        // to the caller's array do not leak in.
        s_groups = groupnames.clone();
    }

    /**
     * Reads the groups from preferences
     * @param rootPath the root path of the preferences settings
     * @return the group names (never null)
     * @throws PreferencesException upon error
     */
    static @NonNull String [] read(@NonNull String rootPath) throws PreferencesException
    {
        // Uses the java.util.prefs system root directly, not PreferencesNodeFactory.
        return read(Preferences.systemRoot(), rootPath);
    }

    /**
     * Reads the groups from preferences
     * @param system the preferences fs root
     * @param rootPath the root path of the preferences settings
     * @return the group names (never null)
     * @throws PreferencesException upon error.
     */
    static @NonNull String [] read(@NonNull Preferences system, @NonNull String rootPath) throws PreferencesException
    {
        List <String> listGroupNames = new ArrayList<String>();

        String groupsSettingPath = rootPath + PATH_SUFFIX;
        Preferences thisPref = null;

        int i;

        try
        {
            if (system.nodeExists(groupsSettingPath))
            {
                thisPref = system.node(groupsSettingPath);

                try
                {
                    String [] keys = thisPref.keys();

                    // Read all keys in this preferences node.  We expect keys to be
                    // named "group<N>", but for now we will accept all keys as groups.
                    for (i = 0; i < keys.length; i++)
                    {
                        // Order follows keys(), not the numeric suffix. A key whose value is null
                        // is skipped.
                        String str = thisPref.get(keys[i], null);
                        if (str != null)
                        {
                            listGroupNames.add(str);
                        }
                    }
                } catch (SecurityException se)
                {
                    throw new PreferencesException("Denied access to groups settings from preferences.", se);
                } catch (BackingStoreException e)
                {
                    throw new PreferencesException("Could not read groups settings from preferences.", e);
                }
            }
            
            // Boolean.getBoolean is true only when the property equals "true", ignoring case. The
            // local group is appended last, even when no groups node exists.
            if (!Boolean.getBoolean("com.dratetro.workgroup.remoting.disableLocalWorkgroups"))
            {
                // add the local machine groupnames
                String[] localMachineGroupArray = getLocalDaemonGroupsForMachine();
    
                for (i = 0; i < localMachineGroupArray.length; i++)
                {
                    listGroupNames.add (localMachineGroupArray[i]);
                }
            }
            
            return listGroupNames.toArray(new String[listGroupNames.size()]);
        }
        catch (BackingStoreException e)
        {
            throw new PreferencesException("Could not access backing store.", e);
        } catch (SecurityException se)
        {
            throw new PreferencesException("Denied access to backing store.", se);
        } catch (Exception e)
        {
            // Also covers failures from host name lookup in getLocalDaemonGroupsForMachine.
            throw new PreferencesException("Could not create daemon groups.", e);
        }
    }

    /**
     * Writes to the system root with specified prefs path.
     * 
     * @param astrDaemonGroupNames The array of groups to write.
     * @param prefPath The root preferences key path path to write to.
     * @throws PreferencesException Thrown on Preferences API error
     */
    static void write(@NonNull String [] astrDaemonGroupNames, @NonNull String prefPath)
            throws PreferencesException
    {
        write(astrDaemonGroupNames, Preferences.systemRoot(), prefPath);
    }

    /**
     * Writes to the given preferences root with specified prefs path.
     * 
     * @param astrDaemonGroupNames The array of groups to write.
     * @param system The preferences root.
     * @param prefPath The root preferences key path path to write to.
     * @throws PreferencesException Thrown on Preferences API error
     */
    static void write(@NonNull String [] astrDaemonGroupNames, @NonNull Preferences system, @NonNull String prefPath)
            throws PreferencesException
    {
        // Explicit checks, because the @NonNull annotation is not enforced at run time.
        if (null == astrDaemonGroupNames)
        {
            throw new NullPointerException("astrGroups");
        }

        if (null == prefPath)
        {
            throw new NullPointerException("prefPath");
        }

        String settingPath = prefPath + PATH_SUFFIX;
        Preferences thisPref = null;

        try
        {
            // Get the peer preferences directory.
            thisPref = system.node(settingPath);

            try
            {
                // First clear out the category.
                thisPref.clear();

                // Add all the keys.
                int i;
                // Keys are group0..groupN-1. Because of the clear above, writing ["a","b"] after
                // three names leaves only group0=a and group1=b.
                for (i = 0; i < astrDaemonGroupNames.length; i++)
                {
                    thisPref.put(GROUPS_KEY_PREFIX + i, astrDaemonGroupNames[i]);
                }
                // Flushed before mirroring so the mirror sees the new values.
                thisPref.flush();
            } catch (SecurityException se)
            {
                throw new PreferencesException("Denied access to write groups settings to preferences.", se);
            } catch (BackingStoreException e)
            {
                throw new PreferencesException("Could not write groups settings to preferences.", e);
            }
            
            if (HostUtil.isWin64())
            {
            	// NOTE: thisPref.absolutePath() ends with PATH_SUFFIX, so
            	// need to refer to parent instead.
            	try
                {
            		WindowsRegistryUtils.mirrorPreferencesInWindows(thisPref.parent().absolutePath(), 1, 2);
                } catch (Throwable excp)
                {
                    s_logger.log(Level.WARNING, "Failed to mirror preferences", excp);
                }
            }
            
        } catch (SecurityException se)
        {
            throw new PreferencesException("Denied access to write groups settings to preferences.", se);
        } catch (Exception e)
        {
            throw new PreferencesException("Unexpectedly could not write groups settings to preferences.", e);
        }
    }
}

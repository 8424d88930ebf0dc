package com.dratetro.workgroup.framework.ui.login;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Settings for the {@link SelectWorkgroupDialog}.
 * 
 * This set of settings configured as a singleton, wraps up the default, and
 * last-used, workgroup and wither "remember" is set for this workgroup
 */
public class SelectWorkgroupSettings {

    private static final Logger s_logger = Logger.getLogger(SelectWorkgroupSettings.class.toString());

    private static final String CONFIGURATION_PATH = "avid/workgroups/avid technology incorporated/select workgroup";

    private static final String CONFIGURATION_DEFAULT_WORKGROUP = "default workgroup";

    private static final String CONFIGURATION_REMEMBER_WORKGROUP = "remember workgroup";

    /**
     * Settings are read at most once per run. Later getters return the cached fields.
     */
    private static boolean s_settingsRead = false;

    private static String s_workgroup = null;

    private static boolean s_rememberWorkgroup = false;

    /**
     * Private constructor to make this a singleton.
     */
    private SelectWorkgroupSettings() {
        // Does nothing to ensure a singleton
    }

    /**
     * Returns the last set default workgroup.
     * 
     * @return default workgroup.
     */
    public static String getWorkgroup() {
        readSettings();
        return s_workgroup;
    }

    /**
     * Sets the default workgroup.
     * 
     * @param aWorkgroup - new workgroup.
     */
    public static void setWorkgroup(String aWorkgroup) {
        // Each setter writes both values, including the one not being set. A setter called before
        // any read therefore stores the default for the other value.
        s_workgroup = aWorkgroup;
        writeSettings();
    }

    /**
     * Returns if this workgroup should be remembered.
     * 
     * @return if this workgroup should be remembered.
     */
    public static boolean getRememberWorkgroup() {
        readSettings();
        return s_rememberWorkgroup;
    }

    /**
     * Sets with this workgroup should be remembered or not.
     * 
     * @param aRemember - wither to remember this workgroup.
     */
    public static void setRememberWorkgroup(boolean aRemember) {
        s_rememberWorkgroup = aRemember;
        writeSettings();
    }

    /**
     * Reads settings from preferences.
     */
    private static void readSettings() {
        if (s_settingsRead) {
            return;
        }

        try {
            Preferences prefs = Preferences.userRoot().node(CONFIGURATION_PATH);

            s_workgroup = prefs.get(CONFIGURATION_DEFAULT_WORKGROUP, "");
            // Any text other than "true", ignoring case, reads as false.
            s_rememberWorkgroup = Boolean.valueOf(prefs.get(CONFIGURATION_REMEMBER_WORKGROUP, "false")).booleanValue();
        } catch (SecurityException e) {
            // If we get a security exception, we can't access the prefs but that's ok, we carry on.
        } catch (Exception e) {
            // keep the defaults if the prefs can't be read
        }
        // This is set even after a failure, so the defaults stay in use and the store is not read
        // again.
        s_settingsRead = true;
    }

    /**
     * writes settings out to preferences.
     */
    private static void writeSettings() {
        try {
            Preferences prefs = null;
            prefs = Preferences.userRoot().node(CONFIGURATION_PATH);
            // Preferences.put rejects null, so a null workgroup is stored as "", which the dialog
            // treats as none.
            prefs.put(CONFIGURATION_DEFAULT_WORKGROUP, s_workgroup != null ? s_workgroup : "");
            prefs.put(CONFIGURATION_REMEMBER_WORKGROUP, Boolean.toString(s_rememberWorkgroup));

            try {
                // flush pushes the change to the backing store now, not at some later point.
                prefs.flush();
            } catch (BackingStoreException e) {
                s_logger.log(Level.WARNING, "Could not write Select Workgroup dialog settings.  Details: " + e, e);
            } catch (SecurityException e) {
                s_logger.log(Level.WARNING, "Denied access to write Select Workgroup dialog settings.  Details: " + e,
                        e);
            }
        } catch (Exception e) {
            // Failures are only logged. The in-memory values stay set for the rest of the run.
            s_logger.log(Level.FINE, "Failed to write Select Workgroup settings", e);
        }
    }
}

/*
 * Caches an administrator username and password in static fields and keeps the username in the
 * user-level java.util.prefs tree under a fixed node path. Each getter calls readSettings(), which
 * loads the username from preferences only on its first call in the JVM. Each setter updates the
 * cache and immediately calls writeSettings(), which stores the username and flushes the node. The
 * password is held only in the static field and is neither read from nor written to preferences.
 */
package com.dratetro.workgroup.ui.components.login;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AdminUsernamePasswordSettings {

    @SuppressWarnings("deprecation")
    private static final Logger s_logger = Logger.getLogger(AdminUsernamePasswordSettings.class.toString());

    private static final String CONFIGURATION_PATH = "avid/workgroups/avid technology incorporated/administrator";
    private static final String CONFIGURATION_DEFAULT_USERNAME = "Username";

    // State variables
    private static boolean settingsRead = false;
    private static String username = null;
    private static String password = null;

    /**
     * Never to be instantiated
     */
    private AdminUsernamePasswordSettings() {
    };

    /**
     * @return the username
     */
    public static String getUsername() {
        AdminUsernamePasswordSettings.readSettings();
        return username;
    }

    /**
     * @param username
     *            the username to set
     */
    public static void setUsername(String username) {
        AdminUsernamePasswordSettings.username = username;
        AdminUsernamePasswordSettings.writeSettings();
    }

    /**
     * @return the password
     */
    public static String getPassword() {
        AdminUsernamePasswordSettings.readSettings();
        return password;
    }

    /**
     * @param password
     *            the password to set
     */
    public static void setPassword(String password) {
        AdminUsernamePasswordSettings.password = password;
        AdminUsernamePasswordSettings.writeSettings();
    }

    @SuppressWarnings("deprecation")
    public static void readSettings() {

        // Example: in a fresh JVM, calling getUsername() after setUsername(null) loads the empty
        // string that the setter wrote, not the Administrator default, as long as that write
        // succeeded.
        if (AdminUsernamePasswordSettings.settingsRead) return;

        try {
            Preferences rootNode = Preferences.userRoot();
            Preferences configNode = rootNode.node(AdminUsernamePasswordSettings.CONFIGURATION_PATH);

            // Administrator is returned when nothing is stored under the Username key. Any
            // exception, including a SecurityException, is swallowed and leaves the cached
            // username unchanged.
            AdminUsernamePasswordSettings.username = configNode.get(
                    AdminUsernamePasswordSettings.CONFIGURATION_DEFAULT_USERNAME, "Administrator");

        } catch (SecurityException e) {
            // Do nothing.
        } catch (Exception e) {
            // Do nothing.
        }

        AdminUsernamePasswordSettings.settingsRead = true;
    }

    @SuppressWarnings("deprecation")
    public static void writeSettings() {

        try {
            Preferences rootNode = Preferences.userRoot();
            Preferences configNode = rootNode.node(AdminUsernamePasswordSettings.CONFIGURATION_PATH);

            // Preferences does not accept a null value, so a null username is stored as an empty
            // string.
            configNode.put(AdminUsernamePasswordSettings.CONFIGURATION_DEFAULT_USERNAME,
                    (AdminUsernamePasswordSettings.username != null) ? AdminUsernamePasswordSettings.username : "");
            try {
                // flush pushes the change to the backing store now. If flushing fails, a warning
                // is logged and the cached value stays set.
                configNode.flush();
            } catch (BackingStoreException bse) {
                s_logger.log(Level.WARNING, "Could not write Administrator Username/Password settings.  Details: "
                        + bse, bse);
            }
        } catch (SecurityException e) {
            s_logger.log(Level.FINE, "Denied access to write Administrator Username/Password settings", e);
        } catch (Exception e) {
            s_logger.log(Level.FINE, "Failed to write Administrator Username/Password settings", e);
        }
    }
}

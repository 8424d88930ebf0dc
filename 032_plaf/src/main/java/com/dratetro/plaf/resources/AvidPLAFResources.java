package com.dratetro.plaf.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * This class provides access to the <code>ResourceBundle</code> for getting formatted and non-formatted text resource strings.
 */
public class AvidPLAFResources {
    /** Used for logging. */
    @NonNls
    private static Logger s_log = Logger.getLogger(AvidPLAFResources.class.getPackage().getName());

    /**
     * The bundle base name is this class's fully qualified name.
     */
    public static final String NAME = AvidPLAFResources.class.getName();
    /**
     * Stays null if no bundle is found. Every lookup then returns its default.
     */
    private static ResourceBundle s_bundle;

    static {
        // A missing bundle is logged only at FINE and does not stop class loading.
        try {
            s_bundle = ResourceBundle.getBundle(NAME);
        } catch (MissingResourceException mre) {
            // ok... There are no resources.
            s_log.log(Level.FINE, "Could not load resource bundle", mre); // NON-NLS
        }
    }

    /**
     * Private constructor
     */
    private AvidPLAFResources() {
    }

    /**
     * Look up a localized string by the key <code>strKey</code> in the string table.
     * 
     * @param strKey The key used to look up the string to be loaded
     * @return The value from the string table
     */
    public static String getString(String strKey) {
        // The key doubles as the default, so an unknown key shows the key text itself.
        return getString(strKey, strKey);
    }

    /**
     * Look up a localized string, supplying a default value
     * 
     * @param strKey     The key used to look up the string to be loaded
     * @param strDefault The string to be used if the key is not found
     * @return The value from the string table
     */
    public static String getString(String strKey, String strDefault) {
        if (s_bundle != null) {
            try {
                // Only MissingResourceException is caught. Other exceptions from the bundle
                // propagate to the caller.
                return s_bundle.getString(strKey);
            } catch (MissingResourceException mre) {
                s_log.log(Level.FINE, "Could not load string resource", mre); // NON-NLS
            }
        }
        return strDefault;
    }

    /**
     * Looks up a localized string by the key <code>strKey</code> in the string table and substitute the given parameter.
     * 
     * @param strKey   The key used to look up the string template to be used for the format
     * @param objParam The object to be substituted into the template before loading the string for use
     * @return The value from the string table with the supplied parameter
     */
    public static String getFormattedString(String strKey, Object objParam) {
        return getFormattedString(strKey, objParam, strKey);
    }

    /**
     * Looks up a localized string by the key <code>strKey</code> in the string table, supplies the given parameter and returns a string.
     * 
     * @param strKey   The key used to look up the string template to be used for the format
     * @param objParam The object to be substituted into the template before loading the string for use
     * @param strDefault The string to be used if the key is not found
     * @return The value from the string table with the supplied parameter
     */
    public static String getFormattedString(String strKey, Object objParam, String strDefault) {
        // Wraps the single value in a one-element array so that it fills {0}.
        return getFormattedString(strKey, new Object[] { objParam }, strDefault);
    }

    /**
     * Looks up a localized string by the key <code>strKey</code> in the string table and substitute the given parameters.
     * 
     * @param strKey      The string key used to look up the string to be loaded
     * @param aobjParams  The objects to be substituted into the template before loading the string for use
     * @return The value from the string table with the supplied parameters
     */
    public static String getFormattedString(String strKey, Object[] aobjParams) {
        // When lookup fails, the key is returned as is, with no parameters substituted.
        return getFormattedString(strKey, aobjParams, strKey);
    }

    /**
     * Looks up a localized string by the key <code>strKey</code> in the string table and substitute the given parameters.
     * 
     * @param strKey      The string key used to look up the string to be loaded
     * @param aobjParams  The objects to be substituted into the template before using the string
     * @param strDefault Value to be used if the key is not found
     * @return The value from the string table with the supplied parameters
     * 
     * @see java.text.MessageFormat
     */
    public static String getFormattedString(String strKey, Object[] aobjParams, String strDefault) {
        if (s_bundle != null) {
            try {
                String strPattern = s_bundle.getString(strKey);
                // MessageFormat rules apply to the pattern, so a literal quote must be written as
                // ''. An IllegalArgumentException from a malformed pattern is not caught.
                return MessageFormat.format(strPattern, aobjParams);
            } catch (MissingResourceException mre) {
                s_log.log(Level.FINE, "Could not load string resource", mre); // NON-NLS
            }
        }

        // The default is returned unformatted, so any placeholders in it stay literal.
        return strDefault;
    }
}

package com.dratetro.workgroup.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A wrapper class for a <code>ResourceBundle</code> instance.
 */
public class Resources
{
	/**
	 * One logger per package, shared by all instances.
	 */
	private static Logger s_log = Logger.getLogger(
			Resources.class.getPackage().getName() );
	
    /**
     * May be null, in which case every lookup returns the default.
     */
    private ResourceBundle m_bundle;

    /**
     * Constructor.
     *
     * @param bundle A <code>ResourceBundle</code> instance
     */
    protected Resources( ResourceBundle bundle )
    {
        m_bundle = bundle;
    }

    /**
     * Get a string out of the resource bundle.
     *
     * @param key The name of the string.
     * @return The string, if it finds it. If it cannot find the key
     *    in the properties, it returns the key itself.
     */
    public String getString( String key )
    {
        // The key doubles as the default, so a missing entry shows its key.
        return getString( key, key );
    }

    /**
     * Get a string out of the resource bundle.
     *
     * @param key The name of the string.
     * @param def The default value if the string is not found.
     * @return The string, if it finds it. If it cannot find the key
     *    in the properties, it returns the default.
     */
    public String getString( String key, String def )
    {
        if ( m_bundle!=null )
        {
            try
            {
                // Only a missing key becomes the default. A null key makes the bundle throw
                // NullPointerException, and a non-string entry throws ClassCastException.
                return m_bundle.getString( key );
            }
            catch ( MissingResourceException mrEx )
            {
                // Missing keys are expected when a default is given, so they are logged only at
                // FINEST.
                s_log.log( Level.FINEST, "Could not load string resource", mrEx );
                return def;
            }
        }
        return def;
    }

    /**
     * Get a formatted string out of the resource bundle. This
     * replaces each occurance of {0} in the string with the
     * corresponding argument.<p>
     *
     * The string should be in a format understood by java.text.MessageFormat.
     *
     * @param key The name of the string.
     * @param arg The argument to be substituted. The type of this depends
     *   on the format of the string. See javadoc nd javadoc pages for 
     *   MessageFormat.
     *
     * @return The string, if it finds it. If it cannot find the key
     *    in the properties, it returns the key itself. The {0} will be
     *    replaced with the string representation of the argument, or otherwise
     *    as specified in the documentation for java.text.MessageFormat
     */
    public String getFormattedString( String key, Object arg )
    {
        return getFormattedString( key, arg, key );
    }

    /**
     * Get a formatted string out of the resource bundle. This
     * replaces each occurance of {0} in the string with the
     * corresponding argument.<p>
     *
     * The string should be in a format understood by java.text.MessageFormat.
     *
     * @param key The name of the string.
     * @param arg The argument to be substituted. The type of this depends
     *   on the format of the string. See javadoc nd javadoc pages for
     *   MessageFormat.
     *
     * @return The string, if it finds it. If it cannot find the key
     *    in the properties, it returns the supplied default . The {0} will be
     *    replaced with the string representation of the argument, or otherwise
     *    as specified in the documentation for java.text.MessageFormat
     */
    public String getFormattedString( String key, Object arg, String def )
    {
        // Wrapping keeps an Object[] passed as arg as one argument. The whole array fills {0}; its
        // elements do not fill {0}, {1} and so on.
        Object[] arrArgs = new Object[1];
        arrArgs[0] = arg;
        return getFormattedString( key, arrArgs, def );
    }
    
    /**
     * Get a formatted string out of the resource bundle. This
     * replaces each occurance of {0} in the string with the
     * corresponding arguments.<p>
     *
     * The string should be in a format understood by java.text.MessageFormat.
     *
     * @param key The name of the string.
     * @param args The argument to be substituted. The type of this depends
     *   on the format of the string. See javadoc nd javadoc pages for
     *   MessageFormat.
     *
     * @return The string, if it finds it. If it cannot find the key
     *    in the properties, it returns the key itself. The {0} will be
     *    replaced with the string representation of the argument, or otherwise
     *    as specified in the documentation for java.text.MessageFormat
     */
    public String getFormattedString( String key, Object[] args )
    {
        return getFormattedString( key, args, key );
    }

    /**
     * Get a formatted string out of the resource bundle. This
     * replaces each occurance of {0} in the string with the
     * corresponding arguments.<p>
     *
     * The string should be in a format understood by java.text.MessageFormat.
     *
     * @param key The name of the string.
     * @param args The argument to be substituted. The type of this depends
     *   on the format of the string. See javadoc nd javadoc pages for
     *   MessageFormat.
     *
     * @return The string, if it finds it. If it cannot find the key
     *    in the properties, it returns the supplied default. The {0} will be
     *    replaced with the string representation of the argument, or otherwise
     *    as specified in the documentation for java.text.MessageFormat
     */
    public String getFormattedString( String key, Object[] args, String def )
    {
        if ( m_bundle!=null )
        {
            try
            {
                // The default is returned as-is, without the arguments substituted. A malformed
                // pattern makes MessageFormat throw IllegalArgumentException, which is not caught
                // here.
                return MessageFormat.format( m_bundle.getString( key ), args );
            }
            catch ( MissingResourceException mrEx )
            {
                // Logged at FINE here, unlike FINEST in getString.
                s_log.log( Level.FINE, "Could not load string resource", mrEx );
                return def;
            }
        }
        return def;
    }
}

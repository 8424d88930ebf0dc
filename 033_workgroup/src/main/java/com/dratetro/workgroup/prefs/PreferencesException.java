package com.dratetro.workgroup.prefs;

/**
 * General Exception used for throwing preferences related errors outside
 * the scope of {@link java.util.prefs.BackingStoreException}
 */
public class PreferencesException extends Exception
{
    /**
     * Create a new instance of a {@code PreferencesException}
     */
    public PreferencesException() {}

    /**
     * Create a new instance of a {@code PreferencesException}
     * with the given {@link String} message 
     * @param message the message to associate with this {@code PreferencesException}
     */ 
    public PreferencesException(String message)
    {
        super(message);
    }

    /**
     * Create a new instance of a {@code PreferencesException}
     * with the given {@link String} message and {@link Throwable}
     * @param message the message to associate with this {@code PreferencesException}
     * @param cause the {@link Throwable} to use for this {@code PreferencesException}
     */
    public PreferencesException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    
    /**
     * Kept fixed so serialized instances stay readable across builds; changing it breaks
     * deserialization of instances written earlier.
     */
    private static final long serialVersionUID = -7191814971092587535L;
}

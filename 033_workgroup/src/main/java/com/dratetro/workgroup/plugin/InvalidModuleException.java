package com.dratetro.workgroup.plugin;

/**
 * Thrown when attempting to load a module and it fails.
 */
public class InvalidModuleException extends Exception
{
    /** The serial version UID. */
    private static final long serialVersionUID = 3739763789574255487L;

    /**
     * Constructs an InvalidModuleException with no specified detail message.
     */
    public InvalidModuleException()
    {
        // PluginLoader.getModules catches this, logs it and skips the jar, so one bad module does
        // not stop the rest from loading.
        super();
    }

    /**
     * Constructs an InvalidModuleException with the specified detail message.
     * 
     * @param message The detail message.
     */
    public InvalidModuleException(String message)
    {
        super(message);
    }
}

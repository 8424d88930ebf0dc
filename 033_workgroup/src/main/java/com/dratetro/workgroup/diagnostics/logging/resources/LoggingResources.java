package com.dratetro.workgroup.diagnostics.logging.resources;

import com.dratetro.workgroup.util.Resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingResources extends Resources
{
    public static final String NAME = LoggingResources.class.getName();

    /**
     * The single instance of the object resource bundle wrapper.
     */
    private static Resources s_instance;

    static
    {
        // initialize the instance with a resource bundle.
        ResourceBundle bundle = null;
        try
        {
            bundle = ResourceBundle.getBundle(NAME);
        }
        catch (MissingResourceException e)
        {
            Logger.getLogger(LoggingResources.class.getPackage().getName()).log(Level.FINE, "Could not load resource bundle", e);
        }
        s_instance = new LoggingResources(bundle);
    }

    private LoggingResources(ResourceBundle bundle)
    {
        super(bundle);
    }

    /**
     * Use this static method to obtain the single instance of this class.
     * @return The Resources instance.
     */
    public static Resources getInstance()
    {
        return s_instance;
    }
}

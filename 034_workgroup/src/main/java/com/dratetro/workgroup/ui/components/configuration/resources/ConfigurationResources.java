/*
 * Exposes one shared Resources instance, built once in the static initializer from the bundle
 * whose base name is this class's fully qualified name; getInstance only returns it.
 */
package com.dratetro.workgroup.ui.components.configuration.resources;

import com.dratetro.workgroup.util.Resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationResources extends Resources
{
    public static final String NAME = ConfigurationResources.class.getName();
    
    private static Resources s_instance;
        
    static
    {
        ResourceBundle bundle = null;
        
        try
        {
            bundle = ResourceBundle.getBundle( NAME );
        }
        catch ( MissingResourceException e )
        {
            // A missing bundle is logged at FINE rather than thrown, so class loading still
            // succeeds and the instance wraps a null bundle.
            Logger.getLogger( ConfigurationResources.class.getPackage().getName() ).log( Level.FINE, "Could not load resource bundle", e );
        }
        
        s_instance = new ConfigurationResources( bundle );
    }

    private ConfigurationResources( ResourceBundle bundle )
    {
        super( bundle );
    }
    
    public static Resources getInstance()
    {
        return s_instance;
    }
}

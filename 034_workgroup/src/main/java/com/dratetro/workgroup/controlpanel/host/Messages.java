/*
 * Looks up this package's UI strings from one resource bundle, which is loaded when the class is
 * first used.
 */
package com.dratetro.workgroup.controlpanel.host;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.dratetro.workgroup.controlpanel.host.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
        .getBundle( BUNDLE_NAME );

    private Messages()
    {}

    public static String getString( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException e )
        {
            // A missing key yields the key framed by '!', e.g. "!Foo!", so the gap shows in the UI
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}

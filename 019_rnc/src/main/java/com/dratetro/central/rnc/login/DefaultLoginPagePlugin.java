/*
 * Handles every login page request the same way, ignoring its parameter and answering with a
 * redirect to the root path.
 */
package com.dratetro.central.rnc.login;

import com.dratetro.central.uicore.plugin.LoginPagePlugin;
import com.dratetro.central.uicore.plugin.LoginPagePluginParam;
import com.dratetro.central.uicore.plugin.LoginPageResponse;

public class DefaultLoginPagePlugin implements LoginPagePlugin
{
    @Override
    public LoginPageResponse process( final LoginPagePluginParam loginPagePluginParam )
    {
        return LoginPageResponse.builder( )
                .redirect( "/" )
                .build( );
    }
}

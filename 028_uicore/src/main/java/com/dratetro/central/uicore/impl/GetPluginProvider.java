/*
 * Gives the restlets and ImportCollector the registered UI plugins, an ImportCollector, and root
 * pages looked up by name.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.UIPlugin;

import java.util.Collection;

interface GetPluginProvider {

    Collection<UIPlugin> getUIPlugins();
    
    ImportCollector getImportCollector();
    
    RootPage getRootPage(String pageName);
}

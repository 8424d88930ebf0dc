/*
 * Localizes a layout's properties for a locale against the plugins registered with the
 * PluginManager, handing the work to UIPluginUtils.localizeProperties.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;
import com.dratetro.central.util.uiplugin.UIPluginUtils;

import java.util.Locale;

public class DefaultViewPropertyResolver {

    private final PluginManager pluginManager;

    public DefaultViewPropertyResolver(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }
    
    public LayoutProperties resolveViewProperties(Layout layout,
            Locale locale) {
        // The plugin list is read from the manager on every call rather than being cached here.
        return UIPluginUtils.localizeProperties(pluginManager.getPlugins(), layout, locale);
    }

}

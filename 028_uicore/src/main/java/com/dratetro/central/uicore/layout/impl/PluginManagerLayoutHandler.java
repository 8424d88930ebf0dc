/*
 * Supplies system layouts by collecting the layouts of every plugin registered with the
 * PluginManager and passing them through a filter built for the current session. resolveLayout
 * searches that filtered list, so a layout the filter hides for a user cannot be resolved by ID
 * either.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilterFactory;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilters;
import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.UIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * This handler takes care of system layouts provided by the plugin manager.
 */
public final class PluginManagerLayoutHandler implements SystemLayoutResolver {
    private final PluginManager manager;
    private final LayoutFilterFactory filterFactory; 

    public PluginManagerLayoutHandler(PluginManager manager) {
        // Without an explicit factory, the admin filter factory from LayoutFilters is used.
        this(manager, LayoutFilters.adminFilterFactory());
    }

    public PluginManagerLayoutHandler(PluginManager manager, LayoutFilterFactory filterFactory) {
        super();
        this.manager = manager;
        this.filterFactory = filterFactory;
    }

    @Override
    public Collection<Layout> getAll(UserSession session) {
        // With no manager the result is an empty list, which keeps the never-null contract.
        if(manager != null) {
            Collection<Layout> layouts = new ArrayList<Layout>();
            for (UIPlugin p : manager.getPlugins()) {
                layouts.addAll(p.getLayouts());
            }
            LayoutFilter layoutFilter = filterFactory.createFilter(session);
            return LayoutFilters.filter(layoutFilter, layouts);
        }
        return Collections.emptyList();
    }

    @Override
    public Layout resolveLayout(UserSession session, String id) {
        for(Layout layout : getAll(session)) {
            // Each lookup rebuilds and refilters the full list, and the first layout with an equal
            // ID wins when IDs repeat.
            if(layout.getId().equals(id)) {
                return layout;
            }
        }
        return null;
    }

}

/*
 * Lists the layouts of every plugin the plugin manager reports, dropping utility, hidden and
 * embedded ones, and wraps each one with its plugin's localizer as meta info. getLayout searches
 * that same list by id. The plugin manager is set and cleared through the set/unset pair, and both
 * lookups need it to be set.
 */
package com.dratetro.central.uicore.layout.impl.osgi;

import com.dratetro.central.layout.api.LayoutMetaInfo;
import com.dratetro.central.layout.api.LayoutNotFoundException;
import com.dratetro.central.layout.api.LayoutRegistryService;
import com.dratetro.central.uicore.layout.impl.LayoutMetaInfoImpl;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilters;
import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayoutRegistryServiceComponent implements LayoutRegistryService {

    private PluginManager pluginManager;

    @Override
    public Set<LayoutMetaInfo> getAllLayouts() {
        // Keyed by localizer: if two plugins return equal localizers, the later plugin's layouts
        // replace the earlier ones in this map.
        Map<Localizer, Collection<Layout>> localizerMap = new HashMap<Localizer, Collection<Layout>>();
        for (UIPlugin plugin : pluginManager.getPlugins()) {
            Collection<Layout> layouts = new ArrayList<Layout>();
            layouts.addAll(LayoutFilters.filter(LayoutFilters.rejectSupplementary(), plugin.getLayouts()));
            localizerMap.put(plugin.getLocalization(), layouts);
        }

        Set<LayoutMetaInfo> layoutMetaInfos = new HashSet<LayoutMetaInfo>();
        for (Map.Entry<Localizer, Collection<Layout>> entry : localizerMap.entrySet()) {
            for (Layout layout : entry.getValue()) {
                layoutMetaInfos.add(new LayoutMetaInfoImpl(layout, entry.getKey()));
            }
        }
        return layoutMetaInfos;
    }

    public LayoutMetaInfo getLayout(String id) throws LayoutNotFoundException {
        // Rebuilds the full list on every call, so the cost grows with the total number of
        // layouts; a null id matches nothing and ends in the exception.
        for (LayoutMetaInfo layout : getAllLayouts()) {
            if (layout.getId().equals(id)) {
                return layout;
            }
        }
        throw new LayoutNotFoundException(String.format("Layout with id '%s' not found", id));
    }

    public void setPluginManager(PluginManager manager) {
        this.pluginManager = manager;
    }

    public void unsetPluginManager(PluginManager manager) {
        // Clears the field only when the outgoing manager is the one held, so an unset that
        // arrives after a replacement set keeps the newer manager.
        if (manager == pluginManager) {
            this.pluginManager = null;
        }
    }
}

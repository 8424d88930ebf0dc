/*
 * Turns the current set of registered UI plugins into ordered import lists for a layout, a root
 * page, a page with one view, or a page with chosen plugins. Every public method builds a new
 * DependencyCollector from the provider's plugins and the user agent, so each call sees the
 * plugins registered at that moment and no state is kept between calls.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.util.uiplugin.DependencyCollector;
import com.dratetro.central.util.uiplugin.HasDependencies;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LibraryDependency;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;

import java.util.List;

public class ImportCollector {

    private final GetPluginProvider uiCoreService;

    /**
     * The provider is stored without a null check; a null provider fails with a
     * NullPointerException on the first collect call.
     */
    public ImportCollector(GetPluginProvider uiCoreService) {
        this.uiCoreService = uiCoreService;
    }

    public final List<Import> collectForLayout(Layout layout, String userAgent) {
        // Layouts are always collected against a dependency on the library named
        // "com.dratetro.central.UICore", which the page methods do not add.
        final LibraryDependency coreRef = new LibraryDependency("com.dratetro.central.UICore", null);
        final DependencyCollector collector = createDependencyCollector(userAgent);
        return collector.collectForLayout(coreRef, layout);
    }
    
    public final List<Import> collectForPage(HasDependencies rootPage, String userAgent) {
        final DependencyCollector collector = createDependencyCollector(userAgent);
        return collector.collectForPage(rootPage);
    }
    
    public final List<Import> collectForPageWithView(HasDependencies rootPage, View view, String userAgent) {
        final DependencyCollector collector = createDependencyCollector(userAgent);
        return collector.collectForPageWithView(rootPage, view);
    }
    
    public final List<Import> collectForPageWithPlugins(HasDependencies rootPage, Iterable<UIPlugin> uiPlugins, String userAgent) {
        final DependencyCollector collector = createDependencyCollector(userAgent);
        return collector.collectForPageWithPlugins(rootPage, uiPlugins);
    }

    private DependencyCollector createDependencyCollector(String userAgent) {
        return new DependencyCollector(uiCoreService.getUIPlugins(), userAgent);
    }
}

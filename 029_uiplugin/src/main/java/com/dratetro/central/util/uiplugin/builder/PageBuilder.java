/*
 * Collects the name and agents of one root page. The inherited create builds the imports and
 * library dependencies first, then this class combines them into the RootPage.
 */
package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.Agent;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.ImportHolder;
import com.dratetro.central.util.uiplugin.LibraryDependency;
import com.dratetro.central.util.uiplugin.RootPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a {@link RootPage}.
 * 
 * @see RootPage
 */
public final class PageBuilder extends DependencyBuilder<RootPage> {

    /**
     * This field is package-visible and not final, so code in this package can change it before
     * create runs.
     */
    String pageName;

    private List<Agent> agents = new ArrayList<Agent>();


    /**
     * addRootPage passes the plugin builder here and registers this page for building.
     */
    public PageBuilder(UIPluginBuilder builder, String pageName) {
        super(builder);
        this.pageName = pageName;
    }

    /**
     * Add a agent to the page
     * 
     * @param agent
     */
    public void addAgent(Agent agent) {
        agents.add(agent);
    }

    @Override
    protected RootPage create(Context ctx, ImportHolder<Import> imports, List<LibraryDependency> libraryDependencies) {
        // The agents list is passed without a copy, unlike the library dependencies, which arrive
        // as an unmodifiable copy.
        return new RootPage(this.pageName, libraryDependencies, imports, agents);
    }

}

package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.Agent;
import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.ImportHolder;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LibraryDependency;
import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.Shortcut;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builder for the UIPlugin object. Encapsulate the setting for all the views,
 * pages, dependencies and shortcuts offered by the bundle.
 * 
 */
public final class UIPluginBuilder extends DependencyBuilder<UIPlugin> {

    private boolean secured = false;

    /**
     * Placeholder used when bundle(BundleInfo) is never called.
     */
    private BundleInfo bundle = new BundleInfo("no-name", -1L, "no-version");

    private List<ViewExtensionBuilder> viewExtentions = new ArrayList<ViewExtensionBuilder>();

    private List<ViewBuilder> views = new ArrayList<ViewBuilder>();

    private List<PageBuilder> pages = new ArrayList<PageBuilder>();

    private List<Agent> agents = new ArrayList<Agent>();

    private List<Shortcut> shortcuts = new ArrayList<Shortcut>();

    private List<String> exportPaths = new ArrayList<String>();

    private String bundlePath = "<unspecified-bundlePath>";

    private Localizer localizer = null;

    private Collection<Layout> layouts = new ArrayList<Layout>();


    /**
     * The top-level builder has no parent builder, hence null.
     */
    public UIPluginBuilder() {
        super(null);
    }

    /**
     * Add an agent to the main page.
     * 
     * @param agent
     */
    public void addAgent(Agent agent) {
        agents.add(agent);
    }

    /**
     * Add a shortcut to the main page
     * 
     * @param shortcut
     */
    public void addShortcut(Shortcut shortcut) {
        shortcuts.add(shortcut);
    }

    /**
     * Get the localizer for translations. If none, return value is null.
     * 
     * @return the localizer.
     * @see #localization(Localizer)
     */
    @CheckForNull
    public Localizer localization() {
        return localizer;
    }

    /**
     * Optional localization for this plugin
     * 
     * @param localizer
     * @return this
     */
    public UIPluginBuilder localization(@Nullable Localizer localizer) {
        this.localizer = localizer;
        return this;
    }

    /**
     * Return the current secured value
     * 
     * @return true if secured, false otherwise
     */
    public boolean secured() {
        return secured;
    }

    /**
     * Defines the security flag.
     * 
     * @param secured
     * @return this
     */
    public UIPluginBuilder secured(boolean secured) {
        this.secured = secured;
        return this;

    }

    /**
     * Set the path to the bundle jar file.
     * 
     * @param bundlePath
     * @return this
     */
    public UIPluginBuilder bundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
        return this;
    }

    /**
     * @return the bundle path if set. If none available, return default value
     *         "&lt;unspecified-bundlePath&gt;".
     */
    public String bundlePath() {
        return bundlePath;
    }


    @Override
    protected UIPlugin create(Context ctx, ImportHolder<Import> imports, List<LibraryDependency> libraryDependencies) {
        // All children get the same Context, so their server paths and bundle properties match the
        // plugin's. View extensions are built by ViewBuilder logic and so come back as View.
        List<View> views = BuildUtils.create(this.views, ctx);
        List<View> viewExtensions = BuildUtils.create(this.viewExtentions, ctx);
        List<RootPage> pages = BuildUtils.create(this.pages, ctx);
        // Layouts are copied at creation time, so later changes to the collection passed to
        // layouts(...) do not reach this plugin.
        List<Layout> layoutList = BuildUtils.unmodifiableCopy(layouts);

        // Agents, export paths and shortcuts are passed without a copy being made here.
        return new UIPlugin(ctx.getServerPath(), bundlePath, bundle, secured, imports, libraryDependencies, views,
                viewExtensions, pages, layoutList, localizer, agents, exportPaths, shortcuts);
    }

    /**
     * Creates a new bundle with all the setting already set.
     * 
     * @return the created plugin
     */
    public UIPlugin create() {
        // The Context takes the bundle current at call time, so bundle(...) must be called before
        // create(). Each call rebuilds every child from its builder.
        Context ctx = new Context(bundle);
        return create(ctx);
    }

    /** @return the bundle information */
    public BundleInfo bundle() {
        return bundle;
    }

    /**
     * Set the bundle information which is used for the UIPlugin and its
     * imports.
     * 
     * @param bundle
     * @return this
     */
    public UIPluginBuilder bundle(BundleInfo bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Add a new root page to the builder
     * 
     * @param pageName
     * @return the builder for the new page
     */
    public PageBuilder addRootPage(String pageName) {
        // The returned builder stays registered, so configuring it after this call still affects
        // create().
        PageBuilder pageBuilder = new PageBuilder(this, pageName);
        this.pages.add(pageBuilder);
        return pageBuilder;
    }

    /**
     * Add a view extension for the given type.
     * 
     * @param type
     *            name for the ui view
     */
    public ViewExtensionBuilder addViewExtension(String type) {
        ViewExtensionBuilder ve = new ViewExtensionBuilder(this, type);
        this.viewExtentions.add(ve);
        return ve;
    }

    /**
     * Add a view for the given type.
     * 
     * @param type
     *            name for the ui plugin
     */
    public ViewBuilder addView(String type) {
        ViewBuilder viewBuilder = new ViewBuilder(this, type);
        this.views.add(viewBuilder);
        return viewBuilder;
    }

    /**
     * Set the layout array. If layouts is null, a empty list is set.
     * 
     * @param layouts
     *            collection of layout objects
     * @return this
     */
    public UIPluginBuilder layouts(Collection<Layout> layouts) {
        // A null value becomes an empty list so that the copy in create() has a collection to
        // copy. A non-null collection is kept by reference until create().
        if (layouts == null) {
            layouts = Collections.emptyList();
        }
        this.layouts = layouts;
        return this;
    }

    public void addExportPath(String resPath) {
        // No null or duplicate check is done.
        this.exportPaths.add(resPath);
    }
}

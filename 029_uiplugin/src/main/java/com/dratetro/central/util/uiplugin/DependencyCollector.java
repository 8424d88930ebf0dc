package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.Version;

/**
 * This class is responsible for collecting and sorting dependency list for page, layout or view.
 * Note: If needed class can be modified to support parallel access.
 */
public final class DependencyCollector {

    private static final Logger LOG = Logger.getLogger(DependencyCollector.class.getName());

    private final Collection<UIPlugin> plugins;
    private final Map<String, ViewPair> viewMap;
    private final String userAgent;

    /**
     * ctor
     *
     * @param plugins all plugins to search for
     * @param userAgent user agent string coming from http request
     */
    public DependencyCollector(Collection<UIPlugin> plugins, String userAgent) {
        Preconditions.notNull(plugins, "plugins");
        // The plugin list is copied and the view lookup is built once. Plugins added to the
        // caller's collection later are never seen.
        this.plugins = new ArrayList<>(plugins);
        this.viewMap = UIPluginUtils.createLookupMap(plugins);
        this.userAgent = userAgent;
    }

    /**
     * Collect import for rootPage
     *
     * @param rootPage page
     * @return list of imports
     */
    public final List<Import> collectForPage(HasDependencies rootPage) {
        if(rootPage ==null) {
            throw new NullPointerException("rootPage");
        }
        return collectForPageWithPlugins(rootPage, Collections.<UIPlugin>emptyList());
    }

    /**
     * Collect imports for page and allow to provide a list of uiplugins to resolve Dependencies from view extension / custom view definition
     *
     * @param rootPage root page
     * @param uiPlugins list of uiplugins used to resolve view extenction imports
     * @return list of resolved imports
     */
    public final List<Import> collectForPageWithPlugins(HasDependencies rootPage, Iterable<UIPlugin> uiPlugins) {
        Preconditions.notNull(rootPage, "rootPage");
        Preconditions.notNull(uiPlugins, "uiPlugins");

        // Each call gets a new tracker, result and agent set. LinkedHashSet keeps first-seen order
        // and drops imports equal by type and fullPath.
        CircleTracker resolved = new CircleTracker();
        Collection<Import> result = new LinkedHashSet<>();
        Collection<Agent> agents = new LinkedHashSet<>();

        // The page goes first. Its matched agents then apply to every plugin collected after it.
        collectDependency(resolved, result, agents, rootPage);

        for (UIPlugin p : uiPlugins) {
            collectPlugin(resolved, result, agents, p);
        }
        return ImportResourceSorter.sortImports(result);
    }

    /**
     * Collect imports for page and view
     *
     * @param rootPage page
     * @param view view
     * @return dependencies list resolved from page and view
     */
    public final List<Import> collectForPageWithView(HasDependencies rootPage, View view) {
        Preconditions.notNull(rootPage, "rootPage");
        Preconditions.notNull(view, "view");

        CircleTracker resolved = new CircleTracker();
        Collection<Import> result = new LinkedHashSet<>();
        Collection<Agent> agents = new LinkedHashSet<>();

        collectDependency(resolved, result, agents, rootPage);
        ViewPair pair = findView(view.getType());
        // A missing view type is only logged. The page imports are still returned.
        if (pair == null) {
            LOG.warning("Couldn't find view dependency View Type:: " + view.getType());
        } else {
            resolveViewDependencies(resolved, result, agents, pair);
        }
        return ImportResourceSorter.sortImports(result);
    }

    /**
     * Collect import dependencies for layout, note: Core plugin import has special treatment. Its dependencies are put in singleton manner into import list.
     *
     * @param coreRef library reference for core plugin for filtering e.g. filter out imports which are present in the core
     * @param layout layout model to collect for
     * @return list of import dependecies
     */
    public List<Import> collectForLayout(LibraryDependency coreRef, Layout layout) {
        Preconditions.notNull(layout, "layout");

        CircleTracker resolved = new CircleTracker();
        Collection<Import> result = new LinkedHashSet<>();
        Collection<Agent> agents = new LinkedHashSet<>();

        //Import all dependencies from core including agents
        if (coreRef != null) {
            UIPlugin core = findLibrary(coreRef);
            assert core != null : "Core must be present: " + coreRef;
            collectPlugin(resolved, result, agents, core);
        }

        // Keyed by view type, so a view found by both its type and the selector is resolved once.
        // HashMap order is not fixed, so the order of imports between views within one type group
        // is not fixed either.
        Map<String, ViewPair> selectedViews = new HashMap<>();

        LOG.finest("Collect views for for Layout: " + layout.getId());

        collectViewsForViewType(layout, selectedViews);

        // Runs after the explicit types and only adds types not yet present, so entries from
        // getViewTypes win.
        collectViewsForSelector(layout, selectedViews);

        LOG.finest("Collected views: " + Arrays.toString(selectedViews.keySet().toArray()));

        LOG.finest("Resolve view dependecies");

        for (ViewPair pair : selectedViews.values()) {
            resolveViewDependencies(resolved, result, agents, pair);
        }

        LOG.finest("Sort view dependecies");
        return ImportResourceSorter.sortImports(result);
    }

    private void collectViewsForViewType(Layout layout, Map<String, ViewPair> selectedViews) {
        //Resolve views associated with the layout
        for (String type : layout.getViewTypes()) {
            ViewPair viewPair = findView(type);
            if (viewPair == null) {
                LOG.warning("UIPlugin.View dependency is not found: " + type);
                continue;
            }
            selectedViews.put(type, viewPair);
        }
    }

    private void collectViewsForSelector(Layout layout, Map<String, ViewPair> resultList) {
        //If selector provided resolve for selector
        if (layout.getSelector() != null) {
            try {
                Collection<ViewPair> matchedViewpairs = UIPluginUtils.collectViews(layout.getSelector(), viewMap.values());

                for (ViewPair viewPair : matchedViewpairs) {
                    View view = viewPair.getView();
                    if (!resultList.containsKey(view.getType())) {
                        resultList.put(view.getType(), viewMap.get(view.getType()));
                    }
                }
            } catch (InvalidSyntaxException e) {
                LOG.log(Level.SEVERE, "Illegal layout view selector", e);
            }
        }
    }

    /**
     * The plugin comes before the view, so its libraries are resolved and its agents matched
     * first. Extensions of the same type are then gathered from every plugin.
     */
    private void resolveViewDependencies(CircleTracker resolved, Collection<Import> result, Collection<Agent> agents, ViewPair pair) {
        collectPlugin(resolved, result, agents, pair.getPlugin());
        collectDependency(resolved, result, agents, pair.getView());

        //Collect extension has no libs but it can have imports
        collectViewExtension(resolved, result, agents, pair.getView().getType());
    }

    private void collectViewExtension(CircleTracker resolved, Collection<Import> result, Collection<Agent> agents, String type) {
        // Controversial: may have impact to the performance if plugin list is gigantic and views are populated across all plugins :)
        for (UIPlugin plugin : plugins) {
            List<HasDependencies> viewExtentions = findViewExtentions(plugin, type);
            collectDependencies(resolved, result, agents, viewExtentions);
        }
    }

    /**
     * Find view extensions of the given type in a plugin.
     *
     * @param plugin plugin in whic view extention is potentially present
     * @param viewType which type it is looking for
     * @return list of found view extension or empty array if no extensions
     */
    public List<HasDependencies> findViewExtentions(UIPlugin plugin, String viewType) {
        List<HasDependencies> list = new ArrayList<>();
        for (View v : plugin.getViewExtensions()) {
            if (v.getType().equals(viewType)) {
                list.add(v);
            }
        }
        return list;
    }

    private void collectDependencies(CircleTracker resolved, Collection<Import> list, Collection<Agent> agents, Iterable<HasDependencies> dependecies) {
        for (HasDependencies dep : dependecies) {
            collectDependency(resolved, list, agents, dep);
        }
    }

    /**
     * Matched agents build up across the whole collection. Imports of every agent matched so far
     * are added, including agents matched by earlier dependencies.
     */
    private void collectDependency(CircleTracker resolved, Collection<Import> list, Collection<Agent> agents, HasDependencies dep) {

        for (Agent agent : dep.getAgents()) {
            // Pattern.matcher throws NullPointerException on a null userAgent as soon as any
            // dependency declares an agent.
            if (agent.isMatch(userAgent)) {
                if(!agents.contains(agent)) {
                    agents.add(agent);
                } else {
                    // Agents are equal by type alone, so any second agent with a matching type
                    // lands here and is not added again.
                    LOG.log(Level.SEVERE, "The collision in agent's definition name happens for " + agent.getAgentType());
                }
            }
        }

        // Libraries come before this dependency's own imports. Sorting keeps that order within
        // each type group.
        collectLibraries(resolved, list, agents, dep.getLibraryDependencies());
        list.addAll(dep.getDefaultImport());
        for (Agent a : agents) {
            list.addAll(dep.getImports(a.getAgentType()));
        }
    }

    private void collectPlugin(CircleTracker resolved, Collection<Import> list, Collection<Agent> agents, UIPlugin plugin) {
        LibraryDependency dependency = new LibraryDependency(plugin.getName(), plugin.getVersion());
        // The library is marked before recursing, so a cycle back to the same library name stops
        // instead of looping.
        if (resolved.resolveNeeded(dependency)) {
            resolved.markAsResolved(dependency);
            collectDependency(resolved, list, agents, plugin);
        }
    }

    private void collectLibraries(CircleTracker resolved, Collection<Import> list, Collection<Agent> agents, Collection<LibraryDependency> libs) {
        for (LibraryDependency lib : libs) {
            UIPlugin plugin = findLibrary(lib);
            // A library that is not found is logged and skipped. The other libraries are still
            // collected.
            if (plugin == null) {
                String version = lib.getVersion() != null ? lib.getVersion() : "[ANY_VERSION]";
                LOG.warning(String.format("UIPlugin for dependency [%s:%s] is not found", lib.getName(), version));
                continue;
            }
            collectPlugin(resolved, list, agents, plugin);
        }
    }

    /**
     * Look up the view for the given view type
     *
     * @param viewType view type = id
     * @return found view
     */
    private ViewPair findView(String viewType) {
        return viewMap.get(viewType);
    }

    /**
     * Look up the plugin for the given dependency
     *
     * @param dependency dependency details
     * @return resolved plugin
     */
    private UIPlugin findLibrary(LibraryDependency dependency) {
        return resolveLibrary(plugins, dependency);
    }

    /**
     * @param plugins plugin list
     * @param dependency needed dependency
     * @return resolved library or null
     */
    static <T extends Versioned> T resolveLibrary(Collection<T> plugins, Versioned dependency) {
        Version version = simplifyVersion(dependency);

        // With no version to compare, the newest plugin with the same name is used.
        if (version == null) { //version not supported
            return findLatested(plugins, dependency);
        }

        // Only major.minor.micro must match; qualifiers are ignored. The first such plugin in the
        // list wins.
        for (T lib : plugins) {
            if (lib.getName().equals(dependency.getName())) {
                Version libVersion = simplifyVersion(lib);
                if (version.equals(libVersion)) {
                    return lib;
                }
            }
        }

        LOG.warning("Can not find exact version. Find latest for " + dependency.getName() + " version: " + dependency.getVersion());
        return findLatested(plugins, dependency);
    }

    /**
     * Simplify version. only first three numbers are taken
     *
     * @param versioned versioned object
     * @return version object or null if there is no version
     */
    @CheckForNull
    static Version simplifyVersion(Versioned versioned) {
        if (versioned.getVersion() == null) {
            return null;
        }
        try {
            Version v = new Version(versioned.getVersion());
            // For example, "2.5.1.build7" becomes 2.5.1.
            return new Version(v.getMajor(), v.getMinor(), v.getMicro());
        } catch (IllegalArgumentException e) {
            LOG.warning("Illegal version Name: " + versioned.getName() + " format: " + versioned.getVersion());
            return failOverVersionParse(versioned);
        }
    }

    /**
     * If version cannot be parsed normally then try to extract three digits if they exist!.
     *
     * @param versioned illegal format version
     * @return best effort parse otherwise empty version
     */
    static Version failOverVersionParse(Versioned versioned) {
        // Parsing stops at the first bad token and keeps the values read before it. For example,
        // "1.x.3" gives 1.0.0 and "4.7" gives 4.7.0.
        String[] tokens = versioned.getVersion().split("\\.");
        int mayor = 0;
        int minor = 0;
        int micro = 0;
        try {
            for (int i = 0; i < 3 && i < tokens.length; i++) {
                int value = Integer.parseInt(tokens[i]);
                switch (i) {
                    case 0:
                        mayor = value;
                        break;
                    case 1:
                        minor = value;
                        break;
                    case 2:
                        micro = value;
                        break;
                    default:
                        assert false : "Condition should never be reached.";
                        break;
                }
            }

        } catch (NumberFormatException ex) {
            //Do nothing then return defaults
        }
        //take defaults
        return new Version(mayor, minor, micro);
    }

    /**
     * Returns the newest same-name plugin by VersionComparator, with the qualifier included, or
     * null if none has the name. On a tie the first one is kept.
     */
    static <T extends Versioned> T findLatested(Collection<T> plugins, Versioned dependency) {
        Version last = null;
        T plugin = null;

        VersionComparator c = new VersionComparator();

        for (T lib : plugins) {
            if (lib.getName().equals(dependency.getName())) {

                Version libVersion = Version.emptyVersion;
                if (lib.getVersion() != null) {
                    try {
                        libVersion = new Version(lib.getVersion());
                    } catch (IllegalArgumentException e) {
                        libVersion = failOverVersionParse(lib);
                    }
                }
                if (last == null || c.compare(last, libVersion) < 0) {
                    last = libVersion;
                    plugin = lib;
                }
            }
        }
        return plugin;
    }

    /**
     * Circle tracker ensures there is no infinite loop when resolving libraries a plugin has just
     * one instance per library.
     */
    static final class CircleTracker {
        /**
         * Keyed by name only, so each library name is loaded once per collection. The first
         * version resolved wins.
         */
        Map<String, LibraryDependency> map = new HashMap<>();

        public boolean resolveNeeded(LibraryDependency dep) {
            LibraryDependency resolved = map.get(dep.getName());
            if ( resolved != null) {
                String version = resolved.getVersion();
                if (version != null && !version.equals(dep.getVersion())) {
                    // The clash is only logged. The method still returns false, so the other
                    // version is not loaded.
                    LOG.warning("Library already imported version clash: Needed:" + dep.getVersion() + " Resolved: " + version);
                }
                return false;
            }

            return true;
        }

        public void markAsResolved(LibraryDependency dep) {
            map.put(dep.getName(), dep);
        }
    }

    static class VersionComparator implements Comparator<Version> {

        @Override
        public int compare(Version version, Version other) {
            if (version.getMajor() == other.getMajor()) {
                if (version.getMinor() == other.getMinor()) {
                    if (version.getMicro() == other.getMicro()) {
                        return compareQualifier(version.getQualifier(), other.getQualifier());
                    } else {
                        // Subtracting cannot overflow, because OSGi version parts are non-negative
                        // ints.
                        return version.getMicro() - other.getMicro();
                    }
                } else {
                    return version.getMinor() - other.getMinor();
                }
            } else {
                return version.getMajor() - other.getMajor();
            }
        }

        private int compareQualifier(String q1, String q2) {
            // A null qualifier counts as empty. When qualifiers differ, "RELEASE" ranks above any
            // other, the empty one included. Otherwise plain string order applies, so "beta" is
            // newer than "alpha".
            q1 = q1 == null ? "" : q1;
            q2 = q2 == null ? "" : q2;
            int val = q1.compareTo(q2);

            if (val != 0) {
                if ("RELEASE".equals(q1)) {
                    return 1;
                } else if ("RELEASE".equals(q2)) {
                    return -1;
                }
            }

            return val;
        }

    }
}

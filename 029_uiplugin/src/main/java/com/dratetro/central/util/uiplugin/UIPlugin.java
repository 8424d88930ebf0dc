/*
 * Describes one UI plugin bundle: server and bundle paths, bundle info (name, version, id), a
 * secured flag, library imports and dependencies, views, view extensions, root pages, layouts, and
 * an optional localizer, agents, export paths and shortcuts. The constructor null-checks every
 * required argument. Getters for nullable lists return empty lists instead of null.
 * ViewPropertiesResolver and UIPluginUtils read the layouts, views and localizer of a set of these
 * plugins to resolve a layout's properties.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.Preconditions;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UIPlugin implements HasDependencies, Versioned {

	private final String serverPath;

	private final String bundlePath;

	private final BundleInfo bundleInfo;

	private final boolean secured;

	/**
	 * Raw ImportHolder that supplies the plugin's own library imports to getDefaultImport and
	 * getImports.
	 */
	private final ImportHolder libraryImports;

	private final List<LibraryDependency> libraryDependencies;

	private final List<View> views;

	private final List<View> viewExts;

	private final List<RootPage> rootPages;

	private final List<Agent> agents;

	private final List<Shortcut> shortcuts;

	private final List<String> exportPaths;

	/**
	 * Checked non-null in the constructor even though the parameter carries no annotation, and
	 * returned as given by getLayouts.
	 */
	private final Collection<Layout> layoutList;

	/**
	 * Null when the plugin brings no translations. ViewPropertiesResolver then leaves this
	 * plugin's layout and view properties untranslated.
	 */
	@CheckForNull
	private final Localizer localizer;


	public UIPlugin(
			@NonNull String serverPath,
			@NonNull String bundlePath,
			@NonNull BundleInfo bundleInfo,
			boolean secured,
			@NonNull ImportHolder libraryImports,
			@NonNull List<LibraryDependency> libraryDependencies,
			@NonNull List<View> views,
			@NonNull List<View> viewExts,
			@NonNull List<RootPage> rootPages,
			Collection<Layout> layoutList,
			@Nullable Localizer localizer,
			@Nullable List<Agent> agents,
			@Nullable List<String> exportPaths,
			@Nullable List<Shortcut> shortcuts
			) {
		this.serverPath = Preconditions.notNull(serverPath, "serverPath");
		this.bundlePath = Preconditions.notNull(bundlePath, "bundlePath");
		this.bundleInfo = Preconditions.notNull(bundleInfo, "bundleInfo");
		this.secured = secured;
		this.libraryImports = Preconditions.notNull(libraryImports, "libraryImports");
		this.libraryDependencies = Preconditions.notNull(libraryDependencies, "libraryDependencies");
		this.views = Preconditions.notNull(views, "views");
		this.viewExts = Preconditions.notNull(viewExts, "viewExts");
		this.rootPages = Preconditions.notNull(rootPages, "rootPaged");
		this.layoutList = Preconditions.notNull(layoutList, "layoutList");
		this.localizer = localizer;
		this.agents = agents;
		this.shortcuts = shortcuts;
		this.exportPaths = exportPaths;
	}


	@CheckForNull
	public Localizer getLocalization() {
		return localizer;
	}

	/**
	 * Name, version and bundle id are all read from bundleInfo on each call rather than stored
	 * here.
	 */
	@Override
	@NonNull
	public String getName() {
		return bundleInfo.getName();
	}

	@Override
	@NonNull
	public String getVersion() {
		return bundleInfo.getVersion();
	}

	@NonNull
	public Long getBundleId() {
		return bundleInfo.getBundleId();
	}

	@NonNull
	public String getBundlePath() {
		return bundlePath;
	}

	@NonNull
	public List<View> getViewExtensions() {
		return viewExts;
	}

	/**
	 * The views, view extensions, root pages and layouts are returned as stored, so callers share
	 * the lists passed to the constructor.
	 */
	@NonNull
	public List<View> getViews() {
		return views;
	}

	@NonNull
	public List<RootPage> getRootPages() {
		return rootPages;
	}

	/**
	 * A null export-path list reads as empty; otherwise callers get an unmodifiable view of the
	 * stored list.
	 */
	public List<String> getExportPaths() {
		if (exportPaths == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(exportPaths);
	}

	@Override
	@NonNull
	public List<Import> getDefaultImport() {
		return Collections.unmodifiableList(libraryImports.getImport());
	}

	@Override
	@NonNull
	public List<Import> getImports(String userAgent) {
		return Collections.unmodifiableList(libraryImports.getImportFor(userAgent));
	}

	@NonNull
	public String getServerPath() {
		return serverPath;
	}

	/**
	 * Unlike getViews and getRootPages, the dependency list is wrapped as unmodifiable.
	 */
	@Override
	@NonNull
	public List<LibraryDependency> getLibraryDependencies() {
		return Collections.unmodifiableList(libraryDependencies);
	}

	public boolean isSecured() {
		return secured;
	}

	@NonNull
	public Collection<Layout> getLayouts() {
		return layoutList;
	}

	/**
	 * The result is unmodifiable in both branches, and a missing list reads as empty.
	 */
	public List<Shortcut> getShortcuts() {
		if (shortcuts == null) {
			return Collections.unmodifiableList(
					Collections.<Shortcut>emptyList());
		}
		return Collections.unmodifiableList(shortcuts);
	}

	@Override
	public List<Agent> getAgents() {
		if (agents == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(agents);
	}

	/**
	 * Leaves out the localizer, agents, export paths and shortcuts.
	 */
	@Override
	public String toString() {
		return "UIPlugin{" +
				"serverPath='" + serverPath + '\'' +
				", bundlePath='" + bundlePath + '\'' +
				", bundleInfo=" + bundleInfo +
				", secured=" + secured +
				", libraryImports=" + libraryImports +
				", libraryDependencies=" + libraryDependencies +
				", views=" + views +
				", viewExts=" + viewExts +
				", rootPages=" + rootPages +
				", layoutList=" + layoutList +
				'}';
	}

}

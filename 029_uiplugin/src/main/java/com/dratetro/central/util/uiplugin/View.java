/*
 * Describes a view contributed by a plugin: a required type that identifies it, library
 * dependencies, an import holder, a property map and optional agents and shortcuts. The constants
 * name property keys; a key starting with "@", like MENU_NAME_OPT, marks a value that
 * UIPluginUtils.localizeProperties translates and renames without the "@". The constructor
 * null-checks type, dependencies, imports and properties. Equality and hashing use the type alone.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class View implements HasDependencies {

	public static final String TYPE_OPT = "type";

	public static final String VENDOR_OPT = "view-vendor";

	public static final String ENV_OPT = "view-env";

	public static final String MODE_OPT = "view-mode";

	public static final String PRODUCT_ID = "productId";

	public static final String SHOW_MENU_OPT = "showMenu";

	public static final String MENU_NAME_OPT = "@menuName";

	public static final String BUNDLE_NAME = "bundleName";

	public static final String BUNDLE_VERSION = "bundleVersion";

	public static final String BUNDLE_KEY = "bundleKey";
	
	public static final String BUNDLE_SERVER_PATH = "bundleServerPath";

	/**
	 * An option which allows a single instance view to be launched.
	 */
	public static final String SINGLETON = "singleton";

	private final String type;

	private final List<LibraryDependency> libraryDependencies;

	private final ImportHolder<Import> imports;

	private final List<Agent> agents;

	private final List<Shortcut> shortcuts;

	/**
	 * Matched against a layout's selector as an OSGi filter, then passed on, localized when the
	 * plugin has a localizer, in the ViewProperties that a layout receives.
	 */
	private final Map<String, String> properties;

	public View(
			String type,
			List<LibraryDependency> libraryDependencies,
			ImportHolder<Import> imports,
			Map<String, String> properties,
			@Nullable List<Agent> agents,
			@Nullable List<Shortcut> shortcuts) {
		this.type = Preconditions.notNull(type, "type");
		this.libraryDependencies = Preconditions.notNull(libraryDependencies, "libraryDependencies");
		this.imports = Preconditions.notNull(imports, "imports");
		this.properties = Preconditions.notNull(properties, "properties");
		this.agents = agents;
		this.shortcuts = shortcuts;
	}

	@Override
	@NonNull
	public List<Import> getDefaultImport() {
		return Collections.unmodifiableList(imports.getImport());
	}

	@Override
	@NonNull
	public List<Import> getImports(String userAgentName) {
		return Collections.unmodifiableList(imports.getImportFor(userAgentName));
	}

	@Override
	@NonNull
	public List<Agent> getAgents() {
		if (agents == null) {
			return Collections.emptyList();
		}

		return Collections.unmodifiableList(agents);
	}

	/**
	 * A missing shortcut list reads as empty, and the result is unmodifiable in both branches.
	 */
	@NonNull
	public List<Shortcut> getShortcuts() {
		if (shortcuts == null) {
			return Collections.unmodifiableList(
					Collections.<Shortcut>emptyList());
		}
		return Collections.unmodifiableList(shortcuts);
	}

	public String getType() {
		return type;
	}

	@Override
	@NonNull
	public List<LibraryDependency> getLibraryDependencies() {
		return libraryDependencies;
	}

	/**
	 * Returned as stored, so callers share the map that filter matching and localization read.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Only type is compared, so views with the same type but different properties or imports are
	 * equal. This agrees with createLookupMap, which keys views by type.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		View view = (View) o;

		if (type != null ? !type.equals(view.type) : view.type != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return type != null ? type.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "View{" +
				"type='" + type + '\'' +
				", libraryDependencies=" + libraryDependencies +
				", imports=" + imports +
				", properties=" + properties +
				'}';
	}
}

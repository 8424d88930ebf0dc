/*
 * Resolves a layout against a set of plugins for one locale. resolveProperties localizes the
 * layout's own properties with the localizer of the first plugin declaring a layout with the same
 * id. It then gathers view properties in two passes: first every type the layout names, then every
 * remaining view its selector matches. Results are keyed by view type, so each type appears once.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.Preconditions;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.InvalidSyntaxException;

final class ViewPropertiesResolver {

	private static final Logger LOG = Logger.getLogger(ViewPropertiesResolver.class.getName());

	private final Collection<UIPlugin> plugins;

	private final Locale locale;

	ViewPropertiesResolver(@NonNull Collection<UIPlugin> plugins, @NonNull Locale locale) {
		this.plugins = Preconditions.notNull(plugins, "plugins");
		this.locale = Preconditions.notNull(locale, "locale");
	}


	public LayoutProperties resolveProperties(@NonNull Layout l) {
		final Map<String, String> finalMap = localizeLayoutProperties(l);
		final Collection<ViewProperties> props = resolveViewProperties(l);
		return new LayoutProperties(finalMap, props);
	}

	/**
	 * Plugins and their layouts are scanned in iteration order, and the first id match decides. If
	 * that plugin has no localizer, or no plugin declares the id, the layout's properties come
	 * back untranslated.
	 */
	private Map<String, String> localizeLayoutProperties(@NonNull Layout l) {
		for (UIPlugin p : plugins) {
			for (Layout layout : p.getLayouts()) {
				if (l.getId().equals(layout.getId())) {
					if (p.getLocalization() == null) {
						return l.getProperties();
					}
					return UIPluginUtils.localizeProperties(p.getLocalization(), locale, l.getProperties());
				}
			}
		}
		return l.getProperties();
	}

	/**
	 * The lookup map is rebuilt on each call from the current plugins. The type pass must run
	 * first, because it removes the types it handles from the map. That way the selector pass sees
	 * only views the layout did not already name.
	 */
	public Collection<ViewProperties> resolveViewProperties(@NonNull Layout layout) {
		final Map<String, ViewPair> allViews = UIPluginUtils.createLookupMap(plugins);
		final Map<String, ViewProperties> result = new HashMap<>();
		collectForTypeSet(layout, allViews, result);
		collectForFilter(layout, allViews, result);
		return result.values();
	}

	/**
	 * An invalid selector is logged and this pass adds nothing, which leaves the type-pass results
	 * intact.
	 */
	private void collectForFilter(@NonNull Layout layout, @NonNull Map<String, ViewPair> allViews, @NonNull Map<String, ViewProperties> result) {
		try {
			if (layout.getSelector() != null) {
				final Collection<ViewPair> foundViews = UIPluginUtils.collectViews(layout.getSelector(), allViews.values());
				for (ViewPair v : foundViews) {
					final View view = v.getView();
					final String type = view.getType();
					final Localizer localizer = v.getPlugin().getLocalization();
					Map<String, String> translatedMap = view.getProperties();
					if (localizer != null) {
						translatedMap = UIPluginUtils.localizeProperties(localizer, locale, view.getProperties());
					}
					// put could overwrite an entry, but the type pass already removed its types
					// from allViews, so only types reached through the selector arrive here.
					result.put(type, new ViewProperties(type, translatedMap));
				}
			}
		} catch (final InvalidSyntaxException e) {
			LOG.log(Level.SEVERE, "Layout filter is invalid: " + layout.getSelector(), e);
		}
	}

	private void collectForTypeSet(@NonNull Layout layout, @NonNull Map<String, ViewPair> allViews, @NonNull Map<String, ViewProperties> result) {
		// Every listed type gets an entry even when no plugin provides it. For example, types
		// {"a","b"} with only "a" known give "a" with its properties and "b" with an empty map.
		for (String type : layout.getViewTypes()) {
			// Removing the entry rather than only reading it keeps the selector pass from handling
			// the same view a second time.
			final ViewPair view = allViews.remove(type);
			Map<String, String> properties = new HashMap<>();
			if (view != null) {
				final Localizer localization = view.getPlugin().getLocalization();
				properties = view.getView().getProperties();
				if (localization != null) {
					properties = UIPluginUtils.localizeProperties(localization, locale, properties);
				}
			}
			final ViewProperties viewProperties = new ViewProperties(type, properties);
			result.put(type, viewProperties);
		}
	}
}

/*
 * Static helpers for layouts and views. They read boolean flags from layout properties, localize
 * property maps, and build the view lookup and filter matching that ViewPropertiesResolver relies
 * on. The three-argument localizeProperties is the entry point: it creates a resolver for one
 * locale and resolves one layout.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.l10n.LocaleLocalizer;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

public final class UIPluginUtils {

	private static final Logger LOG = Logger.getLogger(UIPluginUtils.class.getName());

	private UIPluginUtils() {
	}


	public static boolean isHiddenLayout(Layout layout) {
		return toBoolean(layout, Layout.HIDDEN_OPT);
	}

	public static boolean isEmbeddedLayout(Layout layout) {
		return toBoolean(layout, Layout.EMBEDDED_LAYOUT);
	}

	/**
	 * True only when the key is present and Boolean.valueOf accepts the value as a
	 * case-insensitive "true". For example "TRUE" gives true, while "yes" or a missing key gives
	 * false.
	 */
	private static boolean toBoolean(Layout layout, String property) {
		final String value = layout.getProperties().get(property);
		return value != null && Boolean.valueOf(value);
	}

	public static boolean isLayoutSystemOnly(Layout layout) {
		return toBoolean(layout, Layout.SYSTEM_ONLY);
	}


	public static LayoutProperties localizeProperties(Collection<UIPlugin> plugins, final Layout layout, final Locale locale) {
		return new ViewPropertiesResolver(plugins, locale).resolveProperties(layout);
	}

	public static Map<String, String> localizeProperties(Localizer localizer, Locale locale, Map<String, String> map) {
		Map<String, String> translatedMap = new HashMap<>(map.size());
		LocaleLocalizer loc = localizer.createLocaleLocalizer(locale);
		for (Map.Entry<String, String> e : map.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			if (key.startsWith("@")) {
				String newKey = key.substring(1);
				value = loc.localize(value, value);
				translatedMap.put(newKey, value);
			} else {
				translatedMap.put(key, value);
			}
		}
		return translatedMap;
	}

	/**
	 * The selector is parsed as an OSGi filter. Each view's properties are then copied into a
	 * Hashtable, because Filter.match takes a Dictionary. Matching pairs keep the input order. A
	 * malformed selector throws InvalidSyntaxException before any view is examined.
	 */
	final static Collection<ViewPair> collectViews(final String selector, final Iterable<ViewPair> views) throws InvalidSyntaxException {
		LOG.finest("Collect Views for selector: " + selector);
		Filter filter = FrameworkUtil.createFilter(selector);
		List<ViewPair> result = new ArrayList<>();
		for (ViewPair viewPair : views) {
			Dictionary<String, String> dic = new Hashtable<>(viewPair.getView().getProperties());
			if (filter.match(dic)) {
				LOG.finest("View matched filter: " + viewPair.getView());
				result.add(viewPair);
			}
		}
		return result;
	}

	/**
	 * Keys views by type across all plugins. When two views share a type, the one reached last in
	 * iteration replaces the earlier one.
	 */
	final static Map<String, ViewPair> createLookupMap(Collection<UIPlugin> plugins) {
		Map<String, ViewPair> allViews = new HashMap<>();
		for (UIPlugin p : plugins) {
			for (View view : p.getViews()) {
				allViews.put(view.getType(), new ViewPair(p, view));
			}
		}
		return allViews;
	}

}

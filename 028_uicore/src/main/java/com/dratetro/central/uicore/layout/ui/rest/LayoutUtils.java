/*
 * Converts between Layout objects and their JSON wire form for the layout restlets.
 * fromExternalJson merges a request body into an existing layout, and toExternalJson renders a
 * layout with its resolved properties for a locale. The key constants are package-private and are
 * shared with the restlets.
 */
package com.dratetro.central.uicore.layout.ui.rest;

import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;
import com.dratetro.central.util.uiplugin.ViewProperties;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.LocalizedString;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public final class LayoutUtils {

	private LayoutUtils() {
		//utility
	}
	
    /**
     * Package-visible so the restlets read path arguments and strip fields with the same keys used
     * here.
     */
    final static String ID = "id";
    final static String NAME = "name";
    final static String MODEL = "model";
    final static String VIEWS = "views";
    final static String URL = "url";
    final static String BORWSE_URL = "browseUrl";

    /**
     * Builds a new DefaultLayout rather than changing the given one; e.g. a body {"name":"A"} over
     * a layout whose model is m yields name "A" with model m.
     */
    static Layout fromExternalJson(Layout layout, JSONObject obj) {
        String name = optText(obj, LayoutUtils.NAME);
        String model = optText(obj, LayoutUtils.MODEL);
        LocalizedString nameLoc;
        if (name == null) {
            nameLoc = layout.getName();
        } else {
            nameLoc  = Localizations.toLocalizedString(name);
        }

        if (model == null) {
        	model = layout.getModel();
        }
        
        Collection<String> views = layout.getViewTypes();
        String selector = layout.getSelector();
        Map<String, String> properties = layout.getProperties();
        return new DefaultLayout(layout.getId(), nameLoc, views, model, layout.isPrimary(), selector, properties);
    }

    private static String optText(JSONObject obj, String key) {
        Object value = obj.opt(key);
        // A missing key and JSON null both count as absent; any other value is stringified, so a
        // number 5 becomes "5".
        return value == null || value instanceof JSONNull ? null : value.toString();
    }

    public static JSONObject toExternalJson(LayoutService service, Layout l, LayoutProperties properties, Locale locale) {

        // Both URLs come from the service for the layout id; the name is localized for the given
        // locale.
        String browsableURI = service.toBrowsableURI(l.getId());
        JSONObject json = new JSONObject()
                .element(BORWSE_URL, browsableURI)
                .element(URL, service.toURI(l.getId()))
                .element(ID, l.getId())
                .element(NAME, l.getName().localize(locale))
                .element(MODEL, l.getModel())
                .element("properties", properties.getLayoutProperties());

		// Views are built from the resolved view properties, not from the layout's view types.
		JSONArray views = new JSONArray();
		for (ViewProperties prop : properties.getViewProperties()) {
			JSONObject obj = new JSONObject();
			obj.put("type", prop.getType());
			obj.put("properties", prop.getProperties());
			views.add(obj);
		}
        json.element(VIEWS, views);
        return json;
    }

}

/*
 * Converts a user's layout to and from a JSON string kept in a configuration Data field whose key
 * is derived from the layout ID. writeToConfig stores the ID, default name, model, primary flag
 * and view types. readFromConfig parses that string back into a DefaultLayout, preferring a
 * supplied localized name over the stored default name.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.LocalizedString;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;

final class LayoutDeSerializer {

    /**
     * private constructor
     */
    private LayoutDeSerializer() {
    }

    //key convention helper
    static String toKey(String id) {
        // For example, the ID "grid" maps to the key "layout-grid-spec"; writing, reading and
        // deleting must all use this same key.
        return "layout-" + id + "-spec";
    }
    static Data writeToConfig(Layout layout, Data data) {
        JSONObject root = new JSONObject();
        root.put("id", layout.getId());
        // Only the default text of the localized name is saved, so other translations do not
        // survive a round trip.
        root.put("name", layout.getName().getDefault());
        root.put("model", layout.getModel());
        root.put("primary", layout.isPrimary());
        JSONArray viewTypes = new JSONArray();
        for(String view : layout.getViewTypes()) {
            viewTypes.add(view);
        }
        root.put("viewTypes", viewTypes);
        data.setField(toKey(layout.getId()), root.toString());
        return data;
    }

    static Layout readFromConfig(String id, Data data, LocalizedString localizedName) {
        String layoutSpec = data.getField(toKey(id));
        // A missing or blank field means nothing was stored for this ID, so null is returned.
        if(StringUtils.isNotBlank(layoutSpec)) {
            JSONObject root = (JSONObject)JSONSerializer.toJSON(layoutSpec);
            // The name and primary entries are optional and default to empty and "false", while
            // model and viewTypes are read without a presence check.
            String name = root.has("name") ? root.getString("name") : "";
            String model = root.getString("model");
            String primarySpec = root.has("primary") ? root.getString("primary") : "false";
            boolean primary = false;
            if(primarySpec != null) {
                primary = Boolean.valueOf(primarySpec);
            }
            JSONArray types = root.getJSONArray("viewTypes");
            List<String> viewTypes = new ArrayList<String>(types.size());
            for(Object viewType : types) {
                viewTypes.add(viewType.toString());
            }
            if(localizedName == null) {
                localizedName = Localizations.toLocalizedString(name);
            }
            return new DefaultLayout(id, localizedName, viewTypes, model, primary);
        }
        return null;
    }
}

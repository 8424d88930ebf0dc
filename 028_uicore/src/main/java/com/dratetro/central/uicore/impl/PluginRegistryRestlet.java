/*
 * Serves every registered UI plugin as JSON
 * {"plugins":[{"name","version","views":[{"type","imports":[{"path","type"}]}]}]}. readJSON loops
 * over the provider's plugins, and createUIPluginJSON flattens each plugin's views and their
 * imports, adding browser-specific imports only when the request carries a non-empty userAgent
 * argument. Failures while building are reported as internal errors.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.services.restlet.AbstractRestlet;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Returns the registered UI plugins and the imports of their views in JSON format.
 *
 */
public class PluginRegistryRestlet extends AbstractRestlet {

    private final GetPluginProvider pluginRegistry;

    public static final String BASE = "pluginRegistry";
    public static final String AGENT_PARAM = "userAgent";

    private static final Logger LOG = Logger.getLogger(PluginRegistryRestlet.class.getName());

    public PluginRegistryRestlet(GetPluginProvider pluginRegistry) {
        this.pluginRegistry = pluginRegistry;
    }

    @Override
    public final JSONObject readJSON(ReadRequest context) throws RestletException {
        
        JSONArray jsonDescriptor = new JSONArray();
        JSONObject obj = new JSONObject();
        
        // Unlike CollectedImportRestlet, a missing userAgent stays null here; createUIPluginJSON
        // treats null and "" alike.
        String agent = context.getArgs().get(AGENT_PARAM);
        
        try {
            for (UIPlugin uiPlugin : pluginRegistry.getUIPlugins()) {
                JSONObject plugin = createUIPluginJSON(uiPlugin, context.getLocale(), agent);
                jsonDescriptor.add(plugin);
            }
            obj.put("plugins", jsonDescriptor);
            return obj;
        } catch (JSONException e) {
            // A JSONException is turned into an internal error as is; any other exception is first
            // logged as severe with the cause attached.
            throw RestletException.internalError(e);
        } catch (Exception ge) {
            // Shouldn't happen
            LOG.log(Level.SEVERE, "Error in plugin registry servlet", ge);
            throw RestletException.internalError(ge);
        }
    }

    private JSONObject createUIPluginJSON(UIPlugin uiPlugin, Locale locale, String agent) {
        
        JSONObject plugin = new JSONObject();
        JSONArray views = new JSONArray();
        
        for (View view : uiPlugin.getViews()) {
            JSONObject v = new JSONObject();
            v.put("type", view.getType());
            // First add the imports that are valid for any browser
            JSONArray imports = new JSONArray();
            // Each view's array holds all default imports followed by the agent-specific ones, and
            // an import present in both lists appears twice.
            for (Import viewImport : view.getDefaultImport()) {
                JSONObject imp = new JSONObject();
                imp.put("path", viewImport.getFullPath());
                imp.put("type", viewImport.getType());
                imports.add(imp);
            }
            // Then add browser specific imports
            if (agent != null && agent.length() != 0) {
                // With a non-empty agent string both lists are emitted; with null or ""
                // view.getImports is never called.
                for (Import viewImport : view.getImports(agent)) {
                    JSONObject imp = new JSONObject();
                    imp.put("path", viewImport.getFullPath());
                    imp.put("type", viewImport.getType());
                    imports.add(imp);
                }
            }
            v.put("imports", imports);
            views.add(v);
        }
        // Each plugin object carries name, version and the views array; views with no imports
        // still appear with an empty imports array.
        plugin.put("name", uiPlugin.getName());
        plugin.put("version", uiPlugin.getVersion());
        plugin.put("views", views);
        return plugin;
    }

    /**
     * Registered under the relative URI "pluginRegistry".
     */
    public final String getRegistrationUri() {
        return BASE;
    }
    
}

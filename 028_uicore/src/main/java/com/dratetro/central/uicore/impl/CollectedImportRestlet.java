/*
 * Serves the files a layout page must import, as JSON of the form
 * {"imports":[{"path":…,"type":…}]}. It reads the optional userAgent argument, looks up the root
 * page named "layout_demo.html" through the GetPluginProvider, and asks the shared ImportCollector
 * for that page's imports for the given agent.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.services.restlet.AbstractRestlet;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.RootPage;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Returns all files that must be imported to a layout.
 * 
 * Accepts the param ?userAgent=<navigator user agent>" which is the
 * "navigator.userAgent" available in browser javascript.
 * 
 */

public class CollectedImportRestlet extends AbstractRestlet {

    private final GetPluginProvider pluginRegistry;
    
    public static final String BASE = "imports";
    public static final String AGENT_PARAM = "userAgent";
    
    private static final Logger LOG = Logger.getLogger(PluginRegistryRestlet.class.getName());
    
    public CollectedImportRestlet(GetPluginProvider pluginRegistry) {
        this.pluginRegistry = pluginRegistry;
    }

    @Override
    public final JSONObject readJSON(ReadRequest context) throws RestletException {
        JSONArray jsonDescriptor = new JSONArray();
        JSONObject obj = new JSONObject();
        
        String agent = context.getArgs().get(AGENT_PARAM);
        // A missing userAgent argument becomes the empty string, so the collector always receives
        // a non-null agent.
        if (agent == null) {
            agent = "";
        }
        final RootPage page = pluginRegistry.getRootPage("layout_demo.html");
        try {
            for (Import imp : pluginRegistry.getImportCollector().collectForPage(page, agent)) {
               JSONObject jImp = new JSONObject();
               jImp.put("path", imp.getFullPath());
               jImp.put("type", imp.getType());
               jsonDescriptor.add(jImp);
            }
            obj.put("imports", jsonDescriptor);
            return obj;
        } catch (JSONException e) {
            // Errors while building the JSON become an internal error directly; any other
            // exception from the lookup or the collection is first logged as severe and then also
            // turned into an internal error.
            throw RestletException.internalError(e);
        } catch (Exception ge) {
            // Shouldn't happen
            LOG.log(Level.SEVERE, "Error in plugin registry servlet", ge);
            throw RestletException.internalError(ge);
        }
    }    
    
    /**
     * The restlet is registered under the relative URI "imports".
     */
    public final String getRegistrationUri() {
        return BASE;
    }
}

/*
 * Serves the configuration/{module}/{user} REST endpoint by delegating to JSONConfiguration. Reads
 * return either every module's configuration or one module's. Updates store a user's settings for
 * one module from a JSON body. The JSONConfiguration instance is supplied at construction and
 * shared by all requests.
 */
package com.dratetro.central.configuration.ui;

import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;

import java.util.Map;
import java.util.logging.Logger;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * Restlet for module configuration.
 */
public class ConfigurationRestlet extends AbstractUriTemplateRestlet
{

    private static final String URI = "configuration/{module}/{user}";
    private static final String MODULE = "module";

    private JSONConfiguration jsonConfiguration;

    private static final Logger LOGGER = Logger.getLogger(ConfigurationRestlet.class.getName());
    
    /**
     * Default constructor.
     * @param jsonConfiguration JSONConfiguration to use.
     */
    public ConfigurationRestlet(final JSONConfiguration jsonConfiguration)
    {
        super(URI);
        this.jsonConfiguration = jsonConfiguration;
    }

    @Override
    public final JSON readJSON(final ReadRequest request) throws RestletException
    {
        // When the template has no module segment, the whole configuration of every module is
        // returned. Otherwise the raw segment is passed on as the module name, together with the
        // caller's session id and session.
        String module = request.getArgs().get(MODULE);
        if(module == null)
        {
            return jsonConfiguration.getConfiguration(request.getUserSession());
        }
        else
        {
            return jsonConfiguration.getConfigurationForModule(request.getUserSession().getSessionId(), module, request.getUserSession());
        }
    }

    @Override
    public final JSON updateJSON(final UpdateRequest request) throws RestletException
    {
        LOGGER.fine("Update configuration. User name: " + request.getUserName() + "; sessionId: " + request.getUserSession().getSessionId() + ". " + request.getArgs());
        final Map<String, String> args = request.getArgs();
        // Underscores in the URI module name stand for dots, so "com_dratetro_central_iNews" becomes
        // "com.dratetro.central.iNews". The module argument is required here. Read does not do this
        // replacement.
        final String module = args.get(MODULE).replaceAll("_", ".");
        if(request instanceof JSONUpdateRequest)
        {
            JSONObject json = ((JSONUpdateRequest) request).getJson();
            LOGGER.fine("Update configurations using JSON string: " + noMoreThan2048Chars(json.toString()));
            jsonConfiguration.saveUserConfigurationForModule(module, request.getUserSession(), args, json);
            // An empty JSON object signals success; the saved data is not echoed back.
            return new JSONObject();
        }
        else
        {
            // Only JSONUpdateRequest carries a parsed body, so any other kind of update request is
            // refused.
            throw RestletException.internalError("Configuration Update expects a application/json body. Form data is not supported");
        }
    }
    
    private String noMoreThan2048Chars(String input)
    {
        return cutIfLongerThan(input, 2048);
    }
    
    private String cutIfLongerThan(String input, int max)
    {
        // Three characters are kept back for the ellipsis, so the result is exactly max long. A
        // 3000-character input with max 2048 becomes its first 2045 characters plus "...", while a
        // 2048-character input is returned unchanged.
        return (input.length() > max ? input.substring(0, max - 3) + "..." : input);
    }
}

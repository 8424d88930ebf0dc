/*
 * Reads and saves one user's configuration for a module through JSONConfiguration, at a URI
 * carrying module and user arguments. Reads return only the "user" part of the module's
 * configuration. Updates wrap the submitted fields under "userdata" and pass them on with all URI
 * arguments.
 */
package com.dratetro.central.configuration.ui;

import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;

import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Restlet to manage the module specific configurations of a user. This class
 * is named as user specific, so that it should not be mixed with system
 * specific configurations.
 */
public class UserSpecificConfigurationRestlet extends AbstractUriTemplateRestlet {

    private static final String URI = "config/settings/{module}/{user}";
    
    private static final String MODULE = "module";
    
    private JSONConfiguration jsonConfiguration;

    public UserSpecificConfigurationRestlet(JSONConfiguration jsonConfiguration) {
        super(URI);
        
        this.jsonConfiguration = jsonConfiguration;
    }
    
    @Override
    public final JSON readJSON( ReadRequest request ) throws RestletException {
        String module = request.getArgs().get(MODULE);
        if (module != null) {
            JSONObject confData = prepareConfigForModule(module, request);
            // The whole module configuration is fetched, but only its "user" member is sent back.
            return JSONSerializer.toJSON(confData.get("user"));
        } else {
            // A missing module gives a not-found error rather than an empty result.
            throw RestletException.notFoundError("Please specific a module name. config/settings/{module}/{user}");
        }

    }


    @Override
    public final JSON updateJSON( UpdateRequest request ) throws RestletException {
        
        Map<String, String> args = request.getArgs();
        // Underscores become dots here, while readJSON uses the module argument unchanged.
        String module = args.get(MODULE).replaceAll("_",".");
        
        if( request instanceof JSONUpdateRequest ) {
            JSONObject json = ((JSONUpdateRequest)request).getJson();
            JSONObject userdata = new JSONObject();
            // Accumulating under a fresh key stores the fields object as is, giving
            // {"userdata":{...}}.
            userdata.accumulate("userdata", json.getJSONObject("fields")); 
            // The full argument map, including user, is passed on together with the session.
            jsonConfiguration.saveUserConfigurationForModule(module,request.getUserSession(),args,userdata);
            // The request body is echoed back unchanged, not the stored form.
            return json;
        } else {
            throw RestletException.internalError("Configuration Update expects a application/json body. Form data is not supported");
        }
        
    }

    /**
     * Fetches the complete configuration for a module using both the caller's session id and the
     * session.
     */
    private JSONObject prepareConfigForModule(String moduleName,ReadRequest request) throws RestletException {
        return jsonConfiguration.getConfigurationForModule(request.getUserSession().getSessionId(), moduleName,request.getUserSession());
    }

}

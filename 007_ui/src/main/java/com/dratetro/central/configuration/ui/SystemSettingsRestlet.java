/*
 * Serves the system settings screen at a URI with module and user arguments. Reads return one of
 * three things: the fixed module tree, one module's configuration, or profile data for the profile
 * module. Updates and deletes are refused unless the session has the Administrator role. All reads
 * and writes go to the injected JSONConfiguration, and most module reads go through
 * ModuleConfigCreator, keyed by a per-module property constant. On read the module name is
 * compared as given, but on update and delete underscores are first turned into dots, so clients
 * must send the form each verb expects.
 */
package com.dratetro.central.configuration.ui;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.DeleteRequest;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;

import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Restlet to manage the system settings for the plugins.
 * 
 * Provides the JSON objects to render the settings components and saves
 * or removes the submitted settings.
 */
public class SystemSettingsRestlet extends AbstractUriTemplateRestlet {

    /**
     * The {module} and {user} placeholders match the keys read from request.getArgs() below. The
     * {user} slot also carries a profile name for the profile module.
     */
    private static final String URI = "config/systemsettings/{module}/{user}";
    
    private static final String MODULE = "module";
    
    /**
     * Configuration backend shared by every verb, set once in the constructor.
     */
    private JSONConfiguration jsonConfiguration;
    
    public SystemSettingsRestlet(JSONConfiguration jsonConfiguration) {
        super(URI);
        this.jsonConfiguration = jsonConfiguration;
    }
    
    @Override
    public final JSON readJSON( ReadRequest request ) throws RestletException {
        // The session id is passed to each configuration lookup. The session object itself is
        // passed only in the profile branch.
        UserSession userSession = request.getUserSession();
        String sessionId = userSession.getSessionId();

        Map<String, String> args = request.getArgs();
        String module = args.get(MODULE);
        
        // With no module argument the client gets a fixed list of five leaf nodes, parsed from the
        // string into a JSONArray.
        if (module == null) {
            // Called with null module, to construct the tree at first
            String modulesData = "[{\"id\":\"com.dratetro.central.ServiceManager\",\"bundlename\":\"com.dratetro.central.ServiceManager\",\"leaf\":true,\"userdata\":{},\"text\":\"General\"},{\"id\":\"com.dratetro.central.iNews\",\"bundlename\":\"com.dratetro.central.iNews\",\"leaf\":true,\"userdata\":{},\"text\":\"iNEWS\"},{\"id\":\"com.dratetro.central.Interplay\",\"bundlename\":\"com.dratetro.central.Interplay\",\"leaf\":true,\"userdata\":{},\"text\":\"Interplay Production\"}, {\"id\":\"com.dratetro.central.Player\",\"bundlename\":\"com.dratetro.central.Player\",\"leaf\":true,\"userdata\":{},\"text\":\"Player\"},{\"id\":\"com.dratetro.central.STP-Configuration\",\"bundlename\":\"com.dratetro.central.STP-Configuration\",\"leaf\":true,\"userdata\":{},\"text\":\"Send to Playback\"}]";
            return JSONSerializer.toJSON(modulesData);
            
        } else if (module.equals("com.dratetro.central.iNews")) {
            // These modules are built by the same creator with a different property constant each;
            // only the Player module uses its own creator method.
            return ModuleConfigCreator.createModuleData(sessionId,jsonConfiguration, InewsSystemProperties.SERVERNAME);

        } else if (module.equals("com.dratetro.central.Interplay")) {
            return ModuleConfigCreator.createModuleData(sessionId,jsonConfiguration, InterplaySystemProperties.SERVERNAME);

        } else if (module.equals("com.dratetro.central.Player")) {
            return ModuleConfigCreator.createPlayerModuleData(sessionId,jsonConfiguration);

        } else if (module.equals("com.dratetro.central.ServiceManager")) {
            return ModuleConfigCreator.createModuleData(sessionId,jsonConfiguration, GeneralSystemProperties.PROJECTSPROPERTY);

        }else if (module.equals("STPP")) {
            // Profile branch: reads the data object of the stored STP configuration, then either
            // returns one named profile or lists all profile names.
            JSONArray rv = new JSONArray();
            JSONObject stpProf = jsonConfiguration.getConfigurationForModule(sessionId,"com.dratetro.central.STP-Configuration", userSession);
            JSONObject systemData = stpProf.getJSONObject("data");
            
            Object profiles = systemData.get("profiles");
            JSONObject profilesData = new JSONObject();
            // If "profiles" is not a JSONObject, an empty object stands in, so the listing below
            // yields an empty array.
            if (profiles instanceof JSONObject) {
                profilesData = (JSONObject) profiles;
            }          
            String profile = args.get("user");
            // A non-null user argument is taken as a profile name, and that profile's object is
            // returned on its own.
            if (profile != null) {
                return profilesData.getJSONObject(profile);
            } else {
                // Each profile name is wrapped in its own one-element array, in keySet order. For
                // example, profiles {"a":{},"b":{}} give [["a"],["b"]].
                for (Object profName: profilesData.keySet()) {
                    JSONArray item = new JSONArray();
                    item.add(profName.toString());
                    rv.add(item);
                }
            }
            return rv;
        }
        // Any other module name gets an empty object rather than an error.
        return new JSONObject();
    }


    @Override
    public final JSON updateJSON( UpdateRequest request ) throws RestletException {
        // The role check runs before the body type check, so a non-administrator gets the role
        // error even when sending form data.
        if( ! request.getUserSession().hasRole("Administrator")){
            throw RestletException.internalError("Only Administrator could change user preferences");
        }
 
        if( ! (request instanceof JSONUpdateRequest) ) {
            throw RestletException.internalError("Configuration Update expects a application/json body. Form data is not supported");
            
        }
        
        Map<String, String> args = request.getArgs();
        // Underscores become dots, so "com_dratetro_central_iNews" matches "com.dratetro.central.iNews";
        // readJSON compares the raw argument instead.
        String module = args.get(MODULE).replaceAll("_",".");
        
        // Only the "fields" object of the body is used. It holds the submitted values.
        JSONObject json = ((JSONUpdateRequest)request).getJson();
        JSONObject jsonConfigData = json.getJSONObject("fields");

        // Each module wraps the fields in GenericSystemConfgurationData with its own property
        // constant and saves them under the dotted module name.
        if (module.equals("com.dratetro.central.iNews")) {
            ModuleData moduleData = new GenericSystemConfgurationData(jsonConfigData, InewsSystemProperties.SERVERNAME);
            jsonConfiguration.saveSystemConfigurationForModule(request.getUserSession().getSessionId(), moduleData, module);
        } else if (module.equals("com.dratetro.central.Interplay")) {
            ModuleData moduleData = new GenericSystemConfgurationData(jsonConfigData, InterplaySystemProperties.SERVERNAME);
            jsonConfiguration.saveSystemConfigurationForModule(request.getUserSession().getSessionId(), moduleData, module);
        } else if (module.equals("com.dratetro.central.Player")) {
            ModuleData moduleData = new GenericSystemConfgurationData(jsonConfigData, PlayerSystemProperties.SERVERNAME);
            jsonConfiguration.saveSystemConfigurationForModule(request.getUserSession().getSessionId(), moduleData, module);
        } else if (module.equals("com.dratetro.central.ServiceManager")) {
            ModuleData moduleData = new GenericSystemConfgurationData(jsonConfigData, GeneralSystemProperties.PROJECTSPROPERTY);
            jsonConfiguration.saveSystemConfigurationForModule(request.getUserSession().getSessionId(), moduleData, module);
        } else if ((module.equals("STP")) && (!jsonConfigData.get("name").toString().equals(""))) {
            jsonConfiguration.saveSTPSettingsConfig("com.dratetro.central.STP-Configuration", request.getUserSession(), jsonConfigData);
        }
        // Every update that passes the checks returns an empty object, whichever branch ran.
        return new JSONObject();
    }

    @Override
    public JSON deleteJSON(DeleteRequest request) throws RestletException {
        Map<String, String> args = request.getArgs();
        String module = args.get(MODULE).replaceAll("_",".");
        // Only Administrator sessions may delete; any other session gets an internal error.
        if (! request.getUserSession().hasRole("Administrator")) {
            throw RestletException.internalError("Configuration Update expects a application/json body. Form data is not supported");
        }
        // Only profiles are deleted, by the name taken from the user placeholder. Other module
        // names return an empty object and change nothing.
        if (module.equals("STPP")) {
            String profile = request.getArgs().get("user");
            jsonConfiguration.removeStpProfile("com.dratetro.central.STP-Configuration", request.getUserSession(), profile);
            
        }
        return new JSONObject();
    }

}

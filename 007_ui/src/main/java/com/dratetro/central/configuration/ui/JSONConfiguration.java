/*
 * Converts between the ConfigurationService's stored module and user data and the JSON shapes sent
 * over REST. Reads fetch a module's stored data plus its SystemConfiguration metadata, and pass
 * each value whose field the metadata describes through the outgoing processor. Writes pass
 * incoming values through the incoming processor before storing them. A RejectValueException from
 * either processor drops that one value instead of failing the request. The STP profile methods
 * read, change and write back a single JSON string field under one shared lock.
 */
package com.dratetro.central.configuration.ui;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.configuration.api.meta.Configuration;
import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;
import com.dratetro.central.configuration.api.meta.SystemConfiguration;
import com.dratetro.central.configuration.ui.preprocessor.Processor;
import com.dratetro.central.configuration.ui.preprocessor.Processors;
import com.dratetro.central.configuration.ui.preprocessor.RejectValueException;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.RestletException;

import java.util.Map;
import java.util.logging.Logger;

import net.sf.json.JSONObject;

/**
 * Wrapper for configuration module.<BR>
 * In charge of decoupling from JSON data used in the DB.
 */
public class JSONConfiguration
{

    private final ConfigurationService configurationService;
    private static final String DATA = "data";
    private static final String USER_DATA = "userdata";
    private static Logger LOG = Logger.getLogger(JSONConfiguration.class.getName());
    
    /**
     * Applied to values on their way out, before they appear in any JSON returned here.
     */
    private final Processor outProcessor;
    /**
     * Applied to values on their way in, before they are stored; it is built from the
     * configuration service.
     */
    private final Processor inPreProcessor;
    
    /**
     * Default constructor.
     * 
     * @param configurationService ConfigurationService to use
     */
    public JSONConfiguration(final ConfigurationService configurationService)
    {
        this.configurationService = configurationService;
        this.outProcessor = Processors.getDefaultOutProcessor();
        this.inPreProcessor = Processors.getDefaultInProcessor(configurationService);
    }
    
    /**
     * 
     * @param httpSessionId The session id string
     * @param moduleName The module name of the module to get config with
     * @param propertyName The property to get 
     * @return The processed value of the given property in the given module
     * @throws RejectValueException
     * @throws RestletException
     */
    public String getSystemConfigProperty(final String httpSessionId, 
                                          final String moduleName, 
                                          final String propertyName) throws RestletException, RejectValueException
    {
        Data moduleData = configurationService.getConfigData(httpSessionId, moduleName);
        
        String value = moduleData.getField(propertyName);
        
        SystemConfiguration config = configurationService.getConfig(moduleName);
        if(config != null)
        {
            ConfigurationField field = config.getField(propertyName);
            if(field != null)
            {
                // Only properties that the module's metadata declares are processed. A value with
                // no matching field, or from a module with no metadata, is returned as stored. A
                // RejectValueException from the processor propagates to the caller.
                value = outProcessor.process(field, value);
            }
        }
        
        return value;
    }
    
    /**
     * 
     * @param httpSessionId the session string
     * @param moduleName the name of module to get configuration with
     * @param user the user's session
     * @return the configurations for the given module
     * @throws RestletException
     */
    public final JSONObject getConfigurationForModule(final String httpSessionId, final String moduleName, final UserSession user) throws RestletException
    {
        JSONObject data = new JSONObject();
        UserData userData = getUserData(moduleName, user);
        Data moduleData = configurationService.getConfigData(httpSessionId, moduleName);
        SystemConfiguration config = configurationService.getConfig(moduleName);
        // Module and user data are fetched before this check, but a module unknown to getConfig
        // yields a not-found error and nothing is returned.
        if(config == null)
        {
            LOG.severe("Configuration: Error getting module configuration: " + moduleName);
            throw RestletException.notFoundError("Error getting module configuration");
        }
        data.put(DATA, JSONHelper.toModuleJSON(moduleData, config, outProcessor));
        // This per-module response puts the user JSON under "user", whereas getConfiguration puts
        // it under "userdata", so callers of the two methods read different keys.
        data.put("user", JSONHelper.toUserJSON(userData, config.getUserConfig(), outProcessor));
        
        return data;
    }

    private UserData getUserData(final String moduleName, final UserSession user)
    {
		return configurationService.getUserData(user.getSessionId(), moduleName, user.getUserName());   
	}
    
    public final JSONObject getConfiguration(final UserSession user) throws RestletException
    {

        JSONObject returnData = new JSONObject();
        Map<String, SystemConfiguration> configurations = configurationService.getConfigurations();
        for (Map.Entry<String, SystemConfiguration> moduleEntry : configurations.entrySet())
        {
            SystemConfiguration config = moduleEntry.getValue();
            String moduleName = moduleEntry.getKey();
            
            // Each module entry starts with its field metadata ("fields", plus "userconfig" when
            // the module has a user configuration) and then gains "data" and "userdata". The
            // result is keyed by module name.
            JSONObject moduleData = JSONHelper.toConfigJSON(config);
            
            Data configData = configurationService.getConfigData(user.getSessionId(), moduleName);
            moduleData.put(DATA, JSONHelper.toModuleJSON(configData, config, outProcessor));
            
            UserData userData = getUserData(moduleEntry.getKey(), user);
            moduleData.put(USER_DATA, JSONHelper.toUserJSON(userData, config.getUserConfig(), outProcessor));
            
            returnData.put(moduleEntry.getKey(), moduleData);
            
        }
        
        return returnData;
    }

    @SuppressWarnings("rawtypes")
    public void saveSTPSettingsConfig(final String moduleName, final UserSession user, final JSONObject json)
    {
            // JSONConfiguration.class.getClass() is the Class object for Class itself, so this is
            // one process-wide monitor shared with removeStpProfile and with anything else that
            // synchronizes on it. It keeps the read-modify-write of the profiles field from
            // interleaving between the two methods.
            synchronized (JSONConfiguration.class.getClass())
            {
                Data d = configurationService.getConfigData(user.getSessionId(), moduleName);
                String profString = d.getField("profiles");
                // The profiles field holds one JSON object keyed by profile name; absent or empty
                // text starts from an empty object.
                JSONObject profiles = profString != null && !profString.isEmpty() ? JSONObject.fromObject(profString) : new JSONObject();
                if(!profiles.isEmpty())
                {
                    // A rename is handled by dropping the entry under previousName before storing
                    // under name. previousName is read only when profiles already exist, so the
                    // incoming json must carry it in that case. For example, stored {"A":...} with
                    // name "B" and previousName "A" leaves {"B":json}.
                    if(profiles.get(json.getString("previousName")) != null)
                    {
                        profiles.remove(json.getString("previousName"));
                    }
                }
                else
                {
                    profiles = new JSONObject();
                }
                profiles.put(json.getString("name"), json);
                d.setField("profiles", profiles.toString());
                // The profile just saved always becomes the default.
                d.setField("defaultProfileName", json.getString("name"));
                configurationService.addConfigData(user.getSessionId(), moduleName, d);
       }
    }
    
    public void removeStpProfile(final String moduleName, final UserSession user, final String profileName)
    {
        synchronized (JSONConfiguration.class.getClass())
        {
        Data d = configurationService.getConfigData(user.getSessionId(), moduleName);
        JSONObject profiles = JSONObject.fromObject(d.getField("profiles"));
        String defaultProfileName = d.getField("defaultProfileName");
        // Removing the current default leaves the default name empty rather than picking another
        // profile.
        if(defaultProfileName.equals(profileName) ){
            d.setField("defaultProfileName", "");
        }
        profiles.remove(profileName);
        d.setField("profiles", profiles.toString());
        configurationService.addConfigData(user.getSessionId(), moduleName, d);
        }
    }

    public final void saveUserConfigurationForModule(final String moduleName, final UserSession user, final Map<String, String> args, final JSONObject json) throws RestletException
    {
        SystemConfiguration sysConfig = configurationService.getConfig(moduleName);
        // Unknown modules are rejected before any user data is read.
        if (sysConfig == null)
        {
            throw RestletException.internalError("Unable to find module " + moduleName);
        }
        Configuration userConfig = sysConfig.getUserConfig();
        JSONObject userDataJson = json.getJSONObject(USER_DATA);
        
        if(userConfig != null)
        {
            UserData userData = getUserData(moduleName, user);
            // A JSON null under "userdata" means nothing is saved, just as when the module has no
            // user configuration.
            if (!userDataJson.isNullObject())
            {
                for (ConfigurationField field : userConfig.getFields())
                {
                    
                    if(userDataJson.has(field.getName()))
                    {
                        try
                        {
                            String value = userDataJson.getString(field.getName());
                            value = inPreProcessor.process(field, value);
                            // A null result from the processor keeps the stored value. A rejected
                            // value is also skipped without error, so the remaining fields are
                            // still saved.
                            if(value != null)
                            {
                                userData.setField(field.getName(), value);
                            }
                            
                        }
                        catch (RejectValueException ignore)
                        {
                        }
                    }
                    else if(field.getType() == DataType.BOOLEAN)
                    {
                        // non-existing boolean fields are reset to their default value
                        userData.setField(field.getName(), field.getDefaultValue());
                    }
                }
                // When present, the free-form "json" entry replaces the user's stored JSON object;
                // when absent, the stored object is left alone.
                if(userDataJson.has("json"))
                {
                    userData.setJSON(userDataJson.getJSONObject("json"));
                }
                // All field changes reach the service in this one call after the loop.
                configurationService.addUserData(user.getSessionId(), moduleName, userData);
            }
        }
        
    }
    
    public final void saveSystemConfigurationForModule(String sessionId, ModuleData moduleData, String moduleName) throws RestletException
    {
        // The metadata used to process values is that of moduleName, but each holder's data is
        // read and written under the module named by its own ModuleType. One call can therefore
        // update several modules.
        SystemConfiguration config = configurationService.getConfig(moduleName);
        for(PropertyHolder propertyHolder: moduleData.getSystemFields()){
            try
            {
                // Each holder is loaded, changed and saved on its own. A RejectValueException
                // skips only that holder's save, and a null value saves the data unchanged.
                final Data d = configurationService.getConfigData(sessionId, propertyHolder.getType().getModuleName());
                
                String value = propertyHolder.getValue();
                if(value != null)
                {
                    String propertyName = propertyHolder.getPropertyName();
                    if (config != null)
                    {
                        ConfigurationField field = config.getField(propertyName);
                        if (field != null)
                        {
                            value = inPreProcessor.process(field, value);
                        }
                    }
                    d.setField(propertyName, value);
                }
                
                configurationService.addConfigData(sessionId,  propertyHolder.getType().getModuleName(), d);
            }
            catch(RejectValueException e)
            {}
        }
    }
}

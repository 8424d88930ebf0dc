/*
 * Builds the flat JSON a client receives for one system settings group. Each property's value is
 * read through JSONConfiguration, after the outgoing processor, from the module that the
 * property's ModuleType names.
 */
package com.dratetro.central.configuration.ui;

import com.dratetro.central.configuration.ui.preprocessor.RejectValueException;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.utility.ApplicationContext;

import net.sf.json.JSONObject;

public class ModuleConfigCreator
{
    public static JSONObject createModuleData(final String httpSessionId, JSONConfiguration jsonConfiguration, SystemProperties configType) throws RestletException
    {
        JSONObject config = new JSONObject();
        for(SystemProperties prop: configType.properties()){
            try
            {
                String propValue = jsonConfiguration.getSystemConfigProperty(httpSessionId,
                        prop.getType().getModuleName(), prop.getPropName());
                // A property whose value the processor rejects is left out of the result instead
                // of failing the whole build.
                config.put(prop.getPropName(), propValue);
            }
            catch (RejectValueException e)
            {
            }
        }
        return config;
        
    }
    
    public static JSONObject createPlayerModuleData(final String httpSessionId, JSONConfiguration jsonConfiguration) throws RestletException
    {
        // SERVERNAME only serves as a handle, because properties() yields every Player property.
        // That includes compressionLevels, which is then overwritten with the value from the
        // application context.
        JSONObject moduleData = createModuleData(httpSessionId, jsonConfiguration, PlayerSystemProperties.SERVERNAME);
        
        moduleData.put(PlayerSystemProperties.COMPRESSION_LEVELS.getPropName(), 
                ApplicationContext.getProperty("com.dratetro.central.Player.compressionLevels"));
        
        return moduleData;
    }

}

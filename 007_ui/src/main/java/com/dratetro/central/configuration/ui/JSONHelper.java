package com.dratetro.central.configuration.ui;

import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.configuration.api.meta.Configuration;
import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.SystemConfiguration;
import com.dratetro.central.configuration.ui.preprocessor.Processor;
import com.dratetro.central.configuration.ui.preprocessor.RejectValueException;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Map;

import javax.annotation.Nullable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Helper class to transform from Configuration API type to JSON.
 */
public class JSONHelper
{
    static final String USER_CONFIG = "userconfig";
    private static final String NAME = "name";
    private static final String REQUIRED = "required";

    /**
     * Helper method to transform module data to JSON.
     * 
     * @param data data to transform
     * @param config, optional, used to look up the fields whose values are processed.
     * @param p, optional, processor to apply on the values being added.
     * @return JSON representation of data
     */
    @NonNull
    public static JSONObject toModuleJSON(@NonNull final Data data, @Nullable final Configuration config, @Nullable final Processor p)
    {
        JSONObject o = new JSONObject();

        for (Map.Entry<String, String> e : data.asMap().entrySet())
        {
            try
            {
                String value = e.getValue();
                if(config != null && p != null)
                {
                    ConfigurationField field = config.getField(e.getKey());
                    if(field != null)
                    {
                        value = p.process(field, value);
                    }
                }
                o.put(e.getKey(), value);
            }
            catch(RejectValueException ignore)
            {
            
            }
        }

        return o;
    }

    /**
     * Helper method to transform user data to JSON.
     * 
     * @param data data to transform
     * @param config, optional, used to look up the fields whose values are processed.
     * @param p, optional, processor to apply on the values being added.
     * @return JSON representation of data
     */
    @NonNull
    public static JSONObject toUserJSON(@NonNull final UserData data, @Nullable final Configuration config, @Nullable final Processor p)
    {
        JSONObject result = new JSONObject();

        result.put(NAME, data.getUser());
        for (Map.Entry<String, String> e : data.asMap().entrySet())
        {
            try
            {
                String value = e.getValue();
                if(config != null && p != null)
                {
                    ConfigurationField field = config.getField(e.getKey());
                    if(field != null)
                    {
                        value = p.process(field, value);
                    }
                }
                result.put(e.getKey(), value);
            }
            catch(RejectValueException ignore)
            {
            
            }
        }

        // data.getJson() must be non-null here.
        result.put("json", data.getJson().toString());
        return result;
    }

    /**
     * Helper method to transform base configuration to JSON.
     * 
     * @param base configuration to transform.
     * @return JSON representation of base.
     */
    @NonNull
    public static JSONObject toConfigJSON(final SystemConfiguration base)
    {
        JSONObject o = new JSONObject();

        JSONArray fields = new JSONArray();
        for (ConfigurationField field : base.getFields())
        {
            fields.add(getJsonForField(field));
        }
        o.put("fields", fields);

        Configuration userConfig = base.getUserConfig();

        // The "userconfig" key is present only when the module defines user fields.
        if(userConfig != null)
        {
            JSONArray user = new JSONArray();
            for (ConfigurationField field : userConfig.getFields())
            {
                user.add(getJsonForField(field));
            }
            o.put(USER_CONFIG, user);
        }

        return o;
    }

    @NonNull
    private static Object getJsonForField(@NonNull final ConfigurationField field)
    {
        JSONObject fo = new JSONObject();
        fo.put(NAME, field.getName());
        fo.put(REQUIRED, field.isRequired());
        
        return fo;
    }

}

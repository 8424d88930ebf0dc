/*
 * Builds a set of PropertyHolder entries from a JSON object. For every property of the given
 * SystemProperties group, it picks out the value stored under that property's name. The resulting
 * set is what JSONConfiguration.saveSystemConfigurationForModule walks to persist each value into
 * its own module.
 */
package com.dratetro.central.configuration.ui;

import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONObject;

public class GenericSystemConfgurationData implements ModuleData
{
    private final Set<PropertyHolder> fields =  new HashSet<PropertyHolder>();
    
    private final Set<PropertyHolder> userData =  new HashSet<PropertyHolder>();
    
    
    public GenericSystemConfgurationData(JSONObject json, SystemProperties configFields)
    {
        Set<PropertyHolder> properties = new HashSet<PropertyHolder>();
        for(SystemProperties prop: configFields.properties())
        {
            String propertyFieldValue = null;
            try
            {
                // A missing key makes the JSON library throw, and the generic catch below swallows
                // it, so that property is simply left out. A null json instead reaches the
                // NullPointerException branch and is rethrown.
                propertyFieldValue = json.getString(prop.getPropName());
            }
            catch(NullPointerException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                // At this stage it's not required.
            }

            if(propertyFieldValue != null)
            {
                properties.add(
                        new PropertyHolder(prop.getType(),
                                prop.getPropName(), propertyFieldValue));
            }
            
        }
        synchronized (fields)
        {
            fields.addAll(properties);
        }
    }
    
    @Override
    public Set<PropertyHolder> getSystemFields()
    {
        return fields;
    }

    public Set<PropertyHolder> getUserFields()
    {
        return userData;
    }

}

/*
 * Builds the default processors. Inbound values are dispatched by type to the password and boolean
 * processors, while outbound values only have passwords masked.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.meta.DataType;

import java.util.HashMap;
import java.util.Map;

public class Processors {
    
    private Processors() {}
    
    public static Processor getDefaultInProcessor(ConfigurationService config) {
        // Capacity 2 fits the two entries. Each call creates a new map and new processors.
        Map<DataType, Processor> map = new HashMap<DataType, Processor>(2);
        map.put(DataType.PASSWORD,new PasswordInProcessor(config));
        map.put(DataType.BOOLEAN,new BooleanInProcessor());
        return new DataTypeProcessor(map);
    }

    public static Processor getDefaultOutProcessor() {
        return new PasswordOutProcessor();
    }

}

/*
 * Sends each field to the processor registered for its data type. When no processor is registered
 * for that type, the value comes back unchanged.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;
import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Map;

class DataTypeProcessor implements Processor {
    
    private final Map<DataType, Processor> map;
    
    public DataTypeProcessor(@NonNull Map<DataType, Processor> map) {
        super();
        this.map = Preconditions.notNull(map,"map");
    }

    @Override
    public String process( ConfigurationField f, String value ) throws RejectValueException {
        // Lookup uses only the field type. A RejectValueException from the chosen processor passes
        // straight to the caller.
        Processor processor = map.get(f.getType());
        if(processor != null) {
            value = processor.process(f,value);
        }
        return value;
    }

}

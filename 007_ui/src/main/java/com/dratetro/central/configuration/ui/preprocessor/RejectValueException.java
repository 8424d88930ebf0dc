/*
 * Checked exception thrown when a processor refuses a field value; it keeps the field and the
 * refused value for the caller.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.meta.ConfigurationField;

public class RejectValueException extends Exception {
    private final ConfigurationField f;
    private final String value;
    
    public RejectValueException(ConfigurationField f, String value) {
        // The message names the field and its type but leaves out the value, so a refused password
        // never appears in it.
        super("Field value has been rejected. Field name: " + f.getName() + " Field Type: " + f.getType());
        this.f = f;
        this.value = value;
    }

    public ConfigurationField getField() {
        return f;
    }

    public String getValue() {
        return value;
    }

}

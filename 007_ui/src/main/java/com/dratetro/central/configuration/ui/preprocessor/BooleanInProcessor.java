/*
 * Normalizes submitted checkbox values for boolean fields to "true" or "false"; other field types
 * pass through unchanged.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;

class BooleanInProcessor implements Processor
     {
        @Override
        public String process(ConfigurationField field, String value ) throws RejectValueException {
            if (field.getType() == DataType.BOOLEAN) {
                final String def = Boolean.toString(false);
                // "on" in any case counts as checked. Other text goes through Boolean.valueOf, so
                // "TRUE" gives "true" and "yes" gives "false". Null or empty gives "false".
                if (value != null && !value.isEmpty()) {
                    if (value.equalsIgnoreCase("on")) {
                        // Checked
                        return Boolean.toString(true);
                    } else {
                        return Boolean.valueOf(value).toString();
                    }
                } else {
                     return def;
                 }
            } else {
                // Do nothing
                return value;
            }
        }
}

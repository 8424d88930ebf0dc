/*
 * Masks password fields on output by replacing their value with the shared placeholder token;
 * other fields are unchanged.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;

final class PasswordOutProcessor implements Processor {
    
    @Override
    public String process( ConfigurationField f, String value ) {
        // So we can show dummy fields
        if (f.getType() == DataType.PASSWORD) {
            // Even a null or empty stored password is shown as the token.
            value = PasswordInProcessor.PASSWORD_MAGIC_TOKEN;
        }
        return value;
    }

}

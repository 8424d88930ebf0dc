/*
 * Encrypts submitted password values before they are stored, and rejects the placeholder that the
 * out processor shows in place of stored passwords. Non-password fields and null values pass
 * through unchanged. A password first goes through the encryption named by the field's
 * pre-processor, if there is one, and then through the service's default encryption.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.Encryption;
import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;

import java.util.logging.Logger;

class PasswordInProcessor implements Processor
    {
        private final ConfigurationService configurationService;
private static Logger LOG = Logger.getLogger(PasswordInProcessor.class.getName());
        public PasswordInProcessor(ConfigurationService configurationService) {
            super();
            this.configurationService = configurationService;
        }
        
        @Override
        public String process(ConfigurationField field, String value )
                throws RejectValueException {
                // Null is returned as is, even for password fields.
                if (value != null) {
                    if (field.getType() == DataType.PASSWORD) {
                        // The placeholder means the field was left unchanged. Throwing here keeps
                        // the placeholder from being encrypted and returned as a new password.
                        if (isPasswordMagicToken(value)) {
                            // The user has not entered a new password, so
                            // the value is rejected
                            throw new RejectValueException(field,
                                    value);
                        } else {
                            // Order matters: the default encryption receives the pre-processor's
                            // output, so a field with a pre-processor is encrypted twice.
                            value = passwordPreProcessor(field, value);
                            // Encrypt the password
                            value = this.configurationService
                                    .getDefaultEncryption().encrypt(value);
                        }
                    }
                }
            return value;

        }

        private String passwordPreProcessor(ConfigurationField field, String value) {
            // The pre-processor name selects an Encryption from the service; with no name the
            // value is returned unchanged.
            String preProcessor = field.getPreProcessor();
            if (preProcessor != null) {
                LOG.finest("Field: " + field.getName()
                        + " has pre-processor: "
                        + field.getPreProcessor());
                Encryption encryption = this.configurationService
                        .getEncryption(preProcessor);
                value = encryption.encrypt(value);
            }
            return value;
        }
    
    /**
     * PasswordOutProcessor writes this token in place of each password. The match is exact, so any
     * other text, even with extra spaces, counts as a new password.
     */
    static String PASSWORD_MAGIC_TOKEN = "*******";
    
    private static boolean isPasswordMagicToken( String value) {
        return PASSWORD_MAGIC_TOKEN.equals(value);
    }
    
}

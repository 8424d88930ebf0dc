/*
 * Converts one field value and may throw RejectValueException to refuse it.
 */
package com.dratetro.central.configuration.ui.preprocessor;

import com.dratetro.central.configuration.api.meta.ConfigurationField;

public interface Processor {
	String process(ConfigurationField f, String value) throws RejectValueException;
}

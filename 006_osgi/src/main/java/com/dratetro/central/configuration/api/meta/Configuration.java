package com.dratetro.central.configuration.api.meta;

import java.util.Collection;

/**
 * The fields a configuration defines.
 */
public interface Configuration {

  ConfigurationField getField(String fieldName);

  Collection<ConfigurationField> getFields();
}

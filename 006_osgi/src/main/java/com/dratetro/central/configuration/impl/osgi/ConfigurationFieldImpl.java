package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;

final class ConfigurationFieldImpl implements ConfigurationField {

  private final String name;
  private final boolean required;
  private final DataType type;
  private final String defaultValue;
  private final String preProcessor;

  ConfigurationFieldImpl(String name, boolean required, DataType type, String defaultValue, String preProcessor) {
    this.name = name;
    this.required = required;
    this.type = type;
    this.defaultValue = defaultValue;
    this.preProcessor = preProcessor;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isRequired() {
    return required;
  }

  @Override
  public DataType getType() {
    return type;
  }

  @Override
  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  public String getPreProcessor() {
    return preProcessor;
  }
}

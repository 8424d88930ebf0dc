package com.dratetro.central.configuration.api.meta;

public interface ConfigurationField {

  String getName();

  boolean isRequired();

  DataType getType();

  String getDefaultValue();

  /** Name of the encryption applied before storing, or null. */
  String getPreProcessor();
}

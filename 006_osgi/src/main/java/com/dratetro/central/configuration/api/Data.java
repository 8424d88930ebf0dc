package com.dratetro.central.configuration.api;

import java.util.Map;

/**
 * Field values of a configuration module.
 */
public interface Data {

  String getField(String name);

  void setField(String name, String value);

  Map<String, String> asMap();
}

package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.Data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Field values held in a map; a null value stands for a field to remove.
 */
public class ConfigurationData implements Data {

  private final Map<String, String> fields = new HashMap<String, String>();

  public ConfigurationData() {
    super();
  }

  public ConfigurationData(Data data) {
    this(data.asMap());
  }

  public ConfigurationData(Map<String, String> map) {
    fields.putAll(map);
  }

  @Override
  public synchronized String getField(String name) {
    return fields.get(name);
  }

  @Override
  public synchronized void setField(String name, String value) {
    fields.put(name, value);
  }

  @Override
  public synchronized Map<String, String> asMap() {
    return Collections.unmodifiableMap(new HashMap<String, String>(fields));
  }
}

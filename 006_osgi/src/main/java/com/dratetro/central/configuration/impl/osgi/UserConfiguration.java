/*
 * A set of user configuration fields keyed by name, filled by same-package code through addField
 * and read through the Configuration lookups.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.meta.Configuration;
import com.dratetro.central.configuration.api.meta.ConfigurationField;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class UserConfiguration implements Configuration {
  
  private final Map<String, ConfigurationField> fields = new HashMap<String, ConfigurationField>();
  
  final void addField(@NonNull final ConfigurationField field) {
    // A field whose name is already present replaces the earlier one.
    fields.put(field.getName(), field);
  }

  @Override
  public ConfigurationField getField(@NonNull String fieldName) {
    return fields.get(fieldName);
  }

  @Override
  @NonNull
  public final Collection<ConfigurationField> getFields() {
    // Returns a read-only view that also reflects fields added later.
    return Collections.unmodifiableCollection(fields.values());
  }

}

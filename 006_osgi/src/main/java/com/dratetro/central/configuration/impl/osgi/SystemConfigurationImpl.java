/*
 * Builds a description of configuration fields from a JDOM document, and nothing changes it after
 * construction. The constructor puts the root's direct "field" children into a map keyed by name
 * and turns an optional "userdata" child into a UserConfiguration. Both paths use the same
 * attribute parser, so system and user fields share one format. Lookups afterwards only read the
 * map.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.ConfigurationException;
import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;
import com.dratetro.central.configuration.api.meta.SystemConfiguration;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class SystemConfigurationImpl implements SystemConfiguration {

  /**
   * Keyed by field name; a later field element with the same name replaces an earlier one.
   */
  private final Map<String, ConfigurationField> configFields = new HashMap<String, ConfigurationField>();
  
  private final UserConfiguration userConfig;
  
  private static final String NAME = "name";
  private static final String REQUIRED = "required";
  private static final String TYPE = "type";
  private static final String PRE_PROCESSOR = "pre-processor";
  private static final String DEFAULT_VALUE = "default-value";
  
  public SystemConfigurationImpl(Document document) throws ConfigurationException {
    super();
    Element root = document.getRootElement();
    // A missing userdata child leaves userConfig null, and getUserConfig returns that null.
    userConfig = getUserConfigForElement(root.getChild("userdata"));
    for (Object child : root.getChildren("field")) {
      ConfigurationField field = getFieldForElement((Element)child);
      configFields.put(field.getName(), field);
    }
  }
  
  private UserConfiguration getUserConfigForElement(final Element element) {
    if (element == null) {
      return null;
    }
    
    final UserConfiguration userConfiguration = new UserConfiguration();
    
    // Every child element is parsed as a field whatever its tag name, unlike the root, where only
    // "field" elements count.
    for (Object child : element.getChildren()) {
      userConfiguration.addField(getFieldForElement((Element) child));
    }
    
    return userConfiguration;
  }
  
  private ConfigurationField getFieldForElement(final Element element) {
    // The name attribute is mandatory: when it is absent, getAttribute returns null and this line
    // throws NullPointerException.
    String name = element.getAttribute(NAME).getValue();
    Attribute requiredAttribute = element.getAttribute(REQUIRED);
    Attribute type = element.getAttribute(TYPE);
    Attribute preProcessorAttribute = element.getAttribute(PRE_PROCESSOR);
    Attribute defaultValueAttribute = element.getAttribute(DEFAULT_VALUE);
    
    boolean required = false;
    if (requiredAttribute != null) {
      // Boolean.valueOf accepts only "true", ignoring case; any other text, such as "yes", gives
      // false.
      required = Boolean.valueOf(requiredAttribute.getValue());
    }
    
    DataType dtype = DataType.STRING;
    if (type != null) {
      try {
        // Upper-casing matches the enum name case-insensitively, so "string" selects STRING; an
        // unknown name is logged, and the field keeps the STRING default.
        dtype = DataType.valueOf(type.getValue().toUpperCase());
      } catch (IllegalArgumentException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, "Illegal data type for:" +name, e);
      }
    }
    
    // An absent default-value or pre-processor attribute stays null, not an empty string.
    String defaultValue = null;
    if (defaultValueAttribute != null) {
      defaultValue = defaultValueAttribute.getValue();
    }
    
    String preProcessor = null;
    if (preProcessorAttribute != null) {
      preProcessor = preProcessorAttribute.getValue();
    }
    
    return new ConfigurationFieldImpl(name, required, dtype, defaultValue, preProcessor);
  }

  @Override
  @NonNull
  public final Collection<ConfigurationField> getFields() {
    // A read-only view backed by the map, not a copy.
    return Collections.unmodifiableCollection(configFields.values());
  }

  @Override
  public ConfigurationField getField(@NonNull String fieldName) {
    return configFields.get(fieldName);
  }

  @Override
  @Nullable
  public final UserConfiguration getUserConfig() {
    return userConfig;
  }
  
}

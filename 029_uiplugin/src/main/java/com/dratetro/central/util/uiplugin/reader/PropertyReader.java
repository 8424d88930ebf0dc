/*
 * Maps the name of each direct Property child to its value. When a name repeats, the later value
 * replaces the earlier one, and a missing name or value is stored as null.
 */
package com.dratetro.central.util.uiplugin.reader;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Component reading properties of the JDOM element.
 */
public class PropertyReader {
  
  private static final String PROPERTY_TAG = "Property";
  private static final String PROPERTY_NAME_ATTRIBUTE = "name";
  private static final String PROPERTY_VALUE_ATTRIBUTE = "value";

  /**
   * Only direct Property children are read. A new mutable HashMap is returned, and callers may
   * change it.
   */
  protected Map<String, String> collectProperties(Element viewE) {
    Map<String, String> map = new HashMap<String, String>();
    for (Object el : viewE.getChildren(PROPERTY_TAG)) {
      Element propertyEl = (Element) el;
      String name = propertyEl.getAttributeValue(PROPERTY_NAME_ATTRIBUTE);
      String value = propertyEl.getAttributeValue(PROPERTY_VALUE_ATTRIBUTE);
      map.put(name, value);
    }
    return map;
  }
}

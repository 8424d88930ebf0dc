package com.dratetro.workgroup.setup;

import com.dratetro.workgroup.util.PropertyMacro;

/**
 * Helper class for handling common properties.
 * <p>
 * Contains static methods for reading system properties with macros evaluated.
 *
 */
public class WorkgroupProperties
{
  public static final String INSTANCE_ID_KEY = "com.dratetro.workgroup.setup.instanceid";

  private WorkgroupProperties()
  {
  }

  /**
   * Return the value of a property.
   *
   * @param key a system property key, not <i>null</i>
   * @return the value with macros evaluated, or <i>null</i> if the property is not set
   */
  public static String getProperty(final String key)
  {
    // The raw property value goes through macro evaluation before it is returned.
    return PropertyMacro.evaluateMacros(System.getProperty(key));
  }

  /**
   * Return the value of a property with a specified default.
   *
   * @param key          a system property key, not <i>null</i>
   * @param defaultValue the default value, not <i>null</i>
   * @return the value with macros evaluated, or <i>defaultValue</i> if the property is not set
   */
  public static String getProperty(final String key, final String defaultValue)
  {
    // The default is substituted before macro evaluation, so macros in the default are evaluated
    // too.
    return PropertyMacro.evaluateMacros(System.getProperty(key, defaultValue));
  }
}

/*
 * Looks up user-visible strings in one resource bundle, loaded once when the class initializes.
 */
package com.dratetro.workgroup.framework.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.dratetro.workgroup.framework.ui.resources.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() { /* nothing to do*/ }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key returns the key wrapped in exclamation marks, such as
      // "!ErrorPane.SupportInformation.Button.Label!", instead of throwing.
      return '!' + key + '!';
    }
  }
}

/*
 * Checks a layout view selector by parsing it as an OSGi filter, and only logs when the syntax is
 * bad.
 */
package com.dratetro.central.util.uiplugin.reader;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

final class DataValidator {

  private static final Logger LOG = Logger.getLogger(DataValidator.class.getName());

  public void validateLayoutViewSelector(String selector) {
    if (selector != null) {
      try {
        FrameworkUtil.createFilter(selector);
      } catch (InvalidSyntaxException e) {
        // Only logged at SEVERE and swallowed, so callers get no signal and go on using the
        // selector as given.
        LOG.log(Level.SEVERE, "Invalid layout view selector", e);
      }
    }
  }
}

// Stand-in for com.incors.plaf.PlafUtils of the commercial Alloy look-and-feel library (not served): the members the project calls.
package com.incors.plaf;

import java.awt.Component;

public class PlafUtils {
  /** Set when the look and feel forces dynamic layout while a window is resized. */
  public static boolean dynamicLayoutForced = false;

  public static boolean isLeftToRight( Component c ) {
    return c == null || c.getComponentOrientation().isLeftToRight();
  }
}

// Stand-in for com.incors.plaf.alloy.ColorTheme of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import javax.swing.plaf.ColorUIResource;

public abstract class ColorTheme {
  public abstract ColorUIResource getBaseColor();

  public ColorUIResource getAlternateColor() {
    return getBaseColor();
  }

  public ColorUIResource getAccentColor() {
    return getBaseColor();
  }

  public ColorUIResource getSecondaryColor() {
    return getBaseColor();
  }
}

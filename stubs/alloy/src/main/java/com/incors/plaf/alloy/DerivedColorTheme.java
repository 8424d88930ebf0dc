// Stand-in for com.incors.plaf.alloy.DerivedColorTheme of the commercial Alloy look-and-feel library (not served):
// a colour theme that takes its colours from another one unless a subclass overrides them.
package com.incors.plaf.alloy;

import javax.swing.plaf.ColorUIResource;

public class DerivedColorTheme extends ColorTheme {
  protected final ColorTheme baseTheme;

  public DerivedColorTheme( ColorTheme baseTheme ) {
    this.baseTheme = baseTheme;
  }

  public ColorUIResource getBaseColor() {
    return baseTheme.getBaseColor();
  }

  public ColorUIResource getAlternateColor() {
    return baseTheme.getAlternateColor();
  }

  public ColorUIResource getAccentColor() {
    return baseTheme.getAccentColor();
  }

  public ColorUIResource getSecondaryColor() {
    return baseTheme.getSecondaryColor();
  }
}

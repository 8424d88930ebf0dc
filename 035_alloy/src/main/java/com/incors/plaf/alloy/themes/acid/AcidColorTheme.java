/*
 * Wraps another color theme and replaces its accent color with an Acid gradient resource built on
 * first request. The secondary color returns that same cached object.
 */
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.alloy.DerivedColorTheme;
import com.incors.plaf.alloy.ColorTheme;

import javax.swing.plaf.ColorUIResource;

public class AcidColorTheme extends DerivedColorTheme {
  private ColorUIResource cachedColor;
  public static boolean tracing=false;

  public AcidColorTheme(ColorTheme theme) {
	super(theme);
  }

  public ColorUIResource getAccentColor() {
	// Built once per theme instance; later calls return the identical resource.
	if (cachedColor == null)
      cachedColor = new AcidGradientTheme(this);
	return cachedColor;
  }

  public ColorUIResource getSecondaryColor() {
	return getAccentColor();
  }

  // gives AcidGradientTheme access to the wrapped theme
  static ColorTheme getBaseTheme(AcidColorTheme theme) {
	return theme.baseTheme;
  }
}

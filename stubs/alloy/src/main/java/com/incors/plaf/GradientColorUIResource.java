// Stand-in for com.incors.plaf.GradientColorUIResource of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

public class GradientColorUIResource extends ColorUIResource {
  protected GradientResource primaryGradient;
  protected GradientResource secondaryGradient;
  protected GradientResource tertiaryGradient;
  protected Color alternateColor;

  public GradientColorUIResource( Color color ) {
    super( color );
  }
}

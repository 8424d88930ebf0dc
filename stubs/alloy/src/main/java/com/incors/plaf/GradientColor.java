// Stand-in for com.incors.plaf.GradientColor of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf;

import java.awt.Color;

/** A solid colour with the gradient that paints it. */
public class GradientColor extends Color {
  protected final Gradient gradient;

  public GradientColor( Color color, Gradient gradient ) {
    super( color.getRGB(), true );
    this.gradient = gradient;
  }
}

// Stand-in for com.incors.plaf.GradientResource of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/** A solid colour with the gradient that paints it. */
public class GradientResource extends ColorUIResource {
  protected final ColorStops stops;

  public GradientResource( Color color, ColorStops stops ) {
    super( color );
    this.stops = stops;
  }
}

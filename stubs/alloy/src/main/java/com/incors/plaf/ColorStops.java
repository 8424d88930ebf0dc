// Stand-in for com.incors.plaf.ColorStops of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf;

import java.awt.Color;

/** Colours at rising positions from 0 to 1. */
public class ColorStops {
  protected final Color[] colors;
  protected final float[] stops;

  public ColorStops( Color[] colors, float[] stops ) {
    if( colors.length != stops.length )
      throw new IllegalArgumentException( "colors and stops differ in length" );
    this.colors = colors;
    this.stops = stops;
  }
}

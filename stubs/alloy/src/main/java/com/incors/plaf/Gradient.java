// Stand-in for com.incors.plaf.Gradient of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf;

import java.awt.Color;

public class Gradient extends ColorStops {
  public Gradient( Color[] colors, float[] stops ) {
    super( colors, stops );
  }
}

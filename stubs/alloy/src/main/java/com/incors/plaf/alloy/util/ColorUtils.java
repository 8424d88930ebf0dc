// Stand-in for com.incors.plaf.alloy.util.ColorUtils of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy.util;

import java.awt.Color;

public class ColorUtils {
  /**
   * Shifts red, green and blue by the given fractions of full scale, then saturation, hue and
   * brightness by theirs; results are clamped.
   */
  public static Color adjust( Color c, float red, float green, float blue, float saturation, float hue, float brightness ) {
    int r = clamp( c.getRed() + Math.round( red * 255 ) );
    int g = clamp( c.getGreen() + Math.round( green * 255 ) );
    int b = clamp( c.getBlue() + Math.round( blue * 255 ) );
    float[] hsb = Color.RGBtoHSB( r, g, b, null );
    int rgb = Color.HSBtoRGB( hsb[0] + hue, Math.max( 0f, Math.min( 1f, hsb[1] + saturation ) ),
                              Math.max( 0f, Math.min( 1f, hsb[2] + brightness ) ) );
    return new Color( ( rgb & 0xffffff ) | ( c.getAlpha() << 24 ), true );
  }

  /** Mixes the colours: weight 255 gives the first, 0 the second. */
  public static Color blend( Color first, Color second, int weight ) {
    int w = 255 - weight;
    return new Color( ( first.getRed() * weight + second.getRed() * w ) / 255,
                      ( first.getGreen() * weight + second.getGreen() * w ) / 255,
                      ( first.getBlue() * weight + second.getBlue() * w ) / 255 );
  }

  /** The colour with the given alpha. */
  public static Color deriveColor( Color c, int alpha ) {
    return new Color( c.getRed(), c.getGreen(), c.getBlue(), clamp( alpha ) );
  }

  private static int clamp( int v ) {
    return Math.max( 0, Math.min( 255, v ) );
  }
}

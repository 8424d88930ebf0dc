// Stand-in for com.incors.plaf.alloy.AlloyUtils of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

public class AlloyUtils {
  /** Counts traced theme creations. */
  public static int counter = 0;

  public static BufferedImage createCompatibleImage( GraphicsConfiguration gc, int width, int height ) {
    if( gc == null )
      return new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    return gc.createCompatibleImage( width, height, Transparency.TRANSLUCENT );
  }
}

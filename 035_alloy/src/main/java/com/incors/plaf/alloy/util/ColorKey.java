/*
 * Map key that compares colors by their packed ARGB value, so equal colors share one cache entry;
 * a null color maps to 0.
 */
package com.incors.plaf.alloy.util;

import java.awt.Color;

final class ColorKey
{
  int rgb;

  public ColorKey( Color color )
  {
    rgb=color!=null?color.getRGB():0;
  }

  public void setRgb( int rgb )
  {
    this.rgb=rgb;
  }

  public int hashCode()
  {
    return rgb;
  }

  public boolean equals( Object obj )
  {
    return obj instanceof ColorKey && ((ColorKey)obj).rgb==rgb;
  }
}

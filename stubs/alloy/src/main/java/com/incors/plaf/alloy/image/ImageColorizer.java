// Stand-in for com.incors.plaf.alloy.image.ImageColorizer of the commercial Alloy look-and-feel library (not served):
// recolours a grey-scale image in one colour, keeping each pixel's brightness and alpha.
package com.incors.plaf.alloy.image;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ImageColorizer {
  private final Color color;

  public ImageColorizer( Color color ) {
    this.color = color == null ? Color.gray : color;
  }

  public Image colorize( Image image ) {
    image = new ImageIcon( image ).getImage();
    int w = Math.max( 1, image.getWidth( null ) ), h = Math.max( 1, image.getHeight( null ) );
    BufferedImage out = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
    out.getGraphics().drawImage( image, 0, 0, null );
    for( int y = 0; y < h; y++ )
      for( int x = 0; x < w; x++ ) {
        int p = out.getRGB( x, y );
        int grey = ( ( ( p >> 16 ) & 255 ) + ( ( p >> 8 ) & 255 ) + ( p & 255 ) ) / 3;
        int r = color.getRed() * grey / 128, g = color.getGreen() * grey / 128, b = color.getBlue() * grey / 128;
        out.setRGB( x, y, ( p & 0xff000000 ) | ( Math.min( 255, r ) << 16 ) | ( Math.min( 255, g ) << 8 ) | Math.min( 255, b ) );
      }
    return out;
  }
}

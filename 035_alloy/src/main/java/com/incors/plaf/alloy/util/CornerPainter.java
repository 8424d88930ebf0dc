/*
 * Draws small 3x3 or 2x2 corner pixel images whose shades are derived from the background color
 * behind the corner. Each paint method shifts the position by variant and skips the work when the
 * area is outside the clip. It then looks up a cached array of four images for that color and
 * builds the array on a miss. Arrays are indexed by variant in the order left-bottom, top-left,
 * top-right, right-bottom. Each cache has one shared lookup key, which is why both paint methods
 * are synchronized.
 */
package com.incors.plaf.alloy.util;

import com.incors.plaf.alloy.AlloyUtils;
import com.incors.plaf.CacheMap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Map;

public class CornerPainter
{
  public static final int VARIANT_0=0;
  public static final int VARIANT_1=1;
  public static final int VARIANT_2=2;
  public static final int VARIANT_3=3;

  private static final Map cache3x3=new CacheMap(0);
  private static final Map cache2x2=new CacheMap(0);

  /**
   * Reused for each lookup so that no key is allocated per paint; its value is overwritten before
   * every get, and it is never put into the map.
   */
  private static final ColorKey key3x3=new ColorKey(Color.black);
  private static final ColorKey key2x2=new ColorKey(Color.black);

  public static synchronized void paintRing3( Graphics g, Color prevBg, int x, int y, int variant )
  {
    // VARIANT_1 moves the image up by 2, VARIANT_3 moves it left by 2 and VARIANT_2 moves it both
    // ways. With (10,10), VARIANT_2 draws at (8,8), while VARIANT_0 draws at (10,10).
    switch (variant) {
      case VARIANT_1:
        y-=2;
        break;
      case VARIANT_2:
        x-=2;
        // falls through: also moves up
        y-=2;
        break;
      case VARIANT_3:
        x-=2;
        break;
    }
    // Returns before the cache is touched, so corners outside the clip never build images.
    if(!g.hitClip(x,y,3,3)) return;
    // prevBg must be non-null here, and the variant must be 0 to 3 or the array index below fails.
    key3x3.setRgb(prevBg.getRGB());
    Image[] images=(Image[])cache3x3.get(key3x3);
    if(images==null) {
      images=createImages3(prevBg);
      // A new key is stored because the shared lookup key changes on the next call.
      cache3x3.put(new ColorKey(prevBg),images);
    }
    g.drawImage(images[variant],x,y,null);
  }

  /**
   * Derives four shades from prevBg with amounts 40, 110, 150 and 200 and sets seven of the nine
   * pixels in each 3x3 image. The center always gets the 150 shade, and the two unset opposite
   * corners keep whatever createBlankImage left.
   */
  private static Image[] createImages3( Color prevBg )
  {
    Color c1=ColorUtils.deriveColor(prevBg,+110);
    Color c2=ColorUtils.deriveColor(prevBg,+150);
    Color c3=ColorUtils.deriveColor(prevBg,+200);
    Color c4=ColorUtils.deriveColor(prevBg,+40);
    BufferedImage leftBottom=createBlankImage(3);
    Graphics lg=leftBottom.getGraphics();
    lg.setColor(c1);
    lg.fillRect(1,0,1,1);
    lg.fillRect(0,1,1,1);
    lg.setColor(c2);
    lg.fillRect(1,1,1,1);
    lg.setColor(c3);
    lg.fillRect(2,0,1,1);
    lg.fillRect(0,2,1,1);
    lg.setColor(c4);
    lg.fillRect(2,1,1,1);
    lg.fillRect(1,2,1,1);

    BufferedImage topLeft=createBlankImage(3);
    lg=topLeft.getGraphics();
    lg.setColor(c1);
    lg.fillRect(0,1,1,1);
    lg.fillRect(1,2,1,1);
    lg.setColor(c2);
    lg.fillRect(1,1,1,1);
    lg.setColor(c3);
    lg.fillRect(2,2,1,1);
    lg.fillRect(0,0,1,1);
    lg.setColor(c4);
    lg.fillRect(1,0,1,1);
    lg.fillRect(2,1,1,1);

    BufferedImage topRight=createBlankImage(3);
    lg=topRight.getGraphics();
    lg.setColor(c1);
    lg.fillRect(2,1,1,1);
    lg.fillRect(1,2,1,1);
    lg.setColor(c2);
    lg.fillRect(1,1,1,1);
    lg.setColor(c3);
    lg.fillRect(0,2,1,1);
    lg.fillRect(2,0,1,1);
    lg.setColor(c4);
    lg.fillRect(0,1,1,1);
    lg.fillRect(1,0,1,1);

    BufferedImage rightBottom=createBlankImage(3);
    lg=rightBottom.getGraphics();
    lg.setColor(c1);
    lg.fillRect(1,0,1,1);
    lg.fillRect(2,1,1,1);
    lg.setColor(c2);
    lg.fillRect(1,1,1,1);
    lg.setColor(c3);
    lg.fillRect(0,0,1,1);
    lg.fillRect(2,2,1,1);
    lg.setColor(c4);
    lg.fillRect(0,1,1,1);
    lg.fillRect(1,2,1,1);

    return new Image[]{leftBottom,topLeft,topRight,rightBottom};
  }

  /**
   * Same steps as paintRing3, but with a 2x2 image, offsets of 1, and its own cache and key.
   */
  public static synchronized void paintRing2( Graphics g, Color prevBg, int x, int y, int variant )
  {
    switch (variant) {
      case VARIANT_1:
        y-=1;
        break;
      case VARIANT_2:
        x-=1;
        // falls through: also moves up
        y-=1;
        break;
      case VARIANT_3:
        x-=1;
        break;
    }
    if(!g.hitClip(x,y,2,2)) return;
    key2x2.setRgb(prevBg.getRGB());
    Image[] images=(Image[])cache2x2.get(key2x2);
    if(images==null) {
      images=createImages2(prevBg);
      cache2x2.put(new ColorKey(prevBg),images);
    }
    g.drawImage(images[variant],x,y,null);
  }

  /**
   * Uses shades at amounts 220, 160 and 70 and fills all four pixels of each image: two diagonal
   * pixels take 220, one takes 160 and one takes 70.
   */
  private static Image[] createImages2( Color prevBg )
  {
    Color c1=ColorUtils.deriveColor(prevBg,220);
    Color c2=ColorUtils.deriveColor(prevBg,160);
    Color c4=ColorUtils.deriveColor(prevBg,70);

    BufferedImage leftBottom=createBlankImage(2);
    Graphics lg=leftBottom.getGraphics();
    lg.setColor(c1);
    lg.fillRect(1,0,1,1);
    lg.fillRect(0,1,1,1);
    lg.setColor(c2);
    lg.fillRect(0,0,1,1);
    lg.setColor(c4);
    lg.fillRect(1,1,1,1);

    BufferedImage topLeft=createBlankImage(2);
    lg=topLeft.getGraphics();
    lg.setColor(c1);
    lg.fillRect(0,0,1,1);
    lg.fillRect(1,1,1,1);
    lg.setColor(c2);
    lg.fillRect(0,1,1,1);
    lg.setColor(c4);
    lg.fillRect(1,0,1,1);

    BufferedImage topRight=createBlankImage(2);
    lg=topRight.getGraphics();
    lg.setColor(c1);
    lg.fillRect(1,0,1,1);
    lg.fillRect(0,1,1,1);
    lg.setColor(c2);
    lg.fillRect(1,1,1,1);
    lg.setColor(c4);
    lg.fillRect(0,0,1,1);

    BufferedImage rightBottom=createBlankImage(2);
    lg=rightBottom.getGraphics();
    lg.setColor(c1);
    lg.fillRect(0,0,1,1);
    lg.fillRect(1,1,1,1);
    lg.setColor(c2);
    lg.fillRect(1,0,1,1);
    lg.setColor(c4);
    lg.fillRect(0,1,1,1);

    return new Image[]{leftBottom,topLeft,topRight,rightBottom};
  }

  private static BufferedImage createBlankImage( int size )
  {
    GraphicsEnvironment gEnv=GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gDev=gEnv.getDefaultScreenDevice();
    GraphicsConfiguration gConf=gDev.getDefaultConfiguration();
    return AlloyUtils.createCompatibleImage(gConf,size,size);
  }
}

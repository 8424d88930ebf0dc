/*
 * Paints a rounded panel with a grey drop shadow below and to the right, and an optional focus
 * outline. The panel is filled with a solid color or a tiled texture image. paintBorder draws
 * everything once into an offscreen image held through a SoftReference, then reuses that image
 * until the size changes or the image is collected. The two color constructors turn shadows off.
 * The URL constructors leave them on. Both paths fill the shadow greys through
 * preCalcShadowColors.
 */
package com.dratetro.plaf.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.border.AbstractBorder;

public final class ShadedTextureBorder extends AbstractBorder {
    private final static int shadowWidth = 10;
    private final static int arc = 20;
    private final static int insetValue = 6;
    /**
     * Top and left are 6, while bottom and right are 16, which leaves room for the shadow drawn
     * right and down.
     */
    private final static Insets INSETS = new Insets(insetValue, insetValue, insetValue + shadowWidth, insetValue + shadowWidth);
    
    private SoftReference<Image> imageRef;
    private int lastWidth = -1;
    private int lastHeight = -1;

    private boolean drawShadows = true;
 
    private Color[] shadowColors;
    private Paint focusPaint;
    private Paint paint;

    public ShadedTextureBorder(Color bgColor) {
        this.paint = bgColor;
        drawShadows = false;
        preCalcShadowColors();
    }

    public ShadedTextureBorder(Color bgColor, Color focusLineColor) {
        this(bgColor);
        createFocusPaint(focusLineColor);
    }

    public ShadedTextureBorder(URL textureImageURL, Color focusLineColor) {
        this(textureImageURL);
        createFocusPaint(focusLineColor);
    }

    /**
     * The texture tiles at the image's own size. Any IOException while opening or reading becomes
     * an AssertionError, and the stream is closed either way.
     */
    public ShadedTextureBorder(URL textureImageURL) {
        try {
            InputStream in =  textureImageURL.openStream();

            try {
                ImageInputStream iis = new MemoryCacheImageInputStream(in);
                BufferedImage image = ImageIO.read(iis);

                Rectangle rect = new Rectangle(image.getWidth(), image.getHeight());
                paint = new TexturePaint(image, rect);
            }
            finally {
                in.close();            
            }

            preCalcShadowColors();
        }
        catch (IOException e) {
            throw new AssertionError(e.getMessage());
        }
    }

    /**
     * The whole 2x2 tile is filled with focusLineColor, so this texture paints a single color.
     */
    private void createFocusPaint(Color focusLineColor) {
        BufferedImage bi = new BufferedImage(2, 2, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = (Graphics2D)bi.getGraphics();

        g.setBackground(Color.WHITE);
        g.setColor(focusLineColor);
        g.fillRect(0, 0, 2, 2);
        
        g.dispose();
        Rectangle rect = new Rectangle(bi.getWidth(), bi.getHeight());
        focusPaint = new TexturePaint(bi, rect);
    }

    private void preCalcShadowColors() {
        shadowColors = new Color[10 + 1];
        for (int i = 0; i < 10; i++) {
            int grey = i * 160 / 10 + 95; // grey levels from 95 up to 239
            shadowColors[i] = new Color(grey, grey, grey);
        }
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D)g;

        // The shape is drawn over a stack of grey layers, each offset further
        // to the right and down, which gives a shadow on the outer edges.

        // The shape is reduced by the shadowWidth to leave room for the shadow.
        final int w = width - 1 - shadowWidth;

        // We add 2 to compensate for the (x,y) offset.
        final int h = height - 1 - shadowWidth + 2;

        // For width 100 and height 50, the shape is w = 89 by h = 41.
        Image image = (imageRef != null) ? imageRef.get() : null;
        
        // The image depends only on width and height, not on x and y, so a move alone reuses it.
        if (image == null || lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;

            image = c.createImage(width, height);      // create image

            Graphics2D big = (Graphics2D)image.getGraphics();  // create a graphics
            big.setBackground(Color.WHITE);

            // The white clear covers every pixel, so the area outside the rounded shape ends up
            // white.
            big.clearRect(0, 0, width, height);

            // offset the coordinates
            big.translate(-x, -y);

            // The translate by (-x, -y) cancels the x and y added to each shape below, so drawing
            // starts at the image origin.
            if (drawShadows) {
                // Drawing runs from the lightest, farthest layer to the darkest at offset 0, so
                // darker greys cover lighter ones. The lightest layer (i = 9, grey 239) sits 9
                // right and 6 down, since 9*2/3 = 6.
                for (int i = 9; i >= 0; i --) {
                    big.setPaint(shadowColors[i]);
                    big.fillRoundRect(x + i,
                                      y + i * 2/3, // y low, light & fuzzy.
                                      w,
                                      h,
                                      arc, arc);
                }
            }
            else {
                // Don't waste time by drawing shadows 
                big.translate(3, 3);

                // Without shadows, the graphics is shifted by (3, 3) before one darkest layer is
                // drawn. That shift stays in effect for the fill and focus outlines below.
                int i = 0;
                big.setPaint(shadowColors[i]);
                big.fillRoundRect(x + i,
                                  y + i * 2/3,
                                  w,
                                  h,
                                  arc, arc);

            }

            // The fill is one pixel in from the darkest layer, leaving a grey rim at the left, top
            // and bottom.
            big.setPaint(paint);
            big.fillRoundRect(x + 1,
                              y + 1,
                              w - 1,
                              h - 2,
                              arc, arc);

            // The two outlines are one pixel apart, which gives a focus line about two pixels
            // thick.
            if (focusPaint != null) {
                big.setPaint(focusPaint);
                big.drawRoundRect(x,
                                  y,
                                  w ,
                                  h,
                                  arc, arc);

                big.drawRoundRect(x + 1,
                                  y+ 1,
                                  w,
                                  h - 2,
                                  arc, arc);

            }

            big.dispose();  // release graphic device

            // Under memory pressure the collector may drop the image, and the next paint then
            // rebuilds it.
            imageRef = new SoftReference<Image>(image);
        }

        // The cached image is drawn at (x, y) of g with c as the image observer.
        g2.drawImage(image, x, y, c);
    }

    public Insets getBorderInsets(Component c) {return INSETS;}
    /**
     * The cached image covers the full border area.
     */
    public boolean isBorderOpaque() {return true;}
}

/*
 * Paints a two-color linear gradient, left to right or top to bottom, over the whole area passed
 * to paintBorder. getGradientStripe renders the gradient into a stripe one pixel thick, and
 * paintBorder stretches that stripe to the full width and height, so each column (horizontal) or
 * row (vertical) has one color. The stripe is cached through a SoftReference along with the size
 * it was built for. It is rebuilt when that size changes or the collector clears it.
 */
package com.dratetro.plaf.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

public final class GradientBackgroundBorder extends AbstractBorder {
    /**
     * One pixel is enough because drawImage stretches the stripe across its thin side.
     */
    private static final int STRIPE_SIZE = 1;  // IF vertical, WIDTH of stripe
                                         // IF horizontal, HEIGHT of stripe

    private final int orientation; // SwingConstants.VERTICAL or HORIZONTAL
    private final Color startColor;
    private final Color endColor;

    /**
     * The size the cached stripe was built for, which paintBorder compares on every call.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    private SoftReference<Image> cacheImageRef;

    /**
     * Creates a gradient from the start color to the end color.
     *
     * @param orientation   the orientation of the gradient (vertical or horizontal)
     * @param startColor    the color for the gradient start point
     * @param endColor      the color for the gradient end point
     * @see                 javax.swing.SwingConstants#VERTICAL
     * @see                 javax.swing.SwingConstants#HORIZONTAL
     */
    public GradientBackgroundBorder(int orientation, Color startColor, Color endColor) {
        // Both colors are checked up front, so a null fails here instead of at the first paint.
        if (startColor == null || endColor == null) {
            throw new NullPointerException("color");
        }
        if (orientation != SwingConstants.VERTICAL && orientation != SwingConstants.HORIZONTAL) {
            throw new IllegalArgumentException("Invalid orientation " + orientation);
        }
        this.orientation = orientation;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    private Image getGradientStripe(Component c, int w, int h,Color startColor,
                                                              Color endColor) {
        BufferedImage image;
        Graphics2D g2d;
        GradientPaint paint;

        // For HORIZONTAL with w = 200, the stripe is 200x1 and the gradient runs from x 0 to 200.
        // VERTICAL builds a 1xh stripe instead.
        if (orientation == SwingConstants.HORIZONTAL) {
            image = c.getGraphicsConfiguration().createCompatibleImage(w, STRIPE_SIZE);
            g2d = (Graphics2D)image.getGraphics();
            paint = new GradientPaint(0, 0, startColor, w, 0, endColor, false);
        }
        else {
            image = c.getGraphicsConfiguration().createCompatibleImage(STRIPE_SIZE, h);
            g2d = (Graphics2D)image.getGraphics();
            paint = new GradientPaint(0, 0, startColor, 0, h, endColor, false);
        }
        g2d.setPaint(paint);
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2d.dispose();
        return image;
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                                               int width, int height) {
        Image cacheImage = (cacheImageRef != null) ? cacheImageRef.get() : null;

        // The key uses both dimensions, so even a change in the stretched direction rebuilds the
        // stripe.
        if (cacheImage == null || lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            cacheImage = getGradientStripe(c, width, height,startColor, endColor);

            cacheImageRef = new SoftReference<Image>(cacheImage);
        }

        Graphics2D g2 = (Graphics2D)g;
        // The translate back to (-x, -y) restores g's transform for whoever paints after this
        // border.
        g2.translate(x, y);


        g2.drawImage(cacheImage, 0, 0, width, height, null);
        g2.translate(-x, -y);
    }

}

/* Stand-in for the SDK's image helpers. */
package net.lorrerel.common;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public final class ImageUtilities {
    private ImageUtilities() {
    }

    public static BufferedImage scaleDownAndKeepRatio(RenderedImage image, int maxWidth, int maxHeight) {
        double scale = Math.min(1.0, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawRenderedImage(image, java.awt.geom.AffineTransform.getScaleInstance(scale, scale));
        g.dispose();
        return out;
    }
}

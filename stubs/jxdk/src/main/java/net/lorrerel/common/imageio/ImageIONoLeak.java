/* Stand-in for the SDK's ImageIO wrapper. */
package net.lorrerel.common.imageio;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageIONoLeak {
    private ImageIONoLeak() {
    }

    public static boolean write(RenderedImage image, String format, File file) throws IOException {
        return ImageIO.write(image, format, file);
    }
}

/* Stand-in for the client SDK's annotation with thumbnail URL. */
package net.lorrerel.JXDK.commands.annotations;

import java.net.URL;

/**
 * A frame annotation with the URL of its thumbnail (null when it has none).
 */
public class AnnotationInfo {

    private final FrameAnnotation annotation;
    private final URL thumbnailURL;

    public AnnotationInfo(FrameAnnotation annotation, URL thumbnailURL) {
        this.annotation = annotation;
        this.thumbnailURL = thumbnailURL;
    }

    public FrameAnnotation getAnnotation() {
        return annotation;
    }

    public URL getThumbnailURL() {
        return thumbnailURL;
    }

    @Override
    public String toString() {
        return annotation + (thumbnailURL == null ? "" : " " + thumbnailURL);
    }
}

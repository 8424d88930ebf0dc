package net.lorrerel.JXDK.commands.annotations;

import com.dratetro.workgroup.media.util.UMID;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.cache.OperationCache;

/**
 * Interface to a disk cache for annotations.
 *
 *
 */

public interface AnnotationDiskCache
{
    /**
     * Marks the passed annotation dirty.
     *
     * @param annotationId the annotation id.
     */
    void markDiry(UMID annotationId);

    /**
     * Stores the image in the cache.
     *
     * @param umid  the annotation id.
     * @param image the image to store.
     *
     * @return the URL where the image was stored.
     *
     * @throws IOException errors accessing disk cache.
     */
    URL put(UMID umid, RenderedImage image) throws IOException, CommandFailedException;

    /**
     * Stores the image in the cache.
     *
     * @param umid  the annotation id.
     * @param image the image to store.
     *
     * @return the URL where the image was stored.
     *
     * @throws IOException errors accessing disk cache.
     */
    URL put(UMID umid, InputStream image) throws IOException, CommandFailedException;

    /**
     * Looks up the image represented by the passed annotation id in the disk cache.
     *
     * @param umid the annotation UMID.
     *
     * @return the URL of the cached image.
     *
     * @throws IOException errors accessing disk cache.
     */
    URL get(UMID umid) throws IOException, CommandFailedException;

    /**
     * Direct access to the underlying cache.
     *
     * @return direct access to the underlying cache.
     */
    OperationCache direct();
}

/*
 * Stores annotation images in a local, size-limited disk cache keyed by annotation id and hands
 * back file URLs for them. Each put marks the entry dirty, then runs a PutOperation through the
 * cache; the cache calls back into generate or read, which record the cache file's URL in the
 * operation. The caller reads that URL after the cache call returns. A lookup runs a GetOperation,
 * which can only read an existing file and never create one.
 */
package net.lorrerel.JXDK.commands.annotations;

import com.dratetro.workgroup.media.util.UMID;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.cache.CacheKey;
import net.lorrerel.JXDK.cache.CacheableOperation;
import net.lorrerel.JXDK.cache.DiskCache;
import net.lorrerel.JXDK.cache.OperationCache;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Implementation of the disk cache.
 *
 *
 */

final class AnnotationDiskCacheImpl implements AnnotationDiskCache
{
    private static final Logger LOG = Logger.getLogger(AnnotationDiskCacheImpl.class.getName());

    /**
     * Disk cache limited by modification time, wrapped by a memory cache; the put paths go through
     * direct() on it, while lookups go through the wrapper.
     */
    private final OperationCache diskCache;

    AnnotationDiskCacheImpl()
    {
        // Entries live in an "annotations" subfolder of the local cache folder; mkdirs runs before
        // the disk cache is built on it.
        PlatformFile cacheRoot = PlatformManager.fileFromLocalPath(FileUtilities.getCacheFolder(false), "annotations");
        cacheRoot.mkdirs();

        // 100 MiB cache limit.
        diskCache = DiskCache.createMemoryCache(DiskCache.createModificationBasedDiskCache(cacheRoot, 100 * 1024 * 1024L));
    }

    public OperationCache direct()
    {
        return diskCache;
    }

    /**
     * A null id is thrown before the try and is not caught, so it reaches the caller. IOException
     * and CommandFailedException are only logged, so a failed mark never stops a put.
     */
    public void markDiry(UMID annotationId)
    {
        try
        {
            if (annotationId == null)
            {
                throw new NullPointerException("annotationId");
            }
            diskCache.direct().markDirty(new AnnotationKey(annotationId));
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Mark dirty of " + annotationId + " failed.", e);
        }
        catch (CommandFailedException e)
        {
            LOG.log(Level.SEVERE, "Mark dirty of " + annotationId + " failed.", e);
        }
    }

    public URL put(UMID umid, RenderedImage image) throws IOException, CommandFailedException
    {
        if (umid == null)
        {
            throw new NullPointerException("id");
        }
        if (image == null)
        {
            throw new NullPointerException("image");
        }
        // The entry is marked dirty first so the cache writes the new image instead of reusing an
        // older file for the same id.
        markDiry(umid);
        PutOperation operation = PutOperation.fromRenderedImage(umid, image);
        diskCache.direct().get(operation, false);
        // Valid only because the cache called generate or read above; otherwise getStoredURL
        // throws IllegalStateException.
        return operation.getStoredURL();
    }

    public URL put(UMID umid, InputStream image) throws IOException, CommandFailedException
    {
        if (umid == null)
        {
            throw new NullPointerException("id");
        }
        if (image == null)
        {
            throw new NullPointerException("image");
        }
        markDiry(umid);
        PutOperation operation = PutOperation.fromInputStream(umid, image);
        diskCache.direct().get(operation, false);
        return operation.getStoredURL();
    }

    public URL get(UMID umid) throws IOException, CommandFailedException
    {
        if (umid == null)
        {
            throw new NullPointerException("id");
        }
        GetOperation operation = new GetOperation(umid);
        // Returns null when the cache did not call read, because GetOperation's getStoredURL skips
        // the null check.
        diskCache.get(operation, true);
        return operation.getStoredURL();
    }

    /**
     * Cache key built from the id's string form. Its modification time is always the current
     * instant, so a cached file never counts as newer than the key.
     */
    private static class AnnotationKey implements CacheKey
    {
        private final UMID id;

        private AnnotationKey(UMID id)
        {
            this.id = id;
        }

        public final String getKey() throws IOException
        {
            return id.toString();
        }

        public final Date getModificationTime() throws IOException
        {
            // Always dirty
            return Instant.now().toDate();
        }
    }

    /**
     * Carries exactly one source, either a stream or an image, plus the URL that the cache
     * callback fills in.
     */
    private static class PutOperation extends AnnotationKey implements CacheableOperation<Void>
    {
        private final InputStream stream;
        private final RenderedImage image;

        protected volatile URL url;

        static PutOperation fromInputStream(UMID id, InputStream image)
        {
            if (image == null)
            {
                throw new NullPointerException("image");
            }
            return new PutOperation(id, image, null);
        }

        static PutOperation fromRenderedImage(UMID id, RenderedImage image)
        {
            if (image == null)
            {
                throw new NullPointerException("image");
            }
            return new PutOperation(id, null, image);
        }

        /**
         * Rejects the case where both sources are null; if both are given, generate uses the
         * stream.
         */
        PutOperation(UMID id, InputStream stream, RenderedImage image)
        {
            super(id);
            if (image == null && stream == null)
            {
                throw new NullPointerException();
            }
            this.stream = stream;
            this.image = image;
        }

        public URL getStoredURL()
        {
            if (url == null)
            {
                throw new IllegalStateException("Intenral error. URL isn't set. Url mus tbe set in the generate(..) method.");
            }
            return this.url;
        }

        /**
         * A stream is copied byte for byte; an image is encoded as PNG. The URL is set only after
         * the write succeeds, so a failed write leaves it null.
         */
        public Void generate(PlatformFile cacheFile) throws IOException, CommandFailedException
        {
            if (url != null)
            {
                throw new IllegalStateException("Should only be called once.");
            }

            OutputStream output = null;
            try
            {
                if (stream != null)
                {
                    output = cacheFile.getOutputStream();
                    StreamUtilities.transfer(stream, output);
                }
                else
                {
                    // Let ImageIO (with leak fix) do all the work.
                    ImageIONoLeak.write(image, "png", cacheFile.toFile());
                }
                url = cacheFile.toFile().toURL();
            }
            finally
            {
                if (output != null)
                {
                    output.close();
                }
            }

            return null;
        }

        /**
         * Called when the cache already holds a usable file; it records that file's URL without
         * writing anything.
         */
        public Void read(PlatformFile cacheFile) throws IOException, CommandFailedException
        {
            this.url = cacheFile.toFile().toURL();
            return null;
        }
    }

    /**
     * Lookup-only operation. generate fails with an AssertionError, so the cache must find an
     * existing file.
     */
    private static class GetOperation extends PutOperation
    {
        GetOperation(UMID id)
        {
            // The empty stream only satisfies the parent constructor's non-null check; it is never
            // copied.
            super(id, new ByteArrayInputStream(new byte[0]), null);
        }

        @Override
        public Void generate(PlatformFile cacheFile) throws IOException, CommandFailedException
        {
            throw new AssertionError("should not be called");
        }

        @Override
        public Void read(PlatformFile cacheFile) throws IOException, CommandFailedException
        {
            return super.read(cacheFile);
        }

        /**
         * Unlike the parent, returns null instead of throwing when no URL was recorded.
         */
        @Override
        public URL getStoredURL()
        {
            return this.url;
        }
    }
}

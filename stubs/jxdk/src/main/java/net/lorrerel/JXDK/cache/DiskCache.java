/*
 * Stand-in for the client SDK's disk cache: one file per key below a root folder; a file older than the key's
 * modification time, or marked dirty, is generated again.
 */
package net.lorrerel.JXDK.cache;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class DiskCache implements OperationCache {
    private final PlatformFile root;
    private final Set<String> dirty = new HashSet<String>();

    private DiskCache(PlatformFile root) {
        this.root = root;
    }

    public static DiskCache createModificationBasedDiskCache(PlatformFile root, long maxSize) {
        return new DiskCache(root);
    }

    public static OperationCache createMemoryCache(DiskCache disk) {
        return disk;
    }

    public DiskCache direct() {
        return this;
    }

    public synchronized void markDirty(CacheKey key) throws IOException, CommandFailedException {
        dirty.add(key.getKey());
    }

    public synchronized <T> T get(CacheableOperation<T> operation, boolean useCache) throws IOException, CommandFailedException {
        String key = operation.getKey();
        PlatformFile f = PlatformManager.fileFromLocalPath(root, key.replaceAll("[^A-Za-z0-9._-]", "_"));
        File file = f.toFile();
        if (useCache && file.exists() && !dirty.contains(key)
                && file.lastModified() >= operation.getModificationTime().getTime()) {
            return operation.read(f);
        }
        dirty.remove(key);
        return operation.generate(f);
    }
}

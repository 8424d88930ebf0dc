/* Stand-in for the client SDK's cacheable operation: generates a cache file or reads it back. */
package net.lorrerel.JXDK.cache;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.platform.PlatformFile;

public interface CacheableOperation<T> extends CacheKey {
    T generate(PlatformFile cacheFile) throws IOException, CommandFailedException;

    T read(PlatformFile cacheFile) throws IOException, CommandFailedException;
}

/* Stand-in for the client SDK's operation cache. */
package net.lorrerel.JXDK.cache;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;

public interface OperationCache {
    DiskCache direct();

    <T> T get(CacheableOperation<T> operation, boolean useCache) throws IOException, CommandFailedException;
}

/* Stand-in for the client SDK's key of a cached item. */
package net.lorrerel.JXDK.cache;

import java.io.IOException;
import java.util.Date;

public interface CacheKey {
    String getKey() throws IOException;

    Date getModificationTime() throws IOException;
}

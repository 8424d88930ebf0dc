/* Stand-in for the SDK's file helpers. */
package net.lorrerel.common;

import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public final class FileUtilities {
    private FileUtilities() {
    }

    /** The SDK's cache folder under the temporary directory. */
    public static PlatformFile getCacheFolder(boolean create) {
        File f = new File(System.getProperty("java.io.tmpdir"), "jxdk-cache");
        if (create) {
            f.mkdirs();
        }
        return PlatformManager.fileFromLocalPath(f.getPath());
    }
}

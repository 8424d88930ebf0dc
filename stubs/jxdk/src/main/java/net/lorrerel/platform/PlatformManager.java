/* Stand-in for the SDK's platform file manager. */
package net.lorrerel.platform;

import java.io.File;
import java.io.IOException;

public final class PlatformManager {
    private PlatformManager() {
    }

    public static PlatformFile createTempFile(String prefix, String suffix) throws IOException {
        File f = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
        f.deleteOnExit();
        return new PlatformFile(f);
    }

    public static PlatformFile fileFromLocalPath(PlatformFile parent, String name) {
        return new PlatformFile(new File(parent.toFile(), name));
    }

    public static PlatformFile fileFromLocalPath(String path) {
        return new PlatformFile(new File(path));
    }
}

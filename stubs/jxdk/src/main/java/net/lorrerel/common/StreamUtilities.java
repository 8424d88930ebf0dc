/* Stand-in for the SDK's stream helpers. */
package net.lorrerel.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public final class StreamUtilities {
    private StreamUtilities() {
    }

    public static long transfer(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /** An output stream writing to a file URI. */
    public static OutputStream getUriOutput(URI uri) throws IOException {
        return new FileOutputStream(new File(uri));
    }
}

/* Stand-in for the SDK's platform file: a local file. */
package net.lorrerel.platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PlatformFile {
    private final File file;

    PlatformFile(File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public void deleteFile() throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public String getPath() {
        return file.getPath();
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    public File toFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}

package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

/**
 * Utility methods around streams.
 */
public final class StreamUtilities {

    /**
     * No instantiation.
     */
    private StreamUtilities() {
        // Throws rather than just being private, so even reflective instantiation fails.
        throw new AssertionError();
    }

    /**
     * Converts the contents of a {@code file} into a string by reading from the file and converting the read bytes with {@code UTF-8} encoding.
     * @param file file to read string from
     * @return the string
     * @throws IOException if reading from the file fails due to some IO error
     * @throws FileNotFoundException if the file is not found
     */
    public static String fileToString(@NonNull File file) throws IOException {
        // The stream opened here is closed by convertStreamToString, including when reading fails.
        return convertStreamToString(new FileInputStream(file));
    }

    /**
     * Converts the contents of a {@code file} into a string by reading from the file and converting the read bytes with {@code charsetName} encoding.
     * @param file file to read string from
     * @param charsetName the name of the charset used for encoding
     *
     * @return the string
     * @throws IOException if reading from the file fails due to some IO error
     * @throws FileNotFoundException if the file is not found
     */
    public static String fileToString(@NonNull File file,@NonNull String charsetName) throws IOException {
        return convertStreamToString(new FileInputStream(file), charsetName);
    }

    /**
     * Convenience method for @link {@link StreamUtilities#convertStreamToString(InputStream, String)} with
     * default "UTF-8" charset name.
     *
     * @param is the input stream to convert, must not be null
     * @return the converted string
     */
    public static String convertStreamToString(@NonNull InputStream is) throws IOException {
        return convertStreamToString(is, "UTF-8");
    }

    /**
     * Reads an open input stream until the end of the input stream is reached. Closes the input stream.
     * Canonical usage for reading an input stream from a connection (so is closed).
     * @param is the input stream to convert, must not be null
     * @param charsetName the name of the charset used for encoding
     * @return the converted string
     */
    public static String convertStreamToString(@NonNull InputStream is,@NonNull String charsetName) throws IOException {

        Preconditions.notNull(is, "is");
        Preconditions.notNull(charsetName, "charsetName");

        StringBuilder sb = new StringBuilder();
        String line;
        try {
           BufferedReader reader = new BufferedReader(new InputStreamReader(is, charsetName));

           while ((line = reader.readLine()) != null) {
              // readLine strips "\n", "\r\n" or "\r", and every line, including the last, gets
              // "\n". So "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
              sb.append(line).append("\n");
           }
        } finally {
           // Closes the stream even when an unsupported charset makes the reader constructor
           // throw.
           is.close();
        }
       return sb.toString();
   }

    /**
     * Opens the supplied URL resource stream and wraps, reads and returns the stream's content. Note that the stream
     * will be closed in the process.
     *
     * @param resource resource to read, must not be null
     * @return a String with the read content
     * @throws IOException upon read errors
     */
    public static String convertStreamToString(@NonNull URL resource) throws IOException {
        Preconditions.notNull(resource, "resource");
        // The opened stream is closed by the called method.
        return convertStreamToString(resource.openStream());
    }

    /**
     * Transfers all bytes from {@code in} to {@code out}. Does not close neither {@code in} nor {@code out}.
     * @param in input stream to read bytes from
     * @param out output stream to write bytes to
     * @param bufferSize buffer to use when copying bytes
     * @return number of bytes transferred
     * @throws IOException on IO Error.
     */
    public static long transfer(@NonNull InputStream in, @NonNull OutputStream out, int bufferSize) throws IOException {

        // A zero-length buffer would make read() return 0 forever and never reach -1.
        if (bufferSize < 1) {
            throw new IllegalArgumentException("bufferSize must be > 0");
        }

        byte[] buffer = new byte[bufferSize];
        int bytesRead;
        long bytesTransferred = 0;
        // read() may fill less than the buffer, so only bytesRead bytes are written. The long
        // counter keeps totals past 2 GB from overflowing.
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
            bytesTransferred += bytesRead;
        }

        return bytesTransferred;

    }

}

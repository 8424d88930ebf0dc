package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class URIUtils {

    private URIUtils() {
        /* Nothing to do */
    }


    /**
     * Ordered array of URI components which have been split on the {@code '/'} character. Thus, the first will be
     * an empty string if the URI supplied started at the root. Values are decoded using UTF-8 encoding.
     * @param requestUri non-null request URI
     * @return the ordered URI components
     */
    public static @NonNull String[] parseUriComponents(@NonNull String requestUri){

        // Trailing empty strings are dropped: "/a/b/" gives "", "a", "b"; "" gives a single "";
        // "/" gives an empty array.
        final String[] chunks = requestUri.split("/");

        List<String> components = new ArrayList<String>();

        for (String chunk: chunks) {
            try {
                // '+' decodes to a space, which matches encode(). A malformed '%' sequence throws
                // IllegalArgumentException, which is not caught here.
                components.add(URLDecoder.decode(chunk, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
                throw new AssertionError(e);
            }
        }

        return components.toArray(new String[] {});
    }

    public static String encode(String s) {
        try {
            // Form encoding: a space becomes '+' and '/' becomes "%2F", while letters, digits and
            // ". - * _" pass unchanged. A null s throws NullPointerException.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // we should never reach this code as UTF-8 is always supported
            throw new AssertionError(e);
        }
    }

}

package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class URIBuilder {

    private List<String> urlComponents = new ArrayList<String>();
    private List<String> paramPairs = new ArrayList<String>();

    public URIBuilder() {
        /* Nothing to do */
    }

    /**
     * Initialise the URIBuilder with the supplied {@code base}.
     * @param base first component of the path for this uri.
     */
    public URIBuilder(@NonNull String base) {
        // the root context path is a special value, which has to
        // be treated as an empty string, and appended as-is
        if (base.equals("/")) {
            // "/".split("/") is empty. The single empty component makes a later component("x")
            // render as "/x" rather than "x".
            component("");
        }
        else {
            // split keeps leading empty strings and drops trailing ones. "/api/" gives "", "api",
            // so the leading empty component keeps the leading slash in toString.
            final String[] chunks = base.split("/");
            for (final String chunk: chunks) {
                component(chunk);
            }
        }
    }

    /**
     * Adds a parameter (key/value pair) to the uri.
     * @param key non-null, non-blank parameter key
     * @param value non-null, non-blank parameter value
     */
    public @NonNull URIBuilder param(@NonNull String key, @NonNull Object value) {
        // Both parts are form-encoded, so "a&b" becomes "a%26b" and spaces become '+'.
        paramPairs.add(URIUtils.encode(key) + "=" + URIUtils.encode(String.valueOf(value)));
        return this;
    }

    public @NonNull URIBuilder paramIfValueNotNull(@NonNull String key, @NonNull Object value) {
        // A null value adds nothing, not even "key=".
        if (value != null) {
            return param(key, value);
        }

        return this;
    }

    /**
     * Adds a path component to the URI being built.
     * @param component the path component to add
     */
    public @NonNull URIBuilder component(@NonNull String component) {
        // Encoded per component, so a '/' inside one becomes "%2F" rather than a separator.
        urlComponents.add(URIUtils.encode(component));
        return this;
    }

    /**
     * Builds the URI.
     */
    @Override
    public String toString() {
        // Example: new URIBuilder("/api").component("x y").param("q", "a&b") gives
        // "/api/x+y?q=a%26b".
        String result = StringUtils.join(urlComponents, '/');

        if (!paramPairs.isEmpty()) {
            result += "?" + StringUtils.join(paramPairs, '&');
        }

        return result;
    }
}

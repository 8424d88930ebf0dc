package com.dratetro.central.services.restlet;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This object wraps up uri templates in the restlet format and provides query extraction methods.
 * The class is immutable.
 */
public final  class RestUriTemplate {

    /**
     * Used only to report query pairs that lack "=".
     */
    private static final Logger LOG = Logger.getLogger(
            RestUriTemplate.class.getName());

    /**Path prefix for matching against path patterns. */
    private final String pathPrefix;

    /** Ordered set of attributes. */
    private final List<String> attributeSet;

    private static final String PATH_SEPARATOR = "/";

    /**
     * A character class because String.split takes a regex, and a bare "?" is a quantifier that
     * does not compile.
     */
    private static final String QUERY_SEPARATOR = "[?]";

    private static final String UTF_8 = "UTF-8";

    /**
     * Private constructor
     *
     * @param pathPrefix - Request path prefix. Static non changing
     * @param attributeSet Ordered set of attribute names taken from the
     * variable part of the path.
     */
    private RestUriTemplate(String pathPrefix, List<String> attributeSet) {
        this.pathPrefix = pathPrefix;
        // A read-only view over the list built in fromUriTemplate, so getAttributes callers cannot
        // change attribute order.
        this.attributeSet = Collections.unmodifiableList(attributeSet);
    }

    /**
     * Parses the uri template into an ordered set of attributes and a path
     * prefix. All parts of the path that have an attribute name (in squiggly
     * brackets {}) are considered attributes. All path parts not in {} go
     * into the pathPrefix; the query part of the template is ignored.
     *
     * @param uriTemplate A uri template. All "/" portions are significant for
     * matching new paths.
     *
     * @return The build template.
     * @throws IllegalArgumentException - empty or invalid formed template
     * strings.
     * @throws NullPointerException - null template.
     */
    public static RestUriTemplate fromUriTemplate(String uriTemplate) {
        if (uriTemplate == null) {
            throw new NullPointerException("uriTemplate");
        }
        // Only the text before the first "?" is parsed; template query parameters are ignored.
        String[] querySeparated = uriTemplate.split(QUERY_SEPARATOR);

        String[] segments = querySeparated[0].split(PATH_SEPARATOR);
        // A template of "/" splits to no segments and "" to one empty segment; both are rejected.
        if (segments.length == 0 || (segments.length == 1 && segments[0].isEmpty())) {
            throw new IllegalArgumentException("Empty uri template.");
        }
        StringBuilder pathPrefixBuffer = new StringBuilder();
        List<String> attributeSet = new ArrayList<String>();
        for (String segment : segments) {
            // Empty segments from leading, trailing or doubled slashes are skipped, so "/a//b/"
            // and "a/b" give the same prefix.
            if (!segment.isEmpty()) {
                // Only a whole segment in braces is an attribute; "x{id}" stays literal prefix
                // text.
                if (segment.startsWith("{")) {
                    if (!segment.endsWith("}")) {
                        throw new IllegalArgumentException(
                                "Unclosed literal in uri template");
                    }
                    String attribute = segment.substring(1,
                            segment.length() - 1);
                    if (attribute.length() == 0) {
                        throw new IllegalArgumentException(
                                "Empty literal in uri template");
                    }
                    attributeSet.add(attribute);
                } else {
                    pathPrefixBuffer.append(segment);
                    pathPrefixBuffer.append(PATH_SEPARATOR);
                }
            }
        }
        // Drops the trailing separator: "/assets/v1/{id}" gives prefix "assets/v1" and attributes
        // [id]. With no literal segment the buffer is empty and the template is rejected.
        if (pathPrefixBuffer.length() == 0) {
            throw new IllegalArgumentException("No literal segment in uri template");
        }
        pathPrefixBuffer.deleteCharAt(pathPrefixBuffer.lastIndexOf(
                PATH_SEPARATOR));

        return new RestUriTemplate(pathPrefixBuffer.toString(), attributeSet);
    }

    /**
     * Gets the path prefix. This is the list of directories in the template
     * that are not part of the attributes (i.e. object Ids)
     *
     * @return The path prefix of the template. This prefix indicates the
     * nature of the service and does not change.
     *
     */
    public String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * Gets the attributes as a list of parameter names in the uri template that
     * have to be passed as arguments.
     *
     * @return Gets the attributes as a list of parameter names in the uri
     * template that have to be passed as arguments.
     */
    public List<String> getAttributes() {
        return this.attributeSet;
    }

    /**
     * Extracts the attributes from the provided request.
     *
     * @param requestURI The request uri, encoded and escaped.
     * @return The extracted key value Pairs
     */
    Map<String, String> extractArgumentMap(final String requestURI)
            throws UnsupportedEncodingException, WrongNumberPathArgumentsException {
        // Checked only when assertions are enabled; the built URI starts with "/", so the prefix
        // is expected after index 0.
        assert requestURI.indexOf(this.getPathPrefix()) > 0 : this.getPathPrefix() + " not in " + requestURI;

        URI uri = URI.create(requestURI);

        // Raw forms are split before decoding, so an encoded "/" or "&" inside a value does not
        // create extra items.
        String query = uri.getRawQuery(); //Raw Query is still URL escaped
        String path = uri.getRawPath();

        // Skips the prefix and the slash after it: "/assets/42" with prefix "assets" gives 1 + 6 +
        // 1 = 8, leaving "42".
        int cutPos = path.indexOf(this.getPathPrefix()) + this.getPathPrefix().length() + 1;

        Map<String, String> args = new HashMap<String, String>();
        // Ending exactly at the prefix gives no path args; a trailing "/" yields one empty item,
        // mapping the first attribute to "".
        if (cutPos <= path.length()) { // Get the args as part of the path
            String[] arguments = path.substring(cutPos).split(PATH_SEPARATOR);
            // Fewer items than attributes are accepted; unmatched attributes are absent from the
            // map.
            if (arguments.length > this.getAttributes().size()) {
                throw new WrongNumberPathArgumentsException(
                        "Wrong number of path items: expected:"
                        + this.getAttributes().size() + " Actual: " + arguments.length);
            }
            for (int idx = 0; idx < arguments.length; idx++) {
                String decodedArgument = URLDecoder.decode(arguments[idx],
                        UTF_8); //URL Decode
                args.put(this.getAttributes().get(idx), decodedArgument);
            }
        }
        // Get the arguments as part of the query parameters
        if (query != null) {
            // Filled after path values, so a query key equal to an attribute name overrides it.
            fillDecodeParameterMap(args, query);
        }
        return args;
    }

    /**
     * Helper function that fills the decoded parameter map.
     * @param args The map to fill
     * @param query The uri escaped query string.
     * @throws UnsupportedEncodingException
     */
    private  void fillDecodeParameterMap(Map<String, String> args,
            String query)
            throws UnsupportedEncodingException {
        String[] assignments = query.split("&");
        for (String assignment : assignments) {
            // Split at the first "=" only: "a=b=c" stores "b=c", "a=" stores "", while "a" is logged
            // and dropped.
            String[] valueSplit = assignment.split("=", 2);
            if (valueSplit.length > 1) {
                // URL Decode each key and Value.
                args.put(URLDecoder.decode(valueSplit[0], UTF_8),
                        URLDecoder.decode(valueSplit[1], UTF_8));
            } else {
                LOG.severe("Got Param map without = :" + assignment);
            }
        }
    }
}

package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.net.URL;

/**
 * Methods that deal with LDAP.
 */
public final class LdapUtils {

    private LdapUtils() {
        /* Nothing to do. */
    }

    /**
     * Reads a LDAP filter selector into a string.
     * @param resource resource pointing to the filter
     * @return the filter selector as read from the resource
     * @throws IOException when reading of the resource fails
     */
    public static @NonNull String readSelectorFilter(@NonNull URL resource) throws IOException {

        String selector = StreamUtilities.convertStreamToString(resource);
        // Tabs are removed everywhere, including inside values, before lines are trimmed.
        selector = selector.replace("\t", "");

        StringBuilder builder = new StringBuilder(selector.length());
        // Lines are joined with no separator, so a filter can span lines, e.g. "(&", "(a=b)", ")"
        // becomes "(&(a=b))". Lines starting with '#' after trimming are dropped, and blank lines
        // add nothing.
        for (String token : selector.split("\n")) {
            token = token.trim();

            // Comments must be ignored
            if (!token.startsWith("#")) {
                builder.append(token);
            }
        }

        return builder.toString();
    }

    /**
     * Escapes values included in a LDAP filter BEFORE searching LDAP.
     * @param filter the LDAP filter being escaped
     * @return the escaped filter
     */
    public static @NonNull String escapeSearchFilter(@NonNull String filter) {

        // Meant for values placed inside a filter, not a whole filter, because its parentheses
        // would be escaped too. Example: "a*(b)" becomes "a\*\(b\)".
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < filter.length(); i++) {
            char c = filter.charAt(i);
            switch (c) {
            case '\\' :
                buffer.append("\\\\");
                break;
            case '*' :
                buffer.append("\\*");
                break;
            case '(' :
                buffer.append("\\(");
                break;
            case ')' :
                buffer.append("\\)");
                break;
            default :
                buffer.append(c);
                break;
            }
        }

        return buffer.toString();

    }
}

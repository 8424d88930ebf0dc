/* Stand-in for the SDK's string helpers. */
package net.lorrerel.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class StringUtilities {
    private StringUtilities() {
    }

    public static String join(Collection<?> values, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Object o : values) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(o);
        }
        return sb.toString();
    }

    /** Replaces every character of chars in s by the replacement. */
    public static String replaceAll(String s, String chars, char replacement) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            if (chars.indexOf(sb.charAt(i)) >= 0) {
                sb.setCharAt(i, replacement);
            }
        }
        return sb.toString();
    }

    /** Replaces ${name} by the value of name. */
    public static String replaceProperties(String s, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            s = s.replace("${" + e.getKey() + "}", e.getValue());
        }
        return s;
    }

    public static String toPipeDelimitedString(String[] values, boolean trailing) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(v);
        }
        if (trailing && values.length > 0) {
            sb.append('|');
        }
        return sb.toString();
    }

    public static String[] fromPipDelimitedString(String s) {
        List<String> l = new ArrayList<String>();
        for (String p : s.split("\\|")) {
            if (p.length() > 0) {
                l.add(p);
            }
        }
        return l.toArray(new String[l.size()]);
    }
}

/*
 * Compares two strings position by position. Once both remaining tails are numeric, either plain
 * digits or digits followed by a parenthesised count, it orders them by number and then by count.
 * Before that point, the first differing characters decide by their char codes. A number too long
 * for a long falls back to ordinary string comparison.
 */
package com.dratetro.central.internal.comparator;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Compares strings character by character, except that numeric tails like "12" or "12(3)"
 * are compared by their numeric values.
 */
public final class StringNonLexicalComparator implements Comparator<String> {

    private final boolean ignoreCase;

    /**
     * numberWithCountPattern matches tails like "12(3)" and numberPattern plain digit runs like
     * "12"; both must match the whole tail, not a prefix.
     */
    private final Pattern numberWithCountPattern = Pattern.compile("^[0-9]+\\([0-9]+\\)$");
    private final Pattern numberPattern = Pattern.compile("^[0-9]+$");

    public StringNonLexicalComparator(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    @Override
    public int compare(String o1, String o2) {
        return compareNonLex(o1, o2, ignoreCase);
    }

    private int compareNonLex(String s1, String s2, boolean fIgnoreCase) {
        if (fIgnoreCase) {
            s1 = s1.toLowerCase();
            s2 = s2.toLowerCase();
        }

        int minlen = Math.min(s1.length(), s2.length());

        try {
            for (int i = 0; i < minlen; i++) {

                // At each index both tails from that index are tested first. So "file9" vs
                // "file10" is decided at index 4 as 9 < 10, rather than by '9' > '1'.
                String sub1 = s1.substring(i);
                String sub2 = s2.substring(i);

                if ((numberWithCountPattern.matcher(sub1).matches() || numberPattern.matcher(sub1).matches())
                        && (numberWithCountPattern.matcher(sub2).matches()
                        || numberPattern.matcher(sub2).matches())) {

                    String[] arr1 = sub1.split("[\\(\\)]");
                    String[] arr2 = sub2.split("[\\(\\)]");

                    long n1 = Long.parseLong(arr1[0]);
                    long n2 = Long.parseLong(arr2[0]);

                    // Equal numbers fall through to the counts, with a missing count read as 0.
                    // For example, "a12(3)" vs "a12(10)" compares 3 with 10, and "a12" sorts
                    // before "a12(1)".
                    if (n1 == n2) {
                        long nn1 = 0;
                        long nn2 = 0;
                        try {
                            // arr1 and arr2 can be one-element arrays
                            nn1 = arr1.length > 1 ? Long.parseLong(arr1[1]) : 0;
                            nn2 = arr2.length > 1 ? Long.parseLong(arr2[1]) : 0;
                        } catch(Exception e) {
                            return Long.compare(nn1, nn2);
                        }
                        return Long.compare(nn1, nn2);
                    } else {
                        return n1 - n2 < 0 ? -1 : 1;
                    }
                }

                char c1 = s1.charAt(i);
                char c2 = s2.charAt(i);

                if (c1 != c2) {
                    return c1 - c2;
                }
            }
        } catch (java.lang.NumberFormatException e) {
            // Reached when a number overflows a long. The strings, already lower-cased if
            // ignoreCase is set, are compared lexically.
            return ignoreCase ? s1.compareToIgnoreCase(s2) :  s1.compareTo(s2);
        }

        // With no difference within the shorter length, the shorter string sorts first.
        return s1.length() - s2.length();
    }

}

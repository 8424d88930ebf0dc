/*
 * Orders timecodes made of four two-digit fields, such as "01:02:03:04", field by field from the
 * first. Strings not in that shape sort before all timecodes and are equal to each other.
 */
package com.dratetro.central.internal.comparator;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Compares timecode strings
 */
public final class TimeCodeComparator implements Comparator<String> {

    /**
     * Inside a character class '|' is a literal, so each separator may be ';', '|', ':', '.' or
     * ','.
     */
    private static final String SEPARATORS = "[;|:|.|,]";
    private static final String TOKEN = "[0-9][0-9]";

    private final Pattern PATTERN = Pattern.compile(new StringBuilder()
            .append(TOKEN).append(SEPARATORS).append(TOKEN).append(SEPARATORS).append(TOKEN).append(SEPARATORS)
            .append(TOKEN).toString());


    @Override
    public int compare(String o1, String o2) {

        // matches() needs the whole string, so a timecode with extra text around it does not
        // count.
        boolean match1 = PATTERN.matcher(o1).matches();
        boolean match2 = PATTERN.matcher(o2).matches();
        
        if (!match1 && !match2) {
            return 0;
        }
        
        if (!match1) {
            return -1;
        }
        if (!match2) {
            return 1;
        }
        
        int s;
        int e;

        s = 0;
        e = 2;
        // Fields sit at fixed offsets 0, 3, 6 and 9, and the first unequal field decides. For
        // example, "01:02:03:04" vs "01:02:05:00" stops at seconds, since 3 < 5.
        int hourComp = compare(o1, o2, s, e);
       
        if (hourComp == 0) {
            s = 3;
            e = 5;
            int minComp = compare(o1, o2, s, e);

            if (minComp == 0) {
                s = 6;
                e = 8;
                int secComp = compare(o1, o2, s, e);

                if (secComp == 0) {
                    s = 9;
                    e = 11;
                    return compare(o1, o2, s, e);
                } else {
                    return secComp;
                }
            } else {
                return minComp;
            }
        }

        return hourComp;
    }

    /**
     * Both strings have already matched the pattern when this is called, so each two-char slice is
     * digits.
     */
    private static int compare(String str1, String str2, int s, int e) {
        Integer val1 = Integer.MIN_VALUE;
        try {
            val1 = Integer.valueOf(str1.substring(s, e));
        } catch (NumberFormatException ex) {
        }

        Integer val2 = Integer.MIN_VALUE;
        try {
            val2 = Integer.valueOf(str2.substring(s, e));
        } catch (NumberFormatException ex) {
        }

        return val1.compareTo(val2);
    }


}

/*
 * Holds the shared date-time patterns and builds a new SimpleDateFormat from them on each call.
 */
package com.dratetro.workgroup.framework.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Standard method of formatting dates for tools.
 */
public class WorkgroupDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;
    public static final String PATTERN = "yyyy.MM.dd HH:mm:ss:SSS";
    public static final String PATTERN_NO_MILLIS = "yyyy.MM.dd HH:mm:ss";

    /**
     * Nothing creates instances; the class serves only its static members.
     */
    private WorkgroupDateFormat() {
        assert false;
    }

    public static DateFormat getFormat() {
        // A fresh formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(PATTERN);
    }

    public static DateFormat getFormatNoMillis() {
        return new SimpleDateFormat(PATTERN_NO_MILLIS);
    }
}

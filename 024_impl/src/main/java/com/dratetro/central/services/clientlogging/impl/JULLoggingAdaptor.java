/*
 * Maps each client record onto a java.util.logging LogRecord. The client level string is
 * translated through a fixed table, with unknown values falling back to INFO. Records the logger
 * would not accept are dropped before any text is built. Accepted ones carry username and session
 * lines, the client's adjusted time, any source names, and any stacktrace.
 */
package com.dratetro.central.services.clientlogging.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Adapts the client logging API to java.util.logging
 * 
 */
public class JULLoggingAdaptor implements LoggingAPIAdaptor {

    /** js levels mapped to JUL levels */
    private static final Map<String, Level> jsLevels = new HashMap<String, Level>();
    static {
        jsLevels.put("error", Level.SEVERE);
        jsLevels.put("warn", Level.WARNING);
        jsLevels.put("info", Level.INFO);
        jsLevels.put("log", Level.FINE);
        jsLevels.put("debug", Level.FINER);
    }

    private final Logger logger;

    public JULLoggingAdaptor(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void log(ClientLogRecord cr, ClientContext ctx) {

        // A null or unknown level finds no entry. "log" and "debug" map below INFO, so a logger
        // set at INFO discards them.
        Level level = jsLevels.get(cr.level);

        if (level == null) {
            level = Level.INFO;
        }

        // Returning early skips building the message string for records that would be discarded
        // anyway.
        if (!logger.isLoggable(level)) {
            return;
        }

        // cr.message must be non-null here. The extra 100 chars of capacity leave room for the
        // username and session suffix.
        StringBuilder sb = new StringBuilder(cr.message.length() + 100);
        sb.append(cr.message);
        sb.append("\n [username:").append(ctx.username).append("]");
        sb.append("\n [session:").append(ctx.sessionId).append("]");

        LogRecord lr = new LogRecord(level, sb.toString());

        lr.setLoggerName(logger.getName());

        // Overrides the record's creation time with the client-supplied time, already adjusted to
        // server time by the restlet.
        lr.setMillis(cr.time);

        if (cr.srcFile != null) {
            lr.setSourceClassName(cr.srcFile);
        }

        if (cr.srcMethod != null) {
            lr.setSourceMethodName(cr.srcMethod);
        }

        if (null != cr.stacktrace) {
            // The client stacktrace text becomes the message of a new Exception, so handlers print
            // it as the thrown cause. That Exception's own frames point at this method.
            lr.setThrown(new Exception(cr.stacktrace));
        }

        logger.log(lr);
    }

}

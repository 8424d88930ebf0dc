package com.dratetro.central.services.clientlogging.impl;

/**
 * Passes log records sent by a browser client on to a server-side logging system.
 */
public interface LoggingAPIAdaptor {

    void log(ClientLogRecord record, ClientContext ctx);

    /**
     * Who sent the records.
     */
    class ClientContext {
        public String username;
        public String sessionId;
    }

    /**
     * One client log message; time is in server time (millis from epoch).
     */
    class ClientLogRecord {
        public String level;
        public String message;
        public String stacktrace;
        public String srcFile;
        public String srcMethod;
        public int srcLine;
        public long time;
    }
}

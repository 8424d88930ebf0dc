/* Stand-in for the SDK's common log, written through java.util.logging. */
package net.lorrerel.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
    public static final Level DEBUG = Level.FINE;
    public static final Level WARNING = Level.WARNING;
    public static final Level ERROR = Level.SEVERE;

    private static final Log INSTANCE = new Log();
    private static final Logger LOG = Logger.getLogger("net.lorrerel");

    private Log() {
    }

    public static Log getInstance() {
        return INSTANCE;
    }

    public boolean isLoggable(Level level) {
        return LOG.isLoggable(level);
    }

    public static void write(Throwable t) {
        LOG.log(Level.WARNING, String.valueOf(t.getMessage()), t);
    }

    public static void write(String message, Level level) {
        LOG.log(level, message);
    }

    public static void writeDebug(String message) {
        LOG.log(DEBUG, message);
    }

    public static void writeError(String message) {
        LOG.log(ERROR, message);
    }

    public static void writeWarning(String message) {
        LOG.log(WARNING, message);
    }
}

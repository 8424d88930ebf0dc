package com.dratetro.workgroup.framework.concurrent;

/**
 * An asynchronous call threw an exception.
 * 
 */
public class AsyncException extends Exception {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -649507758371428777L;

    /**
     * Create an instance with no message or cause.
     */
    public AsyncException() {
        // nothing
    }

    /**
     * Create an instance with the given message.
     * 
     * @param message
     *            The message.
     */
    public AsyncException(String message) {
        // Base type: timeout, not-terminated and execution failures all derive from it, so
        // catching it covers each of those.
        super(message);
    }

    /**
     * Create an instance with the given cause.
     * 
     * @param cause
     *            The cause.
     */
    public AsyncException(Throwable cause) {
        // With only a cause, Throwable takes the message from cause.toString(), or null if the
        // cause is null.
        super(cause);
    }

    /**
     * Create an instance with the given args
     * 
     * @param message
     *            The message.
     * @param cause
     *            The cause.
     */
    public AsyncException(String message, Throwable cause) {
        super(message, cause);
    }

}

package com.dratetro.workgroup.framework.concurrent;

/**
 * An asynchronous call timed out.
 * 
 */
public class AsyncTimeoutException extends AsyncException {

    /**
     * Keeps the serialized form stable. Change it only when the class changes incompatibly.
     */
    private static final long serialVersionUID = 8144919818097335861L;

    /**
     * Create an instance with no message or cause.
     */
    public AsyncTimeoutException() {
        // nothing
    }

    /**
     * Create an instance with the given message.
     * 
     * @param message
     *            The message.
     */
    public AsyncTimeoutException(String message) {
        super(message);
    }

    /**
     * Create an instance with the given cause.
     * 
     * @param cause
     *            The cause.
     */
    public AsyncTimeoutException(Throwable cause) {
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
    public AsyncTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

}

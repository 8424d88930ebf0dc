package com.dratetro.workgroup.framework.concurrent;

/**
 * An asynchronous call has not yet terminated.
 * 
 */
public class AsyncNotTerminatedException extends AsyncException {

    /**
     * Keeps the serialized form stable. Change it only when the class changes incompatibly.
     */
    private static final long serialVersionUID = 7956072629893857313L;

    /**
     * Create an instance with no message or cause.
     */
    public AsyncNotTerminatedException() {
        // nothing
    }

    /**
     * Create an instance with the given message.
     * 
     * @param message
     *            The message.
     */
    public AsyncNotTerminatedException(String message) {
        super(message);
    }

    /**
     * Create an instance with the given cause.
     * 
     * @param cause
     *            The cause.
     */
    public AsyncNotTerminatedException(Throwable cause) {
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
    public AsyncNotTerminatedException(String message, Throwable cause) {
        super(message, cause);
    }

}

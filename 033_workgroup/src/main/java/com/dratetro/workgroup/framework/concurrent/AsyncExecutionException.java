package com.dratetro.workgroup.framework.concurrent;

/**
 * An asynchronous call threw an exception.
 * 
 */
public class AsyncExecutionException extends AsyncException {

    /**
     * My serial version UID.
     */
    private static final long serialVersionUID = 489679821434498320L;

    /**
     * Create with the given cause.
     * 
     * @param cause
     *            The cause.
     */
    public AsyncExecutionException(Throwable cause) {
        // With only a cause, Throwable takes the message from cause.toString(), or null if the
        // cause is null.
        super(cause);
    }

    /**
     * Create with the given message and cause.
     * 
     * @param message
     *            The message.
     * @param cause
     *            The cause.
     */
    public AsyncExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

}

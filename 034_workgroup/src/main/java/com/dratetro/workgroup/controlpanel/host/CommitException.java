package com.dratetro.workgroup.controlpanel.host;

/**
 * Commit Exception
 *
 *
 */
public class CommitException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new commit exception.
     *
     * @param message
     *            exception message
     * @param cause
     *            exception cause
     */
    public CommitException(String message, Throwable cause) {
        // Keeps the failing step's message together with the underlying cause.
        super(message, cause);
    }
}

/*
 * Checked exception for setup failures, built from a message with or without a cause; the finder
 * wraps discovery manager creation errors in it.
 */
package com.dratetro.workgroup.remoting.command.client;

@SuppressWarnings("javadoc")
public class InitializationException extends Exception {
    private static final long serialVersionUID = 256L;

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitializationException(String message) {
        super(message);
    }
}

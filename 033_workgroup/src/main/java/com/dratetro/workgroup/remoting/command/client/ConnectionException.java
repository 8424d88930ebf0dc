/*
 * Checked exception built from a message and a cause; the finder throws it when its lookup cache
 * cannot be created.
 */
package com.dratetro.workgroup.remoting.command.client;

@SuppressWarnings("javadoc")
public class ConnectionException extends Exception {
    private static final long serialVersionUID = 256L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

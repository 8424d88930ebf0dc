/* Stand-in for the client SDK's exception for an operation vetoed by a listener or the user. */
package net.lorrerel.JXDK;

public class OperationVetoException extends Exception {
    private static final long serialVersionUID = 1L;

    public OperationVetoException() {
        super();
    }

    public OperationVetoException(String message) {
        super(message);
    }
}

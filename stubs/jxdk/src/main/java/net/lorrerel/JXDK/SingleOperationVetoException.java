/* Stand-in for the client SDK's veto of a single operation within a larger one. */
package net.lorrerel.JXDK;

public class SingleOperationVetoException extends OperationVetoException {
    private static final long serialVersionUID = 1L;

    public SingleOperationVetoException() {
        super();
    }

    public SingleOperationVetoException(String message) {
        super(message);
    }
}

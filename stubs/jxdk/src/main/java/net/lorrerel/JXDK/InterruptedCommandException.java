/* Stand-in for the client SDK's exception for an interrupted command. */
package net.lorrerel.JXDK;

public class InterruptedCommandException extends CommandFailedException {
    private static final long serialVersionUID = 1L;

    public InterruptedCommandException(Throwable cause) {
        super(String.valueOf(cause));
        initCause(cause);
    }
}

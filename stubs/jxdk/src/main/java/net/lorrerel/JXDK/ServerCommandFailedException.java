/* Stand-in for the client SDK's exception for a failed server command, with the server's error code. */
package net.lorrerel.JXDK;

public class ServerCommandFailedException extends CommandFailedException {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public ServerCommandFailedException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

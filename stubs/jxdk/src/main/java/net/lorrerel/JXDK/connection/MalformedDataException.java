/* Stand-in for the client SDK's exception for malformed data from the server. */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;

public class MalformedDataException extends CommandFailedException {
    private static final long serialVersionUID = 1L;

    public MalformedDataException(String message) {
        super(message);
    }

    public MalformedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}

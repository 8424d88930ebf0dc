/* Stand-in for the client SDK's base exception for property access. */
package net.lorrerel.JXDK;

public class PropertyException extends CommandFailedException {
    private static final long serialVersionUID = 1L;

    public PropertyException(String message) {
        super(message);
    }
}

/* Stand-in for the client SDK's exception for a property that has no value. */
package net.lorrerel.JXDK;

public class PropertyNotSetException extends PropertyException {
    private static final long serialVersionUID = 1L;

    public PropertyNotSetException(String message) {
        super(message);
    }
}

/* Stand-in for the client SDK's exception for a property value of the wrong type. */
package net.lorrerel.JXDK;

public class PropertyTypeException extends PropertyException {
    private static final long serialVersionUID = 1L;

    public PropertyTypeException(String message) {
        super(message);
    }
}

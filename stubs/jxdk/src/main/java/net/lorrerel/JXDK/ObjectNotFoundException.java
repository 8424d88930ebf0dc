/* Stand-in for the client SDK's exception for a database object that does not exist. */
package net.lorrerel.JXDK;

public class ObjectNotFoundException extends CommandFailedException {
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String message) {
        super(message);
    }
}

/* Stand-in for the client SDK's exception for a moniker that resolves to no object. */
package net.lorrerel.JXDK;

public class MonikerNotFoundException extends ObjectNotFoundException {
    private static final long serialVersionUID = 1L;

    public MonikerNotFoundException(String message) {
        super(message);
    }
}

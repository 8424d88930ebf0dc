/* Stand-in for the client SDK's exception for a setting that was never registered. */
package net.lorrerel.JXDK;

public class SettingsNotRegisteredException extends CommandFailedException {
    private static final long serialVersionUID = 1L;

    public SettingsNotRegisteredException(String message) {
        super(message);
    }
}

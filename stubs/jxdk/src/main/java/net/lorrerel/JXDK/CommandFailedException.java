/* Stand-in for the client SDK's command failure exception. */
package net.lorrerel.JXDK;

import net.lorrerel.common.l10n.Localization;

public class CommandFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandFailedException() {
        super();
    }

    public CommandFailedException(String message) {
        super(message);
    }

    public CommandFailedException(Throwable cause) {
        super(cause);
    }

    public CommandFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public static CommandFailedException format(Localization l10n, String key) {
        return new CommandFailedException(l10n.getString(key));
    }

    public static CommandFailedException format(Localization l10n, String key, Object... args) {
        return new CommandFailedException(l10n.formatMessage(key, args));
    }
}

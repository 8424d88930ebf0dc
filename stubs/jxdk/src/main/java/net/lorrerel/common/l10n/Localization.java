/* Stand-in for the SDK's localization: messages by key. */
package net.lorrerel.common.l10n;

public interface Localization {
    /** The message of the key, or null when this localization has none. */
    String find(String key);

    default String getString(String key) {
        String s = find(key);
        return s == null ? key : s;
    }

    default String formatMessage(String key, Object... args) {
        return java.text.MessageFormat.format(getString(key), args);
    }
}

/* Stand-in for the client SDK's own messages (resource net/lorrerel/JXDK/jxdk.properties). */
package net.lorrerel.JXDK;

import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.l10n.Localizations;

public final class JXDKLocalization {
    private static final Localization INSTANCE = Localizations.fromResource("net/lorrerel/JXDK/jxdk");

    private JXDKLocalization() {
    }

    public static Localization getInstance() {
        return INSTANCE;
    }
}

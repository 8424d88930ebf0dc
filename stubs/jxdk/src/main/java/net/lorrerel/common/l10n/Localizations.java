/* Stand-in for the SDK's localization factory: resource bundles and combinations of localizations. */
package net.lorrerel.common.l10n;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Localizations {
    private Localizations() {
    }

    /** The messages of a resource bundle (path with '/' or '.'); none when the bundle is missing. */
    public static Localization fromResource(String name) {
        ResourceBundle b;
        try {
            b = ResourceBundle.getBundle(name.replace('/', '.'));
        } catch (MissingResourceException e) {
            b = null;
        }
        final ResourceBundle bundle = b;
        return new Localization() {
            public String find(String key) {
                return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
            }
        };
    }

    /** The first localization that has a key answers for it. */
    public static Localization combine(List<Localization> localizations) {
        final List<Localization> l = new ArrayList<Localization>(localizations);
        return new Localization() {
            public String find(String key) {
                for (Localization x : l) {
                    String s = x.find(key);
                    if (s != null) {
                        return s;
                    }
                }
                return null;
            }
        };
    }
}

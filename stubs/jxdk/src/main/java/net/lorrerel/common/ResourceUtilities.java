/* Stand-in for the SDK's resource helpers. */
package net.lorrerel.common;

import java.net.URL;

public final class ResourceUtilities {
    private ResourceUtilities() {
    }

    public static URL getResourceURL(String name, ClassLoader loader) {
        if (name == null) {
            return null;
        }
        return (loader != null ? loader : ResourceUtilities.class.getClassLoader()).getResource(name);
    }
}

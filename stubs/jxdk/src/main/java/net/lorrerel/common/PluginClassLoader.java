/* Stand-in for the SDK's class loader of plug-ins: the class path. */
package net.lorrerel.common;

public final class PluginClassLoader {
    private PluginClassLoader() {
    }

    public static ClassLoader getInstance() {
        return PluginClassLoader.class.getClassLoader();
    }
}

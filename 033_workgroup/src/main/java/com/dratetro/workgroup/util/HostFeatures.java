package com.dratetro.workgroup.util;

/**
 * Features that depend on the host's operating system.
 */
public final class HostFeatures {

    private HostFeatures() {
        // no instances
    }

    /**
     * @return whether application data goes to an appdata directory apart from the state
     * directory; hosts before Windows Vista keep everything in the state directory.
     */
    public static boolean useAppDataDir() {
        return HostUtil.isVistaOrLater();
    }
}

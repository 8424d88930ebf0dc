// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper;

public class PlatformContext {
    private static final String ARCH = System.getProperty("os.arch").toLowerCase();

    public static boolean isX64() {
        return ARCH.equals("amd64") || ARCH.equals("x86_64");
    }

    public static boolean isPPC64() {
        return ARCH.equals("ppc64") || ARCH.equals("ppc64le");
    }
}

// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper;

public class Library {
    private final String m_name;

    /** The native bridge (jniwrap) is not on this machine, so no library can be opened. */
    public Library(String name) {
        m_name = name;
        throw new LibraryNotFoundException("jniwrap native library not found; cannot load " + name);
    }

    public Function getFunction(String name) {
        return new Function(m_name, name);
    }
}

// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper;

/** A native signed byte. */
public class Int8 {
    private byte m_value;

    public Int8() {
    }

    public long getValue() {
        return m_value;
    }
}

// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper;

public class Function {
    private final String m_library;
    private final String m_name;

    Function(String library, String name) {
        m_library = library;
        m_name = name;
    }

    public void setCallingConvention(byte callingConvention) {
    }

    public void invoke(Object... params) {
        throw new LibraryNotFoundException("jniwrap native library not found; cannot call " + m_library + "!" + m_name);
    }
}

// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper;

public class LibraryNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LibraryNotFoundException(String message) {
        super(message);
    }
}

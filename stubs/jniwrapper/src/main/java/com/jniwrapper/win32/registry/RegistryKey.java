// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper.win32.registry;

import com.jniwrapper.LibraryNotFoundException;

import java.util.List;

/** A Windows registry key; there is no registry here, so every access fails as without the native bridge. */
public class RegistryKey {
    public static final RegistryKey LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");

    private final String m_name;

    private RegistryKey(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public RegistryKey createSubKey(String name) {
        return createSubKey(name, false);
    }

    public RegistryKey createSubKey(String name, boolean writable) {
        throw unavailable();
    }

    public List<RegistryKey> getSubkeys() {
        throw unavailable();
    }

    public void deleteSubTree(String name) {
        throw unavailable();
    }

    public void copy(RegistryKey destination, String name, boolean recursive) {
        throw unavailable();
    }

    public void close() {
    }

    private LibraryNotFoundException unavailable() {
        return new LibraryNotFoundException("jniwrap native library not found; no registry access to " + m_name);
    }
}

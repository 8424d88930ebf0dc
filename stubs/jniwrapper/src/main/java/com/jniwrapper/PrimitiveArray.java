// Stand-in for the commercial JNI bridge library (not served, Windows-only): only the members that 033 calls. Its native part cannot be had, so native calls fail with LibraryNotFoundException as when the library is missing.
package com.jniwrapper;

/** An array of native values of one element type. */
public class PrimitiveArray {
    private final Object[] m_elements;

    public PrimitiveArray(Class<?> elementType, int length) throws ReflectiveOperationException {
        m_elements = new Object[length];
        for (int i = 0; i < length; i++) {
            m_elements[i] = elementType.getDeclaredConstructor().newInstance();
        }
    }

    public int getLength() {
        return m_elements.length;
    }

    public Object getElement(int index) {
        return m_elements[index];
    }
}

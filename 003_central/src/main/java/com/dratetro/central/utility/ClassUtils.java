package com.dratetro.central.utility;

/**
 * Utility methods for dealing with Java {@link Class} objects and their instances.
 */
public final class ClassUtils {

    private ClassUtils() {
        /* Nothing to do. */
    }

    /**
     * Gets the fully qualified class name of {@code o}, safely returning null instead of throwing NPE when {code o} is null.
     * @param o object which class name we want
     * @return null only when {@code o} is null, class name otherwise
     */
    public static String getClassNameSafely(Object o) {
        // Uses the runtime class, so a subclass instance gives the subclass name, not the declared
        // type.
        return o != null ? o.getClass().getName() : null;
    }

}

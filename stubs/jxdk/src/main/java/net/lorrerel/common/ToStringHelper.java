/* Stand-in for the SDK's toString helper: the class name with the values of the object's fields. */
package net.lorrerel.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ToStringHelper {
    private final StringBuilder sb = new StringBuilder();
    private boolean first = true;

    public ToStringHelper(Object o) {
        sb.append(o.getClass().getSimpleName()).append('[');
    }

    public ToStringHelper append(String name, Object value) {
        if (!first) {
            sb.append(", ");
        }
        first = false;
        sb.append(name).append('=').append(value);
        return this;
    }

    public ToStringHelper appendHex(String name, int value) {
        return append(name, "0x" + Integer.toHexString(value));
    }

    public ToStringHelper appendProperties(Object o) {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    append(f.getName(), f.get(o));
                } catch (RuntimeException e) {
                    append(f.getName(), "?");
                } catch (IllegalAccessException e) {
                    append(f.getName(), "?");
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return sb.toString() + ']';
    }
}

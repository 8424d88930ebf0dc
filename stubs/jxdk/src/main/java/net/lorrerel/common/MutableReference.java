/* Stand-in for the SDK's mutable reference. */
package net.lorrerel.common;

public final class MutableReference<T> {
    private T value;

    private MutableReference(T value) {
        this.value = value;
    }

    public static <T> MutableReference<T> valueOf(T value) {
        return new MutableReference<T>(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}

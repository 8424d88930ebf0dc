/* Stand-in for the client SDK's dependency types. */
package net.lorrerel.JXDK.ref;

public enum DependencyType {
    TYPE_FORWARD_LINK(1), TYPE_BACKWARD_LINK(2);

    private final int value;

    DependencyType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}

/* Stand-in for the client SDK's handle of a database object (the record id in the in-memory database). */
package net.lorrerel.JXDK.connection;

public final class Handle {
    public static final Handle INVALID_HANDLE = new Handle(-1);

    /** What the handle refers to: a referenced asset or any other database object. */
    public enum Type { OBJECT, REFASSET }

    private final int id;
    private final Type type;

    public Handle(int id) {
        this(id, Type.OBJECT);
    }

    public Handle(int id, Type type) {
        this.id = id;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Handle && ((Handle) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}

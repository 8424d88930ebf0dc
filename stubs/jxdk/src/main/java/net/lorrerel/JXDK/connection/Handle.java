/* Stand-in for the client SDK's handle of a database object (the record id in the in-memory database). */
package net.lorrerel.JXDK.connection;

public final class Handle {
    public static final Handle INVALID_HANDLE = new Handle(-1);

    private final int id;

    public Handle(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return id > 0;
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

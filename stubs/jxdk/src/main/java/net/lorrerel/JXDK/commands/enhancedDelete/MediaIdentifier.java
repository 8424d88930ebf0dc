/* Stand-in for the client SDK's enhanced-delete summary model: one media file, by id and path. */
package net.lorrerel.JXDK.commands.enhancedDelete;

public final class MediaIdentifier {
    private final String id;
    private final String path;

    public MediaIdentifier(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaIdentifier && ((MediaIdentifier) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id + (path == null ? "" : " " + path);
    }
}

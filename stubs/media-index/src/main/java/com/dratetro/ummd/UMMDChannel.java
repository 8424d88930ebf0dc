/* Stand-in for the media-indexer client API (UMMDChannel): one track of a master clip that media files carry. */
package com.dratetro.ummd;

import java.io.Serializable;

public final class UMMDChannel implements Serializable {
    private final String id;

    public UMMDChannel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UMMDChannel && ((UMMDChannel) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

/* Stand-in for the media-indexer client API (UMMDStorageDescriptor): an indexed storage root (workspace). */
package com.dratetro.ummd;

import java.io.File;
import java.io.Serializable;

public class UMMDStorageDescriptor implements Serializable {
    private final File root;

    public UMMDStorageDescriptor(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }
}

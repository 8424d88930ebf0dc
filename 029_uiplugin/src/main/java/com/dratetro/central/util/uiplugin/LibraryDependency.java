package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

/**
 * A build library (UI plugin) needed by a plugin, page or view, given by its name and an optional version.
 */
public final class LibraryDependency implements Versioned {

    private final String name;
    private final String version;

    public LibraryDependency(@NonNull String name, @Nullable String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    @NonNull
    public String getName() {
        return name;
    }

    @Override
    @CheckForNull
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LibraryDependency that = (LibraryDependency) o;
        return (name != null ? name.equals(that.name) : that.name == null)
                && (version != null ? version.equals(that.version) : that.version == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        return 31 * result + (version != null ? version.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LibraryDependency{" + "name='" + name + '\'' + ", version='" + version + '\'' + '}';
    }
}

package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;

/**
 * The interface defines common methods for page and view
 * which are used to define the list of build libraries/uiplugins.
 * The build library is defined by it's name and version.
 *
 */
public interface HasLibraryDependencies {
    /**
     * Get list of build library and its version which is required to render view or page
     * @return list of dependecies
     */
    @NonNull List<LibraryDependency> getLibraryDependencies();
}

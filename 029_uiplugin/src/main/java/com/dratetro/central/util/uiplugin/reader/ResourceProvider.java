package com.dratetro.central.util.uiplugin.reader;

import java.net.URL;

/**
 * A UI Plug-in resource provider interface.
 *
 */
public interface ResourceProvider {

    /**
     * Tries to resolve the resource with the given path and returns an URL, which localizes the resource.
     *
     * @param path
     *      the path to the resource.
     * @return
     *      the URL pointing to the resource. A NULL instance if no resources could be found behind the given path.
     */
    URL getResource(String path);
}

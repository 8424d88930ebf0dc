package com.dratetro.central.uicore.impl.mvc;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves controllers based on provided order.
 *
 * It works like a simple servlet mapping which is able to map controllers
 * using only URL path (no host name and port)
 */
public class SimpleUrlMappingControllerResolver implements ControllerResolver {

    /**
     * Preserve order of mappings
     */
    private final LinkedHashMap<String, Controller> mapping = new LinkedHashMap<String, Controller>();

    @Override
    public final Controller resolve(HttpServletRequest httpRequest) throws ControllerNotResolvedException {
        Controller controller = null;
        // The lock guards iteration against concurrent registerMapping or cleanup calls.
        synchronized (mapping) {
            for (String urlPattern : mapping.keySet()) {
                // The pattern must match the whole path info, and the first match in registration
                // order wins. For example, "/home/.*" matches "/home/x" but not "/a/home/x".
                if (httpRequest.getPathInfo() != null && httpRequest.getPathInfo().matches(urlPattern)) {
                    controller = mapping.get(urlPattern);
                    break;
                }
            }
        }
        if (controller != null) {
            return controller;
        } else {
            throw new ControllerNotResolvedException("No suitable handling controller found for URI " + httpRequest.getRequestURI());
        }
    }

    @Override
    public final void cleanup() {
        synchronized (mapping) {
            mapping.clear();
        }
    }

    public final void registerMapping(String regex, Controller controller) {
        synchronized (mapping) {
            // Registering an existing regex again replaces its controller but keeps its original
            // position in the order.
            mapping.put(regex, controller);
        }
    }

}

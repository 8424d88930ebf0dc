package com.dratetro.central.uicore.impl.mvc;

import javax.servlet.http.HttpServletRequest;

/**
 * Responsible for resolving right {@link com.dratetro.central.uicore.impl.mvc.Controller}
 * instance per the given URL.
 */
public interface ControllerResolver {

    /**
     * Finds suitable controller for the given request
     *
     * @param httpRequest Request to process
     * @return Controller for receiving a model and view to process
     * @throws ControllerNotResolvedException When no controller could be found for the request
     */
    Controller resolve(HttpServletRequest httpRequest) throws ControllerNotResolvedException;

    /**
     * Clean up all internal resources 
     */
    void cleanup();

}

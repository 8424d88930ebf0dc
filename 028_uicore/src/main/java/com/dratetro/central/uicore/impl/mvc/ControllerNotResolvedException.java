package com.dratetro.central.uicore.impl.mvc;

/**
 * <code>ControllerNotResolvedException</code> will be thrown if
 * {@link ControllerResolver} could not find a controller responsible for
 * further processing.
 */
public class ControllerNotResolvedException extends Exception {

    /**
     * The message becomes the 404 reason text that ControllerServlet sends.
     */
    public ControllerNotResolvedException(String message) {
        super(message);
    }

}

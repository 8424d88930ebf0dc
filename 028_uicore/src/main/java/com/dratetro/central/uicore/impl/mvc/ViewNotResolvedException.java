package com.dratetro.central.uicore.impl.mvc;

/**
 * Indicates that the related view implementation has not be found by
 * {@link com.dratetro.central.uicore.impl.mvc.ViewResolver}
 */
public class ViewNotResolvedException extends Exception {

    public ViewNotResolvedException(String message) {
        super(message);
    }

    /**
     * The cause keeps the underlying IO failure, and ControllerServlet logs it together with the
     * 404.
     */
    public ViewNotResolvedException(String message, Throwable cause) {
        super(message, cause);
    }
}

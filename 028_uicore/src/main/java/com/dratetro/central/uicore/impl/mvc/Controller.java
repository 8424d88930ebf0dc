package com.dratetro.central.uicore.impl.mvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Registered in {@link ControllerResolver} per URL-pattern.
 * Provides functionality for processing the request and its resulting model
 * and path to the template.
 */
public interface Controller {

    /**
     * Receives {@link javax.servlet.http.HttpServletRequest} and {@link javax.servlet.http.HttpServletResponse}
     * implementations for processing. One can set response behavior and cookies
     * for the processed request. If provided {@link ModelAndViewRef} won't be
     * <code>null</code> than a template will be processed through
     * {@link com.dratetro.central.uicore.impl.mvc.ViewResolver} and {@link com.dratetro.central.uicore.impl.mvc.View}
     * pair.
     *
     * @param req The original request as received by container
     * @param resp The outgoing not processed response
     * @return Model and view to render, or <code>null</code> when no view should be rendered.
     * @throws Exception Passed on to the error response handling of the servlet.
     */
    ModelAndViewRef handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception;
}

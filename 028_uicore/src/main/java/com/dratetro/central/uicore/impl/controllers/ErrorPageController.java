/*
 * Dispatches error pages on the status request parameter. A controller registered under that exact
 * status string handles the request. Any other value, including a missing status, goes to the
 * default controller. With the public constructor, only status 403 has its own controller.
 */
package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.mvc.Controller;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller redirects to specific status code controller. If no specific
 * controller found, then redirects to default controller
 *
 */
public class ErrorPageController extends BaseController {

    private final Map<String, Controller> controllerMap;
    private final Controller defaultController;

    /**
     * Constructor
     *
     * @param uiCoreService a reference to the uiCoreService
     */
    public ErrorPageController(UICoreService uiCoreService) {
        this(uiCoreService, new DefaultErrorPageController(uiCoreService),
             createDefaultMap(uiCoreService));
    }

    /**
     * Builds an immutable single-entry map keyed by the decimal string "403" to match the raw
     * parameter text, so status=403 selects SessionDeactivatedErrorPageController.
     */
    static Map<String, Controller> createDefaultMap(UICoreService uiCoreService) {
        // Map that is used by default:
        return Collections.singletonMap(String.valueOf(
                HttpServletResponse.SC_FORBIDDEN),
                new SessionDeactivatedErrorPageController(uiCoreService));
    }

    /**
     * Package-private, which lets code in this package supply both the fallback controller and the
     * status map directly.
     */
    ErrorPageController(UICoreService uiCoreService, Controller defController,
                        Map<String, Controller> controllerMap) {
        super(uiCoreService);
        this.defaultController = defController;
        this.controllerMap = controllerMap;
    }

    @Override
    protected ModelAndViewRef handle(HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        String status = request.getParameter("status");
        // The parameter text is matched exactly, so " 403" or "403.0" miss and fall through to the
        // default. A null status also just misses, because singletonMap.get returns null for a
        // null key.
        Controller controller = controllerMap.get(status);
        if (controller == null) {
            controller = defaultController;
        }

        // The delegate's handleRequest is called, not handle, so a BaseController delegate applies
        // its own caching headers and shortcutsData on top of this controller's.
        return controller.handleRequest(request, response);
    }
}

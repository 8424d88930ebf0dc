package com.dratetro.central.uicore.impl.mvc;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Responsible for rendering final output response as HTML, JSON, XML
 * or binary.
 *
 * @see com.dratetro.central.uicore.impl.mvc.ViewResolver
 */
public interface View {

    /**
     * ControllerServlet calls this after it has set the status and Content-Type.
     */
    void render(Model model, HttpServletResponse resp) throws IOException;

}

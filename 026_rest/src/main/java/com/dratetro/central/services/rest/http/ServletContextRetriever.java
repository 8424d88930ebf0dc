package com.dratetro.central.services.rest.http;

import javax.servlet.http.HttpServlet;

/**
 * A servlet that serves nothing: RestCore registers it for a moment with the shared HttpContext
 * and reads the ServletContext it was initialised with.
 */
public class ServletContextRetriever extends HttpServlet {

    private static final long serialVersionUID = 1L;
}

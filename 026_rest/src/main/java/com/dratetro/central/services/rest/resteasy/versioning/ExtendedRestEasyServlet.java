/*
 * Servlet entry point for the REST API. It builds and initializes a
 * CustomServletContainerDispatcher. For each request it records the request in
 * HttpServletRequestContext, hands it to RESTeasy either as-is or wrapped in a
 * VersionedHttpServletRequest, and logs failures with the request URI. UriEnhancedJULLogger reads
 * that captured request, so the logger switch in init and the capture in service work as a pair.
 * RestCore and the HttpContext are supplied at construction and dropped in destroy.
 */
package com.dratetro.central.services.rest.resteasy.versioning;

import com.dratetro.central.services.rest.RestCore;
import com.dratetro.central.services.rest.resteasy.HttpServletRequestContext;
import com.dratetro.central.services.rest.resteasy.InitialApplication;
import com.dratetro.central.services.rest.resteasy.logging.UriEnhancedJULLogger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.plugins.server.servlet.ServletBootstrap;
import org.osgi.service.http.HttpContext;

/**
 * Extension of HttpServlet which allows custom decoration for container requests <br>
 * Uses configured logger
 */
public class ExtendedRestEasyServlet extends HttpServletDispatcher {

    private static final Logger LOGGER = Logger.getLogger(ExtendedRestEasyServlet.class.getName());

    /**
     * Request parameter whose presence, with any value, turns off request wrapping in service.
     */
    private static final String NO_WRAP_PARAM = "com.dratetro.central.rest.accept-all";

    @SuppressWarnings("FieldCanBeLocal")
    // Don't forget to reset this variable to null in destroy()
    private RestCore restCore;

    @SuppressWarnings("FieldCanBeLocal")
    private HttpContext httpContext;

    public ExtendedRestEasyServlet(RestCore restCore, HttpContext httpContext) {
        this.restCore = restCore;
        this.httpContext = httpContext;
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        // Done first so that loggers RESTeasy creates during bootstrap already use the
        // URI-enhanced class.
        configureLogger();

        servletContainerDispatcher =
                new CustomServletContainerDispatcher(restCore, new InitialApplication(httpContext));

        ServletBootstrap bootstrap = new ServletBootstrap(servletConfig);
        // The servlet itself is passed as both the request factory and the response factory, since
        // HttpServletDispatcher implements both.
        servletContainerDispatcher.init(
                servletConfig.getServletContext(),
                bootstrap,
                this,
                this
        );

        // Registered after init so that resources can have the servlet configuration injected as a
        // context object.
        servletContainerDispatcher.getDispatcher().getDefaultContextObjects().put(ServletConfig.class, servletConfig);
    }

    // Makes RESTeasy create UriEnhancedJULLogger instances for its loggers
    private void configureLogger() {
        try {
            // Replaces the constructor held in a private static field of RESTeasy's Logger class.
            // This affects every logger that class creates afterwards in this class loader, not
            // only this servlet's. Any reflection failure becomes a RuntimeException, so init
            // fails instead of continuing with the default loggers.
            Field loggerConstructorField = org.jboss.resteasy.logging.Logger.class
                    .getDeclaredField("loggerConstructor");
            loggerConstructorField.setAccessible(true);
            loggerConstructorField.set(null, UriEnhancedJULLogger.class.getDeclaredConstructor(String.class));
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        restCore = null;
        httpContext = null;
    }

    /**
     * Captures the request for the current thread, wraps it into a versioned request unless
     * the no-wrap parameter is present, and logs exceptions thrown while processing before rethrowing them.
     */
    @Override
    protected void service(final HttpServletRequest httpRequest, final HttpServletResponse response) throws
            ServletException, IOException {

        // Captured before the try so the finally block always has a request to release, even if
        // the parameter lookup throws.
        HttpServletRequestContext.capture(httpRequest);

        try {
            // If param "com.dratetro.central.rest.accept-all" is presented then we don't do any magic with request
            if (httpRequest.getParameter(NO_WRAP_PARAM) != null) {
                super.service(httpRequest, response);
            } else {
                // Without the parameter, RESTeasy sees the versioned wrapper instead of the raw
                // request.
                super.service(new VersionedHttpServletRequest(httpRequest), response);
            }
        } catch (ServletException e) {
            // Each exception type is logged with the URI and then rethrown unchanged, so the
            // container still handles it as usual.
            logException(httpRequest, e);
            throw e;
        } catch (IOException e) {
            logException(httpRequest, e);
            throw e;
        } catch (RuntimeException e) {
            logException(httpRequest, e);
            throw e;
        } finally {
            // Clear the captured request of this thread
            HttpServletRequestContext.release();
        }
    }

    private void logException(HttpServletRequest httpRequest, Exception e) {
        LOGGER.log(
                Level.WARNING,
                String.format(
                        "Exception occurred when processing REST request %s",
                        httpRequest.getRequestURI()
                ),
                e
        );
    }
}

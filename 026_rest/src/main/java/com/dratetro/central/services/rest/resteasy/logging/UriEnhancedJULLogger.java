/*
 * Wraps RESTeasy's java.util.logging logger so that info, warning and error messages carry the URI
 * of the request being served. Each overridden method sends its message through addUriTo and then
 * passes it, with any parameters or throwable unchanged, to the parent logger.
 */
package com.dratetro.central.services.rest.resteasy.logging;

import com.dratetro.central.services.rest.resteasy.HttpServletRequestContext;

import org.jboss.resteasy.logging.impl.JULLogger;

/**
 * JUL logger which enhances log messages with REST request URI
 */
public class UriEnhancedJULLogger extends JULLogger {

    public UriEnhancedJULLogger(String name) {
        super(name);
    }

    @Override
    public void info(String message) {
        super.info(addUriTo(message));
    }

    @Override
    public void info(String message, Object... params) {
        super.info(addUriTo(message), params);
    }

    @Override
    public void info(String message, Throwable t) {
        super.info(addUriTo(message), t);
    }

    @Override
    public void warn(String message) {
        super.warn(addUriTo(message));
    }

    @Override
    public void warn(String message, Object... params) {
        super.warn(addUriTo(message), params);
    }

    @Override
    public void warn(String message, Throwable t) {
        super.warn(addUriTo(message), t);
    }

    @Override
    public void error(String message) {
        super.error(addUriTo(message));
    }

    @Override
    public void error(String message, Object... params) {
        super.error(addUriTo(message), params);
    }

    @Override
    public void error(String message, Throwable t) {
        super.error(addUriTo(message), t);
    }

    /**
     * The quoted request URI is added only while a request is captured in
     * HttpServletRequestContext: for URI /api/items and message "failed" the result is
     * "\"/api/items\" failed". Outside a request the message passes through untouched.
     */
    private String addUriTo(String originalMessage) {
        if (HttpServletRequestContext.isCaptured()) {
            return String.format("\"%s\" %s", HttpServletRequestContext.get().getRequestURI(), originalMessage);
        }
        return originalMessage;
    }
}

package com.dratetro.central.services.rest.resteasy;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the HTTP request that the current thread is processing, from capture until release.
 */
public final class HttpServletRequestContext {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

    private HttpServletRequestContext() {
    }

    public static void capture(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static void release() {
        REQUEST.remove();
    }

    public static boolean isCaptured() {
        return REQUEST.get() != null;
    }

    public static HttpServletRequest get() {
        return REQUEST.get();
    }
}

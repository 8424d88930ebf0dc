package com.dratetro.central.services.rest.resteasy.versioning;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request as RESTEasy sees it: the headers come from a {@link HeadersAlterer}, so a missing or
 * any-type Accept header matches no versioned media type.
 */
public class VersionedHttpServletRequest extends HttpServletRequestWrapper {

    private final HeadersAlterer headers;

    public VersionedHttpServletRequest(HttpServletRequest request) {
        super(request);
        this.headers = new HeadersAlterer(request);
    }

    public HttpServletRequest getOriginalRequest() {
        return (HttpServletRequest) getRequest();
    }

    @Override
    public String getHeader(String name) {
        return headers.getHeader(name);
    }

    @Override
    public Enumeration getHeaders(String name) {
        return headers.getHeaders(name);
    }

    @Override
    public Enumeration getHeaderNames() {
        return headers.getHeaderNames();
    }
}

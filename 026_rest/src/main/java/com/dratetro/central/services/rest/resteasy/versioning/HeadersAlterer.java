package com.dratetro.central.services.rest.resteasy.versioning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.collections.CollectionUtils;
import org.jboss.resteasy.util.CaseInsensitiveMap;

/**
 * Helper class for wrapping original request headers with customized ones. Works case-insensitive as specified in Servlet API :)
 */
class HeadersAlterer {

    private static final String ACCEPT_HEADER = "accept";
    private static final String ACCEPT_ANY_MEDIA_TYPE = "*/*";
    
    /**
     * The UUID is generated once per class load, so the value is the same for every request in
     * that run but cannot be known in advance.
     */
    private static final String UNSUPPORTED_MEDIA_TYPE = String.format("application/vnd.com.avid.central.UNSUPPORTED{%s}", UUID.randomUUID());
    private static final List<String> UNSUPPORTED_MEDIA_TYPE_LIST = Collections.singletonList(UNSUPPORTED_MEDIA_TYPE);

    private final MultivaluedMap<String,String> map = new CaseInsensitiveMap();

    public HeadersAlterer(HttpServletRequest original) {
        // The copy must come first because the Accept rewrite reads the copied map.
        copyExistingHeadersFrom(original);
        replaceAcceptAnyWithIncompatibleMimeType();
    }

    private void replaceAcceptAnyWithIncompatibleMimeType() {
        List<String> acceptValues = map.get(ACCEPT_HEADER);
        if (CollectionUtils.isEmpty(acceptValues) || acceptValues.contains(ACCEPT_ANY_MEDIA_TYPE)) {
            // Replace a missing or any-type Accept header with a media type that no resource produces
            map.put(ACCEPT_HEADER, UNSUPPORTED_MEDIA_TYPE_LIST);            
        }
    }

    private void copyExistingHeadersFrom(HttpServletRequest original) {
        Enumeration headerNames = original.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String name = String.valueOf(headerNames.nextElement());
            List<String> valueList = new ArrayList<String>();

            Enumeration headers = original.getHeaders(name);
            while (headers.hasMoreElements()) {
                valueList.add(String.valueOf(headers.nextElement()));
            }

            // Names that differ only in case share one key, so a later name overwrites the list
            // stored for an earlier one.
            map.put(name, valueList);
        }
    }

    public String getHeader(String s) {
        return map.getFirst(s);
    }

    public Enumeration getHeaders(String s) {
        return Collections.enumeration(map.get(s));
    }

    public Enumeration getHeaderNames() {
        return Collections.enumeration(map.keySet());
    }
}

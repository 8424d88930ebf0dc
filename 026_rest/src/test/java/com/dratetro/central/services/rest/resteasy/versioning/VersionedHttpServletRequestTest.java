package com.dratetro.central.services.rest.resteasy.versioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** API version negotiation: only an explicit Accept header reaches RESTEasy. */
public class VersionedHttpServletRequestTest {

    private static HttpServletRequest request(final Map<String, String> headers) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getHeaderNames": return Collections.enumeration(headers.keySet());
                        case "getHeaders": return Collections.enumeration(Collections.singletonList(headers.get(a[0])));
                        default: return null;
                    }
                });
    }

    private static String accept(String value) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "localhost");
        if (value != null) {
            headers.put("Accept", value);
        }
        return new VersionedHttpServletRequest(request(headers)).getHeader("ACCEPT");
    }

    @Test
    public void explicitVersionedAcceptIsKept() {
        assertEquals("application/json; version=1.0", accept("application/json; version=1.0"));
    }

    @Test
    public void missingOrAnyAcceptMatchesNoResource() {
        assertTrue(accept(null).contains("UNSUPPORTED"));
        assertEquals(accept(null), accept("*/*"));
    }

    @Test
    public void otherHeadersAndTheOriginalRequestStay() {
        HttpServletRequest original = request(Collections.singletonMap("Host", "localhost"));
        VersionedHttpServletRequest versioned = new VersionedHttpServletRequest(original);
        assertEquals("localhost", versioned.getHeader("host"));
        assertSame(original, versioned.getOriginalRequest());
    }
}

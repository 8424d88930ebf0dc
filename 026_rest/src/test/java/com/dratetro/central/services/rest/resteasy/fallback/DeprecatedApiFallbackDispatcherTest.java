package com.dratetro.central.services.rest.resteasy.fallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.core.SynchronousDispatcher;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.providers.RegisterBuiltin;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What RESTEasy can't match under /api goes on to /deprecated-api. */
public class DeprecatedApiFallbackDispatcherTest {

    private String forwardedTo;
    private DeprecatedApiFallbackDispatcher dispatcher;

    @Path("/known")
    public static class Known {
        @Context
        UriInfo uriInfo;

        @GET
        @Produces("text/plain")
        public String get() {
            return "known at " + uriInfo.getPath();
        }
    }

    @Path("/versioned")
    public static class Versioned {
        @GET
        @Produces("text/plain; version=1.0")
        public String v1() {
            return "v1";
        }

        @GET
        @Produces("text/plain; version=2.0")
        public String v2() {
            return "v2";
        }
    }

    @Before
    public void setUp() throws Exception {
        ResteasyProviderFactory factory = new ResteasyProviderFactory();
        ResteasyProviderFactory.setInstance(factory);
        RegisterBuiltin.register(factory);
        dispatcher = new DeprecatedApiFallbackDispatcher(factory, new SynchronousDispatcher(factory));
        dispatcher.getRegistry().addPerRequestResource(Known.class);
        dispatcher.getRegistry().addPerRequestResource(Versioned.class);
        final String uri = "/api/assets/1";
        ResteasyProviderFactory.pushContext(HttpServletRequest.class, (HttpServletRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    if ("getRequestDispatcher".equals(m.getName())) {
                        forwardedTo = (String) a[0];
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RequestDispatcher.class}, (q, n, b) -> null);
                    }
                    return "getRequestURI".equals(m.getName()) ? uri : null;
                }));
        ResteasyProviderFactory.pushContext(HttpServletResponse.class, null);
    }

    @After
    public void tearDown() {
        ResteasyProviderFactory.clearContextData();
    }

    @Test
    public void unknownPathIsForwardedToTheDeprecatedApi() throws Exception {
        dispatcher.invoke(MockHttpRequest.get("/assets/1").accept("application/json"), new MockHttpResponse());
        assertEquals("/deprecated-api/assets/1", forwardedTo);
    }

    @Test
    public void knownPathIsServedWithItsContext() throws Exception {
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(MockHttpRequest.get("/known").accept("text/plain"), response);
        assertEquals(200, response.getStatus());
        assertEquals("known at /known", response.getContentAsString());
        assertNull(forwardedTo);
    }

    @Test
    public void acceptedVersionPicksTheMethod() throws Exception {
        for (String v : new String[] {"1.0", "2.0"}) {
            MockHttpResponse response = new MockHttpResponse();
            dispatcher.invoke(MockHttpRequest.get("/versioned").accept("text/plain; version=" + v), response);
            assertEquals("v" + v.charAt(0), response.getContentAsString());
        }
    }
}

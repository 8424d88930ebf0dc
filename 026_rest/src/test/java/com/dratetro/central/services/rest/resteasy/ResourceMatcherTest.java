package com.dratetro.central.services.rest.resteasy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.jboss.resteasy.core.ResourceMethodRegistry;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.junit.Test;

/** A resource is a duplicate only where a registered method shares its path and an HTTP verb. */
public class ResourceMatcherTest {

    @Path("/items")
    public static class Get {
        @GET
        public String get() {
            return "";
        }
    }

    @Path("/items")
    public static class Post {
        @POST
        public void post() {
        }
    }

    @Path("/")
    public static class Locator {
        @Path("items")
        public Object items() {
            return null;
        }
    }

    @Test
    public void onlyASharedVerbAtTheSamePathMatches() {
        ResourceMethodRegistry registry = new ResourceMethodRegistry(new ResteasyProviderFactory());
        registry.addPerRequestResource(Get.class);
        ResourceMatcher matcher = new ResourceMatcher(registry);
        assertTrue(matcher.match(Get.class).isAny());
        assertFalse(matcher.match(Post.class).isAny());
        assertFalse(matcher.match(Locator.class).isAny());
    }
}

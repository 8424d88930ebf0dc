/*
 * Acts as the JAX-RS application whose singletons are a SecurityInterceptor bound to the supplied
 * OSGi HttpContext and a Utilities instance.
 */
package com.dratetro.central.services.rest.resteasy;

import com.dratetro.central.services.rest.resteasy.interceptor.SecurityInterceptor;
import com.dratetro.central.services.rest.utilites.Utilities;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.osgi.service.http.HttpContext;

public class InitialApplication extends Application {

    private final HttpContext httpContext;

    public InitialApplication(HttpContext httpContext) {
        this.httpContext = httpContext;
    }

    /**
     * Each call builds a new set holding new instances.
     */
    public Set getSingletons() {
        Set instances = new HashSet();
        instances.add(new SecurityInterceptor(httpContext));
        instances.add(new Utilities());
        return instances;
    }
}

package com.dratetro.central.services.rest.resteasy.interceptor;

import com.dratetro.central.services.rest.annotation.Unsecured;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.core.ResourceMethod;
import org.jboss.resteasy.core.ServerResponse;
import org.jboss.resteasy.spi.Failure;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.interception.PreProcessInterceptor;
import org.osgi.service.http.HttpContext;

/**
 * Interceptor for securing RestEasy-based REST methods. Uses the supplied HttpContext instance
 * to perform the security check.
 */
@Provider
@ServerInterceptor
public class SecurityInterceptor implements PreProcessInterceptor {

    private static final String API_SEC_ATTRIB = "api-sec-needed";
    private final HttpContext httpContext;

    public SecurityInterceptor(HttpContext httpContext) {
        this.httpContext = httpContext;
    }
    
    @Override
    public ServerResponse preProcess(HttpRequest httpRequest, ResourceMethod resourceMethod) throws Failure, WebApplicationException {
        // Is this REST method annotated with @Unsecured?
        if (resourceMethod.getMethod().getAnnotation(Unsecured.class) != null) {
            return null; // OK - We can continue
        }

        // Is this REST resource annotated with @Unsecured?
        if (resourceMethod.getResourceClass().getAnnotation(Unsecured.class) != null) {
            return null; // OK - We can continue
        }

        HttpServletRequest rq = ResteasyProviderFactory.getContextData( HttpServletRequest.class );
        HttpServletResponse rs = ResteasyProviderFactory.getContextData( HttpServletResponse.class );

        // Set the api-sec-needed flag.
        rq.setAttribute(API_SEC_ATTRIB, true);

        // The attribute above is set before handleSecurity runs, so it is visible during the
        // check. It is never set for @Unsecured requests.
        boolean securityResult;
        
        try {
            securityResult = httpContext.handleSecurity(rq, rs);
        } catch (Exception e) {
            // Any exception from the security check, checked or unchecked, becomes a 500 rather
            // than a 401.
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        
        // Security check passed
        if (securityResult) {
            return null;
        }
        
        // We are now unauthorized.
        return org.jboss.resteasy.core.ServerResponse.copyIfNotServerResponse(Response.status(Response.Status.UNAUTHORIZED).build());
    }
}

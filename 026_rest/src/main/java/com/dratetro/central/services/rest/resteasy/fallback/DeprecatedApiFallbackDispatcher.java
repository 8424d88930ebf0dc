package com.dratetro.central.services.rest.resteasy.fallback;

import com.dratetro.central.services.rest.resteasy.versioning.VersionedHttpServletRequest;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.core.ResourceInvoker;
import org.jboss.resteasy.core.SynchronousDispatcher;
import org.jboss.resteasy.spi.Failure;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpRequestPreprocessor;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.NotFoundException;
import org.jboss.resteasy.spi.Registry;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

/**
 * When migrating all the REST services from Restlet to RestEasy, there will be
 * a period of time when both types of service are hosted side-by-side in the
 * same JVM. During this time, we will need to fall back to the Restlet-based
 * services if a given REST request doesn't match any of the RestEasy services.
 * <p>
 * To implement this fallback to Restlet, insert an instance of this class as
 * the SynchronousDispatcher that RestEasy uses to dispatch requests. If a REST
 * request is received for a service that RestEasy does not recognise then we
 * simply forward the request to the old Restlet-based REST services.
 */
public class DeprecatedApiFallbackDispatcher extends SynchronousDispatcher {

    private static final Logger LOG = Logger.getLogger(DeprecatedApiFallbackDispatcher.class.getName());
    /**
     * The registry, provider, mapping and invocation calls below all go to this dispatcher, so
     * resources and settings stay in one place. The state that super builds from providerFactory
     * is not what these calls read.
     */
    private final SynchronousDispatcher originalDispatcher;

    public DeprecatedApiFallbackDispatcher(ResteasyProviderFactory providerFactory, SynchronousDispatcher originalDispatcher) {
        super(providerFactory);
        this.originalDispatcher = originalDispatcher;
    }
    
    @Override
    public ResteasyProviderFactory getProviderFactory() {
        return originalDispatcher.getProviderFactory();
    }

    @Override
    public Registry getRegistry() {
        return originalDispatcher.getRegistry();
    }

    @Override
    public void setMediaTypeMappings(Map<String, MediaType> mediaTypeMappings) {
        originalDispatcher.setMediaTypeMappings(mediaTypeMappings);
    }

    @Override
    public void setLanguageMappings(Map<String, String> languageMappings) {
        originalDispatcher.setLanguageMappings(languageMappings);
    }

    @Override
    public Map<String, MediaType> getMediaTypeMappings() {
        return originalDispatcher.getMediaTypeMappings();
    }

    @Override
    public Map<String, String> getLanguageMappings() {
        return originalDispatcher.getLanguageMappings();
    }

    @Override
    public void invoke(HttpRequest request, HttpResponse response) {
        try {
            // UriInfo, HttpHeaders and the other context objects that resources and providers read
            originalDispatcher.pushContextObjects(request, response);
            ResourceInvoker invoker = originalDispatcher.getInvoker(request);
            originalDispatcher.invoke(request, response, invoker);
        } catch (NotFoundException e) {
            forwardToDeprecatedAPI(request, response, e);
        }  catch (Failure e) {
            originalDispatcher.handleException(request, response, e);
        }
    }

    private void forwardToDeprecatedAPI(HttpRequest request, HttpResponse response, NotFoundException e) {
        // The forward uses the servlet request and response rather than RESTEasy's HttpRequest and
        // HttpResponse, so the target servlet writes the reply itself.
        HttpServletRequest originalRequest = extractOriginalRequest();
        HttpServletResponse originalResponse = extractOriginalResponse();
            
        // Only the first "/api" in the request URI is rewritten, so "/api/assets/1" becomes
        // "/deprecated-api/assets/1".
        String uriForDeprecatedAPI = originalRequest.getRequestURI().replaceFirst("/api", "/deprecated-api");
        
        try {
            originalRequest.getRequestDispatcher(uriForDeprecatedAPI).forward(originalRequest, originalResponse);
        } catch (ServletException t) {
            // If forwarding fails, the original NotFoundException is reported rather than the
            // forwarding error. The client still gets a not-found result, and the forwarding error
            // is only logged.
            logForwardingException(t);
            originalDispatcher.handleException(request, response, e);
        } catch (IOException t) {
            logForwardingException(t);
            originalDispatcher.handleException(request, response, e);
        }
    }

    /**
     * We need to make sure that we handle the case where this request has passed into this
     * point via the Versioning Filter. We need to work out what the original request was 
     * so that we can forward the request onto the deprecated APIs outside the version filter.
     * 
     * @return The original HttpServletRequest
     */
    private HttpServletRequest extractOriginalRequest() {
        HttpServletRequest originalRequest = ResteasyProviderFactory.getContextData( HttpServletRequest.class );
        
        // Only one layer of versioning wrapper is removed.
        if (originalRequest instanceof VersionedHttpServletRequest) {
            originalRequest = ((VersionedHttpServletRequest) originalRequest).getOriginalRequest();
        }
        
        return originalRequest;
    }

    private HttpServletResponse extractOriginalResponse() {
        return ResteasyProviderFactory.getContextData( HttpServletResponse.class );
    }

    private void logForwardingException(Exception e) {
        LOG.log(Level.SEVERE, "Forwarding of request to deprecated Restlet-based REST API failed", e);
    }

    @Override
    public Response internalInvocation(HttpRequest request, HttpResponse response, Object entity) {
        return originalDispatcher.internalInvocation(request, response, entity);
    }

    @Override
    public void addHttpPreprocessor(HttpRequestPreprocessor httpPreprocessor) {
        originalDispatcher.addHttpPreprocessor(httpPreprocessor);
    }

    @Override
    public Map<Class, Object> getDefaultContextObjects() {
        return originalDispatcher.getDefaultContextObjects();
    }
    
}

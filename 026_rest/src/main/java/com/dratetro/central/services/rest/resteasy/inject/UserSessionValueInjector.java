/*
 * Injects the UserSession tied to the current request's HTTP session. The session comes from the
 * servlet request in RestEasy's context data and is resolved through the SessionServiceRetriever.
 */
package com.dratetro.central.services.rest.resteasy.inject;

import com.dratetro.central.services.usersession.SessionServiceRetriever;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

public class UserSessionValueInjector implements ValueInjector {

    private final SessionServiceRetriever sessionServiceRetriever;
    
    public UserSessionValueInjector(SessionServiceRetriever sessionServiceRetriever) {
        this.sessionServiceRetriever = sessionServiceRetriever;
    }
    
    @Override
    public Object inject() {
        // Only request-scoped injection is supported; the no-argument call always throws.
        throw new IllegalStateException("You cannot inject UserSession outside the scope of an HTTP request");
    }

    @Override
    public Object inject(HttpRequest request, HttpResponse response) {
        HttpServletRequest httpServletRequest = ResteasyProviderFactory.getContextData( HttpServletRequest.class );
        // Passing false avoids creating a session just to inject a value, so a request without one
        // gets null rather than a new, empty session.
        HttpSession httpSession = httpServletRequest.getSession(false);
        
        if (httpSession == null) {
            return null;
        }
        
        return sessionServiceRetriever.getUserSession(httpSession);
    }
}

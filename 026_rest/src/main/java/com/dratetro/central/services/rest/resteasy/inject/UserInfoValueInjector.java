/*
 * Injects the UserInfo for the current request's HTTP session, read from the servlet request that
 * RestEasy holds in its thread-bound context data.
 */
package com.dratetro.central.services.rest.resteasy.inject;

import com.dratetro.central.services.http.UserInfoRetriever;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jboss.resteasy.core.ValueInjector;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

public class UserInfoValueInjector implements ValueInjector {

    private final UserInfoRetriever userInfoRetriever;
    
    public UserInfoValueInjector(UserInfoRetriever userInfoRetriever) {
        this.userInfoRetriever = userInfoRetriever;
    }
    
    @Override
    public Object inject() {
        // Without a request there is no session to read, so the request-free variant always fails.
        throw new IllegalStateException("You cannot inject UserInfo outside the scope of an HTTP request");
    }

    @Override
    public Object inject(HttpRequest request, HttpResponse response) {
        HttpServletRequest httpServletRequest = ResteasyProviderFactory.getContextData( HttpServletRequest.class );
        // getSession(false) never creates a session. When none exists the retriever is passed
        // null, whereas UserSessionValueInjector returns null itself.
        HttpSession httpSession = httpServletRequest.getSession(false);
        return this.userInfoRetriever.retrieveUserInfo(httpSession);
    }
}

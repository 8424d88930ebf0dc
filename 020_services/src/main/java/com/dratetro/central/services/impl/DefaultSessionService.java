/*
 * Ties web logins to HttpSessions on top of a UserAuthentication service, and exposes session
 * details and a session count as JMX MBeans. login authenticates the user, then stores the user
 * name and two binding listeners as session attributes. When the container unbinds them, one
 * listener logs the session out of the authentication service and the other unregisters the
 * per-session MBean and decrements the count. Lookup, login and logout synchronize on the
 * HttpSession object. The overview MBean is registered in the constructor and unregistered in
 * deactivate.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.services.authentication.um.AuthenticationServiceUnavailableException;
import com.dratetro.central.services.authentication.um.SessionInfo;
import com.dratetro.central.services.authentication.um.UserAuthentication;
import com.dratetro.central.services.authentication.um.UserDisabledException;
import com.dratetro.central.services.authentication.um.UserHasNoRolesException;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.impl.jmx.UserSessionMBeanImpl;
import com.dratetro.central.services.impl.jmx.UserSessionMBeanManager;
import com.dratetro.central.services.impl.jmx.UserSessionsOverviewMBeanImpl;
import com.dratetro.central.services.impl.jmx.UserSessionsOverviewMBeanManager;
import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import net.sf.json.JSONObject;

final class DefaultSessionService implements SessionService {
    
    
    private static final Logger LOG = Logger
            .getLogger(DefaultSessionService.class.getName());
    
    /**
     * Session attribute names; removing SESSION_BIND and MBEAN_BIND fires their listeners'
     * valueUnbound callbacks.
     */
    static final String USER_FIELD = "user";
    static final String SESSION_BIND = "session.listener";
    static final String MBEAN_BIND = "mbean.listener";
    /**
     * Key in the user's configuration JSON; when it is absent, the logon counts as the first one.
     */
    private static final String LOGGED_IN_KEY = "hasSuccessfullyLoggedIn";
    /**
     * Module name under which isFirstLogon reads user data from the configuration service.
     */
    private final String SERVICE_MODULE = "com.dratetro.central.ServiceManager";
    
    private final UserAuthentication service;
    /**
     * Five minutes expressed in milliseconds, which is 300000.
     */
    static final long DEFAULT_SESSION_TIMEOUT = TimeUnit.MILLISECONDS
            .convert(5, TimeUnit.MINUTES);
    
    private static final String HTTP_SESSION_STRING = "httpSession";
    
    /**
     * Registers one MBean per logged-in session, driven by MBeanSessionBindingListener.
     */
    private final UserSessionMBeanManager userSessionMBeanManager;
    /**
     * Counts bound sessions; MBeanSessionBindingListener increases it on bind and decreases it on
     * unbind.
     */
    private final UserSessionsOverviewMBeanImpl userSessionsOverviewMBean;
    
    private ConfigurationService configurationService;
   
    
    /**
     * Inactivity limit for each session that logs in; it is truncated to whole seconds, so 90500
     * ms becomes 90 s.
     */
    private final long timeOutInMillis;
    
    
    /**
     * Fails fast if authService is null, while configurationService is stored unchecked and is
     * needed only by isFirstLogon. The overview MBean is registered here, and the matching
     * unregistration is in deactivate.
     */
    public DefaultSessionService( ConfigurationService configurationService ,
            UserAuthentication authService, long timeOutInMillis) {
        
        this.userSessionMBeanManager = new UserSessionMBeanManager();
        this.service = Preconditions.notNull(authService, "service");
        this.configurationService = configurationService;
        
        userSessionsOverviewMBean = new UserSessionsOverviewMBeanImpl();
        
        final UserSessionsOverviewMBeanManager userSessionsOverviewMBeanManager = new UserSessionsOverviewMBeanManager();
        userSessionsOverviewMBeanManager.register(userSessionsOverviewMBean);
        
        this.timeOutInMillis = timeOutInMillis;
        
    }
    
    
    @Override
    public UserSession getUserSession(final HttpSession httpSession){
        
        return getUserSession(httpSession, true);
        
    }
    
    @Override
    public void logout(HttpSession httpSession) {
        // Logs out and also invalidates the HttpSession.
        logout(httpSession, true);
    }
    
    
    /**
     * Removing the three attributes triggers the listeners' valueUnbound callbacks, which log the
     * session out of the authentication service and drop its MBean. This happens only while the
     * authentication service still knows the session. Invalidation runs outside the lock and
     * unbinds any attributes still present.
     */
    public void logout(HttpSession httpSession, boolean invalidateSession) {
        Preconditions.notNull(httpSession, "httpSession");
        synchronized (httpSession) {
            final UserSession session = getUserSession(httpSession,false);
            if (session != null) {
                httpSession.removeAttribute(USER_FIELD);
                httpSession.removeAttribute(SESSION_BIND);
                httpSession.removeAttribute(MBEAN_BIND);
                
            }
            
        }
        if (invalidateSession) {
            httpSession.invalidate();
        }
    }
    
    
    @Override
    public boolean login(HttpServletRequest request, String user,
            String password) {
        
        // preconditions
        Preconditions.notNull(request, "request");
        Preconditions.notNull(user, "user");
        Preconditions.notNull(password, "password");
        
        // Stays true on the normal path; each caught failure sets it to false.
        boolean successful = true;
        // retrieve (or create a new) HttpSession and log the login event
        final HttpSession httpSession = request.getSession(true);
        final String sessionId = httpSession.getId();
        try {
            // put userSession to the http session
            
            // between getting old UserSession and setting of the new one,no
            // other
            // thread should interrupt, to avoid possible race conditions
            synchronized (httpSession) {
                // If the same user, compared case-insensitively, is already logged in on this
                // HttpSession, login returns true without checking the password again; a different
                // user is logged out first.
                final UserSession oldSession = getUserSession(httpSession,false);
                if (oldSession != null) {
                    // an old session exists, so check if the old one should be
                    // continued or replaced by a new one
                    if (oldSession.getUserName().equalsIgnoreCase(user)) {
                     // no further actions are needed 
                        return true;
                        
                    }// no else here
                    
                    // user for new session differs from current one, so logout
                    // the
                    // current user
                    service.logout(oldSession.getSessionId());
                }
                
                // Failed authentication surfaces as an exception from service.login, so
                // initSession runs only after a successful login.
                final SessionInfo sessionInfo = createSessionInfo(request, sessionId);
                service.login(user, password, sessionInfo);
                
                initSession(request, user, httpSession, sessionId);
            }
        }  catch (UserHasNoRolesException e) {
            // Each specific failure stores its message under a distinct request attribute, so the
            // caller can tell the cases apart; a generic SecurityException is only logged.
            request.setAttribute("userHasNoRolesError", e.getMessage());
            successful = false;
        } catch (UserDisabledException e) {
            request.setAttribute("userDisabledError", e.getMessage());
            successful = false;
        } catch(AuthenticationServiceUnavailableException e) {
            LOG.log(Level.SEVERE, "ULS is not available", e);
            request.setAttribute("ulsUnavailableError", e.getMessage());
            successful = false; 
        }catch (SecurityException e) {
            LOG.log(Level.SEVERE, "Login failed.", e);
            successful = false;
        }
        // return
        return successful;
        
    }


    private SessionInfo createSessionInfo(HttpServletRequest request,
            final String sessionId) {
        // Pairs the HttpSession id with the client's remote address.
        return new SessionInfo(sessionId, request.getRemoteAddr());
    }


    /**
     * An existing DefaultSessionBindingListener is disabled before it is replaced. Replacing the
     * attribute unbinds the old listener, and an enabled one would log out this same session id
     * right after the new login.
     */
    private void initSession(HttpServletRequest request, String user,
            final HttpSession httpSession, final String sessionId) {
        // set timeout
        final int timoutInSeconds = (int) (timeOutInMillis / 1000);
        // Applies the configured limit to this HttpSession, so the container unbinds the listeners
        // once the session stays inactive that long.
        httpSession.setMaxInactiveInterval(timoutInSeconds);
        
        // saves the user name in the session
        httpSession.setAttribute(USER_FIELD, user);
        
        //activate session listener
          final DefaultSessionBindingListener old =  (DefaultSessionBindingListener) httpSession.getAttribute(SESSION_BIND);
          if(old != null){
              old.disable();
          }
        httpSession.setAttribute(SESSION_BIND,
                new DefaultSessionBindingListener(service, sessionId));
        // Binding calls valueBound, which registers the session MBean and increments the count; a
        // replaced listener's valueUnbound undoes its own registration, keeping the count
        // balanced.
        httpSession.setAttribute(MBEAN_BIND,
                new MBeanSessionBindingListener(sessionId, user,
                        httpSession.getCreationTime(), request.getRemoteAddr()));
        
        LOG.info("New session created. Session timeout (in seconds): "
                + timoutInSeconds + ". HttpSession ID:" + sessionId
                + " User: " + user);

        
    }
    
    
    @Override
    public boolean changePassword(@NonNull HttpServletRequest request,
        @NonNull String user, @NonNull String newPassword, @NonNull String oldPassword) {

        boolean successful = true;
        // retrieve (or create a new) HttpSession
        final HttpSession httpSession = request.getSession(true);
        try {

            final String id = httpSession.getId();
            final SessionInfo sessionInfo = createSessionInfo(request, id);
            // The result comes from the authentication service; a SecurityException yields false
            // instead.
            successful = service.changePassword(user, newPassword, oldPassword, sessionInfo);

        } catch (SecurityException e) {
            LOG.log(Level.SEVERE, "Login failed.", e);
            successful = false;
        }

        return successful;
    }
    
    
    @Override
    public boolean checkIfUserMustChangePassword(final @NonNull String sessionId){
        
        // Delegates directly to the authentication service with the given id.
        return service.checkIfUserMustChangePasswordAtNextLogon(sessionId);
        
    }
    
    
    
    @Override
    public boolean isFirstLogon(HttpServletRequest request, String userName) {

        // retrieve (or create a new) HttpSession
        final HttpSession httpSession = request.getSession(true);
        try {

            final String id = httpSession.getId();
            // Reads per-user data under SERVICE_MODULE, using the HttpSession id as the session
            // identifier.
            final UserData userData = configurationService.getUserData(id, SERVICE_MODULE, userName);
            final JSONObject json = userData.getJson();
            
            // Only the key's presence matters; its stored value is never inspected.
            return !json.containsKey(LOGGED_IN_KEY);

           

        } catch (SecurityException e) {
            LOG.log(Level.SEVERE, "Login failed.", e);
            // A SecurityException is logged and reported as not being a first logon.
            return false;
        }
    }

    
    
    
    
    /**
     * Looks the session up by HttpSession id in the authentication service; null means no
     * authenticated session exists. Java monitors are reentrant, so login and logout can call this
     * while they already hold the same lock.
     */
    private UserSession getUserSession(HttpSession httpSession,
            boolean checkTimedOut) {
        
        // preconditions
        Preconditions.notNull(httpSession, "httpSession");
        
        synchronized (httpSession) {
            
            return service.getUserSession(httpSession.getId());

        }
        
    }
    
    
    /**
     * Inner, not static, so it can reach this service's MBean manager and overview counter; it
     * captures the session details at login for the MBean.
     */
    private final class MBeanSessionBindingListener implements HttpSessionBindingListener {
        
        private MBeanSessionBindingListener(String sessionId, String user, long created, String remotAdress) {
            this.sessionId = sessionId;
            this.user = user;
            this.created = created;
            this.remotAdress = remotAdress;
        }
        
        private final String sessionId;
        private final String user;
        private final long created;
        private final String remotAdress;
        @Override
        public void valueBound(HttpSessionBindingEvent event) {
            final UserSessionMBeanImpl userSessionMBean = new UserSessionMBeanImpl();
            userSessionMBean.setId(sessionId);
            userSessionMBean.setUserName(user);
            userSessionMBean.setCreationTime(created);
            userSessionMBean.setClientAddress(remotAdress);
            userSessionMBeanManager.register(userSessionMBean);
            userSessionsOverviewMBean.increase();
        }
        @Override
        public void valueUnbound(HttpSessionBindingEvent event) {
            // Unregistration is keyed by user name and session id.
            userSessionMBeanManager.unregister(user, sessionId);
            userSessionsOverviewMBean.decrease();
        }
        
    }
    
    
    /**
     * Static, so it holds no reference to the enclosing service; its only link to authentication
     * is the UserAuthentication passed in.
     */
    private static final class DefaultSessionBindingListener implements HttpSessionBindingListener {
        
        private final String sessionId;
        private UserAuthentication service;
        /**
         * Volatile, so a disable call from a login thread is visible to the container thread that
         * calls valueUnbound.
         */
        private volatile boolean disable = false;
        
        
        private DefaultSessionBindingListener(UserAuthentication service, String sessionId) {
            this.service = service;
            this.sessionId = sessionId;
        }
        
        @Override
        public void valueBound(HttpSessionBindingEvent event) {
            // nothing to do
        }
        
        @Override
        public void valueUnbound(HttpSessionBindingEvent event) {
            // Any unbinding, whether by timeout, invalidation, removal in logout or replacement,
            // logs the session out unless disable was called first.
            if (!disable) {
                LOG.info("Session timout: " + sessionId);
                service.logout(sessionId);
            }
        }
        
        public void disable() {
            disable = true;
        }
    }
    
    /**
     * Unregisters only the overview MBean from the constructor; per-session MBeans are left to
     * their binding listeners.
     */
    public void deactivate() {
        final UserSessionsOverviewMBeanManager userSessionsOverviewMBeanManager = new UserSessionsOverviewMBeanManager();
        userSessionsOverviewMBeanManager.unregister(userSessionsOverviewMBean);
    }
}

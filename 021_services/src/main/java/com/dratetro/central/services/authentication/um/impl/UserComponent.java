/*
 * Authenticates users against a UserModel and keeps their sessions in memory, keyed by HTTP
 * session id, telling listeners when sessions are created or destroyed. login looks the user up
 * and checks the enabled flag, the password and that the user has roles, then replaces any session
 * stored under the same id. logout and logoutAll remove sessions and fire destroyed events.
 * setUserModel must have run before any call that looks up a user. Password changes are made
 * directly on the User object the model returns.
 */
package com.dratetro.central.services.authentication.um.impl;

import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.services.authentication.um.SessionInfo;
import com.dratetro.central.services.authentication.um.UserAuthentication;
import com.dratetro.central.services.authentication.um.UserDisabledException;
import com.dratetro.central.services.authentication.um.UserHasNoRolesException;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.authentication.um.UserSessionEventSupport;
import com.dratetro.central.services.authentication.um.UserSessionListener;
import com.dratetro.central.services.authentication.um.UserSessionService;
import com.dratetro.central.services.authentication.um.impl.model.Role;
import com.dratetro.central.services.authentication.um.local.User;
import com.dratetro.central.services.authentication.um.local.UserModel;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;

public class UserComponent implements UserAuthentication, UserSessionService, AuthenticationService {
    /**
     * Maps each HTTP session id to its session data. Steps that read and then write lock this map
     * explicitly; single gets and removes rely on the synchronized wrapper.
     */
    private final Map<String, SessionData> sessions = Collections.synchronizedMap(new HashMap<String, SessionData>());
    private final UserSessionEventSupport eventSupport = new UserSessionEventSupport();
    private UserModel userModel;

    private static final Logger LOG = Logger.getLogger(UserComponent.class.getName());

    public UserComponent() {
    }

    public void activate(BundleContext ctx) {
    }


    @Override
    public @NonNull
    UserAuthentication getUserAuthentication() {
        return this;
    }


    @Override
    public boolean isAuthenticated(@NonNull String sessionId) {
        return sessions.containsKey(sessionId);
    }

    /**
     * Checks run in this order: lookup, enabled flag, password, roles. An unknown name and a wrong
     * password both raise SecurityException with the same message.
     */
    @Override
    public @NonNull
    UserSession login(@NonNull String user, @NonNull String password, SessionInfo sessionInfo) {
        String sessionId = sessionInfo.getHttpSessionId();
        User userPojo = getUserForName(user);

        if (!userPojo.isEnabled()) {
            throw new UserDisabledException();
        }


        if (!checkPassword(userPojo, password)) {
            throw new SecurityException("User or password wrong.");
        }

        // Set when the id already had a session, which the new one replaces. Its destroyed event
        // fires in the finally block, after the lock is released and after the created event for
        // the new session.
        UserSession oldSession = null;
        try {
            synchronized (sessions) {

                SessionData data = sessions.get(sessionId);

                if (data != null) {
                    UserSession session = data.session;
                    if (session.getUserName().equals(user)) {
                        oldSession = session;
                    } else {
                        oldSession = session;
                    }
                }

                Collection<String> roles = getRoles(userPojo);


                if (roles.isEmpty()) {
                    throw new UserHasNoRolesException(user);
                }

                // The HTTP session id fills both id arguments of the new session, and the locale
                // is fixed to English.
                UserSession session = new UserSession(sessionId, sessionId, user, roles, Integer.valueOf(1), Locale.ENGLISH);

                sessions.put(sessionId, new SessionData(sessionInfo, session, userPojo));
                eventSupport.fireUserSessionCreated(session);

                return session;

            }
        } finally {
            if (oldSession != null) {
                eventSupport.fireUserSessionDestroyed(oldSession);
            }
        }

    }

    @Override
    public @NonNull
    UserSession changeActiveRole(@NonNull UserSession userSession, @NonNull String roleId) {
        if (userSession == null) throw new IllegalArgumentException("UserSession must not be null");
        if (roleId == null) throw new IllegalArgumentException("roleId must not be null");

        synchronized (sessions) {
            SessionData data = sessions.get(userSession.getSessionId());

            if (data == null)
                throw new IllegalArgumentException(String.format("Session with the given identifier %s not found", userSession.getSessionId()));

            // The UserSession is rebuilt from the old one with the given role and stored back, so
            // later getUserSession calls see that role. No listener event is fired.
            data.session = new UserSession(data.session, roleId);
            return data.session;
        }
    }

    private boolean checkPassword(User user, String password) {
        if (user == null || password == null) {
            return false;
        }
        String stored = user.getPassword();
        if (stored == null) {
            return false;
        }
        // MessageDigest.isEqual compares the UTF-8 bytes of the given and the stored password
        // without stopping at the first difference. A null user, password or stored password gives
        // false.
        return MessageDigest.isEqual(password.getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Collects role names in the order the user lists them; an empty result makes login refuse the
     * user.
     */
    private Collection<String> getRoles(User userPojo) {
        Collection<String> roles = new ArrayList<>();
        for (Role r : userPojo.getRoles()) {
            roles.add(r.getName());
        }
        return roles;
    }

    private User getUserForName(String user) {
        User userPojo = userModel.getUser(user);
        if (userPojo == null) {
            throw new SecurityException("User or password wrong.");
        }
        return userPojo;
    }

    @Override
    public void logout(@NonNull String httpSessionId) {
        // remove on the synchronized map is atomic, so concurrent logouts of one id fire at most
        // one destroyed event.
        SessionData oldSession = sessions.remove(httpSessionId);

        if (oldSession != null) {
            eventSupport.fireUserSessionDestroyed(oldSession.getSession());
        }
    }

    @Override
    public void logoutAll() {
        // Copy and clear happen under one lock so no session slips between them; the events then
        // fire without holding the lock.
        Map<String, SessionData> copy = null;
        synchronized (sessions) {
            copy = new HashMap<>(sessions);
            sessions.clear();
        }
        for (SessionData oldSession : copy.values()) {
            eventSupport.fireUserSessionDestroyed(oldSession.getSession());
        }
    }

    @Override
    public SessionInfo getSessionInfo(@NonNull String sessionId) {
        SessionData d = sessions.get(sessionId);
        return d == null ? null : d.info;
    }

    @Override
    public UserSession getUserSession(@NonNull String sessionId) {
        SessionData sessionData = sessions.get(sessionId);
        if (sessionData != null) {
            return sessionData.session;
        }
        return null;
    }

    @Override
    public boolean changePassword(@NonNull String user, @NonNull String password, @NonNull String oldPassword, @CheckForNull SessionInfo sessionInfo) {
        // An unknown user throws SecurityException from getUserForName. A wrong old password
        // returns false and leaves the user unchanged. On success the must-change flag is cleared
        // as well.
        User userForName = getUserForName(user);

        if (checkPassword(userForName, oldPassword)) {
            synchronized (userForName) {
                userForName.setPassword(password);
                userForName.setMustChangePassword(false);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean checkPassword(@NonNull String user, @NonNull String password, @CheckForNull SessionInfo sessionInfo) {
        User userForName = getUserForName(user);
        return checkPassword(userForName, password);
    }

    @Override
    public boolean checkIfUserMustChangePasswordAtNextLogon(@NonNull String sessionId) {
        // With no session for the id, the answer is false rather than an error.
        SessionData sessionData = sessions.get(sessionId);
        if (sessionData != null) {
            return sessionData.getUser().isMustChangePassword();
        }
        return false;
    }

    @Override
    public boolean checkIfUserExternal(@NonNull String sessionId) {
        return false;
    }

    @Override
    public void addUserSessionListener(UserSessionListener l) {
        eventSupport.addUserSessionListener(l);
    }

    @Override
    public void removeUserSessionListener(UserSessionListener l) {
        eventSupport.removeUserSessionListener(l);
    }

    /**
     * Record of one login. Only changeActiveRole reassigns a field after construction, replacing
     * session.
     */
    class SessionData {
        SessionInfo info;
        UserSession session;
        User user;

        SessionData(SessionInfo info, UserSession session, User user) {
            this.info = info;
            this.session = session;
            this.user = user;
        }

        public User getUser() {
            return user;
        }

        public SessionInfo getInfo() {
            return info;
        }

        public UserSession getSession() {
            return session;
        }

    }

    /**
     * Clears the model whatever argument is passed; user lookups fail until setUserModel runs
     * again.
     */
    public void unsetUserModel(UserModel userModel) {
        this.userModel = null;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}

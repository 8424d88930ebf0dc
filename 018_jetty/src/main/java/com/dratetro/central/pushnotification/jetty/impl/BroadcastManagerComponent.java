/*
 * Keeps one broadcaster per user session in a concurrent map keyed by session id, and serves them
 * to the push servlet. A broadcaster is created when a session-created event arrives, or lazily on
 * first lookup if the authentication service still knows the session. It is removed and destroyed
 * when the session ends. activate must run first, because it sets the message cache size and
 * builds the scheduled pool that every broadcaster keeps.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.jetty.api.BroadcastManager;
import com.dratetro.central.pushnotification.jetty.api.Broadcaster;
import com.dratetro.central.pushnotification.jetty.api.MessageIterator;
import com.dratetro.central.pushnotification.jetty.api.SuspendedResource;
import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.authentication.um.UserSessionEvent;
import com.dratetro.central.services.authentication.um.UserSessionListener;
import com.dratetro.central.services.authentication.um.UserSessionService;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class BroadcastManagerComponent implements UserSessionListener, BroadcastManager {
    
    /**
     * Maps session id to broadcaster. Every value is a DefaultBroadcaster, since only
     * createBroadcasterFor puts entries, and the casts in this class rely on that.
     */
    private final ConcurrentHashMap<String, Broadcaster> cache = new ConcurrentHashMap<String, Broadcaster>();
    
    private final Logger LOG = Logger.getLogger(getClass().getName());
    
    /**
     * Built in activate and passed by reference to each broadcaster when it is created, so
     * activate has to precede any broadcaster creation.
     */
    private ScheduledExecutorService scheduledExecutorService;
    
    private static final int DEFAULT_THREAD_POOL = 3;
    
    static final String THREAD_POOL_SIZE = "threadPoolSize";
    
    static final String MESSAGE_CACHE_SIZE = "messageCacheSize";
    
    private int cacheSize = 100;
    
    /**
     * Volatile so a rebind or unbind is seen by lookup threads at once. getBroadcasterBySession
     * uses it only when the map has no entry.
     */
    private volatile AuthenticationService authenticationService;
    
    public BroadcastManagerComponent() {
    }
    
    protected void setAuthenticationService(AuthenticationService service) {
        this.authenticationService = service;
    }
    
    protected void unsetAuthenticationService(AuthenticationService service) {
        this.authenticationService = null;
    }
    
    @Override
    public Broadcaster getBroadcasterBySession(@Nonnull String sessionId) {
        // Fast path without the lock. Only a miss falls through to the authentication service and
        // the synchronized creation.
        Broadcaster broadcaster = cache.get(sessionId);
        if (broadcaster == null) {
            // A miss for a session the service does not know returns null, which
            // getMessageIterator passes on to the servlet.
            UserSession userSession = authenticationService.getUserAuthentication().getUserSession(sessionId);
            if (userSession != null) {
                LOG.info("No broadcaster found for session " + userSession.getSessionId() + " Create new broadcaster");
                broadcaster = createBroadcasterFor(userSession);
            }
        }
        return broadcaster;
    }

    @Override
    public MessageIterator getMessageIterator(@Nonnull String sessionId) {
        // The lookup may create the broadcaster, so the first poll on a live session gets an empty
        // cache rather than null.
        DefaultBroadcaster broadcasterBySession = (DefaultBroadcaster) getBroadcasterBySession(sessionId);
        if (broadcasterBySession != null) {
            return broadcasterBySession.getMessageIterator();
        }
        return null;
    }
    
    public void activate(Map config) {
        // Example: {messageCacheSize=50} gives caches of 50 and the default pool of 3 threads; a
        // String "50" or a 0 falls back to 100.
        cacheSize = getInt(config, MESSAGE_CACHE_SIZE, 100);
        scheduledExecutorService = Executors.newScheduledThreadPool(getInt(config, THREAD_POOL_SIZE, DEFAULT_THREAD_POOL));
    }
    
    public void deactivate() {
        // shutdownNow leaves pending delayed broadcasts unrun. Later broadcastDelayed calls get a
        // RejectedExecutionException, which DefaultBroadcaster turns into a direct cache insert.
        scheduledExecutorService.shutdownNow();
    }
    
    @Override
    @Nonnull
    public Collection<Broadcaster> getBroadcasterByUser(@Nonnull String user) {
        // Builds a new list on each call. The map view is weakly consistent, so broadcasters added
        // or removed during the scan may or may not appear.
        Collection<Broadcaster> broadcasters = new LinkedList<Broadcaster>();
        for (Broadcaster broadcaster : cache.values()) {
            String userName = ((DefaultBroadcaster) broadcaster).getUserName();
            // The match is case-insensitive, so "USER" and "user" select the same sessions, and
            // one user can hold several sessions.
            if (userName.equalsIgnoreCase(user)) {
                broadcasters.add(broadcaster);
            }
        }
        return broadcasters;
    }
    
    @Override
    @Nonnull
    public Collection<Broadcaster> getAllBroadcaster() {
        return new LinkedList<Broadcaster>(cache.values());
    }
    
    @Override
    public boolean registerResource(@Nonnull SuspendedResource resource) {
        // Only looks up and never creates. With no broadcaster, the resource is not attached and
        // false is returned.
        Broadcaster broadcaster = cache.get(resource.getSessionId());
        if (broadcaster != null) {
            LOG.fine("Register resource to broadcaster: " + resource.getSessionId());
            ((DefaultBroadcaster) broadcaster).addResource(resource);
            return true;
        }
        return false;
    }
    
    @Override
    public void unregisterResource(@Nonnull SuspendedResource resource) {
        Broadcaster broadcaster = cache.get(resource.getSessionId());
        if (broadcaster != null) {
            ((DefaultBroadcaster) broadcaster).removeResource(resource);
        }
    }

    public void setUserService(UserSessionService userService) {
        // Subscribes to session-created and session-destroyed events of the bound service;
        // unsetUserService removes the subscription.
        userService.addUserSessionListener(this);
    }
    
    public void unsetUserService(UserSessionService userService) {
        userService.removeUserSessionListener(this);
    }
    
    @Override
    public void userSessionDestroyed(UserSessionEvent e) {
        // Removing first makes later lookups miss. destroy then cancels every waiting resource of
        // that session.
        Broadcaster broadcaster = cache.remove(e.getUserSession().getSessionId());
        if (broadcaster != null) {
            broadcaster.destroy();
            LOG.fine("Broadcaster destroyed for session: " + e.getUserSession());
        }
    }
    
    @Override
    public void userSessionCreated(UserSessionEvent event) {
        final UserSession userSession = event.getUserSession();
        createBroadcasterFor(userSession);
    }
    
    /**
     * Synchronized check-then-put, so two concurrent callers for one session, such as a session
     * event and a first poll, end up with the same broadcaster.
     */
    private synchronized Broadcaster createBroadcasterFor(UserSession userSession) {
        String userName = userSession.getUserName();
        String sessionId = userSession.getSessionId();
        Broadcaster broadcaster = cache.get(sessionId);
        if (broadcaster == null) {
            MessageCache messageCache = new MessageCache(cacheSize);
            broadcaster = new DefaultBroadcaster(scheduledExecutorService, userName, messageCache);
            cache.put(sessionId, broadcaster);
            LOG.fine("Broadcaster created for session: " + userSession);
        }
        return broadcaster;
    }

    /**
     * Only a positive Integer value is used; anything else, including a missing key, yields def.
     */
    private int getInt(Map config, String key, int def) {
        Object value = config.get(key);
        if (value instanceof Integer) {
            int configured = (Integer) value;
            if (configured < 1) {
                LOG.warning("Invalid configuration property for '" + key + "'. Value must be > 0. Value: " + value);
                return def;
            }
            return configured;
        }
        return def;
    }
}

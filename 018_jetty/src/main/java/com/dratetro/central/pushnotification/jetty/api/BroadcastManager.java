/*
 * Contract for finding per-session and per-user Broadcaster objects, getting a session's
 * MessageIterator, and attaching or detaching SuspendedResource objects; the two session lookups
 * may return null.
 */
package com.dratetro.central.pushnotification.jetty.api;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface BroadcastManager {
	    
    @Nullable
    Broadcaster getBroadcasterBySession(@Nonnull String sessionId);
    
    @Nonnull
    Collection<Broadcaster> getBroadcasterByUser(@Nonnull String user);

    @Nonnull
    Collection<Broadcaster> getAllBroadcaster();

    @Nullable
    MessageIterator getMessageIterator(@Nonnull String sessionId);

    boolean registerResource(@Nonnull SuspendedResource resource);
    
    void unregisterResource(@Nonnull SuspendedResource ticket);
}

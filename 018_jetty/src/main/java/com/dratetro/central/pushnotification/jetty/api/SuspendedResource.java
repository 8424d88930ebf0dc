/*
 * A parked request, keyed by session, that can be resumed or cancelled.
 */
package com.dratetro.central.pushnotification.jetty.api;

import javax.annotation.Nonnull;

public interface SuspendedResource {
    
    @Nonnull
    String getSessionId();
    
    void broadcastAndResume();
    
    void cancel();
}

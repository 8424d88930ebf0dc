package com.dratetro.central.pushnotification.jetty.api;

import com.dratetro.central.pushnotification.api.NotificationDTO;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Delivers notifications to the suspended requests registered with it, and resumes those requests.
 */
public interface Broadcaster {

    /**
     * Destroy the BroadCaster and all its SuspendedResources.
     */
    public void destroy();

    /**
     * Broadcast a message
     * @param dto
     *            the Message
     * @param delay
     *            the delay
     * @param unit
     *            the TimeUnit.
     */
    public void broadcastDelayed(@Nonnull NotificationDTO dto, long delay, @Nonnull TimeUnit unit);
}

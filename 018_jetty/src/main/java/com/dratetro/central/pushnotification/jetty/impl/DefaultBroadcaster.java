/*
 * Delivers notifications for one user session. broadcastDelayed puts a message on a pending queue
 * and schedules a runner. The runner later moves queued messages into the session's MessageCache
 * and then resumes every suspended request, so each one re-reads the cache. The broadcast manager
 * attaches and detaches resources; destroy cancels them and blocks further attachment.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.jetty.api.Broadcaster;
import com.dratetro.central.pushnotification.jetty.api.MessageIterator;
import com.dratetro.central.pushnotification.jetty.api.SuspendedResource;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

class DefaultBroadcaster implements Broadcaster {
    
    private final Logger LOG = Logger.getLogger(getClass().getName());

    private final String userName;
    
    private final MessageCache cache;
    
    /**
     * Set once by destroy and never reset. addResource checks it under the same lock, so nothing
     * is attached after destroy finishes.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    
    private final ScheduledExecutorService scheduledExecutorService;
    
    private final Queue<SuspendedResource> resources = new ConcurrentLinkedQueue<SuspendedResource>();

    /**
     * Holds messages waiting for a runner. One runner is scheduled per message, but any runner
     * drains whatever is queued.
     */
    private final ConcurrentLinkedQueue<NotificationDTO> delayedQueue = new ConcurrentLinkedQueue<NotificationDTO>();
    
    public DefaultBroadcaster(@Nonnull ScheduledExecutorService scheduledExecutorService, @Nonnull String userName, @Nonnull MessageCache cache) {
        this.cache = cache;
        this.userName = userName;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Nonnull
    public String getUserName() {
        return userName;
    }

    @Nonnull
    public MessageIterator getMessageIterator() {
        return cache;
    }
    
    @Override
    public void broadcastDelayed(@Nonnull NotificationDTO message, long time , @Nonnull TimeUnit unit) {
        LOG.finest("schedule message for broadcast: "+ message  + " User: " + userName);
        // Queued before scheduling, so the runner finds the message even with a zero delay.
        delayedQueue.offer(message);
        try {
            scheduledExecutorService.schedule(new DelayedBroadcastRunner(), time, unit);
        } catch (RejectedExecutionException e) {
            LOG.fine("cannot schedule message because it has been rejected. Add message to cache");
            // remove returns false when a runner already took the message, which keeps it from
            // being cached twice. A message cached on this path resumes no waiting request.
            if (delayedQueue.remove(message)) {
                cache.addToCache(message);
            }
        }
    }
    
    /**
     * Synchronized with destroy, so a resource cannot slip in between setting disposed and
     * clearing the queue.
     */
    public synchronized void addResource(@Nonnull SuspendedResource resource) {
        if (!disposed.get()) {
            resources.offer(resource);
        }
    }
    
    public void removeResource(@Nonnull SuspendedResource resource) {
        resources.remove(resource);
    }
    
    @Override
    public synchronized void destroy() {
        disposed.set(true);
        for (SuspendedResource resource : resources) {
            resource.cancel();
        }
        resources.clear();
    }
    
    private void broadcastAndResume() {
        // use an iterator
        Iterator<SuspendedResource> iterator = resources.iterator();
        while (iterator.hasNext()) {
            SuspendedResource resource = iterator.next();
            // Each resource is taken off before it is resumed, so a resumed request stays detached
            // and has to register again to wait for the next broadcast.
            iterator.remove();
            resource.broadcastAndResume();
        }
    }
    
    public int getResourceCount() {
        return resources.size();
    }
    
    private class DelayedBroadcastRunner implements Runnable {

        @Override
        public void run() {
            int messageCount = 0;
            // MessageCache's synchronized methods use this same monitor, so holding it makes a
            // whole batch appear to retrieveMessages at once.
            synchronized (cache) {
                NotificationDTO message;
                while ((message = delayedQueue.poll()) != null) {
                    cache.addToCache(message);
                    // At most 100 messages per run. For example, with 150 queued, this run caches
                    // 100 and a later runner, scheduled by one of the other calls, takes the rest.
                    if (++messageCount >= 100) {
                        LOG.finest("Stop message enumeration because mx message count has been reached.");
                        break;
                    }
                }
            }
            
            // A runner that finds the queue already drained resumes nothing.
            if (messageCount > 0) {
                LOG.finest("broadcastAndResume: " + userName + " messageCount: " + messageCount);
                broadcastAndResume();
            }
        }
    }
}

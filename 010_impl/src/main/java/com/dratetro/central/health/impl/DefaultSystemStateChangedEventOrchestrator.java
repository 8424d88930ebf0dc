package com.dratetro.central.health.impl;

import com.dratetro.central.health.api.SystemStateChangedEvent;
import com.dratetro.central.health.api.SystemStateChangedEventOrchestrator;
import com.dratetro.central.health.api.SystemStateChangedListener;

import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fires {@link SystemStateChangedEvent} to registered {@link SystemStateChangedListener}s
 */
public class DefaultSystemStateChangedEventOrchestrator implements SystemStateChangedEventOrchestrator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSystemStateChangedEventOrchestrator.class.getName());

    // LinkedHashSet keeps listeners in registration order,
    // so events are fired in that order
    private final LinkedHashSet<SystemStateChangedListener> listeners = new LinkedHashSet<>();

    /**
     * Fires passed {@link SystemStateChangedEvent} to registered {@link SystemStateChangedListener}s
     */
    @Override
    public void fireSystemStateChanged(SystemStateChangedEvent systemStateChangedEvent) {
        // Listeners run while the lock is held, so add and remove wait until every listener
        // returns. A listener that throws stops the remaining listeners, and the exception reaches
        // the caller.
        synchronized (listeners) {
            LOGGER.info("Handling {} with {} listener(s)", SystemStateChangedEvent.class.getSimpleName(), listeners.size());
            for (SystemStateChangedListener listener : listeners) {
                listener.onSystemStateChanged(systemStateChangedEvent);
            }
        }
        LOGGER.info("{} is handled", SystemStateChangedEvent.class.getSimpleName());
    }

    /**
     * Registers {@link SystemStateChangedListener} to be notified on system state changes
     */
    public void addSystemStateChangedListener(SystemStateChangedListener listener) {
        synchronized (listeners) {
            // Adding a listener that is already present changes nothing, but the registration
            // message is still logged.
            listeners.add(listener);
            LOGGER.info("Discovered and registered {}", listener.getClass().getName());
        }
    }

    /**
     * Unregisters {@link SystemStateChangedListener}, which will no longer be notified on system state changes
     */
    public void removeSystemStateChangedListener(SystemStateChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            LOGGER.info("{} is successfully unregistered", listener.getClass().getName());
        }
    }

    protected void activate() {
        LOGGER.info("Activated and ready to orchestrate events");
    }

    protected void deactivate() {
        LOGGER.info("Deactivated");
    }
}

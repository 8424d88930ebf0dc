package com.dratetro.central.health.api;

/**
 * {@link SystemStateChangedEventOrchestrator} is used to dispatch messages to concrete implementations of {@link
 * SystemStateChangedListener}.
 */
public interface SystemStateChangedEventOrchestrator {
    void fireSystemStateChanged(SystemStateChangedEvent event);

    /**
     * Listeners added here are dispatched events passed to fireSystemStateChanged until they are
     * removed.
     */
    void addSystemStateChangedListener(SystemStateChangedListener listener);

    void removeSystemStateChangedListener(SystemStateChangedListener listener);
}

package com.dratetro.central.health.api;

/**
 * Fired by a SystemStateChangedEventOrchestrator when the diagnosed SystemState changes.
 */
public class SystemStateChangedEvent {

    private final SystemState systemState;

    public SystemStateChangedEvent(SystemState systemState) {
        this.systemState = systemState;
    }

    public SystemState getSystemState() {
        return this.systemState;
    }
}

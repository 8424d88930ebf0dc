/*
 * Callback contract for receiving SystemStateChangedEvent notifications dispatched by a
 * SystemStateChangedEventOrchestrator.
 */
package com.dratetro.central.health.api;

public interface SystemStateChangedListener {

    void onSystemStateChanged(SystemStateChangedEvent event);
}

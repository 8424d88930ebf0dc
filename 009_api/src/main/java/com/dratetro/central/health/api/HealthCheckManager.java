/*
 * Contract for registering HealthCheckService instances and a SystemStateChangedEventOrchestrator,
 * running a diagnosis that yields a SystemState, and reading back the last SystemState.
 */
package com.dratetro.central.health.api;

public interface HealthCheckManager {

    SystemState diagnose(boolean fireEventListeners);

    SystemState getLastState();

    void addHealthCheckService(HealthCheckService healthCheckService);

    void removeHealthCheckService(HealthCheckService healthCheckService);

    void setSystemStateChangedEventOrchestrator(SystemStateChangedEventOrchestrator orchestrator);
}

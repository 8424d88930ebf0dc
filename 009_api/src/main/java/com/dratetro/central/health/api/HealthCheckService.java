/*
 * Single-method contract whose implementations report a ComponentState each time they are asked to
 * diagnose.
 */
package com.dratetro.central.health.api;

public interface HealthCheckService {
    ComponentState diagnose();
}

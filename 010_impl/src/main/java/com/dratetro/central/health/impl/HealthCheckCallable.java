package com.dratetro.central.health.impl;

import com.dratetro.central.health.api.ComponentState;
import com.dratetro.central.health.api.HealthCheckService;

import java.util.concurrent.Callable;

/**
 * Wraps health check call into {@link Callable} to be submitted to concurrent execution
 */
class HealthCheckCallable implements Callable<ComponentState> {
    private final HealthCheckService healthCheckService;

    HealthCheckCallable(HealthCheckService healthCheckService) {
        this.healthCheckService = healthCheckService;
    }

    @Override
    public ComponentState call() throws Exception {
        // Any exception thrown here reaches ConcurrentHealthCheck as an ExecutionException. A null
        // result is passed on unchanged.
        return healthCheckService.diagnose();
    }
}

package com.dratetro.central.launcher.it.health;

import com.dratetro.central.health.api.ComponentState;
import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.HealthCheckService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Test bundle content for HealthIT: a health check service that always reports ILL. */
public class IllHealthCheck implements HealthCheckService, BundleActivator {

    @Override
    public ComponentState diagnose() {
        return new ComponentState("ill-test-component", Condition.ILL);
    }

    @Override
    public void start(BundleContext context) {
        context.registerService(HealthCheckService.class.getName(), this, null);
    }

    @Override
    public void stop(BundleContext context) {
    }
}

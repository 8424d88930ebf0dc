/*
 * Binds one health check manager at a time and publishes a heartbeat REST resource built on it as
 * a singleton. setHealthCheckManager stores the manager and adds one resource wrapping it;
 * unsetHealthCheckManager with that same instance clears the field and empties the singleton set.
 * A bind while a manager is already held is ignored with a warning, so the old manager must be
 * unbound before a new one takes effect.
 */
package com.dratetro.central.health.ui.rest;

import com.dratetro.central.health.api.HealthCheckManager;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Health monitoring REST resources provider.
 */
public class HealthMonitoringRestProvider implements SingletonsProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthMonitoringRestProvider.class.getName());
    private static final String CANNOT_SET_NULL_MANAGER_MESSAGE =
            "Discovered null health check manager argument. Null value cannot be bound";
    private static final String CANNOT_UNSET_NULL_MANAGER_MESSAGE =
            "Discovered null health check manager argument. Null value cannot be unbound";

    /* Singletons container */
    private final Set<Object> singletons = new HashSet<>();

    /* Bound health check manager */
    HealthCheckManager healthCheckManager;

    /**
     * Returns the live set rather than a copy, so callers see the resource appear on bind and
     * vanish on unbind; it is empty before any bind.
     */
    @Override
    public Set<?> getSingletons() {
        return singletons;
    }

    /**
     * Sets health check manager used by the REST application collecting diagnosis from service providers.
     * 
     * @param healthCheckManager health check manager to bind
     */
    public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
        // Checked before the null argument, so binding null while a manager is held only warns
        // instead of throwing.
        if (this.healthCheckManager != null) {
            LOGGER.warn(
                    String.format("Health check manager is already bound. Unbind old reference %s first",
                            this.healthCheckManager.getClass().getName()));
            return;
        }
        if (healthCheckManager == null) {
            LOGGER.warn(CANNOT_SET_NULL_MANAGER_MESSAGE);
            throw new IllegalArgumentException(CANNOT_SET_NULL_MANAGER_MESSAGE);
        }
        LOGGER.info(String.format("Discovered and bound health check manager %s",
                healthCheckManager.getClass().getName()));
        this.healthCheckManager = healthCheckManager;
        // The resource constructor would also reject null, but null was already excluded above.
        singletons.add(new HealthMonitoringResource(healthCheckManager));
        LOGGER.info("REST resource initialized");
    }

    /**
     * Unsets health check manager used by the REST application collecting diagnosis from service providers.
     * 
     * @param healthCheckManager health check manager to unbind
     */
    public void unsetHealthCheckManager(HealthCheckManager healthCheckManager) {
        // This runs before the null check, so unbinding when nothing is bound returns quietly even
        // for a null argument.
        if (this.healthCheckManager == null) {
            LOGGER.warn("Health check manager is not bound yet. Bind reference first");
            return;
        }
        if (healthCheckManager == null) {
            LOGGER.warn(CANNOT_UNSET_NULL_MANAGER_MESSAGE);
            throw new IllegalArgumentException(CANNOT_UNSET_NULL_MANAGER_MESSAGE);
        } else if (healthCheckManager == this.healthCheckManager) {
            this.healthCheckManager = null;
            singletons.clear();
            LOGGER.info("REST resource destroyed");
            LOGGER.info(String.format("Health check manager %s is successfully unbound",
                    healthCheckManager.getClass().getName()));
        } else {
            LOGGER.warn(String.format("Health check manager %s is not unbound because it was not bound before",
                    healthCheckManager.getClass().getName()));
        }
    }
}

package com.dratetro.central.health.ui.rest;

import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.HealthCheckManager;
import com.dratetro.central.services.rest.annotation.Unsecured;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic system health monitoring resource.
 */
@Path("/heartbeat")
@Produces("text/plain")
public class HealthMonitoringResource {
    
    /* Class logger */
    private final static Logger LOGGER = LoggerFactory.getLogger(HealthMonitoringResource.class.getName());
    
    /* Health check manager */
    private final HealthCheckManager healthCheckManager;

    /**
     * Constructor.
     * 
     * @param healthCheckManager health check manager
     */
    public HealthMonitoringResource(final HealthCheckManager healthCheckManager) {
        // Rejecting null here keeps every later health check from failing on a missing manager.
        if (null == healthCheckManager) {
            throw new IllegalArgumentException("HealthMonitoringResource.healthCheckManager may not be null");
        }
        this.healthCheckManager = healthCheckManager;
    }

    /**
     * Health check without failover check.
     * 
     * @return health check result {@link Response}
     */
    @GET
    @Unsecured
    public Response heartbeat() {
        // Passes false, so this path diagnoses without firing the manager's event listeners.
        return check(false);
    }
    
    /**
     * Health check with failover check.
     * 
     * @return health check result {@link Response}
     */
    @GET
    @Unsecured
    @Path("with-failover")
    public Response heartbeatWithFailover() {
        // Passes true, so this path also fires the event listeners for the failover check.
        return check(true);
    }
    
    /**
     * Generic check
     * 
     * @param fireEventListeners true if failover conditions check needed
     * @return health check result {@link Response}
     */
    private Response check(final boolean fireEventListeners) {
        LOGGER.debug("Health check started (fire event listeners: {})", fireEventListeners);
        final Condition result = healthCheckManager.diagnose(fireEventListeners).getCondition();
        LOGGER.debug("Health check finished. Result: [" + result + "]");
        // The status is always 200, whatever the condition, so callers must read the plain-text
        // condition in the body.
        return Response.ok(result).build();
    }
}

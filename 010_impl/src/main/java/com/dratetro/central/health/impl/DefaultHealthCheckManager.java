/*
 * Keeps the registered health check services and an optional event orchestrator, runs a concurrent
 * check on demand, and remembers the latest result. diagnose passes the shared service set to a
 * new ConcurrentHealthCheck, stores what it returns, and fires a change event only when the caller
 * asks, an orchestrator is set, and the result is either the first one or has a different
 * condition from the previous one. add and remove lock the same set that the check locks, so
 * registration waits for a running check to finish. activate and deactivate only log.
 */
package com.dratetro.central.health.impl;

import com.dratetro.central.health.api.HealthCheckManager;
import com.dratetro.central.health.api.HealthCheckService;
import com.dratetro.central.health.api.SystemState;
import com.dratetro.central.health.api.SystemStateChangedEvent;
import com.dratetro.central.health.api.SystemStateChangedEventOrchestrator;
import com.dratetro.central.monitoring.performance.api.Monitor;
import com.dratetro.central.monitoring.performance.impl.domain.simple.SimpleMonitor;
import com.dratetro.central.utility.ClassUtils;

import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHealthCheckManager implements HealthCheckManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultHealthCheckManager.class.getName());
    private static final String CANNOT_ADD_NULL_SERVICE_MESSAGE =
            "Discovered null health check service argument. Null cannot be registered";
    private static final String CANNOT_REMOVE_NULL_SERVICE_MESSAGE =
            "Discovered null health check service argument. Null cannot be unregistered";

    /**
     * {@link SystemStateChangedEventOrchestrator} to propagate system changes
     */
    private SystemStateChangedEventOrchestrator systemStateChangedEventOrchestrator;

    /**
     * Registered {@link HealthCheckService}s
     */
    final LinkedHashSet<HealthCheckService> healthCheckServices = new LinkedHashSet<>();
    /**
     * Null until the first diagnose call, so getLastState returns null before then.
     */
    private SystemState lastState;

    public SystemState diagnose(boolean fireEventListeners) {
        // The previous state must be captured before lastState is overwritten, because the change
        // test compares the two.
        SystemState oldState = lastState; // save the previous state to fire events if needed

        Monitor healthCheckMonitor = new SimpleMonitor("health", "DefaultHealthCheckManager#diagnose[concurrentHealthCheck]");

        try {
            lastState = new ConcurrentHealthCheck(healthCheckServices).perform();
        } finally {
            // Stopping in finally means the monitor is stopped even when perform throws; in that
            // case lastState keeps its old value.
            healthCheckMonitor.stop();
        }

        // lastState is updated even when no event is fired, so a change seen with
        // fireEventListeners false is not reported by a later call whose condition stays the same.
        if (canFireEventListeners(fireEventListeners) && stateChanged(oldState)) {

            Monitor fireSystemStateChangedMonitor = new SimpleMonitor("health", "DefaultHealthCheckManager#diagnose[fireEventListeners]");

            try {
                systemStateChangedEventOrchestrator.fireSystemStateChanged(new SystemStateChangedEvent(lastState));
            } finally {
                fireSystemStateChangedMonitor.stop();
            }
        }

        return lastState;
    }

    private boolean canFireEventListeners(boolean fireEventListeners) {
        // The orchestrator is optional; when it is unset, events are skipped silently rather than
        // failing.
        return fireEventListeners && systemStateChangedEventOrchestrator != null;
    }

    private boolean stateChanged(SystemState oldState) {
        // The null check comes first so conditionChanged is never called with a null old state.
        // Example: null → true; HEALTHY then ILL → true; ILL then ILL → false, even if the
        // component set differs.
        return noStateSaved(oldState) || conditionChanged(oldState);
    }

    private boolean conditionChanged(SystemState oldState) {
        return lastState.getCondition() != oldState.getCondition();
    }

    private boolean noStateSaved(SystemState oldState) {
        return oldState == null;
    }

    public SystemState getLastState() {
        return lastState;
    }

    protected void activate() {
        LOGGER.info("Activated and ready for health monitoring");
    }
    protected void deactivate() {
        LOGGER.info("Deactivated");
    }

    /**
     * Registers health check service
     */
    public void addHealthCheckService(HealthCheckService healthCheckService) {
        if (healthCheckService == null) {
            LOGGER.warn(CANNOT_ADD_NULL_SERVICE_MESSAGE);
            // Null is rejected before the lock is taken, so the caller gets
            // IllegalArgumentException and the set is untouched.
            throw new IllegalArgumentException(CANNOT_ADD_NULL_SERVICE_MESSAGE);
        }
        synchronized (healthCheckServices) {
            // add returns false for a service equal to one already held, so a duplicate is logged
            // and ignored rather than checked twice.
            if (healthCheckServices.add(healthCheckService)) {
                LOGGER.info("Discovered and registered {}", healthCheckService.getClass().getName());
            } else {
               LOGGER.warn("Discovered {} is already registered", healthCheckService.getClass().getName());
            }
        }
    }

    /**
     * Unregisters health check service
     */
    public void removeHealthCheckService(HealthCheckService healthCheckService) {
        if (healthCheckService == null) {
            LOGGER.warn(CANNOT_REMOVE_NULL_SERVICE_MESSAGE);
            throw new IllegalArgumentException(CANNOT_REMOVE_NULL_SERVICE_MESSAGE);
        }
        synchronized (healthCheckServices) {
            // Removing an unregistered service is only logged, not treated as an error.
            if (healthCheckServices.remove(healthCheckService)) {
                LOGGER.info("{} is successfully unregistered", healthCheckService.getClass().getName());
            } else {
                LOGGER.warn("{} is not unregistered because it was not registered before", healthCheckService.getClass().getName());
            }
        }
    }

    /**
     * Registers {@link SystemStateChangedEventOrchestrator} to fire
     * {@link SystemStateChangedEvent}s
     */
    public void setSystemStateChangedEventOrchestrator(SystemStateChangedEventOrchestrator systemStateChangedEventOrchestrator) {
        // Replaces any orchestrator already set without checking it.
        this.systemStateChangedEventOrchestrator = systemStateChangedEventOrchestrator;
        LOGGER.info("Discovered and registered {}", ClassUtils.getClassNameSafely(systemStateChangedEventOrchestrator));
    }

    /**
     * Unregisters previously registered {@link SystemStateChangedEventOrchestrator}
     */
    public void unsetSystemStateChangedEventOrchestrator(SystemStateChangedEventOrchestrator systemStateChangedEventOrchestrator) {
        // The comparison is by reference: passing a different instance leaves the current
        // orchestrator in place, and passing null while none is set counts as a successful
        // unregistration.
        if (systemStateChangedEventOrchestrator == this.systemStateChangedEventOrchestrator) {
            this.systemStateChangedEventOrchestrator = null;
            LOGGER.info("{} is successfully unregistered", ClassUtils.getClassNameSafely(systemStateChangedEventOrchestrator));
        } else {
            LOGGER.warn("{} is not unregistered because it was not registered before", ClassUtils.getClassNameSafely(systemStateChangedEventOrchestrator));
        }
    }
}

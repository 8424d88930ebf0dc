/*
 * Runs every registered health check in parallel and folds the results into one system state.
 * perform locks the shared service set, builds a thread pool sized to that set, submits one task
 * per service, then takes exactly as many results as it submitted, in completion order, and shuts
 * the pool down in a finally block. The overall condition starts HEALTHY and turns ILL on any
 * non-healthy component, any check that throws, or an interruption, while null results are
 * skipped. The pool, completion service and futures are per-instance state, and the manager builds
 * a new instance for each diagnose call.
 */
package com.dratetro.central.health.impl;

import com.dratetro.central.health.api.ComponentState;
import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.HealthCheckService;
import com.dratetro.central.health.api.SystemState;
import com.dratetro.central.utility.ExceptionUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs concurrent health check of {@link HealthCheckService} instances.
 */
class ConcurrentHealthCheck {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConcurrentHealthCheck.class.getName());
    private static final String SYSTEM_CHECK_RESULT_LOG_MESSAGE_FORMAT = "Health check done. {}";
    private static final String COMPONENT_CHECK_RESULT_LOG_MESSAGE_FORMAT = "{} component condition is {}";
    /**
     * The same set instance the manager registers into; it doubles as the lock that keeps
     * registration and checking apart.
     */
    private final LinkedHashSet<HealthCheckService> healthCheckServices;

    /**
     * Instantiates object with all concurrently checked components
     */
    ConcurrentHealthCheck(LinkedHashSet<HealthCheckService> healthCheckServices) {
        this.healthCheckServices = healthCheckServices;
    }

    private ExecutorService executorService;
    private CompletionService<ComponentState> completionService;
    /**
     * Its size sets how many results the wait loop takes.
     */
    private final List<Future<ComponentState>> futures = new LinkedList<>();

    private void initializeConcurrentContext() {
        // One thread per service lets all checks run at once; newFixedThreadPool rejects a size of
        // zero, which is why perform handles an empty set without calling this.
        executorService = Executors.newFixedThreadPool(
                healthCheckServices.size());
        completionService = new ExecutorCompletionService<>(executorService);
    }

    private void cleanupConcurrentContext() {
        if (executorService != null) {
            // shutdown accepts no new tasks but lets running checks finish and does not wait for
            // them, so checks left behind by an interruption keep running in the background.
            executorService.shutdown();
        }
    }

    /**
     * Calls and aggregate all health check results into system state object
     */
    SystemState perform() {
        LOGGER.debug("Health check started");
        SystemState systemState;
        // Holding the lock while submitting stops add or remove from changing the set during
        // iteration, which would otherwise raise ConcurrentModificationException.
        synchronized (healthCheckServices) {
            if (!healthCheckServices.isEmpty()) {
                initializeConcurrentContext();
                try {
                    submitChecksConcurrently();
                    systemState = waitForCheckResultsAndAnalyzeThem();
                } finally {
                    cleanupConcurrentContext();
                }
            } else {
                // No services means no pool is created, and the system counts as HEALTHY with no
                // component states.
                systemState = new SystemState(Collections.emptySet(), Condition.HEALTHY);
            }
        }
        // Logging happens after the lock is released, so registration is not held up by it.
        if (systemState.getCondition() == Condition.HEALTHY) {
            LOGGER.debug(SYSTEM_CHECK_RESULT_LOG_MESSAGE_FORMAT, "All vital subsystems are alive");
        } else {
            LOGGER.warn(SYSTEM_CHECK_RESULT_LOG_MESSAGE_FORMAT, "At least one of vital subsystems is down");
        }
        return systemState;
    }

    private void submitChecksConcurrently() {
        for (HealthCheckService healthCheckService : healthCheckServices) {
            futures.add(completionService.submit(new HealthCheckCallable(healthCheckService)));
        }
    }

    private SystemState waitForCheckResultsAndAnalyzeThem() {
        Set<ComponentState> componentStates = new LinkedHashSet<>();
        Condition overallCondition = Condition.HEALTHY;
        int i = 0;
        // Exactly one take per submitted check. Null and failed iterations still count, because
        // the increment is in the condition. An interruption ends the loop.
        while (i++ < futures.size()) {
            try {
                // results are taken in completion order
                Future<ComponentState> componentStateFuture = completionService.take();
                // This get does not block because take only returns completed futures; if the
                // service's diagnose threw, the exception arrives wrapped in ExecutionException.
                ComponentState componentState = componentStateFuture.get();
                if (componentState == null) {
                    LOGGER.warn("Health check service returned null state. This health check " +
                            "will be ignored and will not affect overall system condition");
                    continue;
                }
                // States that are equal by equals collapse into one entry; insertion order follows
                // completion order, not registration order.
                componentStates.add(componentState);
                if (componentState.getCondition() != Condition.HEALTHY) {
                    // Once ILL, the condition is never reset to HEALTHY by later results, so one
                    // bad component out of three still makes the system ILL.
                    overallCondition = Condition.ILL;
                }
                logComponentState(componentState);
            } catch (InterruptedException e) {
                LOGGER.warn(String.format("Health check was interrupted. %s", ExceptionUtils.toCauseString(e)), e);
                // the real condition is unknown here,
                // so ILL is assumed as the safest option
                overallCondition = Condition.ILL;
                // Restoring the interrupt flag lets the caller see the interruption; the returned
                // state holds only the components collected before it.
                Thread.currentThread().interrupt();
                break;
            } catch (ExecutionException e) {
                LOGGER.warn(String.format("Health check service threw exception. %s", ExceptionUtils.toDetailsString(e)), e);
                overallCondition = Condition.ILL;
            }
        }
        // Example: three services returning HEALTHY, null and ILL give two component states and an
        // ILL condition.
        return new SystemState(componentStates, overallCondition);
    }

    private void logComponentState(ComponentState componentState) {
        if (componentState.getCondition() == Condition.HEALTHY) {
            LOGGER.debug(
                    COMPONENT_CHECK_RESULT_LOG_MESSAGE_FORMAT,
                    componentState.getName(),
                    componentState.getCondition());
        } else {
            LOGGER.warn(
                    COMPONENT_CHECK_RESULT_LOG_MESSAGE_FORMAT,
                    componentState.getName(),
                    componentState.getCondition());
        }
    }
}

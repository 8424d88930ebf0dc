package com.dratetro.central.services.process.threads;

import com.dratetro.central.performance.PerformanceProperties;
import com.dratetro.central.utility.PropertyUtils;

import java.util.concurrent.ExecutorService;

public class ExecutorServiceFactory {

    /**
     * Property holding the average number of non-waiting background processes per user.
     * The thread limit of the executor is this value multiplied by the maximum number of
     * concurrent users per node.
     */
    private static final String AVERAGE_NO_WAIT_BACKGROUND_PROCESSES_PER_USER_PROPERTY_NAME =
            "com.dratetro.central.background.processes.performance.avg.no.wait.jobs.per.user";
    private static final int DEFAULT_AVERAGE_NO_WAIT_BACKGROUND_PROCESSES_PER_USER = 5;

    /**
     * The thread limit is computed on every call, so each new executor reflects the property
     * values at that moment.
     */
    public ExecutorService newExecutorService() {
        return new BlockingThreadPoolExecutor(computeMaxThreads());
    }

    /**
     * Example: 20 concurrent users per node times the default 5 gives a limit of 100 threads.
     */
    private int computeMaxThreads() {
        return PerformanceProperties.getMaxConcurrentUsersPerNode() *
                getAverageNumberOfNonWaitingBackgroundProcessesPerUser();
    }

    private int getAverageNumberOfNonWaitingBackgroundProcessesPerUser() {
        return PropertyUtils.getIntProperty(AVERAGE_NO_WAIT_BACKGROUND_PROCESSES_PER_USER_PROPERTY_NAME,
                DEFAULT_AVERAGE_NO_WAIT_BACKGROUND_PROCESSES_PER_USER);
    }
}

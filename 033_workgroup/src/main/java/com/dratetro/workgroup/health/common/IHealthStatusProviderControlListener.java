package com.dratetro.workgroup.health.common;

/**
 * A health status provider that the health producer starts, stops, puts to sleep and wakes.
 */
public interface IHealthStatusProviderControlListener {

    void start();

    void stop();

    void sleep();

    void wake();
}

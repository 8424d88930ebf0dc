/*
 * Returns the performance statistics recorded for one domain name.
 */
package com.dratetro.central.monitoring.performance.api;

public interface PerformanceStatsProvider {
	PerformanceStats retrievePerformanceStats(String domain);
}

/*
 * Answers statistics requests by asking the CSV measurement repository's static lookup for a
 * domain's monitor statistics. A new PerformanceStats object is built and filled on each call, so
 * callers never share one.
 */
package com.dratetro.central.monitoring.performance.impl.provider.basic;

import com.dratetro.central.monitoring.performance.api.PerformanceStats;
import com.dratetro.central.monitoring.performance.api.PerformanceStatsProvider;
import com.dratetro.central.monitoring.performance.impl.repository.csv.CsvMeasurementValueRepository;

public class DefaultPerformanceStatsProviderImpl implements PerformanceStatsProvider {

	@Override
	public PerformanceStats retrievePerformanceStats(String domain) {
		// The statistics of the values that the repository saved for the domain.
		PerformanceStats stats = new PerformanceStats();
		stats.setMonitorStats(CsvMeasurementValueRepository.getMonitorStats(domain));
		return stats;
	}
}

package com.dratetro.central.monitoring.performance.impl.provider.basic;

import com.dratetro.central.monitoring.performance.api.PerformanceStats;
import com.dratetro.central.monitoring.performance.api.PerformanceStatsProvider;

public class DefaultPerformanceStatsProviderImpl implements PerformanceStatsProvider {

	@Override
	public PerformanceStats retrievePerformanceStats(String domain) {
		// Ignores the domain and always returns stats with an empty monitor list.
		return new PerformanceStats();
	}
}

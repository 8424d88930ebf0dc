/*
 * Serializable carrier for per-monitor statistics; the list is an immutable empty list until a
 * setter replaces it.
 */
package com.dratetro.central.monitoring.performance.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PerformanceStats implements Serializable {

	private List<MonitorStats> monitorStats = Collections.emptyList();

	public final List<MonitorStats> getMonitorStats() {
		return monitorStats;
	}
	
	public final void setMonitorStats(List<MonitorStats> monitors) {
		this.monitorStats = monitors;
	}
}

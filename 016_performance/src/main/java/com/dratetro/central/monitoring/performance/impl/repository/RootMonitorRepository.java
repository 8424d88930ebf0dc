/*
 * Stores a root monitor once its whole nested run has stopped.
 */
package com.dratetro.central.monitoring.performance.impl.repository;

import com.dratetro.central.monitoring.performance.api.Monitor;

public interface RootMonitorRepository {
	void saveRootMonitor(Monitor mon);
}

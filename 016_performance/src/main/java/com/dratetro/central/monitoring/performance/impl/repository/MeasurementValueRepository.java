/*
 * Stores one measurement; monitors call it on stop when logging is enabled.
 */
package com.dratetro.central.monitoring.performance.impl.repository;

import com.dratetro.central.monitoring.performance.api.MeasurementValue;

public interface MeasurementValueRepository {
	void saveMeasurementValue(MeasurementValue mv);
}

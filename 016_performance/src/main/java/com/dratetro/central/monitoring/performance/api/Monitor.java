/*
 * A nestable timer that is started with details, stopped, and then read together with its
 * children.
 */
package com.dratetro.central.monitoring.performance.api;

import java.util.List;

public interface Monitor {
	void start(MeasurementValue.Details details);
	void stop();
	MeasurementValue getMeasurementValue();
	List<Monitor> getChildren();
}

/*
 * Names a measurement domain and the detail keys its measurements use.
 */
package com.dratetro.central.monitoring.performance.api;

public interface Domain {
	public String name();
	public MeasurementValue.Details.Key[] detailKeys();
}

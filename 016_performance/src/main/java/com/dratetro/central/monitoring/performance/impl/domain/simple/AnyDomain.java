/*
 * Singleton catch-all domain named "any" that declares no detail keys; every caller of get()
 * shares the same instance and its empty key array.
 */
package com.dratetro.central.monitoring.performance.impl.domain.simple;

import com.dratetro.central.monitoring.performance.api.Domain;
import com.dratetro.central.monitoring.performance.api.MeasurementValue;

public class AnyDomain implements Domain {

	private static final Domain INSTANCE = new AnyDomain();
	
	private final MeasurementValue.Details.Key[] keys = {};
	
	private AnyDomain() { }
	
	@Override
	public String name() { return "any"; }

	@Override
	public MeasurementValue.Details.Key[] detailKeys() { return keys; }
	
	public static Domain get() { return INSTANCE; }

}

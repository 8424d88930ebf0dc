/*
 * Singleton domain for HTTP request monitoring, named by HttpMonitor's domain constant and
 * exposing the three enum keys as its detail keys.
 */
package com.dratetro.central.monitoring.performance.impl.domain.http;

import com.dratetro.central.monitoring.performance.api.Domain;
import com.dratetro.central.monitoring.performance.api.MeasurementValue;

public class HttpDomain implements Domain {

	private static final Domain INSTANCE = new HttpDomain();
	
	/**
	 * Built once from the enum, so every call returns the same array.
	 */
	private final MeasurementValue.Details.Key[] keys = Keys.values();
	
	private HttpDomain() { }
	
	@Override
	public String name() { return HttpMonitor.DOMAIN; }

	@Override
	public MeasurementValue.Details.Key[] detailKeys() { return keys; }
	
	public static Domain get() { return INSTANCE; }
	
	public static enum Keys implements MeasurementValue.Details.Key { USER_NAME, SESSION_ID, HOST_IP }

}

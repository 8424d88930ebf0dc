/*
 * Monitor for arbitrary domain and name strings that starts timing as soon as it is constructed,
 * with no details and no preset branch id.
 */
package com.dratetro.central.monitoring.performance.impl.domain.simple;

import com.dratetro.central.monitoring.performance.api.MeasurementValue;
import com.dratetro.central.monitoring.performance.api.MonitorId;
import com.dratetro.central.monitoring.performance.impl.provider.basic.BaseDefaultMonitorImpl;

public class SimpleMonitor extends BaseDefaultMonitorImpl {

	public SimpleMonitor(String domain, String name) {
		super(new MonitorId(domain, name));
		this.start(MeasurementValue.Details.NONE);
	}
	
}

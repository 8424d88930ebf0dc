/*
 * Times one HTTP request. The monitor id takes the request URI as its name and a request header as
 * its branch id, and timing starts in the constructor with details read from the request.
 */
package com.dratetro.central.monitoring.performance.impl.domain.http;

import com.dratetro.central.monitoring.performance.api.MeasurementValue;
import com.dratetro.central.monitoring.performance.api.MonitorId;
import com.dratetro.central.monitoring.performance.impl.provider.basic.BaseDefaultMonitorImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpMonitor extends BaseDefaultMonitorImpl {
	
	public static final String DOMAIN = "http";
	
	static final String REQUEST_UID_HEADER = "X-Avid-IPC-Request-UID";

	public HttpMonitor(HttpServletRequest request) {
		// A missing header gives a null branch id, which a root monitor replaces with a random
		// UUID at start.
		super(new MonitorId(DOMAIN, request.getRequestURI(), request.getHeader(REQUEST_UID_HEADER)));
		this.start(extractDetails(request));
	}
	
	private MeasurementValue.Details extractDetails(HttpServletRequest request) {
		MeasurementValue.Details result = new MeasurementValue.Details(HttpDomain.Keys.values());
		
		// Passing false avoids creating a session; without one, only the client address is
		// recorded.
		final HttpSession session = request.getSession(false);
		if (session != null) { 
			result.add(HttpDomain.Keys.USER_NAME, session.getAttribute("user"));
			result.add(HttpDomain.Keys.SESSION_ID, session.getId());
		}
		result.add(HttpDomain.Keys.HOST_IP, request.getRemoteAddr());
		
		return result;
	}
	
}

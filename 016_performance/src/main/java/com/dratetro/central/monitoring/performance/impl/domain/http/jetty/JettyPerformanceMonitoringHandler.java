/*
 * Jetty handler wrapper that times every request passing through it, creating the HTTP monitor
 * before delegating and stopping it afterwards.
 */
package com.dratetro.central.monitoring.performance.impl.domain.http.jetty;

import com.dratetro.central.monitoring.performance.api.Monitor;
import com.dratetro.central.monitoring.performance.impl.domain.http.HttpMonitor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.HandlerWrapper;

public class JettyPerformanceMonitoringHandler extends HandlerWrapper {
	
	@Override
	public final void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch) throws IOException, ServletException {
		
		final Monitor monitor = new HttpMonitor(request);
		try {
		
			super.handle(target, request, response, dispatch);
			
		} finally {
			monitor.stop();
		}
	}
	
}

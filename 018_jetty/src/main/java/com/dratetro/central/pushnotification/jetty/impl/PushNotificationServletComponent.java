/*
 * Publishes a single push servlet at /push, built in activate with the bound broadcast manager and
 * a suspend timeout.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.jetty.api.BroadcastManager;
import com.dratetro.central.services.serviceutil.ServletDefinition;
import com.dratetro.central.services.serviceutil.ServletProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

public class PushNotificationServletComponent implements ServletProvider {

	private static final String SERVLET_URL = "/push";

	private BroadcastManager broadcastManager;

	private Collection<ServletDefinition> servlets;

	public static final String TIMEOUT = "suspendTimeout";

	/**
	 * setBroadcastManager must be called before this, since the servlet keeps the reference it
	 * gets here. getServlets returns null until activate runs.
	 */
	public void activate(Map config) {
		long timeout = 10000;
		if (config.containsKey(TIMEOUT)) {
			// suspendTimeout must be a Long, or the cast throws ClassCastException; when it is
			// absent, the timeout is 10000.
			timeout = (Long) config.get(TIMEOUT);
		}
		PushNotificationServlet servlet = new PushNotificationServlet(broadcastManager, timeout);
		ServletDefinition definition = new ServletDefinition(SERVLET_URL, servlet, new Properties());
		servlets = Collections.singletonList(definition);
	}

	public void setBroadcastManager(BroadcastManager broadcastManager) {
		this.broadcastManager = broadcastManager;
	}

	public void unsetBroadcastHandler(BroadcastManager broadcastManager) {
		this.broadcastManager = null;
	}

	@Override
	public Collection<ServletDefinition> getServlets() {
		return servlets;
	}

	@Override
	public void servletsRegistered() {

	}
}

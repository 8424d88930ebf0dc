/*
 * Sends notifications by asking a BroadcastManager for the matching broadcasters (per user, per
 * HTTP session, or all of them) and scheduling each delivery after a delay in milliseconds.
 * activate reads that delay from a configuration map. setBroadcastManager must run before any push
 * call, because the push methods use the manager directly. unsetBroadcastHandler clears the
 * reference again.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.api.ServerPush;
import com.dratetro.central.pushnotification.jetty.api.BroadcastManager;
import com.dratetro.central.pushnotification.jetty.api.Broadcaster;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ServerPushComponent implements ServerPush {

	private final Logger LOG = Logger.getLogger(getClass().getName());
	
	/**
	 * This property sets the delay in milliseconds.
	 */
	private static final long DEFAULT_DELAY = 1000;
	private static final String DELAY = "broadcastDelay";
	private long delay = DEFAULT_DELAY;
	
	private BroadcastManager broadcastManager;

	public void activate(Map config) {
		Object value = config.get(DELAY);
		// Only a Long value is taken; an Integer, a String or an absent key leaves the delay
		// unchanged.
		if (value instanceof Long) {
			long delay = (Long) value;
			// A value such as 0 or -5 is rejected with a warning, and the current delay is kept.
			if (delay < 1) {
				LOG.warning("Invalid configuration value for " + DELAY + ". Value must be > 0");
			} else {
				this.delay = delay;
			}
		}
	}

	/**
	 * Sets the broadcast manager used to look up the broadcasters.
	 * 
	 * @param broadcastManager
	 *            the {@link BroadcastManager} to use.
	 */
	public void setBroadcastManager(BroadcastManager broadcastManager) {
		this.broadcastManager = broadcastManager;
	}

	/**
	 * Unbind callback for the broadcast manager; clears the reference if it is the given instance.
	 * 
	 * @param broadcastManager
	 *            the {@link BroadcastManager} passed by the caller.
	 */
	public void unsetBroadcastHandler(BroadcastManager broadcastManager) {
		// Compared by identity, so unbinding some other instance keeps the current manager.
		if (this.broadcastManager == broadcastManager) {
			this.broadcastManager = null;
		}
	}

	@Override
	public void push(final String user, final NotificationDTO obj) {
		LOG.finest("Push message to user: " + user);

		for (final Broadcaster broadcaster : broadcastManager.getBroadcasterByUser(user)) {
			broadcast(obj, broadcaster);
		}
	}

	@Override
	public void pushToParticularSession(final String httpSessionId, final NotificationDTO obj) {
		LOG.finest("Push message to session: " + httpSessionId);
		final Broadcaster broadcaster = broadcastManager.getBroadcasterBySession(httpSessionId);

		// If no broadcaster matches the session, nothing is sent.
		if (broadcaster != null) {
			broadcast(obj, broadcaster);
		}
	}

	@Override
	public void pushToAllClients(final NotificationDTO obj) {
		LOG.finest("Push message to everybody");

		for (final Broadcaster broadcaster : broadcastManager.getAllBroadcaster()) {
			this.broadcast(obj, broadcaster);
		}
	}

	private void broadcast(final NotificationDTO obj, final Broadcaster broadcaster) {
		// All three push paths end here, so they share one delay.
		broadcaster.broadcastDelayed(obj, delay, TimeUnit.MILLISECONDS);
	}

}

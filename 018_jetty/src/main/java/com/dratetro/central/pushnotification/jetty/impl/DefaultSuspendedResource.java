/*
 * Wraps a Jetty continuation for one session's parked poll. suspend parks it for the configured
 * time; cancel and broadcastAndResume both just resume it and differ only in what they log.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.jetty.api.SuspendedResource;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.mortbay.util.ajax.Continuation;

class DefaultSuspendedResource implements SuspendedResource {
	
	private static final Logger LOG = Logger.getLogger(DefaultSuspendedResource.class.getName());
	
	private final Continuation continuation;
	
	private final String sessionId;
	
	/**
	 * Timeout passed to Continuation.suspend, in milliseconds. The servlet component defaults it
	 * to 10000.
	 */
	private final long suspendTime;

	DefaultSuspendedResource(long suspendTime, @Nonnull Continuation continuation, @Nonnull String sessionId) {
		this.suspendTime = suspendTime;
		this.continuation = continuation;
		this.sessionId = sessionId;
	}

	@Override
	@Nonnull
	public String getSessionId() {
		return sessionId;
	}

	public void suspend() {
		LOG.finest("Suspend request for " + suspendTime + " Session: " + sessionId);
		continuation.suspend(suspendTime);
	}

	@Override
	public void cancel() {
		LOG.finest("Cancel request: " + sessionId);
		// Resuming lets the waiting poll finish instead of holding the connection until the
		// timeout.
		continuation.resume();
	}
	
	@Override
	public void broadcastAndResume() {
		LOG.finest("broadcast and resume. " + sessionId);
		continuation.resume();		
	}
}

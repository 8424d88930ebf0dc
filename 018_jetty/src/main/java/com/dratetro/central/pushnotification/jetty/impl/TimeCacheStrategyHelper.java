package com.dratetro.central.pushnotification.jetty.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a helper function for configuring and executing the support for
 * "Time Caching" of messages. The class is static since the state is kept in
 * either the HTTPSession or an optional header.
 */
public class TimeCacheStrategyHelper {

	/**
	 * Name of the request header with which the polling client selects the
	 * {@link TimeCacheStrategy}. The default strategy is used if the header is not
	 * given.
	 */
	static final String REQUEST_STRATEGY_ATTR = "X-Avid-Time-Cache-Strategy";

	/**
	 * The name of the (default) session based time cache strategy. Used as value of
	 * {@link #REQUEST_STRATEGY_ATTR} in the request.
	 */
	static final String SESSION_CACHE_STRATEGY = "session";

	/**
	 * The name of the header time cache strategy. Used as value of
	 * {@link #REQUEST_STRATEGY_ATTR} in the request.
	 */
	static final String HEADER_CACHE_STRATEGY = "header";

	/**
	 * The attribute name for storing the reference to the strategy agent.
	 */
	public static final String ATTRIBUTE_STRATEGY = TimeCacheStrategy.class.getName();

	/**
	 * This is the default caching strategy
	 */
	private static final String DEFAULT_CACHE_STRATEGY = TimeCacheStrategyHelper.SESSION_CACHE_STRATEGY;

	/**
	 * List of available strategies for setup/configure of the strategy attribute
	 */
	private static final Map<String, TimeCacheStrategy> STRATEGY_MAP = createStrategiesMap();

	/**
	 * Each strategy has one instance, shared by every session that selects it. The map is
	 * unmodifiable, so concurrent reads need no locking.
	 */
	private static Map<String, TimeCacheStrategy> createStrategiesMap() {

		final Map<String, TimeCacheStrategy> map = new HashMap<>();
		map.put(SESSION_CACHE_STRATEGY, new SessionTimeCacheStrategy());
		map.put(HEADER_CACHE_STRATEGY, new HeaderTimeCacheStrategy());

		return Collections.unmodifiableMap(map);
	}

	/**
	 * Returns the names of the available strategies as string.
	 */
	static String getAvailableStrategies() {
		final StringBuilder buf = new StringBuilder();

		// HashMap iteration order is unspecified, so the result may read "header, session" or
		// "session, header".
		for (final String key : STRATEGY_MAP.keySet()) {
			if (buf.length() > 0) {
				buf.append(", ");
			}

			buf.append(key);
		}

		return buf.toString();
	}

	/**
	 * Configure the time cache strategy from the given request. If
	 * {@link #REQUEST_STRATEGY_ATTR} is set on the request, that one is selected
	 * and initialized for this session. If it was not set the
	 * {@link #DEFAULT_CACHE_STRATEGY} is selected.
	 * 
	 * @param request
	 *            the request that may carry the strategy header
	 * @return true if a strategy has been set, false in case the requested strategy
	 *         was unknown
	 */
	static boolean configureStrategy(@Nonnull final HttpServletRequest request) {
		// The header value must match a map key exactly, including case. With no header, "session"
		// is used.
		String strategy = request.getHeader(REQUEST_STRATEGY_ATTR);
		if (strategy == null) {
			strategy = DEFAULT_CACHE_STRATEGY;
		}

		final TimeCacheStrategy timeCacheStrategy = STRATEGY_MAP.get(strategy);
		// An unknown name returns false and leaves any strategy stored earlier in the session
		// unchanged.
		if (timeCacheStrategy != null) {
			// This overwrites any strategy chosen by an earlier connect on the same session.
			request.getSession(true).setAttribute(ATTRIBUTE_STRATEGY, timeCacheStrategy);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Store the given cache time in the underlying storage medium configured by the
	 * strategy
	 * 
	 * @param request
	 *            the request
	 * @param resp
	 *            the response
	 * @param lastMessageTimestamp
	 *            the time to store
	 */
	static void setCacheTime(@Nonnull final HttpServletRequest request, @Nonnull final HttpServletResponse resp,
			final long lastMessageTimestamp) {
		// This throws IllegalStateException if configureStrategy has not succeeded for this
		// session.
		final TimeCacheStrategy strategy = getStrategy(request);
		strategy.setCacheTime(request, resp, lastMessageTimestamp);
	}

	/**
	 * Gets the cache time from the underlying storage medium configured by the
	 * strategy.
	 * 
	 * @param request
	 *            the polling (request) client.
	 * @param resp
	 *            the response that is returned to the polling client
	 * @return the cache time which is later returned to the polling client
	 */
	static long getCacheTime(@Nonnull final HttpServletRequest request, @Nonnull final HttpServletResponse resp) {
		final TimeCacheStrategy strategy = getStrategy(request);
		return strategy.getCacheTime(request, resp);
	}

	/**
	 * Returns the strategy stored in the session; fails if none was configured.
	 */
	static TimeCacheStrategy getStrategy(final HttpServletRequest request) {
		// Because of getSession(true), a poll without a session gets a new, empty one. It then
		// fails with the exception below rather than a null session.
		final TimeCacheStrategy strategy = (TimeCacheStrategy) request.getSession(true)
				.getAttribute(TimeCacheStrategyHelper.ATTRIBUTE_STRATEGY);
		if (strategy == null) {
			throw new IllegalStateException("Client must 'connect' before 'polling' for messages is allowd.");
		}

		return strategy;
	}

}

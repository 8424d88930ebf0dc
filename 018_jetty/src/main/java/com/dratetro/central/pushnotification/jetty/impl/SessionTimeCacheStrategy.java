/*
 * Keeps the last message timestamp as an attribute of the HTTP session, creating the session when
 * needed; the response is not used.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionTimeCacheStrategy implements TimeCacheStrategy, Serializable {

	static final String HEADER_CACHE_TIME = SessionTimeCacheStrategy.class.getName() + ".X-Cache-Date";

	public long getCacheTime(HttpServletRequest request, HttpServletResponse response) {

		final HttpSession session = request.getSession(true);

		final Object time = session.getAttribute(HEADER_CACHE_TIME);
		if (time != null) {
			try {
				// Read through toString, so the stored Long or a numeric string both parse. A
				// value like "abc" logs a warning and yields 0, the same as having no attribute.
				final long res = Long.valueOf(time.toString());
				Logger.getLogger(this.getClass().getName()).finest("X-Cache-Date: " + res);
				return res;
			} catch (NumberFormatException e) {
				Logger.getLogger(this.getClass().getName()).warning("X-Cache-Date: Invalid date: " + time);
				return 0;
			}
		}
		return 0;
	}

	public void setCacheTime(HttpServletRequest request, HttpServletResponse response, long time) {
		final HttpSession session = request.getSession(true);
		// The long is boxed to a Long, which getCacheTime reads back.
		session.setAttribute(HEADER_CACHE_TIME, time);
	}

}

package com.dratetro.central.pushnotification.jetty.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The helper keeps one shared instance per strategy name and puts that same instance into every
 * session. Implementations therefore must not keep per-client state in fields.
 */
public interface TimeCacheStrategy {

	/**
	 * This method fetches a 'last message timestamp' value from the storage mediums
	 * for this strategy. Normally after the specific storage mediums value is
	 * translated to long value by the strategy.
	 * 
	 * @param req
	 *            the HttpServletRequest
	 * @param resp
	 *            the HttpServletResponse
	 * @return the 'last message timestamp' value for returned to the polling client
	 */
	long getCacheTime(HttpServletRequest req, HttpServletResponse resp);

	/**
	 * This method persists the "messageTimeStamp" value in a service-specific way.
	 * It can be used to persist the value until the next polling request or longer
	 * term (last received message) or for other use cases.
	 * 
	 * @param req
	 *            the HttpServletRequest
	 * @param resp
	 *            the HttpServletResponse
	 * @param time
	 *            the latest message time stamp to persist
	 */
	void setCacheTime(HttpServletRequest req, HttpServletResponse resp, long time);

}

/*
 * Carries the client's last-seen message time as a decimal long in a request and response header.
 * The timestamp written on one poll is echoed back by the client on the next.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This strategy receives the last time the user has received
 * a message using a HTTP header ({@value #HEADER_CACHE_TIME}).
 * 
 */
public class HeaderTimeCacheStrategy implements TimeCacheStrategy , Serializable {

	final static String HEADER_CACHE_TIME = "X-Cache-Date";
	
	@Override
	public long getCacheTime(HttpServletRequest request, HttpServletResponse response) {
		String value = request.getHeader(HEADER_CACHE_TIME);
		// A missing header also lands in the catch, since Long.valueOf(null) throws
		// NumberFormatException. For example, "abc" or no header yields 0.
		long time = 0;
		try {
			time = Long.valueOf(value);
			Logger.getLogger(getClass().getName()).finest(HEADER_CACHE_TIME + ": " + time);
		} catch (NumberFormatException e) {
			Logger.getLogger(getClass().getName()).warning(HEADER_CACHE_TIME + ": Invalid date: " + value);
		}
		return time;
	}

	@Override
	public void setCacheTime(HttpServletRequest request, HttpServletResponse response, long time) {
		response.setHeader(HEADER_CACHE_TIME, Long.valueOf(time).toString());
	}

}

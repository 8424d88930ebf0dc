/*
 * Sets long-lived browser caching headers on responses whose request URI ends in a known
 * static-file extension; other requests get no headers from this handler.
 */
package com.dratetro.central.jetty;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.HandlerWrapper;

public class StaticResourcesCachingHandler extends HandlerWrapper {

	private static final String[] STATIC_RESOURCE_URI_SUFFIXES = { "css", "less", "js", "gif", "jpg", "jpeg", "png",
			"cur" };

	@Override
	public final void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
			throws IOException, ServletException {
		if (isStaticResourceRequested(request)) {
			setStrongCachingHeaders(response);
		}
	}

	private boolean isStaticResourceRequested(HttpServletRequest request) {
		// Lowercasing lets "/img/LOGO.PNG" match the "png" suffix.
		String lowerCasedRequestURI = request.getRequestURI().toLowerCase();

		for (String suffix : STATIC_RESOURCE_URI_SUFFIXES) {
			// The dot is prepended so "/app/main.js" matches but "/app/mainjs" does not.
			if (lowerCasedRequestURI.endsWith("." + suffix)) {
				return true;
			}
		}

		return false;
	}

	private void setStrongCachingHeaders(HttpServletResponse response) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 10);

		// 315360000 is 10 × 365 × 86400 seconds, ten years without leap days, close to the Expires
		// date ten calendar years ahead.
		response.setHeader("Cache-Control", "max-age=315360000");
		response.setDateHeader("Expires", calendar.getTime().getTime());
	}
}

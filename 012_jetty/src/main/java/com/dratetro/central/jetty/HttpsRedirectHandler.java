package com.dratetro.central.jetty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.handler.DefaultHandler;

final class HttpsRedirectHandler extends DefaultHandler {
	
	private final List<Pattern> skipURIPatternList = new ArrayList<Pattern>();

	HttpsRedirectHandler() {
		final String skipURIPatterns = System.getProperty("org.osgi.service.https.skip.uri.patterns", "");
		for (String rawURIPattern : skipURIPatterns.split(",")) {
			String uriPattern = rawURIPattern.trim();
			if(uriPattern.length() > 0) {
				skipURIPatternList.add(Pattern.compile(uriPattern));
			}
		}
	}

	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
			throws IOException, ServletException {
		if (!request.getScheme().startsWith("https") && !shouldSkip(request)) {
			final String prefix = "https://" + request.getServerName() + ":" + Customizer.HTTPS_PORT;
			request.setAttribute("com.dratetro.central.core.http.request.ignoreNextRedirect", true);
			response.sendRedirect(response.encodeRedirectURL(prefix) + target);
		}
	}

	/**
	 * Does the request URI match any of the patterns specified by the
	 * org.osgi.service.https.skip.uri.patterns property.
	 * 
	 * @param request
	 * @return true if a pattern matches else false
	 */
	private boolean shouldSkip(HttpServletRequest request) {
		if (skipURIPatternList.isEmpty()) {
			return false;
		}

		for(Pattern skipURI : skipURIPatternList) {
			if(skipURI.matcher(request.getRequestURI()).matches()) {
				return true;
			}
		}
		
		return false;
	}
}

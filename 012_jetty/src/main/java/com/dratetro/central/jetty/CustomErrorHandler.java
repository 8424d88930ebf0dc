package com.dratetro.central.jetty;

import com.dratetro.central.services.httperror.DefaultErrorResponseHandler;
import com.dratetro.central.services.httperror.ErrorResponseHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.HttpStatus;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.Response;
import org.mortbay.jetty.servlet.ErrorPageErrorHandler;

/**
* Custom error handler which redirects to /errors/http_error.html instead of the default jetty error page.
*/
final class CustomErrorHandler extends ErrorPageErrorHandler {

	private static final Logger LOG = Logger.getLogger(CustomErrorHandler.class.getName());

	private static final String JAVAX_SERVLET_FORWARD_REQUEST_URI = "javax.servlet.forward.request_uri"; //$NON-NLS-1$
	private static final String ERROR_FORWARDED_ATTRIBUTE = "com.dratetro.central.http.error.forwarded"; //$NON-NLS-1$
	private static final String ACCEPT_HEADER = "Accept"; //$NON-NLS-1$
	private static final String JAVAX_SERVLET_ERROR_EXCEPTION = "javax.servlet.error.exception"; //$NON-NLS-1$
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final String EXCEPTION_JSON_PATTERN = "{\"message\":\"%s\",\"exception\":\"%s\"}"; //$NON-NLS-1$
	private static final String JSON_CONTENT_TYPE = "application/json";

	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
			throws IOException {

		logErrorIfNeeded(request);

		if (!allowedJettyRqRs(request, response)) {
			return;
		}

		if (isForwarded(request)) {
			// do nothing
			return;
		}

		final String method = request.getMethod();
		final String acceptHeader = request.getHeader(ACCEPT_HEADER);

		if (methodAllowed(method) && acceptAllowed(acceptHeader)) {

			final Response jettyResponse = (Response) response;
			final int status = jettyResponse.getStatus();
			if (status == HttpServletResponse.SC_INTERNAL_SERVER_ERROR && acceptJson(acceptHeader)) {

				final Throwable ex = (Throwable) request.getAttribute(JAVAX_SERVLET_ERROR_EXCEPTION);
				handleREST(ex, request, response);

			} else if (status == HttpServletResponse.SC_UNAUTHORIZED && isAjaxRequest(request)) {
				//If the client is requesting a fragment in an AJAX call we need to send the default error response
				//which is chunked so the HTTP status can be sent along with any chunks of content.
				super.handle(target, request, response, dispatch);
			} else if (status != HttpServletResponse.SC_OK) {
				StringBuffer errorRedirect = new StringBuffer();
				errorRedirect.append("/errors/http_error.html?"); //$NON-NLS-1$
				errorRedirect.append("status="); //$NON-NLS-1$
				errorRedirect.append(status);
				errorRedirect.append("&requestURI="); //$NON-NLS-1$
				errorRedirect.append(URLEncoder.encode(request.getRequestURI(), UTF_8));
				try {
					String reason = jettyResponse.getReason();
					if (reason != null) {
						errorRedirect.append("&reason="); //$NON-NLS-1$
						errorRedirect.append(URLEncoder.encode(reason, UTF_8));
					}
				} catch (Exception e) {
					LOG.log(Level.WARNING, e.getMessage(), e);
				}
				errorRedirect.append("&locale="); //$NON-NLS-1$
				errorRedirect.append(URLEncoder.encode(jettyResponse.getLocale().toString(), UTF_8));
				errorRedirect.append("&errorDisplayName="); //$NON-NLS-1$
				String errorName = HttpStatus.getResponseLine(status) + "";
				errorName = errorName.trim();
				errorRedirect.append(URLEncoder.encode(errorName, UTF_8));
				// The stack trace is only logged (logErrorIfNeeded), never passed to the public error page.
				request.setAttribute(ERROR_FORWARDED_ATTRIBUTE, true);
				RequestDispatcher requestDispatcher = request.getRequestDispatcher(errorRedirect.toString());
				try {
					requestDispatcher.forward(request, response);
				} catch (ServletException e) {
					throw new IOException(e);
				}
			} else {
				super.handle(target, request, response, dispatch);
			}
		}
	}

	private void logErrorIfNeeded(HttpServletRequest request) {
		Throwable th = (Throwable) request.getAttribute(JAVAX_SERVLET_ERROR_EXCEPTION);
		if (th != null) {
			LOG.log(Level.SEVERE, "Request failed:" + request.getRequestURI(), th);
		}
	}

	private boolean allowedJettyRqRs(HttpServletRequest request, HttpServletResponse response) {
		return response instanceof Response && request instanceof Request;
	}

	private boolean methodAllowed(String method) {
		return method.equals("GET") || method.equals("POST") || method.equals("HEAD");
	}

	private boolean acceptAllowed(String accept) {
		return accept != null && (accept.contains("text/html") || accept.contains("text/plain")
				|| accept.contains("*/*") || acceptJson(accept));
	}

	private boolean acceptJson(String accept){
		return accept.contains(JSON_CONTENT_TYPE);
	}

	/*
	 * Without that check, the error page would be shown again for the
	 * forwarded error request itself.
	 */
	private boolean isForwarded(ServletRequest request) {
		return request.getAttribute(JAVAX_SERVLET_FORWARD_REQUEST_URI) != null
				&& Boolean.TRUE.equals(request.getAttribute(ERROR_FORWARDED_ATTRIBUTE));
	}
	
	/**
	 * Determine whether the request is an AJAX request with the "X-Requested-With: XMLHttpRequest"
	 * @param request
	 * @return True if the request is an AJAX request (has the "X-Requested-With: XMLHttpRequest" header) otherwise false
	 */
	private boolean isAjaxRequest(HttpServletRequest request) {
		final String requestedWith = request.getHeader("X-Requested-With");
		return requestedWith != null && requestedWith.toLowerCase().equals("xmlhttprequest");
	}

	public static void handleREST(Throwable exception, HttpServletRequest request, HttpServletResponse response) {
		final ErrorResponseHandler errorResponseHandler = DefaultErrorResponseHandler.getInstance();
		if (errorResponseHandler != null) {
			LOG.finest("Use global error handler: " + errorResponseHandler.getClass().getName());
			errorResponseHandler.handleJson(exception, request, response);
		} else {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			LOG.warning("No global error handler available");
		}
	}
}

/*
 * Routes GET, POST, PUT and DELETE calls to a Restlet chosen by request URI, with POST building an
 * update request and PUT a create request. Each handler resolves the caller's UserSession and
 * locale first, then splits the URI into path segments, copies the query parameters into a map,
 * builds the matching request object and writes the Restlet's JSON reply with a UTF-8 content
 * type. Any failure is turned into a RestletException and handed to the ErrorResponseHandler,
 * which renders HTML or JSON depending on the Accept header. Every handler flushes the response in
 * a finally block, so whatever was written is committed even when an Error is rethrown.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.httperror.ErrorResponseHandler;
import com.dratetro.central.services.localization.LocalizationService;
import com.dratetro.central.services.restlet.CreateRequest;
import com.dratetro.central.services.restlet.DeleteRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;
import com.dratetro.central.utility.URIUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

public class RestletServlet extends HttpServlet {
	private static final long serialVersionUID = -8393709488555590155L;

	private static final Logger LOG = Logger.getLogger(RestletServlet.class.getName());

	public static final String BASE = "deprecated-api";

	/**
	 * Looked up with the full request URI, not the trimmed segments; a null result becomes a
	 * not-found error in getRestletForRequest.
	 */
	private final transient GetRestletByPath service;
	/**
	 * Maps the container's HTTP session to a UserSession; a null result is treated as
	 * unauthorized.
	 */
	private final SessionService sessionService;
	private final LocalizationService localizationService;

	static final String PATH_SEPARATOR = "/";

	/**
	 * Used both as the HTTP header name to read and as the argument key the Range value is stored
	 * under for the Restlet.
	 */
	static final String RANGE = "Range";

	/**
	 * A query parameter that can force a stream reply even when the request has no image or video
	 * content type.
	 */
	static final String TYPE = "type";

	static final String IMAGE = "image";

	static final String DISPATCH_TO = "Dispatch to :";

	static final String ARGS_SEPARATOR = "?";

	static final String STREAM_REQUEST = "Stream request";

	static final String VIDEO = "video";

	static final String JSON_REQUEST = "JSON Request";

	static final String JSON_CONTENT_TYPE = "application/json";

	static final String JSON_CONTENT_TYPE_UTF8 = "application/json; charset=utf-8";

	static final String DONE_WITH_REQUEST_PROCESSING = "Done with request processing";

	private static final String PUT_ONLY_WITH_OBJECT_ERROR_MESSAGE = "PUT only supports JSONObjects, not Arrays";

	private ErrorResponseHandler errorResponseHandler;

	public RestletServlet(GetRestletByPath service, SessionService sessionService,
			LocalizationService localizationService, ErrorResponseHandler errorResponseHandler) {
		this.service = service;
		this.sessionService = sessionService;
		this.localizationService = localizationService;
		// Falls back to ErrorResponseHandlerImpl on null, so setStatusForError can call the
		// handler without checking.
		this.errorResponseHandler = errorResponseHandler != null ? errorResponseHandler
				: new ErrorResponseHandlerImpl();
	}

	@Override
	protected final void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			//Make sure the user has a valid session
			UserSession userSession = getUserSession(req);
			Locale locale = localizationService.getLocale(userSession);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + "Request for " + req.getRequestURI());
			String[] path = getPathSegments(req.getRequestURI());

			Map<String, String> args = getArguments(req);

			// Look up and process request
			Restlet restlet = getRestletForRequest(req);

			// Added after the query parameters are copied, so the header value overrides a query
			// parameter that is also named Range.
			String range = req.getHeader(RANGE);
			if (range != null && !range.isEmpty()) {
				args.put(RANGE, range);
			}
			LOG.log(Level.FINEST, getUserInfoAsString(req) + DISPATCH_TO + restlet.getClass().getName());

			ReadRequest request = restlet.createReadRequest(path, args, userSession, locale);

			// Defaults to empty so the equals checks below cannot throw on a missing parameter.
			String type = args.get(TYPE) != null ? args.get(TYPE) : "";
			String contentType = req.getContentType();
			contentType = contentType == null ? "" : contentType;
			// Either signal picks the stream branch; for example, a GET with ?type=image and no
			// Content-Type still streams, and the reply type is set to the bare word image.
			if (contentType.startsWith(IMAGE) || type.equals(IMAGE)) {
				LOG.log(Level.FINEST, getUserInfoAsString(req) + STREAM_REQUEST);
				resp.setContentType(IMAGE);
				restlet.readStream(request, resp);
			} else if (contentType.startsWith(VIDEO) || type.equals(VIDEO)) {
				LOG.log(Level.FINEST, getUserInfoAsString(req) + STREAM_REQUEST);
				resp.setContentType(VIDEO);
				restlet.readStream(request, resp);
			} else {
				LOG.log(Level.FINEST, getUserInfoAsString(req) + JSON_REQUEST);
				JSON obj = restlet.readJSON(request);
				if (obj != null) {
					resp.setContentType(JSON_CONTENT_TYPE_UTF8);
					obj.write(resp.getWriter());
				} else {
					// A null JSON reply is reported as an internal error naming the Restlet's
					// registration URI.
					this.setStatusForError(req, resp,
							RestletException.internalError("Restlet " + restlet.getRegistrationUri()
									+ " returned null"));
				}
			}

		} catch (java.lang.AssertionError e) {
			// Rethrown as is, without writing any error response first.
			throw e;
		} catch (RestletException e) {
			this.setStatusForError(req, resp, e);
		} catch (JSONException e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
		} catch (Throwable e) {
			// Every other Throwable is first written out as an internal error; only Errors are
			// then rethrown, while exceptions end here.
			this.setStatusForError(req, resp, RestletException.internalError(e));
			if(e instanceof Error) {
				throw (Error) e;
			}
		} finally {
			resp.flushBuffer();
		}
		// Sits after the finally block, so this line is not logged when an Error or AssertionError
		// propagates.
		LOG.log(Level.FINEST, getUserInfoAsString(req) + DONE_WITH_REQUEST_PROCESSING);
	}

	@Override
	protected final void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			//Make sure the user has a valid session
			UserSession userSession = getUserSession(req);
			Locale locale = localizationService.getLocale(userSession);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + "POST Request for " + req.getRequestURI());
			String[] path = getPathSegments(req.getRequestURI());

			Map<String, String> args = getArguments(req);

			Restlet restlet = getRestletForRequest(req);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + DISPATCH_TO + restlet.getClass().getName());

			String contentType = req.getContentType();
			// The placeholder never starts with application/json, so a request without a
			// Content-Type takes the body-less createUpdateRequest branch.
			if (contentType == null) {
				contentType = "UNDEFINED CONTENT TYPE";
				LOG.finest(getUserInfoAsString(req)
						+ "Request with undefined content type, please check." + req.getRequestURI());
			}
			UpdateRequest request;
			if (contentType.startsWith(JSON_CONTENT_TYPE)) {
				// Only logs; a plain application/json body is still parsed. The comparison here
				// ignores case.
				if (!contentType.equalsIgnoreCase(JSON_CONTENT_TYPE_UTF8)) {
					LOG.severe("POSTing JSON without Encoding specified URI:" + req.getRequestURI());
				}
				// Reads the whole body as one string through the request's reader, which decodes
				// with the request's character encoding.
				String jsonBody = IOUtils.toString(req.getReader());
				JSON json = JSONSerializer.toJSON(jsonBody);
				// A top-level array such as [1,2] is rejected with an internal error and the
				// method returns; the finally block still flushes.
				if (!(json instanceof JSONObject)) {
					this.setStatusForError(
							req,
							resp,
							RestletException
									.internalError(PUT_ONLY_WITH_OBJECT_ERROR_MESSAGE));
					LOG.severe(getUserInfoAsString(req)
							+ PUT_ONLY_WITH_OBJECT_ERROR_MESSAGE);
					return;
				}
				final JSONObject jsonObject = (JSONObject) json;
				request = restlet.createUpdateRequest(path, args, jsonObject, userSession, locale);
			} else {
				request = restlet.createUpdateRequest(path, args, userSession, locale);
			}
			LOG.log(Level.FINEST, JSON_REQUEST);
			JSON obj = restlet.updateJSON(request);
			if (obj != null) {
				resp.setContentType(JSON_CONTENT_TYPE_UTF8);
				obj.write(resp.getWriter());
			} else {
				// Unlike doGet, a null reply here gives an internal error with no message.
				this.setStatusForError(req, resp, RestletException.internalError());
			}

		} catch (java.lang.AssertionError e) {
			throw e;
		} catch (RestletException e) {
			this.setStatusForError(req, resp, e);
		} catch (JSONException e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
		} catch (Throwable e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
			if(e instanceof Error) {
				throw (Error) e;
			}
		} finally {
			resp.flushBuffer();
			LOG.log(Level.FINEST, getUserInfoAsString(req) + DONE_WITH_REQUEST_PROCESSING);
		}
	}

	/**
	 * Not final, unlike doGet and doPost, so a subclass may override it.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		try {
			//Make sure the user has a valid session
			UserSession userSession = getUserSession(req);
			Locale locale = localizationService.getLocale(userSession);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + "PUT Request for " + req.getRequestURI());
			String[] path = getPathSegments(req.getRequestURI());

			Map<String, String> args = getArguments(req);

			Restlet restlet = getRestletForRequest(req);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + DISPATCH_TO + restlet.getClass().getName());

			String contentType = req.getContentType();
			if (contentType == null) {
				contentType = "UNDEFINED CONTENT TYPE";
				LOG.finest(getUserInfoAsString(req)
						+ "Request with undefined content type, please check.");
			}
			CreateRequest request;
			if (contentType.startsWith(JSON_CONTENT_TYPE)) {
				// Case-sensitive, unlike doPost, so application/json; charset=UTF-8 logs a severe
				// message here but not in doPost.
				if (!contentType.equals(JSON_CONTENT_TYPE_UTF8)) {
					LOG.severe(getUserInfoAsString(req) + "PUTing JSON without Encoding specified URI:"
							+ req.getRequestURI());
				}
				String jsonBody = IOUtils.toString(req.getReader());
				JSON json = JSONSerializer.toJSON(jsonBody);
				if (!(json instanceof JSONObject)) {
					this.setStatusForError(
							req,
							resp,
							RestletException
									.internalError(PUT_ONLY_WITH_OBJECT_ERROR_MESSAGE));
					LOG.severe(getUserInfoAsString(req)
							+ PUT_ONLY_WITH_OBJECT_ERROR_MESSAGE);
					return;
				}
				final JSONObject jsonObject = (JSONObject) json;
				request = restlet.createCreateRequest(path, args, jsonObject, userSession, locale);
			} else {
				request = restlet.createCreateRequest(path, args, userSession, locale);
			}
			LOG.log(Level.FINEST, getUserInfoAsString(req) + JSON_REQUEST);
			JSON obj = restlet.createJSON(request);
			if (obj != null) {
				resp.setContentType(JSON_CONTENT_TYPE_UTF8);
				obj.write(resp.getWriter());
			} else {
				this.setStatusForError(req, resp, RestletException.internalError());
			}

		} catch (java.lang.AssertionError e) {
			throw e;
		} catch (RestletException e) {
			this.setStatusForError(req, resp, e);
		} catch (JSONException e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
		} catch (Throwable e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
			if(e instanceof Error) {
				throw (Error) e;
			}
		} finally {
			resp.flushBuffer();
			LOG.log(Level.FINEST, getUserInfoAsString(req) + DONE_WITH_REQUEST_PROCESSING);
		}
	}

	/**
	 * Reads no body; the DeleteRequest holds only the path segments, query arguments, session and
	 * locale.
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		try {
			//Make sure the user has a valid session
			UserSession userSession = getUserSession(req);
			Locale locale = localizationService.getLocale(userSession);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + "DELETE Request for " + req.getRequestURI());
			String[] path = getPathSegments(req.getRequestURI());

			Map<String, String> args = getArguments(req);

			Restlet restlet = getRestletForRequest(req);

			LOG.log(Level.FINEST, getUserInfoAsString(req) + DISPATCH_TO + restlet.getClass().getName());

			DeleteRequest request = restlet.createDeleteRequest(path,
					args, userSession, locale);
			LOG.log(Level.FINEST, getUserInfoAsString(req) + JSON_REQUEST);
			JSON obj = restlet.deleteJSON(request);
			if (obj != null) {
				resp.setContentType(JSON_CONTENT_TYPE_UTF8);
				obj.write(resp.getWriter());
			} else {
				this.setStatusForError(req, resp, RestletException.internalError());
			}

		} catch (java.lang.AssertionError e) {
			throw e;
		} catch (RestletException e) {
			this.setStatusForError(req, resp, e);
		} catch (JSONException e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
		} catch (Throwable e) {
			this.setStatusForError(req, resp, RestletException.internalError(e));
			if(e instanceof Error) {
				throw (Error) e;
			}
		} finally {
			resp.flushBuffer();
			LOG.log(Level.FINEST, getUserInfoAsString(req) + DONE_WITH_REQUEST_PROCESSING);
		}
	}

	/**
	 * Recomputes the segments only to reject an empty path; the handlers compute them separately
	 * for the request object.
	 */
	private Restlet getRestletForRequest(HttpServletRequest httpServletRequest) throws RestletException {
		String[] path = getPathSegments(httpServletRequest.getRequestURI());
		// An empty result means the URI had two or fewer components, so there is nothing left to
		// address a Restlet with.
		if (path.length == 0) {
			throw RestletException.notFoundError("Path length is 0, no restlet found");
		}
		Restlet restlet = service.getRestlet(httpServletRequest.getRequestURI());
		if (restlet == null) {
			throw RestletException.notFoundError("Can't find restlet for "
					+ httpServletRequest.getRequestURI());
		}
		return restlet;
	}

	/**
	 * Drops the first two components the parser returns; for a hypothetical result [a, b, c, d]
	 * the Restlet sees [c, d]. ArrayUtils.subarray yields an empty array when fewer than three
	 * exist.
	 */
	private static String[] getPathSegments(String requestURI) throws RestletException {
		String[] segments = URIUtils.parseUriComponents(requestURI);
		return (String[]) ArrayUtils.subarray(segments, 2, segments.length);
	}

	/**
	 * getParameter returns only the first value of a repeated parameter, so ?id=1&id=2 stores
	 * id=1.
	 */
	private static Map<String, String> getArguments(HttpServletRequest req) {
		Map<String, String> arguments = new HashMap<String, String>();
		Enumeration<String> paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			String param = req.getParameter(paramName);
			arguments.put(paramName, param);
		}
		return arguments;
	}

	private UserSession getUserSession(HttpServletRequest req) throws RestletException {
		// getSession(true) creates an HTTP session if none exists, so even requests that end
		// unauthorized leave a new session behind.
		UserSession userSession = sessionService.getUserSession(req.getSession(true));
		if(userSession == null) {
			LOG.finest("Session unauthorized because session service returns no user session");
			throw RestletException.unauthorized();
		}
		return userSession;
	}

	/**
	 * Called for each log line, so the session service is asked again every time, and the message
	 * string is built even when FINEST logging is off.
	 */
	private String getUserInfoAsString(HttpServletRequest req) {
		StringBuilder sb = new StringBuilder();
		try {
			UserSession session = getUserSession(req);
			sb.append("[");
			sb.append(session.getUserName());
			sb.append("]");
		} catch (RestletException e) {
			// Without a session the prefix is empty and the log line starts directly with its
			// message.
			sb.append("");
			// User not found
		}
		return sb.toString();
	}

	private void setStatusForError(HttpServletRequest req, HttpServletResponse resp, RestletException e)
		throws IOException, ServletException {
        // Logs the full stack trace at SEVERE before the handler writes the response.
        LOG.log(Level.SEVERE, "Request Failed: " +  req.getRequestURI(), e);
        if (isHtmlRequest(req)) {
            errorResponseHandler.handleHtml(e, req, resp);
        } else {
        	errorResponseHandler.handleJson(e, req, resp);
        }
	}

	private boolean isHtmlRequest(HttpServletRequest req) {
		String acceptHeader = req.getHeader("Accept");
		// A missing Accept header selects JSON; a browser header like
		// text/html,application/xhtml+xml selects HTML, and so does any header containing
		// text/plain.
		return acceptHeader != null &&  (acceptHeader.contains("text/html") || acceptHeader.contains("text/plain"));
	}
}

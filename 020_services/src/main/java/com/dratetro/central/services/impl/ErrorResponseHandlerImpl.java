package com.dratetro.central.services.impl;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.http.UserInfoRetriever;
import com.dratetro.central.services.httperror.DefaultErrorResponseHandler;
import com.dratetro.central.services.httperror.ErrorHandler;
import com.dratetro.central.services.httperror.ErrorParam;
import com.dratetro.central.services.httperror.ErrorResponse;
import com.dratetro.central.services.httperror.ErrorResponseHandler;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * The implementation of this interface delegates the error handling
 * to instances of {@link ErrorHandler}.
 */
public final class ErrorResponseHandlerImpl implements ErrorResponseHandler {

  /**
   * The list of all error handlers in registration order.
   */
  private final List<ErrorHandler> errorHandlers = new CopyOnWriteArrayList<>();

  /**
   * The optional {@link UserInfoRetriever} to retrieve the current {@link Locale} of a user.
   */
  private AtomicReference<UserInfoRetriever> userInfoRetriever = new AtomicReference<>();

  /**
   * Default error handler if no more detailed implementation is available.
   */
  private final ErrorHandler defaultHandler = new DefaultErrorHandler();

  /**
   * The logger.
   */
  private final static Logger LOG = Logger.getLogger(RestletServlet.class.getName());

  protected void addErrorHandler(ErrorHandler handler) {
    LOG.fine("Install ErrorHandler: " + handler.getClass().getName());
    errorHandlers.add(handler);
  }

  protected void removeErrorHandler(ErrorHandler handler) {
    LOG.fine("Uninstall ErrorHandler: " + handler.getClass().getName());
    // This removes one equal entry only. Adding does not check for duplicates, so a handler added
    // twice stays registered once.
    errorHandlers.remove(handler);
  }

  protected void setUserInfoRetriever(UserInfoRetriever userInfoRetriever) {
	  // Only the first retriever binds. A second one offered while another is bound is ignored,
	  // not swapped in.
	  this.userInfoRetriever.compareAndSet(null, userInfoRetriever);
  }
  
  protected void unsetUserInfoRetriever(UserInfoRetriever userInfoRetriever) {
	  // This clears the binding only when this exact instance is bound, so unbinding a retriever
	  // that was never accepted leaves the current one in place.
	  this.userInfoRetriever.compareAndSet(userInfoRetriever, null);
  }
  
  /**
   * @return the current {@link Locale}, either the user's locale if login is supported or the requests locale.
   */
	private Locale getLocale(HttpServletRequest request) {
		// The retriever is read once, so a concurrent unset cannot change it between the check and
		// the call.
		UserInfoRetriever retriever = userInfoRetriever.get();
		HttpSession session = request.getSession(false);
		if (session != null && retriever != null) {
			try {
				UserInfo userInfo = retriever.retrieveUserInfo(session);
				if (userInfo != null) {
					return userInfo.getLocale();
				}
			} catch (Exception e) {
				// Any failure of the retriever falls back to the request's locale instead of
				// failing the error response.
				LOG.log(Level.WARNING, "Could not retrieve the user locale.", e);
			}
		}
		return request.getLocale();
	}
  
  /**
   * @return the number of installed {@link ErrorHandler}.
   */
  protected int errorHandlerCount() {
    return errorHandlers.size();
  }

  /**
   * Activates the instance and bind it against the actual {@link ErrorResponseHandler} of the
   * application.
   */
  public void activate() {
    try {
      Method method =
          DefaultErrorResponseHandler.class.getDeclaredMethod("setErrorResponseHandler",
              ErrorResponseHandler.class);
      method.setAccessible(true);
      // Failures are only logged, so activation completes even when the global binding could not
      // be installed.
      method.invoke(DefaultErrorResponseHandler.class, this);
    } catch (IllegalAccessException e) {
      LOG.log(Level.SEVERE, "Cannot install global ErrorResponseHandler.", e);
    } catch (InvocationTargetException e) {
      LOG.log(Level.SEVERE, "Cannot install global ErrorResponseHandler.", e);
    } catch (NoSuchMethodException e) {
      LOG.log(Level.SEVERE, "Cannot install global ErrorResponseHandler.", e);
    }
  }

  /**
   * Deactivates the instance and remove the bound against the application's {@link ErrorResponseHandler} of the
   * application.
   */
  public void deactivate() {
    try {
      Method method =
          DefaultErrorResponseHandler.class.getDeclaredMethod("unsetErrorResponseHandler",
              ErrorResponseHandler.class);
      method.setAccessible(true);
      method.invoke(DefaultErrorResponseHandler.class, this);
    } catch (IllegalAccessException e) {
      LOG.log(Level.SEVERE, "Cannot uninstall global ErrorResponseHandler.", e);
    } catch (InvocationTargetException e) {
      LOG.log(Level.SEVERE, "Cannot uninstall global ErrorResponseHandler.", e);
    } catch (NoSuchMethodException e) {
      LOG.log(Level.SEVERE, "Cannot uninstall global ErrorResponseHandler.", e);
    }

  }

  @Override
  public void handleHtml(@NonNull Throwable exception, @NonNull HttpServletRequest request,
      @NonNull HttpServletResponse response) {
    ErrorResponse result = createResponse(exception, request);
    // The handler may substitute its own exception. The original is logged only when it supplies
    // none.
    Throwable ex = result.getException();
    if (ex == null) {
      ex = exception;
    }
    LOG.log(Level.WARNING, ex.getMessage(), ex);
    try {
      String message = result.getMessage();
      // With no handler message, the exception's localized text is sent instead.
      if (message == null) {
        message = ex.getLocalizedMessage();
      }
      response.sendError(result.getStatus(), message);
    } catch (IOException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  @Override
  public void handleJson(@NonNull Throwable exception, @NonNull HttpServletRequest request,
      @NonNull HttpServletResponse response) {
    ErrorResponse result = createResponse(exception, request);
    // Status, content type and headers must be set before the writer is obtained and written to.
    // The charset has to be in place for the writer to encode UTF-8, and headers set after the
    // response is committed have no effect.
    applyResponseData(response, result);
    // This stores the handler's exception, which may be null, rather than the one passed in.
    request.setAttribute("javax.servlet.error.exception", result.getException());
    writeJSONResult(response, createErrorMessage(result));
  }

  /**
   * @return creates a response structure for errors.
   */
  private ErrorResponse createResponse(Throwable exception, HttpServletRequest request) {
    Locale locale = getLocale(request);
    ErrorHandler handler = findErrorHandler(exception);
    return handler.handle(new ErrorParam(exception, locale));
  }

  /**
   * Finds the first matching error handler.
   * <p>
   * If there is no matching error handler the {@link DefaultErrorHandler} is used.
   * </p>
   * 
   * @return the matching error handler.
   */
  private ErrorHandler findErrorHandler(Throwable e) {
    // The first accepting handler in registration order wins. The copy-on-write list lets handlers
    // be added or removed while a request iterates a stable snapshot.
    for (ErrorHandler handler : errorHandlers) {
      if (handler.accept(e)) {
        LOG.fine("User ErrorHandler: " + e.getClass().getName());
        return handler;
      }
    }
    LOG.fine("User Default ErrorHandler");
    return defaultHandler;
  }

  /**
   * Writes the JSON object into the output stream of the response.
   * 
   * @param resp the HTTP servlet response.
   * @param error the JSON object with error details.
   */
  private void writeJSONResult(HttpServletResponse resp, JSONObject error) {
    try {
      error.write(resp.getWriter());
    } catch (IOException e1) {
      LOG.log(Level.SEVERE, "Error writing error response", e1);
    }
  }

  /**
   * Applies the response's data to the servlet response. The following values are
   * applied:
   * <ul>
   * <li>status code.</li>
   * <li>MIME type to application/json (encoding to UTF-8).</li>
   * <li>Headers if any.</li>
   * </ul>
   * 
   * @param resp the servlet response.
   * @param r the response structure.
   */
  private void applyResponseData(HttpServletResponse resp, ErrorResponse r) {
    resp.setStatus(r.getStatus());
    resp.setContentType("application/json; charset=utf-8");
    // Each entry replaces any earlier header of the same name, including the content type set
    // above.
    for (Map.Entry<String, String> entry : r.getHeader().entrySet()) {
      resp.setHeader(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Creates a JSON object from the error.
   * 
   * @param r the error response structure.
   * @return the JSON object for transmission to the client/caller.
   */
  private JSONObject createErrorMessage(ErrorResponse r) {
    JSONObject error = new JSONObject();
    String message = r.getMessage();
    if (message == null) {
      Throwable exception = r.getException();
      if (exception != null) {
        message = exception.getLocalizedMessage();
      } else {
        // This is used when the handler gives neither a message nor an exception.
        message = "Unknown";
      }
    }
    error.put("message", message);
    error.put("data", r.getData());
    error.put("exception", r.getSimpleExceptionName());
    return error;
  }
}

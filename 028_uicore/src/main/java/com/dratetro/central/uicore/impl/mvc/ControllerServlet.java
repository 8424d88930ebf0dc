package com.dratetro.central.uicore.impl.mvc;

import com.dratetro.central.services.httperror.ErrorResponseHandler;
import com.dratetro.central.uicore.impl.UICoreService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The <i>Controller</i> part
 * <p>
 *  This servlet functions as <i>front controller</i>. It applies the controller
 *  found by {@link ControllerResolver} on request and passes on the <i>ModelAndView</i> result.
 *  <i>ModelAndView</i> is further passed on to {@link View} resolved by {@link ViewResolver}.
 *  It will be then rendered to output stream of {@link HttpServletResponse} or exception
 *  using the same passed on response.
 * </p>
 */
public class ControllerServlet extends HttpServlet {
    private static final long serialVersionUID = -903780179793962149L;
    private static final Logger LOG = Logger.getLogger(ControllerServlet.class.getName());

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String TEXT_HTML_UTF_8 = "text/html; charset=UTF-8";

    static final String JAVAX_SERVLET_ERROR_STATUS_CODE_ATTRIBUTE_NAME = "javax.servlet.error.status_code";

    private final UICoreService uiCoreService;

    public ControllerServlet(UICoreService uiCoreService) {
        this.uiCoreService = uiCoreService;
    }

    /**
     * This is final so every HTTP method goes through the same resolve, handle and render path.
     */
    @Override
    protected final void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Resolvers are fetched from the service on each request, so replacing them takes effect
        // on the next request.
        final ControllerResolver controllerResolver = uiCoreService.getControllerResolver();
        final ViewResolver viewResolver = uiCoreService.getViewResolver();

        try {
            final Controller controller = controllerResolver.resolve(req);
            final ModelAndViewRef modelAndViewRef = controller.handleRequest(req, resp);
            // A null result means the controller has already written the response, so nothing is
            // rendered.
            if (modelAndViewRef != null) {
                final View view = viewResolver.resolve(modelAndViewRef.getTemplatePath());
                // Status and Content-Type are set before render writes the body. When this servlet
                // serves a container error page, that error status is kept instead of 200.
                resp.setStatus(determineResponseStatus(req));
                resp.setHeader(CONTENT_TYPE, TEXT_HTML_UTF_8);
                view.render(modelAndViewRef, resp);
            }
        } catch (ControllerNotResolvedException controllerException) {
            handleNotResolved(controllerException, resp);
        } catch (ViewNotResolvedException viewException) {
            // A missing view is answered with 404, the same as a missing controller.
            handleNotResolved(viewException, resp);
        } catch (Exception e) {
            handleOtherExceptions(e, req, resp);
        }
    }

    /**
     * Returns status code from servlet context or 200.
     *
     * @param req HTTP request received by servlet container
     * @return Response status coming to response.
     */
    private Integer determineResponseStatus(HttpServletRequest req) {
        // The servlet container sets this attribute during error dispatch. If it is absent or not
        // an Integer, the status falls back to 200.
        final Object errorStatusCodeObject = req.getAttribute(JAVAX_SERVLET_ERROR_STATUS_CODE_ATTRIBUTE_NAME);
        if (errorStatusCodeObject instanceof Integer) {
            return (Integer)errorStatusCodeObject;
        } else {
            return HttpServletResponse.SC_OK;
        }
    }

    private void handleNotResolved(Exception notResolvedException, HttpServletResponse resp) throws IOException {
        LOG.log(Level.WARNING, "Controller or view cannot be resolved", notResolvedException);
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, notResolvedException.getMessage());
    }

    private void handleOtherExceptions(Exception e, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        final ErrorResponseHandler errorResponseHandler = uiCoreService.getErrorResponseHandler();

        if (errorResponseHandler != null) {
            // When a handler is present, it alone decides status, body and logging.
            errorResponseHandler.handleHtml(e, req, resp);
        } else {
            LOG.log(Level.WARNING, e.getMessage(), e);

            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}

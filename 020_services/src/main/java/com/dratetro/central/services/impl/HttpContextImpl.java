/*
 * Decides for each request served through this OSGi HTTP context whether the container may serve
 * it (true), or whether this class has already written a redirect, forward or error itself
 * (false). handleSecurity runs a fixed order of checks: error pages, logout, form logon, optional
 * single-user auto-login, session authorization and a pending forced password change. Callers
 * without a session then get API header authentication or the login page. The nested HttpRequest
 * splits the URI once, and the is... predicates test its tokens by position. staticContext reuses
 * the same check for static content and passes the response to getResource through a thread-local,
 * so on each thread handleSecurity must run before getResource.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.health.api.Condition;
import com.dratetro.central.health.api.HealthCheckManager;
import com.dratetro.central.services.authentication.um.UserCredentialsAcceptedEventDispatcher;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.httpcontent.HttpContentContext;
import com.dratetro.central.services.httperror.ErrorResponseHandler;
import com.dratetro.central.services.usersession.ForcePasswordChangeException;
import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.URIUtils;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.osgi.service.http.HttpContext;

public final class HttpContextImpl implements HttpContext {

    /**
     * Charset used by URLEncoder and URLDecoder for redirect targets and query values.
     */
    static final String STRING_ENCODING = "UTF-8";

    /**
     * Request attribute set before this context runs; any non-null value makes an unauthorized
     * /api request go through header authentication instead of passing freely.
     */
    private static final String API_SEC_ATTRIB = "api-sec-needed";
    /**
     * Message key written to the loginError or changePasswordError request attribute for the page
     * to show.
     */
    static final String INCORRECT_USER__OR_PASS = "error.usernameOrPassword";
    private static final String USER_HAS_NO_ROLES = "error.userHasNoRoles";
    /**
     * Request attribute that suppresses the forward to the login page for an unauthorized GET when
     * its string form parses as true.
     */
    private final String IGNORE_REDIRECT_ATT = "com.dratetro.central.core.http.request.ignoreNextRedirect";

    /**
     * Whole-URI regexes, tested with String.matches against the request URI without its query, so
     * "/view/.*" matches "/view/a/b" but "/" matches only the root; a user with a pending password
     * change who requests one of these is redirected to the change-password page.
     */
    private static final String[] PAGE_URI_PATTERNS = new String[] {
            "/",
            "/view/.*",
            "/inspectview/.*",
            "/sharepoint",
            "/layout/.*",
            "/login/login.html",
            "/onfirstlogon/onfirstlogon.html",
            "/index.html",
    };
    private final SessionService sessionService;
    private static final String ROOT_URL = "/";
    private static final String LOGIN = "login";
    private static final String WRAPPER = "wrapper.html";
    static final String LOGIN_PAGE_URL = "/login/login.html";
    /**
     * Compared with the URI plus "?" plus query, so it matches only when the query string is
     * exactly "logout".
     */
    private static final String LOGIN_PAGE_URL_WITH_LOGOUT = "/login/login.html?logout";
    /**
     * The user name is appended after encodeUsername has encoded it.
     */
    static final String CHANGE_PASSWORD_PAGE_URL = "/changepassword/changepassword.html?username=";
    static final String POST_LOGIN_SETTINGS_PAGE_URL = "/onfirstlogon/onfirstlogon.html?username=";
    private static final Logger LOG = Logger.getLogger(HttpContextImpl.class.getName());
    /**
     * Carries the current response from the static context's handleSecurity to its getResource on
     * the same thread, so a gzip header can be added while the resource is being resolved.
     */
    private static final ThreadLocal<HttpServletResponse> RS_THRL = new ThreadLocal<HttpServletResponse>();

    // X-AVID-WWW-AUTH-ENABLED: "false" => disable www auth for this client
    private static final String WWW_AUTH_ENABLED = "X-AVID-WWW-AUTH-ENABLED";
    /**
     * Optional and set after construction; while null, isInFailover reports false.
     */
    private HealthCheckManager healthCheckManager;
    private ErrorResponseHandler errorResponseHandler;
    /**
     * When enabled, a request without an authorized session is logged in with this mode's fixed
     * user and password.
     */
    private final ServiceManagerImpl.SingleUserMode singleUserMode;
    /**
     * May be null, in which case no credentials-accepted event is fired.
     */
    private final UserCredentialsAcceptedEventDispatcher userCredentialsAcceptedEventDispatcher;

    /**
     * Delegates with the default error handler, SingleUserMode.nullInstance() and no event
     * dispatcher.
     */
    public HttpContextImpl(SessionService sessionService) {
        this(sessionService, null, ServiceManagerImpl.SingleUserMode.nullInstance(), null);
    }
    
    public HttpContextImpl(SessionService sessionService, ErrorResponseHandler errorResponseHandler) {
        this(sessionService, errorResponseHandler, ServiceManagerImpl.SingleUserMode.nullInstance(), null);
    }

    public HttpContextImpl(SessionService sessionService, ErrorResponseHandler errorResponseHandler,
                           ServiceManagerImpl.SingleUserMode singleUserMode,
                           UserCredentialsAcceptedEventDispatcher userCredentialsAcceptedEventDispatcher) {
        // Only the session service is required; a missing error handler is replaced below, so
        // errorResponseHandler is never null afterwards.
        if (sessionService == null) {
            throw new IllegalArgumentException("InterplayCentralAuthentication");
        }
        if (errorResponseHandler == null) {
            errorResponseHandler = new ErrorResponseHandlerImpl();
        }
        this.singleUserMode = singleUserMode;
        this.sessionService = sessionService;
        this.errorResponseHandler = errorResponseHandler;
        this.userCredentialsAcceptedEventDispatcher = userCredentialsAcceptedEventDispatcher;
    }

    // ----------------------------------------------------------------------------------//
    // Interface implementation
    // ----------------------------------------------------------------------------------//
    @Override
    public final boolean handleSecurity(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response) throws IOException {

        // Any exception from the decision tree becomes an error response: JSON for /api and
        // /deprecated-api, HTML otherwise. Returning false keeps the container from serving the
        // resource over that response.
        try {
            return handleSecurityImpl(request, response);
        }
        catch(Exception e) {
            // Builds a fresh wrapper here because the one created inside handleSecurityImpl is out
            // of scope.
            HttpRequest req = new HttpRequest(request);
            if(isAPIRequest(req)) {
                errorResponseHandler.handleJson(e, request, response);
            } else {
                errorResponseHandler.handleHtml(e, request, response);
            }

            return false;
        }
    }

    private boolean handleSecurityImpl(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response) throws IOException {
        HttpRequest req = new HttpRequest(request);
        // Error pages pass without any check, so they can render for unauthenticated users and for
        // users with a pending password change.
        if(isErrorPageRequest(request.getRequestURI())) {
            return true;
        }
        
        // A logout removes the user session through the session service when a session exists,
        // then redirects to login even when there was none; false because the response is already
        // committed.
        if (isLogout(req)) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                LOG.finest("User requested logout: " + session.getAttribute("user") + " Session: " + session.getId());
                sessionService.logout(session);
            }
            response.setStatus(HttpServletResponse.SC_OK);
            response.sendRedirect(LOGIN_PAGE_URL);
            return false;
        }

        // Only a POST to /login qualifies here. If handlePageLogon returns false (missing fields
        // or failed login), control falls through, and for an unauthorized user it reaches the
        // POST branch of handleUnauthorizedRequest, which sets loginError.
        if (isLogon(req, false)) {
            if (handlePageLogon(request, response)) {
                // logon handled, response already redirected
                return true;
            }
        }

        // The auto-login result is ignored; the authorizated check below reads the session again
        // and decides.
        if (singleUserMode.isEnabled() && !authorizated(request)) {
            authenticate(singleUserMode.getUser(), singleUserMode.getPassword(), request);
        }

        // manage session
        if (authorizated(request)) {
            
            // With a pending password change, API calls are limited to the exempt endpoints. Pages
            // may reach only change-password, favicon and wrapper, and the page URIs in
            // PAGE_URI_PATTERNS are redirected; any other URI falls through and is served.
            if(requireChangingPassword(request)) {
                if (isAPIRequest(req)) {
                    return apiPasswordMustChangeHandling(req, response, true);
                }

                // A POST to /changepassword tries the change with the submitted old and new
                // passwords.
                if (isChangePwd(req, false)) {
                    if (handlePageChangePwd(request, response)) {
                        return true;
                    } else {
                        // password change was unsuccessful, pass the error and the entered values
                        // on to the page so it can show them
                        req.request.setAttribute("changePasswordError", "Old password is incorrect.");
                        req.request.setAttribute("password", req.request.getParameter("password"));
                        req.request.setAttribute("newpassword", req.request.getParameter("newpassword"));
                        LOG.finest("Change password failed, handleUnauthorizedRequest : " + request.getSession().getId());
                        return true;
                    }                    
                }
                
                // A GET of /changepassword serves the form itself.
                if (isChangePwd(req, true)) {
                    return true;
                }
                
                if (isFavIcon(req)) {
                    return true;
                }
                
                if (isWrapper(req)) {
                    return true;
                }                
          
                // For example "/view/x" becomes a redirect to
                // "/changepassword/changepassword.html?username=" followed by the encoded name of
                // the session's user.
                if( isControllerMatch(req.getURI())) {
                    response.sendRedirect(CHANGE_PASSWORD_PAGE_URL + encodeUsername(sessionService.getUserSession(request.getSession(false)).getUserName()));
                    return false;
                }
            }
            
            // An already logged-in user opening /login without a loginError parameter is sent to
            // the root with clientHash passed unchanged, e.g. "abc" gives "/?clientHash=abc".
            if (isLogon(req) && request.getParameter("loginError") == null) {
                String hash = req.request.getParameter("clientHash");
                response.sendRedirect(ROOT_URL + getRequestParameterString(hash));
                return false;
            }
            return true;
        } else {
            // user is not authorizated
            if (isDeprecatedAPIRequest(req) || isPushRequest(req)) {
                return handleAPIAuthentication(req, response);
            } else if (isAPIRequest(req)) {
                if (isApiAuthNeeded(request)) {
                    return handleAPIAuthentication(req, response);
                } else {
                    // request don't need api-authentication
                    return true;
                }
            } else {
                // All remaining unauthorized requests are treated as page requests.
                return handleUnauthorizedRequest(req, response);
            }
        }
    }

    /**
     * Plain prefix test, so any URI starting with "/errors" passes, including "/errorsX".
     */
    private boolean isErrorPageRequest(String uri) {
        return uri.startsWith("/errors");
    }

    /**
     * Returns on the first pattern that matches the whole URI.
     */
    private boolean isControllerMatch(String uri) {
        for (String urlPattern : PAGE_URI_PATTERNS) {
            if (uri.matches(urlPattern)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isApiAuthNeeded(@NonNull HttpServletRequest request){
        return request.getAttribute(API_SEC_ATTRIB) != null;       
    }

    /**
     * getSession(false) avoids creating a session; authorized means a session exists and the
     * session service maps it to a user session.
     */
    private boolean authorizated(@NonNull HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        return (session != null && sessionService.getUserSession(session) != null);
    }
    
    /**
     * Both a user session and the service's must-change flag for this session id are required;
     * without a session the answer is false.
     */
    private boolean requireChangingPassword(@NonNull HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session != null) {
            UserSession userSession = sessionService.getUserSession(session);
            return (userSession != null && sessionService.checkIfUserMustChangePassword(session.getId()));
        }
        return false;
    }

    /**
     * Returns true only for what an anonymous user may see: the login page, favicon and wrapper on
     * GET, and a POST to /login so the page can show its error. Other GETs are forwarded to login;
     * a POST to /changepassword only gets an error attribute; any other method gets 401.
     */
    private boolean handleUnauthorizedRequest(@NonNull HttpRequest request, @NonNull HttpServletResponse response) throws IOException {
        HttpServletRequest httpReq = request.request;
        if (request.isGet()) {
            if (isLogon(request, true)) {
                return true;
            }
            if (isFavIcon(request)) {
                return true;
            }
            if (isWrapper(request)) {
                return true;
            }
            String queryString = httpReq.getQueryString();
            // For example URI "/view/a" with query "x=1" gives "/view/a?x=1", which is encoded
            // below as "%2Fview%2Fa%3Fx%3D1".
            String redirectURI = httpReq.getRequestURI() + ((queryString != null) ? "?" + queryString : "");
            if (isRedirectAllowed(request)) {
                String path = "/login/login.html?" + "redirect=" + URLEncoder.encode(redirectURI, STRING_ENCODING);
                // A forward keeps the browser's URL unchanged while the login page receives the
                // original target in its redirect parameter.
                RequestDispatcher requestDispatcher =  request.request.getRequestDispatcher(path);
                try {
                    requestDispatcher.forward(request.request, response);
                } catch (ServletException e) {
                    LOG.log(Level.SEVERE, "Could not forward request " + path, e);
                }
            }
        } else {

            if (isLogon(request, true)) {
                // The default key is overridden by more specific error attributes set earlier in
                // the same request; a disabled user deliberately keeps the generic message.
                httpReq.setAttribute("loginError", INCORRECT_USER__OR_PASS);
                
                if(httpReq.getAttribute("ulsUnavailableError") != null) {
                    String errorMessage = "error.ulsNotReachable";
                    httpReq.setAttribute("loginError", errorMessage);
                } else if(httpReq.getAttribute("userDisabledError") != null) {
                    // we don't want to show that user is disabled just report user credentials issue
                    httpReq.setAttribute("loginError", INCORRECT_USER__OR_PASS);
                }
                else if(httpReq.getAttribute("userHasNoRolesError") != null) {
                    httpReq.setAttribute("loginError", USER_HAS_NO_ROLES);
                }
                return true;
            } else if (isChangePwd(request, false)) {
                httpReq.setAttribute("changePasswordError", INCORRECT_USER__OR_PASS);
            } else {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        }
        return false;
    }

    /*
    * Check if we allowed to redirect this request based on request attribute. That attribute can be set
    * before request dispatching.
    */ 
    private boolean isRedirectAllowed(HttpRequest request) {
        Object ignoreNextRedirect = request.request.getAttribute(IGNORE_REDIRECT_ATT);
        // Boolean.valueOf is case-insensitive, so "true" or "TRUE" suppress the redirect and any
        // other value allows it.
        return ignoreNextRedirect == null || !Boolean.valueOf(ignoreNextRedirect.toString());
    }

    private boolean isFavIcon(@NonNull HttpRequest request) {
        // Case-insensitive comparison of the URI token at index 1.
        return request.isUriPath(1, "favicon.ico");
    }

    /**
     * The redirect target is sanitized before the fields are checked; true only when the change
     * succeeded and the redirect has been written.
     */
    private boolean handlePageChangePwd(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response) throws IOException {
        String name        = request.getParameter("name");
        String password    = request.getParameter("password");
        String newPassword = request.getParameter("newpassword");
        String redirect    = request.getParameter("redirect");
        
        // Keeps only the text before the first newline so the redirect target is a single line.
        redirect = (redirect != null) ? redirect.split("\n")[0] : null;

        // Falls back to the root for an empty or non-local target, the login page, or this user's
        // own change-password page, so a successful change never lands back on a form.
        if (redirect == null || redirect.length() == 0 || 
            !isLocalRedirect(redirect) ||
            redirect.startsWith(LOGIN_PAGE_URL) ||
            redirect.startsWith(CHANGE_PASSWORD_PAGE_URL + encodeUsername(name))) {
            redirect = ROOT_URL;
        }

        // A missing field counts as a failed change; the caller then fills the error attributes.
        if (name == null || password == null || newPassword == null) {
            return false;
        }

        boolean isPwdChanged = isPasswordChangedSuccessfully(name, newPassword, password, request);
        if (isPwdChanged) {
            redirectWithUserAndPassword(request, response, redirect, name, newPassword);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true once a redirect is written (change-password page, first-logon settings, the
     * target, or mustLogout) and false on missing fields or failed login.
     */
    private boolean handlePageLogon(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response) throws IOException {
        
        String name = request.getParameter("name");
        String password = request.getParameter("password");
        String redirect = request.getParameter("redirect");
       
        redirect = (redirect != null) ? redirect.split("\n")[0] : null;
        if (redirect == null || redirect.length() == 0 || !isLocalRedirect(redirect) || redirect.startsWith(LOGIN_PAGE_URL)) {
            redirect = ROOT_URL;
        }

        if (name == null || password == null) {
            return false;
        }        
        
        try {
            boolean isAuthenticated = authenticate(name.trim(), password, request);
            //user authenticated but must change password
            if (isAuthenticated && checkIfPasswordMustChange(request)) {
                response.setStatus(HttpServletResponse.SC_OK);
                // The sanitized target travels encoded, e.g. "/view/a" becomes
                // "&redirect=%2Fview%2Fa" after the encoded user name.
                String uri = CHANGE_PASSWORD_PAGE_URL + encodeUsername(name) + "&redirect=" + URLEncoder.encode(redirect, STRING_ENCODING);
                response.sendRedirect(uri);
                return true;
            } else if (!isAuthenticated) {
                return false;
            }

            // Marks in the session that it was created by a form login.
            request.getSession().setAttribute("afterLogin", Boolean.TRUE);

            redirectWithUserAndPassword(request, response, redirect, name, password);

            return true;
        } catch (MustLogoutException e) {
            response.sendRedirect("/login/login.html?mustLogout");
            return true;
        }
    }

    /**
     * Fires the credentials-accepted event, with the plain password, before any redirect. A
     * first-time sign-in goes to the settings page carrying the encoded target; otherwise the
     * target is decoded and the hash parameter appended without its first character.
     */
    private void redirectWithUserAndPassword(HttpServletRequest request, HttpServletResponse response, String redirect, String name, String password) throws IOException {
        boolean isFirstTimeSignIn = isFirstLogon(request, name);
        
        fireUserCredentialsAccepted(sessionService.getUserSession(request.getSession()), password, isFirstTimeSignIn);

        if (isFirstTimeSignIn) {
            response.sendRedirect(POST_LOGIN_SETTINGS_PAGE_URL + encodeUsername(name) + "&redirect=" + URLEncoder.encode(redirect, STRING_ENCODING));
        } else {
            String hash = StringUtils.trimToNull(request.getParameter("hash"));
            // Decoding is valid here because isLocalRedirect checked both the raw and the decoded
            // form; hash "#abc" gives "?clientHash=abc".
            response.sendRedirect(URLDecoder.decode(redirect, STRING_ENCODING) + (getRequestParameterString(hash, 1)));
        }
    }
    
    /**
     * Both forms must be plain local paths, so "%2F%2Fhost" is rejected because it decodes to
     * "//host"; a bad escape such as "%zz" makes URLDecoder throw and yields false.
     */
    private static boolean isLocalRedirect(String redirect) throws IOException {
        String decoded;
        try {
            decoded = URLDecoder.decode(redirect, STRING_ENCODING);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return isPathOnly(redirect) && isPathOnly(decoded);
    }

    private static boolean isPathOnly(String value) {
        // One leading slash is required; "//" and "/\" are rejected because browsers can read them
        // as the start of a host name.
        if (!value.startsWith("/") || value.startsWith("//") || value.startsWith("/\\")) {
            return false;
        }
        // Control characters such as CR, LF or TAB anywhere in the value make it unusable.
        for (int i = 0; i < value.length(); i++) {
            if (Character.isISOControl(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * index drops leading characters of the hash: 0 keeps it, 1 strips a leading "#"; a null hash
     * gives an empty string.
     */
    private static String getRequestParameterString(String hash, int index) {       
        return (hash != null) ? "?clientHash=" + hash.substring(index) : "";
    }
    
    private static String getRequestParameterString(String hash) {
        return getRequestParameterString(hash, 0);
    }
    
    /**
     * Only active when the property is "true" in any case; then either the session service's
     * first-logon check or a referer query containing "isFirstLogon=true" triggers the settings
     * page.
     */
    private boolean isFirstLogon(HttpServletRequest request, String name) {
        if (!"true".equalsIgnoreCase(ApplicationContext.getProperty("com.dratetro.central.services.FirstLogonPage.enabled"))) {
            return false;
        }
        boolean artificialFirstLogon = false;
        try {
            // A missing referer header makes the URL constructor throw MalformedURLException,
            // which lands in the catch below and keeps the flag false.
            URL referer = new URL(request.getHeader("referer"));
            String query = referer.getQuery();
            artificialFirstLogon = referer != null && query != null && query.contains("isFirstLogon=true");
        } catch (MalformedURLException e) {
            LOG.warning("no valid referer url. Proceed normal.");
        }
        return sessionService.isFirstLogon(request, name) || artificialFirstLogon;
    }

    /**
     * An absent header or any value other than "false" (in any case) keeps the Basic challenge on.
     */
    private boolean isWWWAuthEnabled(@NonNull HttpServletRequest request) {
        String val = request.getHeader(WWW_AUTH_ENABLED);
        if (val == null) {
            return true;
        } else {
            return !"false".equalsIgnoreCase(val);
        }
    }

    private boolean isPushRequest(@NonNull HttpRequest request) {
        return request.isUriPath(1, "push");
    }

    private boolean isAPIRequest(@NonNull HttpRequest request) {
        return isCommonAPIRequest(request) || isDeprecatedAPIRequest(request);
    }

    private boolean isCommonAPIRequest(@NonNull HttpRequest request) {
        return request.isUriPath(1, "api");
    }

    private boolean isDeprecatedAPIRequest(@NonNull HttpRequest request) {
        return request.isUriPath(1, "deprecated-api");
    }

    /**
     * Evaluates as (isGet && GET) || POST, so with isGet false only POST qualifies, and with true
     * GET or POST.
     */
    private boolean isLogon(@NonNull HttpRequest req, boolean isGet) {
        if (!(isGet && req.isGet() || req.isPost())) return false;
        return isLogon(req);
    }

    private boolean isLogon(HttpRequest req) {
        return req.isUriPath(1, LOGIN);
    }

    private boolean isWrapper(@NonNull HttpRequest req) {
        return req.isUriPath(3, WRAPPER);
    }

    // Check if user should be allow to change password despite requireChangePassword flag is set on
    // API request which are allowed for API consumer to update it's admin settings.
    private boolean isChangePwdAPI(@NonNull HttpRequest req) {
        // && binds tighter than ||, giving three alternatives: user/changepassword,
        // user/checkpassword, or a substring match on the raw URI for the admin configuration
        // endpoint.
        return
                // save password has to be always accessible
                req.isUriPath(2, "user") && req.isUriPath(3, "changepassword") ||
                // reading password flags has to be always accessible
                req.isUriPath(2, "user") && req.isUriPath(3, "checkpassword") ||
                // updating admin configuration has to be accessible
                req.request.getRequestURI().contains("api/configuration/com.dratetro.central.ServiceManager");
    }

    /**
     * Same method rule as isLogon, applied to the /changepassword path.
     */
    private boolean isChangePwd(@NonNull HttpRequest req, boolean isGet) {
        if (!(isGet && req.isGet() || req.isPost())) return false;
        if (req.isUriPath(1, "changepassword")) return true;
        return false;
    }

    private boolean isLogout(@NonNull HttpRequest req) {
        if (req.isUriPath(1, "logout")) return true;
        // A null query turns into "?null", which never matches.
        if ((req.request.getRequestURI() + "?" + req.request.getQueryString()).endsWith(LOGIN_PAGE_URL_WITH_LOGOUT)) return true;
        return false;
    }

    private boolean isInFailover() {
        synchronized (this) {
            // Failover means the health manager's last state has condition ILL; a missing manager
            // or missing state counts as not in failover.
            return healthCheckManager != null ? (healthCheckManager.getLastState() != null ? (healthCheckManager.getLastState().getCondition() == Condition.ILL) : false) : false;
        }
    }
    
    private boolean authenticate(@NonNull String name, @NonNull String password, @NonNull HttpServletRequest request) {
        return sessionService.login(request, name, password);
    }
    
    private boolean checkIfPasswordMustChange(@NonNull HttpServletRequest request) {
        return sessionService.checkIfUserMustChangePassword(request.getSession().getId());
    }
    
    private boolean isPasswordChangedSuccessfully(@NonNull String name, @NonNull String newPassword, @NonNull String oldPassword, 
                                                  @NonNull HttpServletRequest request) {
        return sessionService.changePassword(request, name, newPassword, oldPassword);
    }

    // -------------------------------------------------------------------------
    // API Authentication methods implementation.
    // -------------------------------------------------------------------------

    public boolean handleAPIAuthentication(@NonNull HttpRequest request, @NonNull  HttpServletResponse response) throws IOException {
        if (isInFailover() && !request.forceAPIAuthentication()) {
            LOG.warning(String.format("API authentication for %s is not performed because running node is in failover state. Responding with 401 - Not Authorized", request.getURI()));
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }

        // Null when there is no Authorization header, which leads straight to the 401 or 403
        // below.
        Utils.Credentials credentials = request.getCredentialsFromHeader();
        if (credentials != null) {
            boolean isAitenticated = authenticate(credentials.getUser(), credentials.getPassword(), request.request);
            if (isAitenticated) {
                boolean isPasswordMustChange = checkIfPasswordMustChange(request.request);
                return apiPasswordMustChangeHandling(request, response, isPasswordMustChange);
            } else if( request.request.getAttribute("ulsUnavailableError") != null) {
                throw new AuthSystemUnavailableException("Authentication system is unavailable");
            }
        }

        return failAuthorization(request, response);
    }

    /**
     * Blocks with a JSON ForcePasswordChangeException only while a change is pending and the URI
     * is not one of the exempt endpoints in isChangePwdAPI.
     */
    private boolean apiPasswordMustChangeHandling(HttpRequest request,
                                                  HttpServletResponse response,
                                                  boolean passwordMustChange) {
        if (passwordMustChange && !isChangePwdAPI(request)) {
            errorResponseHandler.handleJson(new ForcePasswordChangeException(), request.request, response);
            return false;
        } else {
            return true;
        }
    }

    @NonNull
    private String encodeUsername(@NonNull String user) {
        return URIUtils.encode(user);
    }

    /**
     * Always returns false after writing the body; push requests get 403 and everything else 401.
     */
    private boolean failAuthorization(@NonNull HttpRequest request, @NonNull HttpServletResponse response) throws IOException {
        // The Basic challenge makes browsers show a login prompt, and clients can turn it off with
        // the WWW-auth header.
        if (isWWWAuthEnabled(request.request)) {
            response.setHeader("WWW-Authenticate", "BASIC realm=\"users\"");
        }
        if (isPushRequest(request)) {
            LOG.finest("Authorization failed for push request: " + request.request.getSession().getId());
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.getWriter().append("403 forbidden.");
        } else {
            LOG.finest("Authorization failed: " + request.request.getSession().getId());
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.getWriter().append("401 Unauthorized: authorization required.");
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // Resource methods
    // ------------------------------------------------------------------------
    @Override
    public final URL getResource(@NonNull String name) {
        // Resolved from the classpath root, e.g. "img/a.png" is looked up as "/img/a.png".
        return getClass().getResource("/" + name);
    }

    @Override
    public final String getMimeType(String name) {
        // null leaves MIME type detection to the HTTP service's default behaviour.
        return null;
    }


    // ------------------------------------------------------------------------
    // For static content we use a context that is driven by the file extension
    // ------------------------------------------------------------------------
    public final HttpContext staticContext(@NonNull final HttpContentContext context) {
        // Security delegates to the enclosing instance only when the content context is secured;
        // resource lookup prefers pre-compressed files.
        return new HttpContext() {
            private final boolean secured = context.isSecured();

            @Override
            public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // Set before the secured check so that getResource finds this request's response
                // even for unsecured content.
                RS_THRL.set(response);
                if (!secured)
                    return true;
                return HttpContextImpl.this.handleSecurity(request, response);
            }

            @Override
            public URL getResource(String name) {
                // For example "app.js" is served from "app.js.gz" when that resource exists, with
                // Content-Encoding gzip on the current response.
                if (name.endsWith(".css") || name.endsWith(".js") || name.endsWith(".less")) {
                    URL gzResource = context.getResource(name + ".gz");
                    if (gzResource != null) {
                        final HttpServletResponse response = RS_THRL.get();
                        response.setHeader("Content-Encoding", "gzip");
                        return gzResource;
                    }
                }
                return context.getResource(name);
            }

            @Override
            public String getMimeType(String name) {
                // Only .mp4 gets an explicit type; everything else uses the default detection.
                if (name.endsWith(".mp4"))
                    return "video/mp4";
                return null;
            }
        };
    }
    
    /**
     * Does nothing without a dispatcher; otherwise passes the user name, the plain password, the
     * session and the first-sign-in flag.
     */
    private void fireUserCredentialsAccepted(UserSession userSession, String password, boolean isFirstTimeSignIn) {
        if(userCredentialsAcceptedEventDispatcher != null) {
            userCredentialsAcceptedEventDispatcher.fireUserCredentialsAccepted(userSession.getUserName(), password, userSession, isFirstTimeSignIn); 
        }
    }

    public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
        this.healthCheckManager = healthCheckManager;
    }

    /**
     * Wraps a servlet request and splits its URI once with URIUtils.parseUriComponents so the path
     * checks can compare tokens by position.
     */
    private static final class HttpRequest {
        private final String[] uriTokens;
        private final HttpServletRequest request;

        private HttpRequest(@NonNull HttpServletRequest request) {
            this.request = request;
            String uri = request.getRequestURI();
            uriTokens = URIUtils.parseUriComponents(uri);
        }

        /**
         * An index past the last token gives false instead of an exception.
         */
        public boolean isUriPath(int pos, @NonNull String value) {
            if (pos < uriTokens.length) {
                String uriToken = uriTokens[pos];
                return uriToken.equalsIgnoreCase(value);
            }
            return false;
        }

        public boolean isGet() {
            return request.getMethod().equals("GET");
        }

        public boolean isPost() {
            return request.getMethod().equals("POST");
        }

        public String getURI() {
            return request.getRequestURI();
        }

        public boolean forceAPIAuthentication() {
            // Only the exact lowercase header value "true" forces API authentication during
            // failover.
            return Boolean.TRUE.toString().toLowerCase().equals(request.getHeader("X-Avid-IPC-ForceAPIAuthentication"));
        }

        @CheckForNull
        public Utils.Credentials getCredentialsFromHeader() {
            String auth = request.getHeader("Authorization");
            if (auth != null) {
                return Utils.parseCredentials(auth);
            }
            return null;
        }
    }

    /**
     * Unchecked, so it reaches handleSecurity's catch and becomes an error response.
     */
    private static class AuthSystemUnavailableException extends RuntimeException {
        public AuthSystemUnavailableException(String s) {
            super(s);
        }
    }
}

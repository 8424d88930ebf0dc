package com.dratetro.central.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.services.authentication.um.impl.UserComponent;
import com.dratetro.central.services.authentication.um.impl.UserModelComponent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/** Sessions of the secured HTTP context: sign-in, expiry, replacement, API authentication, page redirect. */
public class SessionRulesTest {

    private final UserComponent users = new UserComponent();
    private final DefaultSessionService sessions;
    private final Map<String, Object> sessionAttrs = new HashMap<>();
    private final Map<String, Object> requestAttrs = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> response = new HashMap<>();
    private final StringWriter body = new StringWriter();
    private String uri = "/deprecated-api/middleware/service/ping";
    private boolean sessionValid = true;
    private final HttpSession session = proxy(HttpSession.class, (name, a) -> {
        switch (name) {
            case "getId": return "sid-" + System.identityHashCode(this);
            case "getAttribute": return sessionAttrs.get(a[0]);
            case "setAttribute": unbound(sessionAttrs.put((String) a[0], a[1])); bound(a[1]); return null;
            case "removeAttribute": unbound(sessionAttrs.remove(a[0])); return null;
            case "invalidate": sessionValid = false; for (Object v : sessionAttrs.keySet().toArray()) { unbound(sessionAttrs.remove(v)); } return null;
            case "setMaxInactiveInterval": sessionAttrs.put("maxInactive", a[0]); return null;
            case "getCreationTime": return 0L;
            default: return null;
        }
    });
    private final HttpServletRequest request = proxy(HttpServletRequest.class, (name, a) -> {
        switch (name) {
            case "getSession": return sessionValid ? session : null;
            case "getRemoteAddr": return "127.0.0.1";
            case "getRequestURI": return uri;
            case "getMethod": return "GET";
            case "getHeader": return headers.get(a[0]);
            case "getAttribute": return requestAttrs.get(a[0]);
            case "setAttribute": requestAttrs.put((String) a[0], a[1]); return null;
            case "getRequestDispatcher": response.put("forward", a[0]); return proxy(RequestDispatcher.class, (n, b) -> null);
            default: return null;
        }
    });
    private final HttpServletResponse httpResponse = proxy(HttpServletResponse.class, (name, a) -> {
        switch (name) {
            case "getWriter": return new PrintWriter(body, true);
            case "setStatus": case "sendError": case "sendRedirect": case "setHeader": response.put(name + (a.length > 1 ? a[0] : ""), a[a.length - 1]); return null;
            default: return null;
        }
    });

    public SessionRulesTest() {
        UserModelComponent model = new UserModelComponent();
        model.activate(proxy(BundleContext.class, (n, a) -> null));
        users.setUserModel(model);
        sessions = new DefaultSessionService(null, users, DefaultSessionService.DEFAULT_SESSION_TIMEOUT);
    }

    interface Answer { Object answer(String name, Object[] args); }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> answer.answer(m.getName(), a == null ? new Object[0] : a));
    }

    private void bound(Object v) {
        if (v instanceof HttpSessionBindingListener) ((HttpSessionBindingListener) v).valueBound(new HttpSessionBindingEvent(session, "x"));
    }

    private void unbound(Object v) {
        if (v instanceof HttpSessionBindingListener) ((HttpSessionBindingListener) v).valueUnbound(new HttpSessionBindingEvent(session, "x"));
    }

    private int userMBeans(String user) throws Exception {
        return ManagementFactory.getPlatformMBeanServer().queryNames(
                new ObjectName("com.dratetro.central.services.impl.session:user=\"" + user + "\",*"), null).size();
    }

    @Test
    public void signedInSessionLastsUntilTheHttpSessionExpires() throws Exception {
        assertTrue(sessions.login(request, "Administrator", "admin"));
        assertEquals("Administrator", sessions.getUserSession(session).getUserName());
        assertEquals(300, sessionAttrs.get("maxInactive"));
        assertEquals(1, userMBeans("Administrator"));
        session.invalidate();
        assertNull(users.getUserSession(session.getId()));
        assertEquals(0, userMBeans("Administrator"));
    }

    @Test
    public void wrongPasswordGivesNoSession() {
        assertFalse(sessions.login(request, "Administrator", "nope"));
        assertNull(sessions.getUserSession(session));
        assertNull(sessionAttrs.get(DefaultSessionService.USER_FIELD));
    }

    @Test
    public void anotherUserOnTheSameSessionReplacesTheFirstAndLogoutEndsIt() {
        assertTrue(sessions.login(request, "Administrator", "admin"));
        assertTrue(sessions.login(request, "user", "user"));
        assertEquals("user", sessions.getUserSession(session).getUserName());
        sessions.logout(session);
        assertNull(users.getUserSession(session.getId()));
    }

    @Test
    public void apiRequestNeedsBasicCredentials() throws Exception {
        HttpContextImpl context = new HttpContextImpl(sessions);
        assertFalse(context.handleSecurity(request, httpResponse));
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, response.get("setStatus"));
        assertEquals("BASIC realm=\"users\"", response.get("setHeaderWWW-Authenticate"));
        headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:user".getBytes()));
        assertTrue(context.handleSecurity(request, httpResponse));
        assertEquals("user", sessions.getUserSession(session).getUserName());
    }

    @Test
    public void apiRequestWithMalformedBasicCredentialsIsRefused() throws Exception {
        HttpContextImpl context = new HttpContextImpl(sessions);
        for (String auth : new String[] {"Basic", "Basic " + Base64.getEncoder().encodeToString("user".getBytes())}) {
            headers.put("Authorization", auth);
            assertFalse(auth, context.handleSecurity(request, httpResponse));
            assertEquals(auth, HttpServletResponse.SC_UNAUTHORIZED, response.remove("setStatus"));
        }
    }

    @Test
    public void pageRequestWithoutSessionIsForwardedToTheLoginPage() throws Exception {
        uri = "/index.html";
        assertFalse(new HttpContextImpl(sessions).handleSecurity(request, httpResponse));
        assertEquals("/login/login.html?redirect=%2Findex.html", response.get("forward"));
    }
}

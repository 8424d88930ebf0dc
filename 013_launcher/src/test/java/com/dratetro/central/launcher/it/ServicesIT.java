package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-in, sessions and the deprecated API (020 services, 021 users, 022 password restlets, 024 client logging). */
public class ServicesIT {

    private static final String PING = "/deprecated-api/middleware/service/ping";

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.024_impl", 60000);
        for (int i = 0; i < 120 && basic(PING, "Administrator", "admin").statusCode() != 200; i++) {
            Thread.sleep(500);
        }
    }

    static HttpResponse<String> basic(String path, String user, String password) throws Exception {
        return RestIT.get(path, "application/json", user + ":" + password);
    }

    @Test
    public void pageRequestGoesToLoginAndTheSessionLastsUntilLogout() throws Exception {
        WebSession s = new WebSession();
        HttpResponse<String> page = s.get("/index.html");
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("/login/login.html"));
        assertEquals(401, s.get(PING).statusCode());
        assertEquals(302, s.login("Administrator", "admin").statusCode());
        assertTrue(s.get(PING).body().contains("\"state\":\"ok\""));
        assertEquals("/login/login.html", WebSession.location(s.get("/logout")));
        assertEquals(401, s.get(PING).statusCode());
        s.login("Administrator", "admin");
        assertEquals("/login/login.html", WebSession.location(s.get("/login/login.html?logout")));
        assertEquals(401, s.get(PING).statusCode());
    }

    @Test
    public void basicSignInGivesASessionCookieAndAWrongPasswordIsRefused() throws Exception {
        HttpResponse<String> ok = basic(PING, "user", "user");
        assertEquals("{\"state\":\"ok\",\"timeoutInMillis\":300000}", ok.body());
        assertTrue(ok.headers().firstValue("Set-Cookie").orElse("").startsWith("JSESSIONID="));
        HttpResponse<String> wrong = basic(PING, "Administrator", "wrong");
        assertEquals(401, wrong.statusCode());
        assertTrue(wrong.body().contains("401 Unauthorized"));
    }

    @Test
    public void passwordIsCheckedAndChanged() throws Exception {
        WebSession s = new WebSession();
        s.login("user", "user");
        assertEquals("{\"passwordCorrect\":false}", s.send("POST", "/deprecated-api/user/checkpassword", WebSession.JSON,
                "{\"credentials\":{\"oldpassword\":\"nope\",\"newpassword\":\"x\"}}").body());
        assertEquals(500, s.send("POST", "/deprecated-api/user/changepassword", WebSession.JSON,
                "{\"credentials\":{\"oldpassword\":\"nope\",\"newpassword\":\"x\"}}").statusCode());
        assertEquals(200, s.send("POST", "/deprecated-api/user/changepassword", WebSession.JSON,
                "{\"credentials\":{\"oldpassword\":\"user\",\"newpassword\":\"user-2\"}}").statusCode());
        assertEquals(401, basic(PING, "user", "user").statusCode());
        WebSession again = new WebSession();
        assertEquals(302, again.login("user", "user-2").statusCode());
        assertEquals("{\"passwordCorrect\":true}", again.send("POST", "/deprecated-api/user/checkpassword", WebSession.JSON,
                "{\"credentials\":{\"oldpassword\":\"user-2\",\"newpassword\":\"x\"}}").body());
        again.send("POST", "/deprecated-api/user/changepassword", WebSession.JSON,
                "{\"credentials\":{\"oldpassword\":\"user-2\",\"newpassword\":\"user\"}}");
        assertEquals(200, basic(PING, "user", "user").statusCode());
    }

    @Test
    public void clientLogRecordsReachTheServerLog() throws Exception {
        WebSession s = new WebSession();
        s.login("Administrator", "admin");
        HttpResponse<String> r = s.send("POST", "/deprecated-api/logging/client", WebSession.JSON,
                "{\"messages\":[{\"lvl\":\"error\",\"msg\":\"browser says hi\",\"src\":{\"url\":\"a.js\",\"fn\":\"f\",\"line\":3}},{\"msg\":\"2nd\"}]}");
        assertEquals("{\"count\":2}", r.body());
        Thread.sleep(300);
        assertTrue(RunningLauncher.output().contains("browser says hi\n [username:Administrator]"));
    }
}

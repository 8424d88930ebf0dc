package com.dratetro.central.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.central.launcher.it.RunningLauncher;
import com.dratetro.central.launcher.it.WebSession;

/** 028_uicore in the running launcher: pages, restlets, the localization resource and the console command. */
public class UICoreIT {

    private static final String USER_MODEL = "com.dratetro.central.services.authentication.um.impl.UserModelComponent";

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForBundle("com.dratetro.central.UICore", 60000);
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        waitForLoginPage();
    }

    private static void waitForLoginPage() throws Exception {
        for (int i = 0; i < 120 && !new WebSession().get("/login/login.html").body().contains("loginForm"); i++) {
            Thread.sleep(500);
        }
    }

    private static WebSession admin() throws Exception {
        WebSession s = new WebSession();
        assertEquals("/", WebSession.location(s.login("Administrator", "admin")));
        return s;
    }

    @Test
    public void loginPageRendersAndAWrongPasswordShowsTheError() throws Exception {
        WebSession s = new WebSession();
        HttpResponse<String> page = s.get("/login/login.html");
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("name=\"password\""));
        HttpResponse<String> wrong = s.login("Administrator", "wrong");
        assertEquals(200, wrong.statusCode());
        assertTrue(wrong.body(), wrong.body().contains("data-error=\"error.usernameOrPassword\">The user name or password is incorrect."));
    }

    @Test
    public void signInRedirectsThroughRootToTheShippedLayoutWithItsImports() throws Exception {
        WebSession s = admin();
        assertEquals("/layout/default", WebSession.location(s.get("/")));
        HttpResponse<String> page = s.get("/layout/default");
        assertEquals(200, page.statusCode());
        String body = page.body();
        assertTrue(body, body.contains("layoutId: \"default\"") && body.contains("Welcome"));
        assertTrue(body, body.indexOf("css/uicore.css") < body.indexOf("js/uicore.js"));
        Matcher script = Pattern.compile("src=\"([^\"?]*views/welcome\\.js)").matcher(body);
        assertTrue(body, script.find());
        assertTrue(s.get(script.group(1)).body().contains("registerView"));
    }

    @Test
    public void pagesRender() throws Exception {
        WebSession s = admin();
        String inspect = s.get("/inspectview/uicore-welcome").body();
        assertTrue(inspect, inspect.contains("View uicore-welcome") && inspect.contains("<li><a href=\"/inspectview/uicore-welcome\">"));
        assertEquals(404, s.get("/inspectview/no-such-view").statusCode());
        assertTrue(s.get("/changepassword/changepassword.html").body().contains("changePasswordForm"));
        assertTrue(s.get("/onfirstlogon/onfirstlogon.html?redirect=/layout/default").body().contains("href=\"/layout/default\""));
        assertTrue(s.get("/view/uicore-welcome").body().contains("data-view-type=\"uicore-welcome\""));
        assertTrue(s.get("/sharepoint/uicore-welcome").body().contains("embedded: true"));
        assertTrue(s.get("/errors/http_error.html?status=404").body().contains("id=\"status\">404"));
        assertTrue(s.get("/errors/http_error.html?status=403").body().contains("data-status=\"403\""));
        assertTrue(s.get("/errors/http_error.html?status=404&reason=100%25+a%2Bb").body().contains("100% a+b"));
        assertEquals(200, s.get("/favicon.ico").statusCode());
    }

    @Test
    public void aPlainUserGetsTheShippedLayout() throws Exception {
        WebSession s = new WebSession();
        assertEquals("/", WebSession.location(s.login("user", "user")));
        assertEquals("/layout/default", WebSession.location(s.get("/")));
        HttpResponse<String> page = s.get("/layout/default");
        assertTrue(WebSession.location(page), page.body().contains("layoutId: \"default\""));
    }

    @Test
    public void theFirstLogonPageRecordsTheLogonWhereIsFirstLogonReadsIt() throws Exception {
        WebSession s = new WebSession();
        s.login("user", "user");
        assertEquals(200, s.get("/onfirstlogon/onfirstlogon.html").statusCode());
        File data = new File(RunningLauncher.appDataDir(), "configuration/com.dratetro.central.ServiceManager/users/user.json");
        assertTrue(new String(Files.readAllBytes(data.toPath()), "UTF-8").contains("\"hasSuccessfullyLoggedIn\":true"));
    }

    @Test
    public void restletsAnswerFromTheRegistryAndTheLayoutService() throws Exception {
        WebSession s = admin();
        String registry = s.get("/deprecated-api/pluginRegistry").body();
        assertTrue(registry, registry.contains("\"name\":\"com.dratetro.central.UICore\"") && registry.contains("\"type\":\"uicore-welcome\""));
        String imports = s.get("/deprecated-api/imports").body();
        assertTrue(imports, imports.indexOf("uicore.css\",\"type\":\"CSS\"") < imports.indexOf("uicore.js\",\"type\":\"JS\""));

        String layout = "/deprecated-api/layouts/layout/default";
        assertEquals(200, s.send("PUT", layout, WebSession.JSON, "{\"name\":\"Mine\",\"model\":{\"views\":[{\"id\":\"a\"}]}}").statusCode());
        assertTrue(s.get(layout).body().contains("\"model\":{\"views\":[{\"id\":\"a\"}]}"));
        assertEquals(200, s.send("PUT", layout, WebSession.JSON, "{\"name\":\"Mine\"}").statusCode());
        assertTrue(s.get(layout).body().contains("{\"id\":\"a\"}"));
        assertEquals(200, s.send("POST", layout, WebSession.JSON, "{\"name\":\"Mine\",\"model\":{\"views\":[{\"id\":\"b\"}]}}").statusCode());
        assertTrue(s.get(layout).body().contains("{\"id\":\"b\"}"));
        assertEquals(200, s.send("DELETE", layout, WebSession.JSON, "").statusCode());
        assertTrue(s.get(layout).body().contains("\"id\":\"welcome\""));

        assertEquals(200, s.send("POST", "/deprecated-api/layouts/settings", WebSession.JSON,
                "{\"lastSelectedLayout\":{\"id\":\"default\",\"name\":\"Default\",\"model\":{\"views\":[]}}}").statusCode());
        String settings = s.get("/deprecated-api/layouts/settings").body();
        assertTrue(settings, settings.contains("\"layoutList\":[") && settings.contains("\"lastSelectedLayout\":{"));
    }

    @Test
    public void localizationResourceGivesThePluginStrings() throws Exception {
        WebSession s = admin();
        HttpResponse<String> r = s.send("POST", "/api/localization/uiplugin", "application/json", "{\"ids\":[\"UICore\",\"unknown\"]}");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("\"login.title\":\"Sign in\"") && r.body().contains("\"unknown\":{}"));
        assertTrue(s.get("/api/localization/uiplugin/UICore", "application/json").body().contains("\"UICore\":{"));
    }

    @Test
    public void listPluginsCommand() throws Exception {
        String out = RunningLauncher.console("listPlugins");
        assertTrue(out, out.contains("com.dratetro.central.UICore:") && out.contains("View 'uicore-welcome'"));
    }

    @Test
    public void aChangedPasswordWorksAtTheNextLogin() throws Exception {
        File config = new File(RunningLauncher.appDataDir(), "config/user-config.xml");
        Files.write(config.toPath(), ("<userConfig><user name=\"Administrator\" password=\"admin\" enabled=\"true\" mustChangePassword=\"false\">"
                + "<role name=\"Administrator\"/></user><user name=\"newbie\" password=\"old\" enabled=\"true\" mustChangePassword=\"true\">"
                + "<role name=\"Administrator\"/></user></userConfig>").getBytes("UTF-8"));
        reloadUsers();
        try {
            WebSession s = new WebSession();
            String next = WebSession.location(s.login("newbie", "old"));
            assertTrue(next, next.startsWith("/changepassword/changepassword.html?username=newbie"));
            assertTrue(s.get(next).body().contains("changePasswordForm"));
            HttpResponse<String> wrong = s.send("POST", "/changepassword/changepassword.html", "application/x-www-form-urlencoded",
                    "name=newbie&password=wrong&newpassword=new1&redirect=%2F");
            assertTrue(wrong.body(), wrong.body().contains("Old password is incorrect."));
            HttpResponse<String> changed = s.send("POST", "/changepassword/changepassword.html", "application/x-www-form-urlencoded",
                    "name=newbie&password=old&newpassword=new1&redirect=%2F");
            assertEquals(302, changed.statusCode());
            assertEquals(200, new WebSession().login("newbie", "old").statusCode());
            assertEquals("/", WebSession.location(new WebSession().login("newbie", "new1")));
        } finally {
            assertTrue(config.delete());
            reloadUsers();
        }
    }

    private static void reloadUsers() throws Exception {
        RunningLauncher.console("scr:disable " + USER_MODEL);
        RunningLauncher.console("scr:enable " + USER_MODEL);
        waitForLoginPage();
        assertFalse(RunningLauncher.console("scr:info " + USER_MODEL).contains("UNSATISFIED"));
    }
}

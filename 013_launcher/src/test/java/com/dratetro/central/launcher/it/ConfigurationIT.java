package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.http.HttpResponse;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** The configuration service (006) and its restlets, resources and page (007); the chrome frame resource (008). */
public class ConfigurationIT {

    private static final String PLAYER = "/deprecated-api/config/systemsettings/com.dratetro.central.Player/";

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.007_ui", 30000);
    }

    @Test
    public void systemSettingsAreWrittenByAdministratorsAndThePasswordIsStoredEncrypted() throws Exception {
        WebSession admin = new WebSession();
        admin.login("Administrator", "admin");
        assertEquals(200, admin.send("POST", PLAYER + "Administrator", WebSession.JSON,
                "{\"fields\":{\"xmd_server\":\"media-host\",\"password\":\"secret\"}}").statusCode());
        String read = admin.get(PLAYER + "Administrator").body();
        assertTrue(read, read.contains("\"xmd_server\":\"media-host\"") && read.contains("\"password\":\"*******\""));

        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(new File(RunningLauncher.appDataDir(),
                "configuration/com.dratetro.central.Player/system.properties"))) {
            stored.load(in);
        }
        assertEquals("media-host", stored.getProperty("xmd_server"));
        assertNotEquals("secret", stored.getProperty("password"));

        WebSession user = new WebSession();
        user.login("user", "user");
        assertNotEquals(200, user.send("POST", PLAYER + "user", WebSession.JSON, "{\"fields\":{\"xmd_server\":\"other\"}}").statusCode());
        assertTrue(user.get(PLAYER + "user").body().contains("media-host"));
    }

    @Test
    public void userSettingsAreKeptPerUser() throws Exception {
        WebSession user = new WebSession();
        user.login("user", "user");
        String settings = "/deprecated-api/config/settings/com.dratetro.central.ServiceManager/user";
        assertEquals(200, user.send("POST", settings, WebSession.JSON, "{\"fields\":{\"locale\":\"de\"}}").statusCode());
        assertTrue(user.get(settings).body().contains("\"locale\":\"de\""));
        assertTrue(user.get("/deprecated-api/configuration").body().contains("com.dratetro.central.STP-Configuration"));
    }

    @Test
    public void resourcesAndPageOfTheConfigurationBundle() throws Exception {
        WebSession admin = new WebSession();
        admin.login("Administrator", "admin");
        HttpResponse<String> bundles = admin.get("/api/osgi/bundle/list", "application/json");
        assertTrue(bundles.body(), bundles.body().contains("com.dratetro.006_osgi"));
        assertEquals("{\"value\":\"1.0.0\"}", admin.get("/api/version/get/application.version", "application/json").body());
        assertTrue(admin.get("/configuration/index.html").body().contains("<h1>Configuration</h1>"));
        assertEquals("{\"available\":false}", new WebSession().get("/api/chromeframe/available", "application/json").body());
        assertEquals(404, new WebSession().get("/api/chromeframe/ChromeFrameSetup.msi", "application/x-msi").statusCode());
    }
}

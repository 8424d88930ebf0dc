package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.launcher.it.health.IllHealthCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Health manager, orchestrator, failover listener and the /api/heartbeat resource (005, 010, 011). */
public class HealthIT {

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.011_rest", 30000);
    }

    @Test
    public void heartbeatTurnsIllWithAnIllCheckAndFailoverLogsTheSessionsOut() throws Exception {
        WebSession anonymous = new WebSession();
        assertEquals("HEALTHY", anonymous.get("/api/heartbeat", "text/plain").body());
        assertEquals("HEALTHY", anonymous.get("/api/heartbeat/with-failover", "text/plain").body());

        WebSession user = new WebSession();
        user.login("user", "user");
        assertEquals(200, user.get("/api/version/get/application.version", "application/json").statusCode());

        String id = installIllBundle();
        try {
            assertEquals("ILL", anonymous.get("/api/heartbeat/with-failover", "text/plain").body());
            assertEquals("ILL", anonymous.get("/api/heartbeat", "text/plain").body());
            HttpResponse<String> afterFailover = user.get("/api/version/get/application.version", "application/json");
            assertTrue(afterFailover.statusCode() + afterFailover.body(), afterFailover.statusCode() != 200);
        } finally {
            RunningLauncher.console("uninstall " + id);
        }
        assertEquals("HEALTHY", anonymous.get("/api/heartbeat/with-failover", "text/plain").body());
    }

    /** Builds a bundle of IllHealthCheck in the app-data folder, installs and starts it; returns its id. */
    private static String installIllBundle() throws Exception {
        Manifest manifest = new Manifest();
        Attributes a = manifest.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", "it.ill.health.check");
        a.putValue("Bundle-Activator", IllHealthCheck.class.getName());
        a.putValue("Import-Package", "com.dratetro.central.health.api,org.osgi.framework");
        File jar = new File(RunningLauncher.appDataDir(), "ill-health-check.jar");
        String entry = IllHealthCheck.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
                InputStream in = HealthIT.class.getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        Matcher m = Pattern.compile("Bundle ID: (\\d+)").matcher(RunningLauncher.console("install " + jar.toURI()));
        assertTrue(RunningLauncher.output(), m.find());
        RunningLauncher.console("start " + m.group(1));
        return m.group(1);
    }
}

package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.launcher.it.health.IllHealthCheck;

import java.net.http.HttpResponse;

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

        String id = RunningLauncher.installActivatorBundle("it.ill.health.check", IllHealthCheck.class,
                "com.dratetro.central.health.api,org.osgi.framework");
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
}

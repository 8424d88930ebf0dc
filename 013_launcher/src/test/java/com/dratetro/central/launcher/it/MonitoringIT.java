package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Request timings (016, recorded by 012's Jetty handler) shown at /deprecated-api/monitoring/{type} (015). */
public class MonitoringIT {

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.015_monitoring", 30000);
    }

    @Test
    public void recordedRequestsAreShownWithTheirStatistics() throws Exception {
        WebSession s = new WebSession();
        s.login("user", "user");
        for (int i = 0; i < 3; i++) {
            assertEquals(200, s.get("/deprecated-api/middleware/service/ping").statusCode());
        }
        HttpResponse<String> r = s.get("/deprecated-api/monitoring/HTTP");
        assertEquals(200, r.statusCode());
        Matcher m = Pattern.compile("\\{\"name\":\"/deprecated-api/middleware/service/ping\",\"hits\":(\\d+),\"average\":[^}]*\"firstAccess\":\"[^\"]+\"").matcher(r.body());
        assertTrue(r.body(), m.find());
        assertTrue(r.body(), Integer.parseInt(m.group(1)) >= 3);
    }

    @Test
    public void anUnknownTypeIsAnError() throws Exception {
        WebSession s = new WebSession();
        s.login("user", "user");
        assertTrue(s.get("/deprecated-api/monitoring/disk").statusCode() >= 400);
    }
}

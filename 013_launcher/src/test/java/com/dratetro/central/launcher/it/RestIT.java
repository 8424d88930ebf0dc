package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** RESTEasy at /api (026 rest core and utilities, fallback to /deprecated-api) and the OSGi console over REST (027). */
public class RestIT {

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.027_console", 60000);
        for (int i = 0; i < 120 && get("/api/utilities/sys-props", "text/plain", "Administrator:admin").statusCode() != 200; i++) {
            Thread.sleep(500);
        }
    }

    static HttpResponse<String> get(String path, String accept, String credentials) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WebSession.BASE + path));
        if (accept != null) {
            b.header("Accept", accept);
        }
        if (credentials != null) {
            b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
        }
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void utilitiesAnswer() throws Exception {
        assertTrue(get("/api/utilities/sys-props", "text/plain", "user:user").body().contains("java.version="));
        File dir = Files.createTempDirectory("restit").toFile();
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "log.txt").toPath(), "first line\nlast line\n".getBytes());
        assertEquals("<sub>\nlog.txt\n", get("/api/utilities/list-dir?dir=" + dir, "text/plain", "Administrator:admin").body());
        assertEquals("last line\n", get("/api/utilities/tail-file?bytes=10&file=" + dir + "/log.txt", "text/plain", "Administrator:admin").body());
        assertEquals(404, get("/api/utilities/list-dir?dir=" + dir + "/none", "text/plain", "Administrator:admin").statusCode());
        assertEquals(401, get("/api/utilities/list-dir?dir=" + dir, "text/plain", "user:user").statusCode());
        assertEquals(401, get("/api/utilities/tail-file?file=" + dir + "/log.txt", "text/plain", "user:user").statusCode());
        assertEquals(401, get("/api/utilities/sys-props", "text/plain", null).statusCode());
    }

    @Test
    public void onlyAnExplicitAcceptHeaderIsNegotiated() throws Exception {
        assertEquals(406, get("/api/utilities/sys-props", null, "user:user").statusCode());
        assertEquals(406, get("/api/utilities/sys-props", "*/*", "user:user").statusCode());
        assertEquals(200, get("/api/utilities/sys-props?com.dratetro.central.rest.accept-all", null, "user:user").statusCode());
    }

    @Test
    public void unknownApiPathFallsBackToTheDeprecatedApi() throws Exception {
        assertEquals("{\"state\":\"ok\",\"timeoutInMillis\":300000}",
                get("/api/middleware/service/ping", "application/json", "user:user").body());
    }

    @Test
    public void consoleRunsCommandsForTheAdministratorOnly() throws Exception {
        HttpResponse<String> ss = get("/api/osgi/console/cmd/ss", "text/plain", "Administrator:admin");
        assertEquals(200, ss.statusCode());
        assertTrue(ss.body(), ss.body().contains("ACTIVE      com.dratetro.027_console_"));
        assertEquals(401, get("/api/osgi/console/cmd/ss", "text/plain", "user:user").statusCode());
    }
}

package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Background processes (025): REST control under /api/process/user and their push updates. */
public class ProcessIT {

    static final String JSON = "application/json; version=1.0";
    private static final String SAMPLE = "com.dratetro.central.services.process.sample.SampleProcess";

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.025_process", 30000);
    }

    static String field(String json, String name) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String post(WebSession s, String path) throws Exception {
        HttpResponse<String> r = s.send("POST", path, "application/json", JSON, "{}");
        assertTrue(r.statusCode() + r.body(), r.statusCode() < 300);
        return r.body();
    }

    /** The state of the process once it no longer is CREATED. */
    static String settledState(WebSession s, String id) throws Exception {
        String state = "CREATED";
        for (int i = 0; i < 50 && state.equals("CREATED"); i++) {
            Thread.sleep(100);
            state = field(s.get("/api/process/user/instance/" + id, JSON).body(), "stateName");
        }
        return state;
    }

    @Test
    public void sampleProcessesRunFailOrAreCancelledListedAndPushed() throws Exception {
        WebSession s = PushIT.connected("Administrator", "admin");
        WebSession other = new WebSession();
        other.login("user", "user");
        CompletableFuture<HttpResponse<String>> poll = PushIT.poll(s);
        boolean cancelled = false;
        boolean failed = false;
        for (int i = 0; i < 12 && !(cancelled && failed); i++) {
            String id = field(post(s, "/api/process/user/trigger/run/" + SAMPLE), "id");
            assertTrue(s.get("/api/process/user/list", JSON).body().contains(id));
            assertFalse(other.get("/api/process/user/list", JSON).body().contains(id));
            String state = settledState(s, id);
            assertEquals(404, other.get("/api/process/user/instance/" + id, JSON).statusCode());
            for (String trigger : new String[] {"update", "cancel", "retry", "remove"}) {
                assertEquals(trigger, 404, other.send("POST", "/api/process/user/trigger/" + trigger + "/" + id, "application/json", JSON, "{}").statusCode());
            }
            assertTrue(s.get("/api/process/user/list", JSON).body().contains(id));
            if (state.equals("RUNNING")) {
                post(s, "/api/process/user/trigger/cancel/" + id);
                for (int j = 0; j < 30 && !"CANCELLED".equals(state); j++) {
                    Thread.sleep(100);
                    state = field(s.get("/api/process/user/instance/" + id, JSON).body(), "stateName");
                }
                assertEquals("CANCELLED", state);
                cancelled = true;
            } else {
                assertEquals("FAILED", state);
                assertTrue(s.get("/api/process/user/instance/" + id, JSON).body().contains("\"error\":\"bow(( process failed!\""));
                failed = true;
            }
            post(s, "/api/process/user/trigger/remove/" + id);
            assertEquals(404, s.get("/api/process/user/instance/" + id, JSON).statusCode());
        }
        assertTrue(cancelled && failed);
        assertTrue(poll.get().body().contains("\"recipient\":\"BackgroundProcessUIHandler\""));
    }

    @Test
    public void anUnknownProcessClassIsNotFound() throws Exception {
        WebSession s = new WebSession();
        s.login("user", "user");
        assertEquals(404, s.send("POST", "/api/process/user/trigger/run/no.Such", "application/json", JSON, "{}").statusCode());
    }
}

package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.launcher.it.push.PushCommands;

import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.Test;

/** Push notifications at /push (018) through ServerPush and 004's UserNotificationService. */
public class PushIT {

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.018_jetty", 30000);
        RunningLauncher.installActivatorBundle("it.push.commands", PushCommands.class, "com.dratetro.central.pushnotification.api,"
                + "com.dratetro.central.usernotification,com.dratetro.central.services.authentication.um,org.osgi.framework");
    }

    /** A signed-in session that has connected to /push. */
    static WebSession connected(String user, String password) throws Exception {
        WebSession s = new WebSession();
        s.login(user, password);
        assertEquals(200, s.send("POST", "/push/connect", "text/plain", "").statusCode());
        return s;
    }

    static CompletableFuture<HttpResponse<String>> poll(WebSession s) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return s.get("/push");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aPollReceivesTheMessagesOfItsUserOnlyAndTimesOutOtherwise() throws Exception {
        WebSession admin = connected("Administrator", "admin");
        WebSession user = connected("user", "user");
        CompletableFuture<HttpResponse<String>> adminPoll = poll(admin);
        CompletableFuture<HttpResponse<String>> userPoll = poll(user);
        Thread.sleep(500);
        assertTrue(RunningLauncher.console("it:pushuser Administrator ItRecipient").contains("true"));
        HttpResponse<String> r = adminPoll.get();
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().startsWith("{\"messages\":[") && r.body().contains("\"recipient\":\"ItRecipient\""));

        long start = System.currentTimeMillis();
        HttpResponse<String> nothing = userPoll.get();
        assertTrue(System.currentTimeMillis() - start > 5000);
        assertEquals(200, nothing.statusCode());
        assertEquals("", nothing.body());

        adminPoll = poll(admin);
        assertTrue(RunningLauncher.console("it:notifyuser administrator ItTitle").contains("true"));
        r = adminPoll.get();
        assertTrue(r.body(), r.body().contains("\"title\":\"ItTitle\"") && r.body().contains("\"type\":\"ERROR\""));
    }

    @Test
    public void aPollBeforeConnectingIsRefused() throws Exception {
        WebSession s = new WebSession();
        s.login("user", "user");
        assertEquals(406, s.get("/push").statusCode());
    }
}

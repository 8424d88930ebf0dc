package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Jetty 6 host (stub-http-jetty) with the 012_jetty customizer, as the launcher starts them. */
public class JettyIT {

    private static final int HTTPS_PORT = 8545;

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForPort(HTTPS_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.011_rest", 30000);
    }

    @Test
    public void httpsAnswersWithTheGeneratedKeystoreAndRequestsAreLogged() throws Exception {
        assertTrue(new File(RunningLauncher.appDataDir(), "ssl/jetty.keystore").isFile());
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + HTTPS_PORT + "/api/heartbeat").openConnection();
        c.setSSLSocketFactory(trustAll().getSocketFactory());
        c.setHostnameVerifier((host, session) -> true);
        c.setRequestProperty("Accept", "text/plain");
        try (InputStream in = c.getInputStream()) {
            assertEquals("HEALTHY", new String(in.readAllBytes()));
        }
        String[] logs = new File(RunningLauncher.appDataDir(), "log").list((dir, name) -> name.endsWith(".request.log"));
        assertEquals(1, logs.length);
    }

    @Test
    public void apiResponsesAreGzipped() throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        client.send(HttpRequest.newBuilder(URI.create(WebSession.BASE + "/login/login.html")).build(), HttpResponse.BodyHandlers.discarding());
        client.send(HttpRequest.newBuilder(URI.create(WebSession.BASE + "/login/login.html"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("name=Administrator&password=admin&redirect=")).build(),
                HttpResponse.BodyHandlers.discarding());
        HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create(WebSession.BASE + "/api/osgi/bundle/list"))
                .header("Accept", "application/json").header("Accept-Encoding", "gzip").build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, r.statusCode());
        assertEquals("gzip", r.headers().firstValue("Content-Encoding").orElse(""));
    }

    private static SSLContext trustAll() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return ssl;
    }
}

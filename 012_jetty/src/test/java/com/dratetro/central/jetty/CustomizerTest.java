package com.dratetro.central.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.equinox.http.jetty.internal.HttpServerManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.security.Password;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/** Runs the customizer in the Jetty 6 host with HTTPS only, as the launcher does; the server ends with the JVM. */
public class CustomizerTest {

  private static File appData;
  private static int httpPort;
  private static int httpsPort;
  private static Server server;

  @BeforeClass
  public static void startServer() throws Exception {
    appData = java.nio.file.Files.createTempDirectory("appdata").toFile();
    httpPort = freePort();
    httpsPort = freePort();
    System.setProperty("com.dratetro.workgroup.appdatadir", appData.getPath());
    System.setProperty("org.osgi.service.http.port", Integer.toString(httpPort));
    System.setProperty("org.osgi.service.https.port", Integer.toString(httpsPort));
    System.setProperty("org.osgi.service.https.only", "true");
    Dictionary<String, Object> settings = new Hashtable<String, Object>();
    settings.put("http.port", httpPort);
    server = HttpServerManager.createServer(settings, new Customizer(), new File(appData, "work"));
    ((Context) server.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/plain");
        for (int i = 0; i < 200; i++) {
          resp.getWriter().print("some content ");
        }
      }
    }), "/api/*");
    ((Context) server.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.getWriter().print("error page " + req.getQueryString());
      }
    }), "/errors/*");
    ((Context) server.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        throw new IllegalStateException("broken");
      }
    }), "/fail/*");
    server.start();
  }

  @Test
  public void keystoreIsMadeOnFirstStartAndOpensWithTheConnectorPasswords() throws Exception {
    File keystore = new File(appData, "ssl/jetty.keystore");
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = new FileInputStream(keystore)) {
      store.load(in, new Password(Customizer.SSL_PASSWORD).toString().toCharArray());
    }
    assertTrue(store.isKeyEntry("jetty"));
  }

  @Test
  public void plainHttpIsRedirectedToHttps() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/api/a").openConnection();
    c.setInstanceFollowRedirects(false);
    assertEquals(302, c.getResponseCode());
    assertEquals("https://127.0.0.1:" + httpsPort + "/api/a", c.getHeaderField("Location"));
  }

  @Test
  public void httpsGzipsApiAndCachesStaticResourcesAndLogsRequests() throws Exception {
    HttpsURLConnection c = https("/api/script.js");
    c.setRequestProperty("Accept-Encoding", "gzip");
    assertEquals(200, c.getResponseCode());
    assertEquals("gzip", c.getHeaderField("Content-Encoding"));
    assertEquals("max-age=315360000", c.getHeaderField("Cache-Control"));
    try (InputStream in = new GZIPInputStream(c.getInputStream())) {
      assertTrue(new String(in.readAllBytes()).startsWith("some content"));
    }
    String[] logs = new File(appData, "log").list();
    assertEquals(1, logs.length);
    assertTrue(logs[0], logs[0].endsWith(".request.log"));
  }

  @Test
  public void pathsEndingInASuffixWithoutItsDotAreNotCached() throws Exception {
    HttpsURLConnection c = https("/api/endless");
    assertEquals(200, c.getResponseCode());
    assertNull(c.getHeaderField("Cache-Control"));
  }

  @Test
  public void errorsAreForwardedToTheErrorPage() throws Exception {
    HttpsURLConnection c = https("/missing/page.html");
    c.setRequestProperty("Accept", "text/html");
    assertEquals(404, c.getResponseCode());
    try (InputStream in = c.getErrorStream()) {
      assertTrue(new String(in.readAllBytes()).startsWith("error page status=404&requestURI=%2Fmissing%2Fpage.html"));
    }
    c = https("/fail/page.html");
    c.setRequestProperty("Accept", "text/html");
    assertEquals(500, c.getResponseCode());
    try (InputStream in = c.getErrorStream()) {
      String page = new String(in.readAllBytes());
      assertTrue(page, page.startsWith("error page status=500&requestURI=%2Ffail%2Fpage.html"));
      assertFalse(page, page.contains("stacktrace"));
    }
  }

  private static HttpsURLConnection https(String path) throws Exception {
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
    HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + httpsPort + path).openConnection();
    c.setSSLSocketFactory(ssl.getSocketFactory());
    c.setHostnameVerifier((host, session) -> true);
    return c;
  }

  private static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }
}

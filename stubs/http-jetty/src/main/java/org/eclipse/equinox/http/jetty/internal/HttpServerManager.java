/*
 * Stand-in for the server manager of the Jetty 6 edition of the Equinox http.jetty bundle (not served):
 * builds a Jetty 6 server with an HTTP connector, an optional HTTPS connector and a Context(SESSIONS)
 * running the Equinox HttpServiceServlet, calling the customizer hooks in this order: HTTP connector
 * (which may put the https.* and ssl.* settings), HTTPS connector, context.
 */
package org.eclipse.equinox.http.jetty.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.eclipse.equinox.http.servlet.HttpServiceServlet;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public final class HttpServerManager {

  static final String HTTP_PORT = "http.port";
  static final String HTTPS_ENABLED = "https.enabled";
  static final String HTTPS_PORT = "https.port";

  private HttpServerManager() {
  }

  /**
   * @param settings holds at least http.port; the customizer may add to it. Values may be of any type.
   * @param customizer may be null
   */
  public static Server createServer(Dictionary settings, JettyCustomizer customizer, File tempDir) {
    Server server = new Server();
    List<Connector> connectors = new ArrayList<Connector>();

    Connector http = new SelectChannelConnector();
    http.setPort(intValue(settings.get(HTTP_PORT), 80));
    if (customizer != null) {
      http = (Connector) customizer.customizeHttpConnector(http, settings);
    }
    connectors.add(http);

    if (booleanValue(settings.get(HTTPS_ENABLED)) && settings.get(HTTPS_PORT) != null) {
      SslSocketConnector https = new SslSocketConnector();
      https.setPort(intValue(settings.get(HTTPS_PORT), 443));
      // Jetty resolves OBF: passwords itself. ssl.algorithm names the key algorithm, which the keystore fixes.
      if (settings.get("ssl.keystore") != null) {
        https.setKeystore(settings.get("ssl.keystore").toString());
      }
      if (settings.get("ssl.password") != null) {
        https.setPassword(settings.get("ssl.password").toString());
      }
      if (settings.get("ssl.keypassword") != null) {
        https.setKeyPassword(settings.get("ssl.keypassword").toString());
      }
      if (settings.get("ssl.protocol") != null) {
        https.setProtocol(settings.get("ssl.protocol").toString());
      }
      https.setWantClientAuth(booleanValue(settings.get("ssl.wantclientauth")));
      https.setNeedClientAuth(booleanValue(settings.get("ssl.needclientauth")));
      Connector customized = https;
      if (customizer != null) {
        customized = (Connector) customizer.customizeHttpsConnector(https, settings);
      }
      connectors.add(customized);
    }
    server.setConnectors(connectors.toArray(new Connector[connectors.size()]));

    Context context = new Context(server, "/", Context.SESSIONS);
    if (tempDir != null) {
      tempDir.mkdirs();
      context.setAttribute("javax.servlet.context.tempdir", tempDir);
    }
    ServletHolder holder = new ServletHolder(new HttpServiceServlet());
    // the init parameters become the properties of the HttpService that the servlet registers
    holder.setInitParameter(HTTP_PORT, String.valueOf(http.getPort()));
    holder.setInitOrder(0);
    context.addServlet(holder, "/*");
    if (customizer != null) {
      customizer.customizeContext(context, settings);
    }
    return server;
  }

  private static int intValue(Object value, int defaultValue) {
    return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
  }

  private static boolean booleanValue(Object value) {
    return value != null && Boolean.parseBoolean(value.toString().trim());
  }
}

/*
 * Stand-in for the activator of the Jetty 6 edition of the Equinox http.jetty bundle (not served):
 * starts the server of HttpServerManager with the framework properties and the customizer they name.
 */
package org.eclipse.equinox.http.jetty.internal;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.mortbay.jetty.Server;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

  private static final Logger LOG = Logger.getLogger(Activator.class.getName());
  static final String CUSTOMIZER_CLASS = "org.eclipse.equinox.http.jetty.customizer.class";

  private Server server;

  @Override
  public void start(BundleContext context) throws Exception {
    Dictionary<String, Object> settings = new Hashtable<String, Object>();
    String port = context.getProperty("org.osgi.service.http.port");
    settings.put(HttpServerManager.HTTP_PORT, port != null ? Integer.valueOf(port.trim()) : Integer.valueOf(80));
    server = HttpServerManager.createServer(settings, loadCustomizer(context), context.getDataFile("jettywork"));
    server.start();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    if (server != null) {
      server.stop();
      server = null;
    }
  }

  /** The class comes from this bundle's class loader, which a fragment (012_jetty) extends. */
  private static JettyCustomizer loadCustomizer(BundleContext context) {
    String name = context.getProperty(CUSTOMIZER_CLASS);
    if (name == null) {
      return null;
    }
    try {
      return (JettyCustomizer) context.getBundle().loadClass(name.trim()).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Cannot load the customizer " + name + "; the server runs without it", e);
      return null;
    }
  }
}

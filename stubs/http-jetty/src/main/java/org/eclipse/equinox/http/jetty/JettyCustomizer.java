/*
 * Stand-in for org.eclipse.equinox.http.jetty.JettyCustomizer of the Jetty 6 edition of the Equinox
 * http.jetty bundle (not served on Maven Central). Each hook gets the Jetty 6 object and the settings
 * Dictionary and returns the object to use.
 */
package org.eclipse.equinox.http.jetty;

import java.util.Dictionary;

public abstract class JettyCustomizer {

  public Object customizeContext(Object context, Dictionary settings) {
    return context;
  }

  public Object customizeHttpConnector(Object connector, Dictionary settings) {
    return connector;
  }

  public Object customizeHttpsConnector(Object connector, Dictionary settings) {
    return connector;
  }
}

/*
 * Serves reads of monitoring/{type} by mapping the URI's type segment to a supported domain name,
 * fetching that domain's stats from the injected provider, and rendering each monitor as one JSON
 * object. readJSON depends on the provider held in the field that setPerformanceStatsProvider
 * writes, so a provider must be set before any request is read. The response is an object whose
 * "monitors" key holds one entry per monitor.
 */
package com.dratetro.central.monitoring.performance.ui;

import com.dratetro.central.monitoring.performance.api.MonitorStats;
import com.dratetro.central.monitoring.performance.api.PerformanceStats;
import com.dratetro.central.monitoring.performance.api.PerformanceStatsProvider;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * RESTful endpoint which return performance stats for a given module, e.g. http
 */
public class PerformanceMonitoringStatsRestlet extends AbstractUriTemplateRestlet {

  private static final String TYPE = "type";
  /**
   * The {type} placeholder is what readJSON later reads back from the request arguments under the
   * TYPE key.
   */
  private static final String URI = "monitoring/{type}";
  private PerformanceStatsProvider performanceStatsProvider;

  public PerformanceMonitoringStatsRestlet() {
    super(URI);
  }


  /**
   * set the instance of {@link PerformanceStatsProvider}
   * @param performanceStatsProvider instance
   */
  public void setPerformanceStatsProvider(final PerformanceStatsProvider performanceStatsProvider) {
    // The value is stored as given; MonitoringUI passes null here when the provider goes away, and
    // readJSON dereferences this field on every call.
    this.performanceStatsProvider = performanceStatsProvider;
  }

  /**
   * Retrieve the performance stats from the {@link PerformanceStatsProvider} and convert it to JSON
   * @param request restlet read request
   * @return json object
   * @throws RestletException in case an error occurs
   */
  @Override
  public final JSON readJSON(ReadRequest request) throws RestletException {
    JSONObject result = new JSONObject();
    // Upper-casing lets "http" or "Http" match the HTTP constant, which maps back to "http"; any
    // other segment makes valueOf throw IllegalArgumentException.
    String type = SupportedDomain.valueOf(request.getArgs().get(TYPE).toUpperCase()).getDomain();

    PerformanceStats performanceData = performanceStatsProvider.retrievePerformanceStats(type);

    JSONArray monitors = new JSONArray();
    for (MonitorStats monitor : performanceData.getMonitorStats()) {
      JSONObject monitorJson = new JSONObject();
      monitorJson.accumulate("name", monitor.getName());
      monitorJson.accumulate("hits", monitor.getHits());
      monitorJson.accumulate("average", monitor.getAverage());
      monitorJson.accumulate("total", monitor.getTotal());
      monitorJson.accumulate("standardDeviation", monitor.getStandardDeviation());
      monitorJson.accumulate("lastValue", monitor.getLastValue());
      monitorJson.accumulate("minimum", monitor.getMinimum());
      monitorJson.accumulate("maximum", monitor.getMaximum());
      // Access times are written with toString, so their text form is whatever the returned time
      // type produces.
      monitorJson.accumulate("firstAccess", monitor.getFirstAccessTime().toString());
      monitorJson.accumulate("lastAccess", monitor.getLastAccessTime().toString());
      monitors.add(monitorJson);
    }
    result.accumulate("monitors", monitors);

    return result;
  }

  /**
   * Only domains listed here can be requested; each constant name is the upper-cased URI form, and
   * its string is the key passed to the provider.
   */
  private enum SupportedDomain {
    HTTP("http");

    private final String domain;

    SupportedDomain(String domain) {
      this.domain = domain;
    }

    String getDomain() {
      return this.domain;
    }
  }
}

package com.dratetro.central.monitoring.common.ui;

import com.dratetro.central.monitoring.performance.api.PerformanceStatsProvider;
import com.dratetro.central.monitoring.performance.ui.PerformanceMonitoringStatsRestlet;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * {@link MonitoringUI} provides the restlets that augment the monitoring capabilities.
 */
public class MonitoringUI implements RestletProvider {

  /**
   * Holds only the one restlet below while active; the same instance outlives deactivate and is
   * added again on the next activate.
   */
  private final Collection<Restlet> restlets = new ArrayList<>();
  private final PerformanceMonitoringStatsRestlet performanceMonitoringDataRestlet = new PerformanceMonitoringStatsRestlet();

  /**
   * Add restlet to the list of restlets
   */
  protected final void activate() {
    // An ArrayList keeps duplicates, so this relies on activate running once per deactivate.
    restlets.add(performanceMonitoringDataRestlet);
  }

  /**
   * Clear restlet list
   */
  protected final void deactivate() {
    restlets.clear();
  }

  /**
   * Set the instance of {@link PerformanceStatsProvider}
   * @param performanceStatsProvider instance
   */
  protected final void setPerformanceStatsProvider(final PerformanceStatsProvider performanceStatsProvider) {
    performanceMonitoringDataRestlet.setPerformanceStatsProvider(performanceStatsProvider);
  }

  /**
   * Unset the instance of {@link PerformanceStatsProvider}
   * @param performanceStatsProvider instance
   */
  protected final void unsetPerformanceStatsProvider(final PerformanceStatsProvider performanceStatsProvider) {
    // The argument is ignored; the restlet's provider is cleared whatever instance is being unset.
    performanceMonitoringDataRestlet.setPerformanceStatsProvider(null);
  }

  @Override
  public final Collection<Restlet> getRestlets() {
    return restlets;
  }
}

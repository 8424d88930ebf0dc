/*
 * Formats each measurement value as a comma-separated row that is written to the debug log. It
 * also keeps running statistics per domain and monitor name in a static map that all instances
 * share. saveMeasurementValue feeds both the log and the statistics, and getMonitorStats reads the
 * statistics for one domain back as a list.
 */
package com.dratetro.central.monitoring.performance.impl.repository.csv;

import com.dratetro.central.monitoring.performance.api.MeasurementValue;
import com.dratetro.central.monitoring.performance.api.MonitorStats;
import com.dratetro.central.monitoring.performance.impl.repository.MeasurementValueRepository;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvMeasurementValueRepository
        implements MeasurementValueRepository {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Statistics of the saved values: domain -> monitor name -> stats.
     */
    private static final Map<String, Map<String, MonitorStats>> STATS = new ConcurrentHashMap<String, Map<String, MonitorStats>>();

    @Override
    public final void saveMeasurementValue(MeasurementValue measurementValue) {
        // The CSV row goes only to the debug log (lost when debug logging is off); the statistics
        // below are kept either way.
        logger.debug(buildCSV(measurementValue));
        MeasurementValue.Context context = measurementValue.getContext();
        // computeIfAbsent on the concurrent map creates the per-domain map at most once per
        // domain, so concurrent first saves for the same domain share one inner map.
        Map<String, MonitorStats> byName = STATS.computeIfAbsent(context.getId().getDomain(), d -> new ConcurrentHashMap<String, MonitorStats>());
        // A new MonitorStats is built from the monitor name on its first value, and every later
        // value with the same domain and name is added to that same instance.
        byName.computeIfAbsent(context.getId().getName(), MonitorStats::new).addValue(measurementValue.getDurationMs(), measurementValue.getStartedAt());
    }

    /**
     * The statistics of the values saved so far for the domain.
     */
    public static List<MonitorStats> getMonitorStats(String domain) {
        Map<String, MonitorStats> byName = STATS.get(domain);
        // Returns a fresh list, empty for an unknown domain, so callers may change it without
        // touching the map; the MonitorStats objects in it are the live shared ones.
        return byName == null ? new ArrayList<MonitorStats>() : new ArrayList<MonitorStats>(byName.values());
    }

    /**
     * Columns are start time, branch id, domain, name and duration, followed by one column per
     * details key in the order keys() returns them.
     */
    public String buildCSV(MeasurementValue measurementValue) {
        MeasurementValue.Details details = measurementValue.getContext().getDetails();
        boolean detailsPresent = details != null;
        List<Object> detailValues = new LinkedList<>();

        detailValues.add(measurementValue.getStartedAt());
        detailValues.add(measurementValue.getContext().getId().getBranchId());
        detailValues.add(measurementValue.getContext().getId().getDomain());
        detailValues.add(measurementValue.getContext().getId().getName());
        detailValues.add(measurementValue.getDurationMs());
        // Without details the row has only the five fixed columns.
        if (detailsPresent) {
            for (MeasurementValue.Details.Key key : measurementValue.getContext().getDetails().keys()) {
                Object value = details.get(key);
                // A missing detail value becomes an empty field so later columns keep their
                // positions; for example, detail values 3, null and 7 end the row with "3,,7".
                detailValues.add(value != null ? value : "");
            }
        }
        return StringUtils.join(detailValues.toArray(new Object[detailValues.size()]), ",");
    }
}

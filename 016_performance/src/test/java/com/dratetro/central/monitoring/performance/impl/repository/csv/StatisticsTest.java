package com.dratetro.central.monitoring.performance.impl.repository.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.monitoring.performance.api.MeasurementValue;
import com.dratetro.central.monitoring.performance.api.MonitorId;
import com.dratetro.central.monitoring.performance.api.MonitorStats;

import java.util.List;

import org.junit.Test;

public class StatisticsTest {

    private static MeasurementValue value(String domain, String name, long startedAt, long duration) {
        MeasurementValue v = new MeasurementValue();
        v.setContext(new MeasurementValue.Context(new MonitorId(domain, name, "b"), MeasurementValue.Details.NONE));
        v.setStartedAt(startedAt);
        v.setDurationMs(duration);
        return v;
    }

    @Test
    public void statsOfTheSavedValuesArePerDomainAndName() {
        CsvMeasurementValueRepository repository = new CsvMeasurementValueRepository();
        repository.saveMeasurementValue(value("test-domain", "/a", 1000, 2));
        repository.saveMeasurementValue(value("test-domain", "/a", 3000, 4));
        repository.saveMeasurementValue(value("test-domain", "/a", 2000, 9));
        repository.saveMeasurementValue(value("other-domain", "/b", 1000, 1));

        List<MonitorStats> stats = CsvMeasurementValueRepository.getMonitorStats("test-domain");
        assertEquals(1, stats.size());
        MonitorStats a = stats.get(0);
        assertEquals("/a", a.getName());
        assertEquals(3, a.getHits());
        assertEquals(15, a.getTotal(), 0);
        assertEquals(5, a.getAverage(), 0);
        assertEquals(Math.sqrt(26.0 / 3), a.getStandardDeviation(), 1e-9);
        assertEquals(9, a.getLastValue(), 0);
        assertEquals(2, a.getMinimum(), 0);
        assertEquals(9, a.getMaximum(), 0);
        assertEquals(1000, a.getFirstAccessTime().getTime());
        assertEquals(2000, a.getLastAccessTime().getTime());
        assertTrue(CsvMeasurementValueRepository.getMonitorStats("none").isEmpty());
    }

    @Test
    public void csvRowsHoldTheValueAndAnEmptyFieldPerMissingDetail() {
        MeasurementValue v = value("http", "/x", 5, 7);
        MeasurementValue.Details.Key key = () -> "K";
        v.getContext().setDetails(new MeasurementValue.Details(new MeasurementValue.Details.Key[] {key}));
        assertEquals("5,b,http,/x,7,", new CsvMeasurementValueRepository().buildCSV(v));
    }
}

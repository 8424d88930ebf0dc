/*
 * Writes a monitor tree to the debug log as one CSV row per monitor, indented by depth, using the
 * row format of CsvMeasurementValueRepository.
 */
package com.dratetro.central.monitoring.performance.impl.repository.csv;

import com.dratetro.central.monitoring.performance.api.Monitor;
import com.dratetro.central.monitoring.performance.impl.repository.RootMonitorRepository;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvRootMonitorRepository
        implements RootMonitorRepository {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Only buildCSV is used, so saving a tree leaves the shared statistics unchanged.
     */
    private final CsvMeasurementValueRepository measurementValueRepository = new CsvMeasurementValueRepository();

    @Override
    public void saveRootMonitor(Monitor root) {
        saveMonitor(root, 0);
    }

    private void saveMonitor(Monitor monitor, int indent) {
        // Two spaces per level, so a grandchild at depth 2 gets four spaces.
        String head = StringUtils.repeat("  ", indent);
        String body = measurementValueRepository.buildCSV(monitor.getMeasurementValue());
        logger.debug(head + body + System.getProperty("line.separator"));
        
        // Depth-first, so each parent row is logged before its children's rows.
        for (Monitor child : monitor.getChildren()) {
            saveMonitor(child, indent + 1);
        }
    }
}

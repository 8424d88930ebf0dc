/*
 * Times nested measurements per thread. Each thread keeps a stack of running monitors: start
 * attaches the new monitor as a child of the current top, or marks it as root, and stop pops it
 * and records the duration. Children copy the root's branch id, so one call tree shares it. When
 * logging is enabled, each stopped value is saved, and once the stack empties the root is saved
 * and the thread's stack is removed.
 */
package com.dratetro.central.monitoring.performance.impl.provider.basic;

import com.dratetro.central.monitoring.performance.api.MeasurementValue;
import com.dratetro.central.monitoring.performance.api.Monitor;
import com.dratetro.central.monitoring.performance.api.MonitorId;
import com.dratetro.central.monitoring.performance.impl.repository.MeasurementValueRepository;
import com.dratetro.central.monitoring.performance.impl.repository.RootMonitorRepository;
import com.dratetro.central.monitoring.performance.impl.repository.csv.CsvMeasurementValueRepository;
import com.dratetro.central.monitoring.performance.impl.repository.csv.CsvRootMonitorRepository;
import com.dratetro.central.utility.ApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BaseDefaultMonitorImpl implements Monitor {
	
	private final static MeasurementValueRepository MEASUREMENT_VALUE_REPOSITORY = new CsvMeasurementValueRepository(); 
	private final static RootMonitorRepository ROOT_MONITOR_REPOSITORY = new CsvRootMonitorRepository(); 

	/**
	 * Per-thread stack with the innermost running monitor at the head and the root at the tail;
	 * constructors create it lazily.
	 */
	private final static ThreadLocal<LinkedList<BaseDefaultMonitorImpl>> monitorStack = new ThreadLocal<LinkedList<BaseDefaultMonitorImpl>>();
	
	private final MonitorId id;
	private final MeasurementValue measurementValue = new MeasurementValue();
	private final List<BaseDefaultMonitorImpl> children = new ArrayList<BaseDefaultMonitorImpl>();
	private boolean isRoot;
	
	protected BaseDefaultMonitorImpl(MonitorId id) {
		this.id = id;
		// The stack is created here because start reads it without a null check.
		if (monitorStack.get() == null) monitorStack.set(new LinkedList<BaseDefaultMonitorImpl>());
	}
	
	@Override
	public void start(MeasurementValue.Details details) {
		final BaseDefaultMonitorImpl head = monitorStack.get().peek();
		if (head != null) {
			head.children.add(this);
		} else {
			this.isRoot = true;
		}
		monitorStack.get().push(this);
		updateBranchIdIfNotSet();
		measurementValue.setContext(new MeasurementValue.Context(id, details));
		measurementValue.setStartedAt(System.currentTimeMillis());
	}
	
	private void updateBranchIdIfNotSet() {
		// Example: a root started with a null branch id gets a random UUID, and a child started
		// inside it then copies that UUID, overwriting any id the child was built with.
		if (!this.isRoot) {
			this.id.setBranchId(root().id.getBranchId());
		} else {
			if (this.id.getBranchId() == null) {
				this.id.setBranchId(UUID.randomUUID().toString());
			}
		}
	}
	
	@Override
	public MeasurementValue getMeasurementValue() {
		return measurementValue;
	}

	@Override
	public List<Monitor> getChildren() {
		return Collections.<Monitor>unmodifiableList(children);
	}
	
	@Override
	public void stop() {
		// The time is read before any stack work or logging, so the duration excludes them.
		final long endTime = System.currentTimeMillis();
		monitorStack.get().poll();
		this.measurementValue.setDurationMs(endTime - measurementValue.getStartedAt());
		if (mustLog()) {
			MEASUREMENT_VALUE_REPOSITORY.saveMeasurementValue(measurementValue);
			// The stack is empty only after the root stops, so the tree is saved once.
			if (monitorStack.get().isEmpty()) {
				ROOT_MONITOR_REPOSITORY.saveRootMonitor(this);
				monitorStack.remove();				
			}
		}
	}
	
	private boolean mustLog() {
		// Logging is on only when the property equals "true" exactly; a missing property defaults
		// to "false".
		return Boolean.TRUE.toString().equals(ApplicationContext.getApplicationProperties().getProperty("com.dratetro.central.monitoring.performance.logging.enabled", Boolean.FALSE.toString()));
	}

	private static BaseDefaultMonitorImpl root() {
		return monitorStack.get().peekLast();
	}
}

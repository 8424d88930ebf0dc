package com.dratetro.workgroup.workflow.triggers;

import com.dratetro.workgroup.workflow.common.AbstractActionInitialization;
import com.dratetro.workgroup.workflow.common.AuditHandler;
import com.dratetro.workgroup.workflow.common.WorkflowObjectStore;

import flux.EngineException;
import flux.EngineHelper;
import flux.Factory;
import flux.FlowContext;

import fluximpl.FlowChartImpl;
import fluximpl.TriggerImpl;

import java.util.Date;
import java.util.Set;
import java.util.logging.Logger;

public abstract class AbstractTriggerImpl extends TriggerImpl implements
		AbstractTrigger, AbstractActionInitialization {

	private static final Logger s_logger = Logger.getLogger(AuditHandler.class.getPackage().getName());

	private static final long serialVersionUID = 5914574571384551822L;

	public AbstractTriggerImpl(FlowChartImpl parentFlowChart, String name) {
		super(parentFlowChart, name);
	}

	/**
	 * the polling interval in seconds
	 */
	private long pollingInterval = 30;

	private EngineHelper m_engineHelper;

	private Factory m_fluxFactory;

	private boolean m_initialized = false;

	/**
	 * Returns whether setup() has been called since the last teardown().
	 */
	public boolean isSetup() {
		return m_initialized;
	}

	/**
	 * Reads the polling interval from a system property, keeping the current
	 * value if the property is not set.
	 */
	public void setup() {
		// Long.getLong keeps the current value when the property is unset or isn't a valid long.
		// The value is in seconds.
		pollingInterval = Long.getLong("com.dratetro.workgroup.rulesengine.pollingInterval", pollingInterval);
		m_initialized = true;
	}

	public void teardown() {
		// The polling interval is not reset, so a later setup() without the property keeps the
		// last value.
		m_initialized = false;
	}

	/**
	 * 
	 * @return an engine helper
	 */
	private EngineHelper getEngineHelper() {
		// Both objects are created on first use, and again if either is null.
		if (m_fluxFactory == null || m_engineHelper == null) {
			m_fluxFactory = Factory.makeInstance();
			m_engineHelper = m_fluxFactory.makeEngineHelper();
		}
		return m_engineHelper;
	}

	/**
	 * A Flux helper method, executes the trigger.
	 */
	@Override
	public abstract Object execute(FlowContext context) throws Exception;

	/**
	 * A Flux helper method, returns the next date when the trigger is to be
	 * executed, one polling interval from now.
	 */
	@Override
	public Date getNextPollingDate() {
		Date nextDate = null;
		try {
			// With the default of 30 this builds "+30s", thirty seconds from now. If the engine
			// rejects the expression, null is returned.
			nextDate = getEngineHelper().applyTimeExpression(
					"+" + pollingInterval + "s", null, null);
		} catch (EngineException e) {
			// swallow and return null
		}
		return nextDate;
	}

	/**
	 * A Flux helper method. Throws an exception if the trigger has a
	 * configuration error.
	 */
	@Override
	public abstract void verify() throws EngineException;

	@Override
	public Set getHiddenVariableNames() {
		/* no hidden variables by default: */
		return null;
	}

	/**
	 * @return the pollingInterval
	 */
	public long getPollingInterval() {
		return pollingInterval;
	}

	/**
	 * @param pollingInterval
	 *            the pollingInterval to set
	 */
	public void setPollingInterval(long pollingInterval) {
		// Seconds. A later setup() replaces this with the system property when it is set.
		this.pollingInterval = pollingInterval;
	}

	/**
	 * Will return the TriggerObject for this workflow based upon the key
	 * 
	 * @param key
	 * @return the object
	 */
	public Object getTriggerObject(Object key) {
		s_logger.info("Getting Trigger Object for [" + getName() + "/" + key + "]");
		// The store is addressed by this trigger's id and name together with the key, so the same
		// key can be used by other triggers.
		return WorkflowObjectStore.getWorkflowObject(getId(), getName(), key);
	}

	/**
	 * Adds the object to the store based upon the workflow id and the key
	 * 
	 * @param key
	 * @param triggerObject
	 */
	public void putTriggerObject(Object key, Object triggerObject) {
		s_logger.info("Putting Trigger Object for [" + getName() + "/" + key + "]");
		WorkflowObjectStore.putWorkflowObject(getId(), getName(), key, triggerObject);
	}

	/**
	 * Removes the trigger object from the store
	 * 
	 * @param key
	 */
	public void removeTriggerObject(Object key) {
		s_logger.info("Removing Trigger Object for [" + getName() + "/" + key + "]");
		WorkflowObjectStore.removeWorkflowObject(getId(), getName(), key);
	}
}

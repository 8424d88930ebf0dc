package com.dratetro.workgroup.workflow.actions;

import com.dratetro.workgroup.workflow.common.AbstractActionInitialization;

import flux.EngineException;
import flux.FlowContext;

import fluximpl.ActionImpl;
import fluximpl.FlowChartImpl;

import java.util.Set;

/**
 * Flux requires concrete implementations of ActionImpl to implement the execute method.<br>
 * This is more complicated from a coding standpoint since the action implementation is a 
 * separate class from the AFE customizer and action AFE JavaBean.  Some implementation
 * data resides in the Action class, some in the action AFE JavaBean (and attributes of the
 * customizer), and other data needs to be passed between.
 * Hence this class.  Extends ActionImpl.  Adds some methods to support better configurability.
 * 
 *
 */
public abstract class AbstractActionImpl extends ActionImpl implements AbstractAction, AbstractActionInitialization{

	private static final long serialVersionUID = 5914574571384551823L;
	
	/**
	 * Passes the owning flow chart and action name straight to ActionImpl.
	 */
	public AbstractActionImpl(FlowChartImpl f, String sName) {
		super(f, sName);
	}
	
	/**
	 * Passes null for both the flow chart and the action name.
	 */
	public AbstractActionImpl(){
		super(null,null);
	}

	/**
	 * No-op hooks. AuditHandler calls setup at most once when a run starts and teardown at most
	 * once when the flowchart finishes.
	 */
	public void setup() {
		// Do nothing in this class
	}
	
	public void teardown() {
		// Do nothing in this class
	}

	/**
	 * Subclasses supply the Flux execute body and its verify check.
	 */
	public abstract Object execute(FlowContext context) throws Exception;
	public abstract void verify() throws EngineException;

	/**
	 * Default implementation - derived classes should override if desired.
	 */
	public Set getHiddenVariableNames(){
		// By default, none of the variable names are considered "hidden"
		return null;
	}
	
	
}

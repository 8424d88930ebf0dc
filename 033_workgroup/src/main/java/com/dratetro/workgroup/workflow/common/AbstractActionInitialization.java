package com.dratetro.workgroup.workflow.common;

/**
 * Life-cycle hooks of a workflow action or trigger, called by AuditHandler when a run starts and
 * when the flowchart finishes.
 */
public interface AbstractActionInitialization
{
	void setup();

	void teardown();
}

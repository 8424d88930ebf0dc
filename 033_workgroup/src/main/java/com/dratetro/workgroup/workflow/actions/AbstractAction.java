package com.dratetro.workgroup.workflow.actions;

/**
 * Type of the workflow engine actions based on AbstractActionImpl.
 */
public interface AbstractAction
{
}

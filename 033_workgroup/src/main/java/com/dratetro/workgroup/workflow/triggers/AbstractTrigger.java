package com.dratetro.workgroup.workflow.triggers;

/**
 * Type of the workflow engine triggers based on AbstractTriggerImpl, kept by AbstractTriggerFactory.
 */
public interface AbstractTrigger
{
}

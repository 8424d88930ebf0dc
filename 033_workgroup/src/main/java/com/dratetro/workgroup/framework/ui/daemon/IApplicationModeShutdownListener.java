package com.dratetro.workgroup.framework.ui.daemon;

/**
 * Asked before a service running in application mode is shut down.
 */
public interface IApplicationModeShutdownListener
{
	/**
	 * @return false to veto the shutdown.
	 */
	boolean onApplicationModeShutdown();
}

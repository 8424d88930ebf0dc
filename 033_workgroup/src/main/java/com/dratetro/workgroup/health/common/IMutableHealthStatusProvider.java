package com.dratetro.workgroup.health.common;

import java.util.Vector;

/**
 * Extension of the IHealthStatusProvider that returns the health items that have been updated.
 * 
 * @deprecated
 */
@Deprecated
@SuppressWarnings("deprecation")
public interface IMutableHealthStatusProvider extends IHealthStatusProvider
{
	/**
	 * Get the health items that have been updated.
	 * 
	 * @return
	 *   the updated health items.
	 * @throws HealthException
	 *   if the updates can not be obtained.
	 */
	Vector<Object> getMutableHealthUpdates() throws HealthException;
}

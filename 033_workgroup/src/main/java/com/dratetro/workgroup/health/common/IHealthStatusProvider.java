/*
 * Two calls that return health items and health updates as untyped vectors; both may throw
 * HealthException.
 */
package com.dratetro.workgroup.health.common;

import java.util.Vector;

@Deprecated
public interface IHealthStatusProvider 
{
    public Vector<Object> getHealthStatusItems() throws HealthException;
    public Vector<Object> getHealthUpdates() throws HealthException;
}

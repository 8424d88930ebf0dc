/*
 * Wraps an activatable whose display name marks it as a service starter and forwards all calls to
 * it. setStartType is the one exception: it turns manual and controlled into automatic-delayed.
 * The control facade recognises the wrapper by its class, putting these last when starting and
 * first when stopping.
 */
package com.dratetro.workgroup.activation;

import com.dratetro.workgroup.discovery.WorkgroupID;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;

public class ServiceStarterActivatable implements IActivatable
{
	/**
	 * Matches by substring of the display name; if reading the name throws an ActivationException,
	 * the activatable is treated as not a service starter.
	 */
	public static boolean isServiceStarter (@NonNull IActivatable activatable)
	{
		try
		{
			String displayName = activatable.getDisplayName();
			return displayName.contains ("Service Starter Service") || displayName.contains ("Workstation Service");
		}
		catch (final ActivationException e) {return false;}
	}
	
	
	private final IActivatable m_service;
	
	public ServiceStarterActivatable (@NonNull IActivatable activatable)
	{
		m_service = activatable;
	}

	@Override
	public List<IActivatable> getDependencies() throws ActivationException
	{
		return m_service.getDependencies();
	}

	@Override
	public List<IActivatable> getDependents() throws ActivationException
	{
		return m_service.getDependents();
	}

	@Override
	public String getDescription() throws ActivationException
	{
		return m_service.getDescription();
	}

	@Override
	public String getDisplayName() throws ActivationException
	{
		return m_service.getDisplayName();
	}

	@Override
	public ActivatableStartType getStartType() throws ActivationException
	{
		return m_service.getStartType();
	}

	@Override
	public IActivatableStatus getStatus() throws ActivationException
	{
		return m_service.getStatus();
	}

	@Override
	public WorkgroupID[] getWorkgroups() throws ActivationException
	{
		return m_service.getWorkgroups();
	}

	@Override
	public void setStartType(ActivatableStartType startType) throws ActivationException
	{
		// Example: setStartType(manual) gives the wrapped activatable automaticDelayed, while
		// disabled or automatic pass through unchanged.
		if (ActivatableStartType.manual.equals (startType) || ActivatableStartType.controlled.equals (startType))
		{
			m_service.setStartType(ActivatableStartType.automaticDelayed);
		}
		else
		{
			m_service.setStartType (startType);
		}
	}

	@Override
	public void start() throws ActivationException
	{
		m_service.start();
	}

	@Override
	public void stop() throws ActivationException
	{
		m_service.stop();
	}

	
	@Override
	public int hashCode()
	{
		// Hashes like the wrapped activatable, so a wrapper and its bare activatable land in the
		// same hash bucket.
		return m_service.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Equal only to another wrapper around an equal activatable; a wrapper never equals the
		// bare activatable it wraps.
		if (getClass() != obj.getClass()) return false;
		ServiceStarterActivatable other = (ServiceStarterActivatable) obj;
		if (!m_service.equals (other.m_service)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		return m_service.toString();
	}
	
}

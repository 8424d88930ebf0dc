package com.dratetro.workgroup.activation;

import com.dratetro.workgroup.discovery.WorkgroupID;

import java.util.List;

/**
 * A host service or daemon that can be listed, started, stopped and given a start type.
 */
public interface IActivatable
{
	public List<IActivatable> getDependencies() throws ActivationException;

	public List<IActivatable> getDependents() throws ActivationException;

	public String getDescription() throws ActivationException;

	public String getDisplayName() throws ActivationException;

	public ActivatableStartType getStartType() throws ActivationException;

	public void setStartType(ActivatableStartType startType) throws ActivationException;

	public IActivatableStatus getStatus() throws ActivationException;

	public WorkgroupID[] getWorkgroups() throws ActivationException;

	public void start() throws ActivationException;

	public void stop() throws ActivationException;
}

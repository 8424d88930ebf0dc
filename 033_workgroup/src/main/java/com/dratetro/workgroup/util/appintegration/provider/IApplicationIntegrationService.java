package com.dratetro.workgroup.util.appintegration.provider;

import com.dratetro.workgroup.health.common.IItemCollection;

/**
 * An application's presence in the workgroup: its name and the health items it reports.
 */
public interface IApplicationIntegrationService
{
	void setHealthItemCollection(IItemCollection healthItems);

	void setApplicationName(String applicationName);

	String getApplicationName();
}

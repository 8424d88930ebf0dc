package com.dratetro.central.services.serviceutil;

import java.util.Collection;

/**
 * Supplies servlet definitions to be registered.
 */
public interface ServletProvider {
	/**
	 * @return the servlets offered by this provider
	 */
	Collection<ServletDefinition> getServlets();

	/**
	 * Called once the offered servlets have been registered.
	 */
	void servletsRegistered();
}

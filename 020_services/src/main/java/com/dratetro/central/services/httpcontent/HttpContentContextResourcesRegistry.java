/*
 * Registers content contexts, then checks or removes registrations by alias.
 */
package com.dratetro.central.services.httpcontent;

public interface HttpContentContextResourcesRegistry {
	
	void registerResources(HttpContentContext context);

	boolean isRegistered(String alias);
	
	void unregisterResources(String alias);


}

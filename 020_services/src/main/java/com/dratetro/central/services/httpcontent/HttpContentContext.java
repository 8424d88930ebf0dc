package com.dratetro.central.services.httpcontent;

import java.net.URL;

/**
 * Interface for HTTP content roots.
 * Instances of this interface are provided to the {@link HttpContentProvider} 
 * if they are registered.
 * 
 * @see HttpContentContextResourcesRegistry
 * 
 */
public interface HttpContentContext {
	
	/**
	 * Retrieves the alias
	 */
	String getAlias();
	
	/**
	 * Retrieves the package base where the getResource can find elements below.
	 * It must always starts with "/" and ends without "/". { @code ""} is permitted.
	 */
	String getPackagebase();

	/**
	 * Looks up a named resource below the package base. The bundle-backed implementation returns
	 * null when nothing is found.
	 */
	URL getResource(String name);
	
	/**
	 * Returns true if the request to resources have to belong to the same sessions.
	 * @see #getAlias()
	 */
	boolean isSecured();
}

/*
 * Supplies an OSGi HttpContext through a single getter method.
 */
package com.dratetro.central.services.http;

import org.osgi.service.http.HttpContext;

public interface HttpContextProvider {
	
	HttpContext getHttpContext();

}

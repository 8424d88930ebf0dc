package com.dratetro.central.services.httpcontent;

import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * A {@link HttpContentContext} implementation which delegates to a specified bundle.
 * 
 */
public final class HttpContentContextImpl implements HttpContentContext {

	private final String packagebase;
	private final String alias;
	private final Bundle bundle;
	private final boolean secured;
	
	/**
	 * Creates a secured instance which delegates to the specified bundle.
	 * 
	 * @param alias alias to associate the resources with
	 * @param packagebase package base where the elements are located inside bundle.getResource()
	 * @param bundle bundle to delegate to
	 */
	public HttpContentContextImpl(String alias, String packagebase, Bundle bundle) {
		// Defaults to secured, so requests for these resources must belong to the session that
		// created the context.
		this(alias, packagebase, bundle, true);
	}
	
	/**
	 * Creates an instance which delegates to the specified bundle.
	 * 
	 * @param alias alias to associate the resources with
	 * @param packagebase package base where the elements are located inside bundle.getResource()
	 * @param bundle bundle to delegate to
	 * @param secured true if the request to this resources must belong to the same session which created the context
	 */
	public HttpContentContextImpl(String alias, String packagebase, Bundle bundle, boolean secured) {
	    // Values are stored as given. The package base format described on the interface is not
	    // checked here.
	    this.alias = alias;
	    this.bundle = bundle;
	    this.packagebase = packagebase;
        this.secured = secured;
    }

	
	@Override
	public final String getAlias() {
		return alias;
	}

	
	@Override
    public final String getPackagebase() {
	    return packagebase;
	}

	
	@Override
	public final URL getResource(String name) {
		// Delegates straight to Bundle.getResource, which returns null when the bundle has no such
		// entry. The package base is not prepended here, so callers pass the full path.
		return bundle.getResource(name);
	}
	
	
	@Override
	public boolean isSecured() {
	    return secured;
	}
}

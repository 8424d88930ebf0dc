/*
 * Bundles one servlet with the alias it is registered under and its init parameters, for use with
 * ServletProvider; all three fields are final, each constructor argument passes through
 * Preconditions.notNull, and the two-argument constructor supplies empty parameters.
 */
package com.dratetro.central.services.serviceutil;

import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.Servlet;

public final class ServletDefinition {
	private final String alias;
	private final Servlet servlet;
	/**
	 * getInitParams returns this same instance, so callers that change it change this definition's
	 * parameters.
	 */
	private final Dictionary initParams;

	public ServletDefinition(@NonNull String alias, @NonNull Servlet servlet, @NonNull Dictionary initParams) {
		this.alias = Preconditions.notNull(alias, "alias");
		this.servlet = Preconditions.notNull(servlet, "servlet");
		this.initParams = Preconditions.notNull(initParams, "initParam");
	}

	public ServletDefinition(String alias, Servlet servlet) {
		// Each definition built here gets its own fresh, empty Hashtable, never a shared one.
		this(alias, servlet, new Hashtable());
	}

	@NonNull
	public String getAlias() {
		return this.alias;
	}

	@NonNull
	public Servlet getServlet() {
		return this.servlet;
	}

	@NonNull
	public Dictionary getInitParams() {
		return this.initParams;
	}
}

/*
 * Supplies a one-element set holding a ChromeFrameProvider REST resource as its singletons, and
 * keeps the component context from activate until deactivate clears it.
 */
package com.dratetro.central.framework.chromeframe;

import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;

import java.util.Collections;
import java.util.Set;

import org.osgi.service.component.ComponentContext;

public class ChromeFrame implements SingletonsProvider
{
	private ComponentContext componentContext;

	protected final void activate(final ComponentContext componentContext)
	{
		this.componentContext = componentContext;
	}

	protected final void deactivate(final ComponentContext componentContext)
	{
		this.componentContext = null;
	}

	@Override
	public Set<?> getSingletons()
	{
		// Each call builds a fresh provider, which reads the app data directory system property in
		// its constructor.
		return Collections.singleton(new ChromeFrameProvider());
	}
}

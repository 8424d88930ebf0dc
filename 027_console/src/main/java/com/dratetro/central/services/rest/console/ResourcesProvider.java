package com.dratetro.central.services.rest.console;

import com.dratetro.central.services.rest.console.resources.ConsoleResource;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;

import java.util.Collections;
import java.util.Set;

import org.osgi.framework.BundleContext;

public class ResourcesProvider implements SingletonsProvider {

	private BundleContext context;

	protected void activate(BundleContext context) {
		this.context = context;
	}

	@Override
	public Set<?> getSingletons() {
		return Collections.singleton(new ConsoleResource(context));
	}
}

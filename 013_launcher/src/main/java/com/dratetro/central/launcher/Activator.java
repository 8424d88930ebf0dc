/*
 * Bundle activator that hands this bundle's lifetime to a BundleRefreshAndActivationManager: start
 * builds one from the context and starts it, and stop stops it.
 */
package com.dratetro.central.launcher;

import com.dratetro.central.launcher.runtime.BundleRefreshAndActivationManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	/**
	 * Refreshes and activates bundles for the lifetime of this bundle.
	 */
	private BundleRefreshAndActivationManager manager;

	@Override
	public void start(BundleContext context) throws Exception {
		this.manager = new BundleRefreshAndActivationManager(context);
		this.manager.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Relies on start having run first, since the field is only assigned there.
		this.manager.stop();
	}

}

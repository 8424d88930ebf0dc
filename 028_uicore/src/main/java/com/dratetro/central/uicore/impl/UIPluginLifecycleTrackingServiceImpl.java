/*
 * Registers UI plugins as bundles reach the STARTING or ACTIVE state and removes them when they
 * leave those states, using a BundleTracker with this class as the customizer. For each bundle
 * that UIPluginReader turns into a plugin, addingBundle does four things. It adds the plugin to
 * the PluginManager. It publishes the bundle path under the server path with the plugin's secured
 * flag, each export path unsecured, and a "/<symbolicName>/singleton" alias. It registers a
 * LocalizationProvider service when the plugin has a Localizer. removedBundle undoes these steps
 * by bundle id. The plugin manager, the content registry and the activate-time component context
 * must be in place while the tracker is open.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.services.httpcontent.HttpContentContextImpl;
import com.dratetro.central.services.httpcontent.HttpContentContextResourcesRegistry;
import com.dratetro.central.services.localization.LocalizationProvider;
import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.uicore.scriptlibrary.api.UIPluginReader;
import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.util.tracker.BundleTracker;
import org.osgi.util.tracker.BundleTrackerCustomizer;

public class UIPluginLifecycleTrackingServiceImpl implements BundleTrackerCustomizer {

	private HttpContentContextResourcesRegistry httpContentContextResourcesRegistry;
	private PluginManager pluginManager;
	private UIPluginReader uiPluginReader;
	private BundleTracker bundleTracker;
    private ComponentContext componentContext;
    /**
     * Localization service registrations keyed by bundle id, so removedBundle can unregister the
     * one for a leaving bundle and deactivate can unregister whatever remains.
     */
    private ConcurrentMap<Long, ServiceRegistration> localizationServices = new ConcurrentHashMap<>();

	private static final Logger LOG = Logger.getLogger(UIPluginLifecycleTrackingServiceImpl.class.getName());

	/**
	 * Starts tracking bundles in the STARTING or ACTIVE state so their UI
	 * plugins get registered.
	 */
	protected final void activate(ComponentContext componentContext) {
	    this.componentContext = componentContext;
		// Tracks bundles that are starting or active. Once opened, the tracker calls addingBundle
		// for bundles already in those states as well as for later ones.
		bundleTracker = new BundleTracker(componentContext.getBundleContext(), Bundle.STARTING | Bundle.ACTIVE, this);
		bundleTracker.open();
	}

	protected final void deactivate() {
		// Closing the tracker calls removedBundle for each tracked bundle. The sweep afterwards
		// unregisters any localization registrations still left in the map.
		bundleTracker.close();
		unregisterAllLocalizations();
	}

	protected final void setHttpContentContextResourcesRegistry(
			HttpContentContextResourcesRegistry httpContentContextResourcesRegistry) {
		this.httpContentContextResourcesRegistry = httpContentContextResourcesRegistry;
	}

	protected final void unsetHttpContentContextResourcesRegistry(
			HttpContentContextResourcesRegistry httpContentContextResourcesRegistry) {
		this.httpContentContextResourcesRegistry = null;
	}

	protected final void setPluginManager(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	protected final void unsetPluginManager(PluginManager pluginManager) {
		this.pluginManager = null;
	}

	protected final void setUIPluginReader(UIPluginReader uiPluginReader) {
		this.uiPluginReader = uiPluginReader;
	}

	protected final void unsetUIPluginReader(UIPluginReader uiPluginReader) {
		this.uiPluginReader = null;
	}

	@Override
	public final Object addingBundle(Bundle bundle, BundleEvent bundleEvent) {
		if (uiPluginReader != null) {
			UIPlugin uiPlugin = uiPluginReader.readUIPlugin(bundle);
			if (uiPlugin != null) {
				LOG.info("Register UIPlugin: " + uiPlugin.getName());
				pluginManager.addPlugin(uiPlugin, bundle);
				// Exposes the plugin's bundle path at its server path, secured or unsecured
				// according to the plugin.
				httpContentContextResourcesRegistry.registerResources(new HttpContentContextImpl(
						uiPlugin.getServerPath(), uiPlugin.getBundlePath(), bundle, uiPlugin.isSecured()));
				registerUnsecuredResources(uiPlugin, bundle);
				registerSingletonContextPath(bundle, uiPlugin);
				registerLocalization(uiPlugin);
			}
		}
		return bundle;
	}

	private void registerUnsecuredResources(UIPlugin uiPlugin, Bundle bundle) {
		// Export paths are always served unsecured
		for (String resPath : uiPlugin.getExportPaths()) {
			httpContentContextResourcesRegistry.registerResources(new HttpContentContextImpl(uiPlugin.getServerPath()
					+ "/" + resPath, uiPlugin.getBundlePath() + "/" + resPath, bundle, false));
		}
	}

	/**
	 * For example, symbolic name "com.example.ui" gives the alias "/com.example.ui/singleton".
	 */
	private static String SINGLETON_PATH_PATTERN = "/%s/singleton";

	private void registerSingletonContextPath(Bundle bundle, UIPlugin uiPlugin) {
		String singletonAlias = String.format(SINGLETON_PATH_PATTERN, bundle
				.getSymbolicName());
		// The alias depends only on the symbolic name, so an existing registration under it is
		// removed before the new one is added.
		if (httpContentContextResourcesRegistry.isRegistered(singletonAlias)) {
			httpContentContextResourcesRegistry.unregisterResources(singletonAlias);
		}
		HttpContentContextImpl context = new HttpContentContextImpl(singletonAlias, uiPlugin.getBundlePath(),
				bundle, uiPlugin.isSecured());
		httpContentContextResourcesRegistry.registerResources(context);
	}

	@Override
	public void modifiedBundle(Bundle bundle, BundleEvent bundleEvent, Object trackedObject) {

	}

	@Override
	public final void removedBundle(Bundle bundle, BundleEvent bundleEvent, Object trackedObject) {
		// The plugin is looked up before removePlugin so its server path and export paths are
		// still known for unregistering.
		UIPlugin uiPlugin = pluginManager.getPlugin(bundle.getBundleId());

		if (uiPlugin != null) {
			httpContentContextResourcesRegistry.unregisterResources(uiPlugin.getServerPath());
			unregisterUnsecuredResources(uiPlugin);

			unregisterSingletonContextPath(bundle);
		}
		// Called even when no plugin was found, because every bundle is tracked.
		pluginManager.removePlugin(bundle.getBundleId());

		unregisterLocalization(bundle);
	}

	private final void unregisterUnsecuredResources(UIPlugin uiPlugin) {
		for (String resPath : uiPlugin.getExportPaths()) {
			httpContentContextResourcesRegistry.unregisterResources(uiPlugin.getServerPath() + "/" + resPath);
		}
	}

	private final void unregisterSingletonContextPath(Bundle bundle) {
		String singletonAlias = String.format(SINGLETON_PATH_PATTERN, bundle
				.getSymbolicName());
		if (httpContentContextResourcesRegistry.isRegistered(singletonAlias)) {
			httpContentContextResourcesRegistry.unregisterResources(singletonAlias);
		}
	}
	
	/**
	 * Registers a LocalizationProvider whose id comes from the plugin's name, bundle id and
	 * version, and records the registration under the bundle id. When the component's bundle
	 * context is no longer valid, registerService throws IllegalStateException, which is logged
	 * and does not stop addingBundle.
	 */
	private void registerLocalization(UIPlugin uiPlugin) {
	    Localizer localization = uiPlugin.getLocalization();
	    try {
    	    if ( localization != null) {
                BundleInfo info = new BundleInfo(uiPlugin.getName(), uiPlugin.getBundleId(), uiPlugin.getVersion());
                LocalizationProviderImpl service = new LocalizationProviderImpl(localization, info);
                LOG.info("Register Localization provider for UIPlugin: " + uiPlugin.getName() + " Id: " + service.getPluginId());
                ServiceRegistration serviceRegistration = componentContext.getBundleContext().registerService(
                        LocalizationProvider.class.getName(), service, null);
                localizationServices.put(uiPlugin.getBundleId(), serviceRegistration);
    	    }
	    }
        catch (IllegalStateException e) {
            LOG.log(Level.WARNING, "Bundle context is invalid", e);
	    }
	}

    private void unregisterAllLocalizations() {
        for (ServiceRegistration serviceRegistration : localizationServices.values()) {
            try {
                // An IllegalStateException here only means this registration is already gone. It
                // is logged, and the loop goes on with the rest.
                serviceRegistration.unregister();
            }
            catch (IllegalStateException e) {
                LOG.log(Level.WARNING, "Services has been already unregistered", e);
            }
        }
        localizationServices.clear();
    }
	
	private void unregisterLocalization(Bundle bundle) {
        try {
            // The entry is removed before unregister, so it leaves the map even if unregister
            // throws.
            ServiceRegistration service = localizationServices.remove(bundle.getBundleId());
            if (service != null) {
                service.unregister();
            }
        }
        catch (IllegalStateException e) {
            LOG.log(Level.WARNING, "Services has been already unregistered", e);
        }
	}

    /**
     * Serves one plugin's Localizer as an OSGi LocalizationProvider, identified by the bundle key
     * of that plugin.
     */
    private static final class LocalizationProviderImpl implements LocalizationProvider {
        
        private final Localizer localization;
        private final BundleInfo info;
        
        private LocalizationProviderImpl(@NonNull Localizer localization, @NonNull BundleInfo info) {
            this.localization = localization;
            this.info = info;
        }

        @Override
        public ResourceBundle getResourceBundle(Locale locale) {
            // A missing language file is logged and answered with an empty bundle, so callers get
            // no keys instead of a MissingResourceException.
            try {
                return localization.getBundle(locale);
            }
            catch (MissingResourceException e) {
                LOG.log(Level.SEVERE, "Cannot resolve language file. Bundle: " + info.getName(), e);
                return new EmptyResourceBundle();
            }
        }

        @Override
        public String getPluginId() {
            return info.toBundleKey();
        }
        
        /**
         * A resource bundle with no keys. Since handleGetObject returns null, getString or
         * getObject on it throws MissingResourceException unless a parent bundle supplies the key.
         */
        private static class EmptyResourceBundle extends ResourceBundle {

            @Override
            protected Object handleGetObject(String s) {
                return null;
            }

            @Override
            public Enumeration<String> getKeys() {
                return new Enumeration<String>() {
                    @Override
                    public boolean hasMoreElements() {
                        return false;
                    }

                    @Override
                    public String nextElement() {
                        return null;
                    }
                };
            }
        }
    }
}

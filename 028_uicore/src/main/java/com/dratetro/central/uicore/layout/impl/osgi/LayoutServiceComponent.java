/*
 * Holds the UI's layout data service and rebuilds it whenever a dependency changes. activate reads
 * a framework property that turns role-based filtering on, and each set or unset of the plugin
 * manager, configuration service or role retriever calls updateLayoutService. Without a plugin
 * manager the null data service is used. Otherwise a plugin-manager-backed system resolver, using
 * either the role-based or the admin filter factory, is combined with a user configuration
 * resolver. The component also exposes two restlets and builds layout URIs.
 */
package com.dratetro.central.uicore.layout.impl.osgi;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.uicore.layout.api.LayoutResolver;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.layout.impl.DefaultLayoutDataService;
import com.dratetro.central.uicore.layout.impl.DefaultLayoutResolver;
import com.dratetro.central.uicore.layout.impl.DefaultViewPropertyResolver;
import com.dratetro.central.uicore.layout.impl.NullLayoutDataService;
import com.dratetro.central.uicore.layout.impl.PluginManagerLayoutHandler;
import com.dratetro.central.uicore.layout.impl.SystemLayoutResolver;
import com.dratetro.central.uicore.layout.impl.UserConfigurationLayoutHandler;
import com.dratetro.central.uicore.layout.impl.UserLayoutResolver;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilterFactory;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilters;
import com.dratetro.central.uicore.layout.ui.rest.LayoutRestlet;
import com.dratetro.central.uicore.layout.ui.rest.LayoutSettingsRestlet;
import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.utility.URIBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;

public final class LayoutServiceComponent implements RestletProvider, LayoutService {
	
	private static final NullLayoutDataService NULL_LAYOUT_SERVICE = NullLayoutDataService.INSTANCE;
    private static final Logger LOG = Logger.getLogger(LayoutServiceComponent.class.getName());

    private final LayoutResolver defaultResolver;
    
    /**
     * Starts as the shared null service rather than null, for callers that ask before activation
     * or before a plugin manager arrives.
     */
    private LayoutDataService layoutDataService = LayoutServiceComponent.NULL_LAYOUT_SERVICE;
    private PluginManager pluginManager;
    private ConfigurationService configurationService;
    private Collection<Restlet> restlets = new ArrayList<Restlet>();

	private LayoutsByRoleRetrieverService layoutsByRoleRetrieverService;
	/**
	 * Role-based filtering stays off unless activate finds the property set to true; until then
	 * the admin filter factory is used.
	 */
	private boolean layoutInfoServiceActive = false;

	/**
	 * The restlets are created once and given this component rather than a particular data
	 * service.
	 */
	public LayoutServiceComponent() {
        defaultResolver = new DefaultLayoutResolver(this);
        restlets.add(new LayoutRestlet(this));
        restlets.add(new LayoutSettingsRestlet(this));
    }
 
    /**
     * Called by framework
     * @param ctx context
     */
	public synchronized void activate(BundleContext ctx) {
		// Boolean.valueOf leaves the feature off for any value other than "true" in some letter
		// case.
		String val = ctx.getProperty("com.dratetro.central.uicore.layout.impl.osgi.LayoutServiceComponent.LayoutsByRoleRetrieverService.active");
	    // Reset first, so an activation without the property turns the feature off again.
	    layoutInfoServiceActive = false;
		if (val != null) {
			layoutInfoServiceActive = Boolean.valueOf(val);
			LOG.info("LayoutServiceComponent.LayoutsByRoleRetrieverService.active = " + layoutInfoServiceActive);
		}
		// Rebuilds after the flag is read, since setters may already have run while the flag was
		// still false.
		updateLayoutService();
	}
	
    public synchronized void setPluginManager(final PluginManager pluginManager) {
        this.pluginManager = pluginManager;
        updateLayoutService();
    }
    
    public synchronized void unsetPluginManager(final PluginManager pluginManager) {
        // Ignores the unset when a different instance is held, so a late unset of a replaced
        // manager keeps the newer one and skips the rebuild.
        if (this.pluginManager == pluginManager) {
            this.pluginManager = null;
            updateLayoutService();
        }
    }
    
    public synchronized void unsetConfigurationService(final ConfigurationService service) {
        if (this.configurationService == service) {
            this.configurationService = null;
            updateLayoutService();
        }
    }
    
    public synchronized void setConfigurationService(final ConfigurationService service) {
        // The rebuild does not wait for this service: with a plugin manager present,
        // updateLayoutService builds the user handler even while configurationService is null.
        this.configurationService = service;
        updateLayoutService();
    }
    
	public synchronized void setLayoutsByRoleRetrieverService(LayoutsByRoleRetrieverService layoutsByRoleRetrieverService) {
		this.layoutsByRoleRetrieverService = layoutsByRoleRetrieverService;
        updateLayoutService();
	}
	
    public synchronized void unsetLayoutsByRoleRetrieverService(LayoutsByRoleRetrieverService layoutsByRoleRetrieverService) {
    	if (this.layoutsByRoleRetrieverService == layoutsByRoleRetrieverService) {
    		this.layoutsByRoleRetrieverService = null;
            updateLayoutService();
    	}
	}

	/**
	 * Private and reached only from synchronized methods, so it always runs under the instance
	 * lock.
	 */
	private void updateLayoutService() {
        if (pluginManager == null) {
            this.layoutDataService = LayoutServiceComponent.NULL_LAYOUT_SERVICE;
            return;
        }

        LayoutFilterFactory factory;
        // Role-based filtering needs both the activation flag and a bound retriever; if the flag
        // is true but the retriever was unset, the admin factory is used instead.
        if (layoutInfoServiceActive && layoutsByRoleRetrieverService != null) {
        	LOG.info("LayoutsByRoleRetrieverService is available. Layout/Role evaluation is active. Class:" + layoutsByRoleRetrieverService.getClass().getName());
        	factory = LayoutFilters.layoutsByRoleRetrieverServiceFilterFactory(layoutsByRoleRetrieverService);
        } else {
        	factory = LayoutFilters.adminFilterFactory();
        }
		// Each call builds new resolvers and a new data service, replacing the previous one
		// outright.
		final SystemLayoutResolver systemLayout = new PluginManagerLayoutHandler(pluginManager, factory);
        final UserLayoutResolver userLayout = new UserConfigurationLayoutHandler(configurationService);
        this.layoutDataService =
                new DefaultLayoutDataService(systemLayout, userLayout, new DefaultViewPropertyResolver(pluginManager));
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public synchronized Collection<Restlet> getRestlets() {
        return restlets;
    }
    
    @Override
    public synchronized LayoutDataService getLayoutDataService() {
        return layoutDataService;
    }
    
    @Override
    public LayoutResolver getLayoutResolver() {
        // Needs no lock, since the resolver is final and set in the constructor.
        return defaultResolver;
    }
    
    @Override
    public String toBrowsableURI(final String layoutId) {
        return new URIBuilder("/layout").component(layoutId).toString();
    }
    
    @Override
    public String toURI(final String layoutId) {
        // API URIs put "/api/" and getAPIBaseURI before the id, while browsable URIs use
        // "/layout".
        return new URIBuilder("/api/" + getAPIBaseURI()).component(layoutId).toString();
    }
    
    @Override
    public String getAPIBaseURI() {
        return "layouts/layout";
    }

	
}

package com.dratetro.central.configuration.ui;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.ui.rest.OsgiResource;
import com.dratetro.central.configuration.ui.rest.VersionsResource;
import com.dratetro.central.services.httpcontent.HttpContentContext;
import com.dratetro.central.services.httpcontent.HttpContentContextImpl;
import com.dratetro.central.services.httpcontent.HttpContentProvider;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.osgi.service.component.ComponentContext;

/**
 * Accessor of services for configuration module.
 */
public class ConfigurationAccessor implements HttpContentProvider, RestletProvider, SingletonsProvider
{
    /** List of root content related to this module. */
    private final Collection<HttpContentContext> roots = new ArrayList<HttpContentContext>();

    /** List of exposed restlets. */
    private final Collection<Restlet> restlets = new ArrayList<Restlet>();

    /**
     * Root path under which the bundle's static content is served; used both when registering and
     * when removing the content root.
     */
    private static final String ROOT_ALIAS = "/configuration";

    private ConfigurationService configurationService;
    private JSONConfiguration jsonConfiguration;
    private ComponentContext componentContext;

    /**
     * Activate the module and register itself to both browsable resources and exposed services.
     * 
     * @param context Provided component context.
     */
    protected final void activate(final ComponentContext context)
    {
        jsonConfiguration = new JSONConfiguration(configurationService);
        restlets.add(new ConfigurationRestlet(jsonConfiguration));
        restlets.add(new UserSpecificConfigurationRestlet(jsonConfiguration));
        restlets.add(new SystemSettingsRestlet(jsonConfiguration));
        
        roots.add(new HttpContentContextImpl(ROOT_ALIAS, "", context.getBundleContext().getBundle()));
        
        // Kept only so getSingletons can reach the bundle context.
        componentContext = context;
    }

    /**
     * Remove current module from exposed resources and services.
     * 
     * @param context Provided component context.
     */
    protected final void deactivate(final ComponentContext context)
    {
        restlets.clear();
        jsonConfiguration = null;
        roots.add(new HttpContentContextImpl(ROOT_ALIAS, "", context.getBundleContext().getBundle()));
        roots.clear();
    }

    /**
     * Bind the provided configuration service.
     * 
     * @param configurationService ConfigurationService to use
     */
    protected final void setConfigurationService(final ConfigurationService configurationService)
    {
        this.configurationService = configurationService;
    }

    /**
     * Unbind the provided configuration service.
     * 
     * @param configurationService ConfigurationService to remove.
     */
    protected final void unsetConfigurationService(final ConfigurationService configurationService)
    {
        if (this.configurationService == configurationService)
        {
            this.configurationService = null;
        }
    }

    @Override
    public final Collection<HttpContentContext> getContentRoots()
    {
        return roots;
    }

    @Override
    public final Collection<Restlet> getRestlets()
    {
        return restlets;
    }

    @Override
    public Set<?> getSingletons()
    {
        HashSet<Object> resources = new HashSet<Object>();
        resources.add(new OsgiResource(componentContext.getBundleContext()));
        resources.add(new VersionsResource());
        return resources;
    }
}

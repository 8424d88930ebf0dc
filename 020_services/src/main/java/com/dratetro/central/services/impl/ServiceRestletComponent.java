/*
 * Supplies one keep-alive restlet to RestletProvider consumers such as
 * ServiceManagerImpl.setRestletProvider. activate builds it from the shared session timeout and
 * the bound configuration service, so that binding must be in place first, and getRestlets returns
 * null until activate has run.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.services.impl.keepalive.KeepAliveRestlet;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;

import java.util.Collection;
import java.util.Collections;

import org.osgi.service.component.ComponentContext;

public final class ServiceRestletComponent implements RestletProvider {

    private Collection<Restlet> restlets;

    private ConfigurationService configurationService;

    // Activate/deactivate ------------------------------------------------------------------------

    @SuppressWarnings({
            "UnusedDeclaration" // javac  OSGi ds callback
    })
    protected final void activate(final ComponentContext pContext) {
        // Same helper ServiceManagerImpl uses for its session service, so the keep-alive restlet
        // works with the same timeout.
        long timeOut = Utils.getSessionTimeout(configurationService);

        KeepAliveRestlet keepAliveRestlet = new KeepAliveRestlet(timeOut, configurationService);

        // An immutable one-element list, so consumers cannot add to or remove from it.
        restlets = Collections.<Restlet> singletonList(keepAliveRestlet);
    }

    // ----------------------------------------------------------------------------
    // Implementation of RestletProvider
    // ----------------------------------------------------------------------------

    @Override
    public Collection<Restlet> getRestlets() {
        return restlets;
    }

    // ----------------------------------------------------------------------------
    // Bindings for various and sundry OSGi services
    // ----------------------------------------------------------------------------

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void setConfigurationService(ConfigurationService pConfigurationService) {
        this.configurationService = pConfigurationService;
    }

    @SuppressWarnings({
        "UnusedDeclaration" // javac OSGi ds callback
    })
    protected final void unsetConfigurationService(ConfigurationService pConfigurationService) {
        // Clears the reference only when the departing service is the one held.
        if (this.configurationService == pConfigurationService) {
            this.configurationService = null;
        }
    }

}

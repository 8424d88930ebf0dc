/*
 * Adapts RESTeasy's servlet dispatcher setup. After the standard initialization it installs an
 * injector factory built on RestCore, registers the given Application, and then swaps in a
 * fallback dispatcher that wraps the original one. The RestCore reference is held only until
 * destroy.
 */
package com.dratetro.central.services.rest.resteasy.versioning;

import com.dratetro.central.services.rest.RestCore;
import com.dratetro.central.services.rest.resteasy.fallback.DeprecatedApiFallbackDispatcher;
import com.dratetro.central.services.rest.resteasy.inject.CustomInjectorFactoryImpl;

import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.ws.rs.core.Application;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.core.SynchronousDispatcher;
import org.jboss.resteasy.plugins.server.servlet.ConfigurationBootstrap;
import org.jboss.resteasy.plugins.server.servlet.HttpRequestFactory;
import org.jboss.resteasy.plugins.server.servlet.HttpResponseFactory;
import org.jboss.resteasy.plugins.server.servlet.ServletContainerDispatcher;

/**
 * Performs adjustments to ServletContainerDispatcher of JBoss RESTeasy :
 * <ul>
 *     <li>Sets custom injector factory backed by RestCore</li>
 *     <li>Sets custom fallback dispatcher</li>
 * </ul> 
 */
public class CustomServletContainerDispatcher extends ServletContainerDispatcher {

    private static final Logger LOG = Logger.getLogger(CustomServletContainerDispatcher.class.getName());

    // Don't forget to reset this variable to null in destroy()
    @SuppressWarnings("FieldCanBeLocal")
    private RestCore restCore;

    @SuppressWarnings("FieldCanBeLocal")
    private final Application initApp;

    public CustomServletContainerDispatcher(RestCore restCore, Application initApp) {
        this.restCore = restCore;
        this.initApp = initApp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(
            ServletContext servletContext, ConfigurationBootstrap configurationBootstrap,
            HttpRequestFactory httpRequestFactory, HttpResponseFactory httpResponseFactory)
            throws ServletException {
        super.init(servletContext, configurationBootstrap, httpRequestFactory, httpResponseFactory);
        // Installed after super.init, which sets up providerFactory, and before the application is
        // processed, so the factory is already in place when the application's classes are
        // registered.
        providerFactory.setInjectorFactory(new CustomInjectorFactoryImpl(restCore));
        processApplication(initApp);
        // Runs last so the fallback wraps the dispatcher that already holds the registered
        // application.
        setupFallbackDispatcher();
    }

    // Uses original dispatcher
    private void setupFallbackDispatcher() {
        Dispatcher dispatcher = getDispatcher();
        if (dispatcher instanceof SynchronousDispatcher) {
            setDispatcher(new DeprecatedApiFallbackDispatcher(providerFactory, (SynchronousDispatcher) getDispatcher()));
        } else {
            // Only a SynchronousDispatcher can be wrapped. For any other type the original
            // dispatcher stays active without the deprecated /api fallback, and this is reported
            // once at init.
            LOG.severe(
                    "API fallback dispatcher for deprecated Restlet-based REST API for /api is not activated because" +
                            " original dispatcher is of incompatible type " + dispatcher.getClass().getName() +
                            ". Should be of " + SynchronousDispatcher.class.getName() + " type"
            );

        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cleared after the parent shuts down so this dispatcher no longer keeps RestCore
        // reachable.
        restCore = null;
    }
}

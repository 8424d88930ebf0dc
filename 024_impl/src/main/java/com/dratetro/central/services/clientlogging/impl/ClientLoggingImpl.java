/*
 * Registers a single restlet that accepts client log submissions while this component is active.
 * activate builds it on the sub-URL "logging/client", backed by a java.util.logging logger named
 * "client". deactivate empties the list, and getRestlets returns the field itself rather than a
 * copy.
 */
package com.dratetro.central.services.clientlogging.impl;

import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import org.osgi.service.component.ComponentContext;

/**
 * Declares the ClientLogging Restlets.
 */
public class ClientLoggingImpl implements RestletProvider {

    private final Collection<Restlet> restlets = new ArrayList<Restlet>();

    private static final String API_URL = "/api/logging/client";

    protected final void activate(ComponentContext context) {

        // Strips the "/api/" prefix, so "/api/logging/client" becomes "logging/client" as the
        // restlet's URI.
        final String restletSubUrl = API_URL.replace("/api/", "");

        restlets.add(new ClientLoggingRestlet(restletSubUrl, new JULLoggingAdaptor(Logger.getLogger("client"))));
    }

    protected final void deactivate(ComponentContext context) {
        // Clearing here stops a later activate from adding a second restlet beside the old one.
        restlets.clear();
    }

    @Override
    public final Collection<Restlet> getRestlets() {
        return restlets;
    }
}

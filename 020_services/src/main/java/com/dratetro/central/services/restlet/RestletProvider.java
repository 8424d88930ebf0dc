package com.dratetro.central.services.restlet;

import java.util.Collection;

/**
 * Provides a collection of restlets.
 */
public interface RestletProvider {
    /**
     * Gets the restlets to add.
     * @return The list of restlets to add.
     */
    public Collection<Restlet> getRestlets();
}

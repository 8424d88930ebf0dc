package com.dratetro.central.services.rest.resource.provider;

import java.util.Set;

/**
 * Object-based REST resource container
 * <p/>
 * Provides objects to be registered by RestCore
 */
public interface SingletonsProvider {

    /**
     * Obtains REST singleton instances provided by the implementer.
     *
     * @return set of REST resource instances
     */
    public Set<?> getSingletons();

}

package com.dratetro.central.services.rest.resource.provider;

import java.util.Set;

/**
 * Class-based REST resource container.
 * <p/>
 * Provides classes to be registered by RestCore
 */
public interface ClassesProvider {

    /**
     * Obtains REST resource classes provided by the implementer.
     * Instances of these classes will be created by RestEasy when necessary.
     *
     * @return set of REST resource classes
     */
    public Set<Class<?>> getClasses();

}

/*
 * Supplies this module's REST resource classes, only UserProcessResource, and returns the same set
 * on every call.
 */
package com.dratetro.central.services.process.rest;

import com.dratetro.central.services.rest.resource.provider.ClassesProvider;

import java.util.HashSet;
import java.util.Set;

public class ResourcesProvider implements ClassesProvider {

    private Set<Class<?>> classes = new HashSet<Class<?>>();

    public ResourcesProvider() {
        classes.add(UserProcessResource.class);
    }

    @Override
    public Set<Class<?>> getClasses() {
        return classes;
    }
}

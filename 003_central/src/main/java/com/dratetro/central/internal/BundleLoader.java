package com.dratetro.central.internal;

import org.osgi.framework.Bundle;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

/**
 * A ClassLoader view of an OSGi bundle, so that resource bundles can be looked up in it. Resource
 * names may start with "/".
 */
public final class BundleLoader extends ClassLoader {

    private final Bundle bundle;

    public BundleLoader(Bundle bundle) {
        super(null);
        this.bundle = bundle;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return bundle.loadClass(name);
    }

    @Override
    protected URL findResource(String name) {
        return bundle.getResource(strip(name));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Enumeration<URL> findResources(String name) throws IOException {
        Enumeration<URL> urls = bundle.getResources(strip(name));
        return urls == null ? Collections.<URL>emptyEnumeration() : urls;
    }

    private static String strip(String name) {
        return name.startsWith("/") ? name.substring(1) : name;
    }
}

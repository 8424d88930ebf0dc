package com.dratetro.central.uicore.impl.view.freemarker;

import freemarker.cache.URLTemplateLoader;

import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Resolves templates via two ways <em>bundle://</em> and <em>treat relative</em>
 * paths inside the implementation bundle
 *
 */
public class BundleTemplateLoader extends URLTemplateLoader {

    private final Bundle bundle;

    public BundleTemplateLoader(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected final URL getURL(String path) {
        final URL url = resolveFromBundle(bundle, path);
        if (url != null) {
            return url;
        } else {
            return bundle.getResource(path);
        }
    }

    static URL resolveFromBundle(Bundle bundle, String path) {
        final BundleImport bundleImport = BundleImport.fromUri(path);
        if (bundleImport != null) {

            // Bundles are looked up on every call, no caching
            final Bundle foundBundle = findBundle(bundle.getBundleContext(), bundleImport.getSymbolicName(), bundleImport.getVersion());
            if (foundBundle != null) {
                final URL resource = foundBundle.getResource(bundleImport.getPath());
                if (resource != null) {

                    return resource;

                } else {

                    // Missing targets throw an unchecked exception instead of returning null, so
                    // the error names the parsed URI.
                    throw new TemplateResourceMissingException(bundleImport, "Resource doesn't exist.");
                }
            } else {

                throw new TemplateResourceMissingException(bundleImport, "Bundle is not installed");
            }
        } else {

            return null;
        }
    }

    static Bundle findBundle(BundleContext bundleContext, String symbolicName, String version) {
        for (Bundle b : bundleContext.getBundles()) {
            if (b.getSymbolicName().equals(symbolicName) && b.getVersion().toString().equals(version)) {
                return b;
            }
        }
        return null;
    }
}

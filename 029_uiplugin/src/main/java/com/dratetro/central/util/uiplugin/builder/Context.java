/*
 * Holds one bundle and turns import paths and type strings into what built objects need: the
 * server path, the file path inside the bundle and the import type. Paths that start with the uri
 * prefix skip the bundle and are passed on with the prefix removed. The plugin builder creates one
 * instance and shares it across all views, pages and imports.
 */
package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.BundleInfo;
import com.dratetro.central.util.uiplugin.ImportType;
import com.dratetro.central.utility.Preconditions;

import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.apache.commons.lang.StringUtils;

/**
 * Functions for creating the Context information to create the final bundle
 * object with all the information inside.
 *
 */
public final class Context {
    private static final Logger LOG = Logger.getLogger(Context.class.getName());

    private static final String URI_PREFIX = "uri:";

    private BundleInfo bundle;


    public Context(BundleInfo bundle) {
        this.bundle = Preconditions.notNull(bundle, "bundle");
    }

    public BundleInfo getBundle(){
        return bundle;
    }

    public String getServerPath() {
        // For a bundle named web with version 1.2, this gives /web/1.2.
        return "/" + bundle.getName() + "/" + bundle.getVersion();
    }

    public String createFullPath(String path) {
        // For example, uri:/lib/a.js returns /lib/a.js, and js/a.js returns /web/1.2/js/a.js.
        if (isUri(path)) {
            return path.substring(URI_PREFIX.length());
        }
        return getServerPath() + "/" + path;
    }

    @CheckForNull
    public String getOriginalFilePath(String path) {
        // A uri path has no file inside the bundle, so it returns null.
        if (isUri(path)) {
            return null;
        }
        return bundle.getBundlePath() + "/" + path;
    }

    /**
     * Matching is exact and case sensitive. Any other value, such as JS, is logged and rejected,
     * and a null string throws NullPointerException.
     */
    public ImportType convertType(String typeString) {
        if (typeString.equals("js")) {
            return ImportType.JS;
        } else if (typeString.equals("css")) {
            return ImportType.CSS;
        } else if (typeString.equals("less")) {
            return ImportType.LESS;
        }
        LOG.severe("Unknown import type " + typeString);
        throw new IllegalArgumentException("Unknown type string " + typeString);

    }

    public static boolean isUri(String path) {
        // Null or empty paths count as relative, so createFullPath appends them to the server
        // path.
        return StringUtils.isNotEmpty(path) && path.startsWith(URI_PREFIX);
    }

}

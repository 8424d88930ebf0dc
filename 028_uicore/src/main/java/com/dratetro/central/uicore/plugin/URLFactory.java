/*
 * Turns a bundle-relative path into an absolute path for login page plugins.
 */
package com.dratetro.central.uicore.plugin;

public interface URLFactory {
    String toAbsoluteBundlePath(String relativePath);
}

package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Represents Bundle Metadata which is necessary to build correct URLs and resolve imports names.
 */
public class BundleInfo {

    private final String name;
    private final long bundleId;
    private final String version;
    private String bundlePath;

    public BundleInfo(@NonNull String name, long bundleId, @Nullable String version) {
        this.name = name;
        this.bundleId = bundleId;
        this.version = version;
        // bundlePath is still null here, so this always stores the empty string. A real path can
        // only come later through setBundlePath.
        setBundlePath(bundlePath);
    }

    /**
     * Get bundle name
     * @return name
     */
    @NonNull
    public String getName() {
        return name;
    }

    public long getBundleId() {
        return bundleId;
    }

    /**
     * Get bundle version
     * @return version or null if unknown
     */
    @CheckForNull
    public String getVersion() {
        return version;
    }

    /**
     * Get bundle root path
     * @return root path where static resources are available
     */
    public String getBundlePath() {
        return bundlePath;
    }

    /**
     * Set bundle root path
     * @param bundlePath root path
     */
    public void setBundlePath(String bundlePath) {
        // Null or blank input becomes "", so getBundlePath never returns null.
        this.bundlePath = StringUtils.trimToEmpty(bundlePath);
    }

    /**
     * Construct acsii representation of the bundle
     * @return acsii representation
     */
    public String toBundleKey() {
        // For example, name "core" with version "1.2" gives "core:1.2". A null or empty version
        // gives just "core".
        String value = name;
        if (version != null && !version.isEmpty()) {
            value += ":" + version;
        }

        return value;
    }

    @Override
    public String toString() {
        return "BundleInfo{" + "name='" + name + '\'' + ", bundleId=" + bundleId + ", version='" + version + '\'' + ", bundlePath='" + bundlePath + '\'' + '}';
    }

}

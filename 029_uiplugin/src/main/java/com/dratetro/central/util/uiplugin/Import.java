package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.ApplicationContext;
import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

/**
 * Bundles the import path and ImportBuilder together.
 */
public final class Import {
    private final ImportType type;

    private final String originalFilePath;
    private final String fullPath;
    
    private final boolean forceReload;

    private final BundleInfo bundleInfo;

    private final String agent;

    /**
     * Bundles the import path and builder
     *
     * @param bundleInfo       bundle information
     * @param type         the type
     * @param relativePath the original file path
     * @param fullPath     the full path used to import this resource
     * @param agent agent type. Null if import should be non-specific for any agent
     */
    public Import(@NonNull BundleInfo bundleInfo,@NonNull ImportType type, @Nullable String relativePath, @NonNull String fullPath, @Nullable String agent) {
        // This short form never forces a reload.
        this(bundleInfo, type, relativePath, fullPath, false, agent);
    }

    /**
     * Bundles the import path and builder.
     *
     * @param bundleInfo   bundle information
     * @param type         the type
     * @param relativePath the original file path
     * @param fullPath     the full path used to import this resource
     * @param forceReload  whether to force loading
     * @param agent agent type. Null if import should be non-specific for any agent
     */
    public Import(@NonNull BundleInfo bundleInfo,@NonNull ImportType type, @Nullable String relativePath, @NonNull String fullPath,
                  boolean forceReload, @Nullable String agent) {
        // Null type, fullPath or bundleInfo are rejected before any field is set. relativePath and
        // agent may be null.
        Preconditions.notNull(type, "type");
        Preconditions.notNull(fullPath, "fullPath");
        Preconditions.notNull(bundleInfo, "bundleInfo");

        this.fullPath = fullPath;
        this.originalFilePath = relativePath;
        this.type = type;
        this.forceReload = forceReload;
        this.bundleInfo = bundleInfo;
        this.agent = agent;
    }

    /**
     * Bundle information of this resource.
     * @return bundle info
     */
    public @NonNull BundleInfo getBundleInfo() {
        return bundleInfo;
    }

    /**
     * Get relative file path in bundle for this resource
     * @return relative path
     */
    public @CheckForNull String getOriginalFilePath() {
        return originalFilePath;
    }

    /**
     * The full path used to import the resource.
     *
     * @return full import path
     */
    public  @NonNull String getFullPath() {
        return fullPath;
    }

    /**
     * Return full path plain path without adding revision to the url
     * @return plain path without revision
     */
    public String getFullPathPlain() {
        // Same value as getFullPath. No revision is appended.
        return fullPath;
    }

    private String getProductionRevisionSuffix() {
        return ApplicationContext.getRevision() != null ? "?revision=" + ApplicationContext.getRevision() : null;
    }

    /**
     * The type of this resource
     *
     * @return the type
     */
    public @NonNull ImportType getType() {
        return type;
    }

    /**
     * Whether to force loading this import
     * @return true if the script should be reloaded for every access, otherwise false
     */
    public boolean isForceReload() {
        return forceReload;
    }

    /**
     * Only fullPath and type count. Bundle, agent, forceReload and the original path are ignored,
     * so a LinkedHashSet of imports keeps the first of those that share a path and type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Import anImport = (Import) o;

        if (fullPath != null ? !fullPath.equals(anImport.fullPath) : anImport.fullPath != null)
            return false;
        if (type != anImport.type)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal imports always hash alike.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (fullPath != null ? fullPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Import{" +
                "type=" + type +
                ", fullPath='" + fullPath + '\'' +
                ", originalFilePath='" + originalFilePath + '\'' +
                '}';
    }
}

/* Stand-in for the client SDK's enhanced-delete summary model: what a delete of some nodes would remove, keep or refuse. */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.connection.Handle;

public final class DeleteSummary {
    private final Set<Handle> assetDeleteCandidates = new LinkedHashSet<Handle>();
    private final Set<Handle> folderDeleteCandidates = new LinkedHashSet<Handle>();
    private final Map<DeletableAssetType, AssetsSummary> deletable = new LinkedHashMap<DeletableAssetType, AssetsSummary>();
    private final Map<DeletableAssetType, AssetsSummary> deletableReserved = new LinkedHashMap<DeletableAssetType, AssetsSummary>();
    private final Map<DeletableAssetType, AssetsSummary> nonDeletable = new LinkedHashMap<DeletableAssetType, AssetsSummary>();
    private final Map<ClientQualityDescriptor, MediaSummary> unshared = new LinkedHashMap<ClientQualityDescriptor, MediaSummary>();
    private final Map<ClientQualityDescriptor, MediaSummary> shared = new LinkedHashMap<ClientQualityDescriptor, MediaSummary>();
    private final Map<ClientQualityDescriptor, MediaSummary> renderedEffect = new LinkedHashMap<ClientQualityDescriptor, MediaSummary>();
    private final Map<ClientQualityDescriptor, MediaSummary> reserved = new LinkedHashMap<ClientQualityDescriptor, MediaSummary>();
    private final Map<ClientQualityDescriptor, MediaSummary> disabledStorage = new LinkedHashMap<ClientQualityDescriptor, MediaSummary>();
    private final Map<ClientQualityDescriptor, MediaSummary> insufficientPermission = new LinkedHashMap<ClientQualityDescriptor, MediaSummary>();

    public Set<Handle> getAssetDeleteCandidates() { return assetDeleteCandidates; }
    public Set<Handle> getFolderDeleteCandidates() { return folderDeleteCandidates; }
    public Map<DeletableAssetType, AssetsSummary> getDeletableAssetsSummary() { return deletable; }
    public Map<DeletableAssetType, AssetsSummary> getDeletableReservedAssetsSummary() { return deletableReserved; }
    public Map<DeletableAssetType, AssetsSummary> getNonDeletableAssetsSummary() { return nonDeletable; }
    public Map<ClientQualityDescriptor, MediaSummary> getUnsharedMediaSummary() { return unshared; }
    public Map<ClientQualityDescriptor, MediaSummary> getSharedMediaSummary() { return shared; }
    public Map<ClientQualityDescriptor, MediaSummary> getRenderedEffectMediaSummary() { return renderedEffect; }
    public Map<ClientQualityDescriptor, MediaSummary> getReservedMediaSummary() { return reserved; }
    public Map<ClientQualityDescriptor, MediaSummary> getDisabledStorageMediaSummary() { return disabledStorage; }
    public Map<ClientQualityDescriptor, MediaSummary> getInsufficientDeletePermissionMediaSummary() { return insufficientPermission; }
}

/*
 * Runs a delete of database nodes (media, metadata and empty folders) and reports what was, or in
 * preflight would be, deleted. Setters configure flags first. execute then requires ids or nodes,
 * resolves the project root and turns ids into nodes through the subclass's toNodes. When the
 * project has the enhanced-delete capability, a server delete summary is sorted locally into
 * deletion sets and counters, then sent back as one request. Otherwise an AvDeleteCommand runs
 * with three listeners tallying its events. Both paths end in packResults, where the subclass
 * builds its result of type T.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.delete.AssetType;
import com.dratetro.workgroup.abplugins.commands.delete.AvDeleteCommand;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteResultEvent;
import com.dratetro.workgroup.abplugins.commands.delete.DeleteResultListener;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.enhancedDelete.AssetsSummary;
import net.lorrerel.JXDK.commands.enhancedDelete.ClientQualityDescriptor;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.commands.enhancedDelete.DeleteSummary;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaSummary;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.requests.DeleteSummaryRequest;
import net.lorrerel.common.ToStringHelper;

/**
 * Subclasses supply toNodes to turn ids into nodes and packResults to build T from the media,
 * metadata and folder tallies.
 */
public abstract class AvDeleteCmd<T> extends AvCommand<T>
{
    private static final Logger LOG = Logger.getLogger(AvDeleteCmd.class.getName());

    /**
     * Used only when nodeList is still null at execution, as the input to toNodes.
     */
    protected List<String> ids = null;
    /**
     * Defaults to true and has no setter here, so folder candidates are handled even when neither
     * media nor metadata deletion is requested.
     */
    protected boolean deleteFolderIfEmpty = true;
    /**
     * Null means every resolution matches in matchesResolution; a non-null list restricts media to
     * those quality display names.
     */
    protected List<String> resolutionList = null;
    /**
     * Forwarded only on the old-style path; the enhanced path logs a warning and ignores it.
     */
    protected Collection<String> workspaces = null;
    protected boolean useAffinity = false;
    /**
     * Forwarded only to the old-style AvDeleteCommand.
     */
    private boolean forceLockDeletion;

    /**
     * Both default to false and have no setter in this class.
     */
    protected boolean deleteMediaFlag = false;
    protected boolean deleteMetadataFlag = false;
    /**
     * Defaults to true, so unless setPreFlight receives something other than "T" a run only
     * reports and sends no delete.
     */
    protected boolean preflightFlag = true;
    /**
     * Lets reserved media be deleted: moved into the deletion set on the enhanced path, passed as
     * setMediaOverride on the old path.
     */
    protected boolean adminOverrideFlag = false;
    /**
     * Lets reserved metadata and reserved folders be deleted on the enhanced path; passed as
     * setMetaDataOverride on the old path.
     */
    protected boolean metadataOverrideFlag = false;
    protected boolean recursiveFlag = false;
    /**
     * Goes into the old-style NodeDataSource, while includeReferencedAssets goes to
     * setIncludeReferencedAssets; the enhanced path reads neither.
     */
    protected boolean includeReferenced = false;
    protected boolean deleteBrokenLinks = false;
    protected boolean includeReferencedAssets = false;
    /**
     * Reassigned on every executeDeleteMobs call from the node passed to execute.
     */
    protected ProjectNode projectRoot;

    /**
     * One reported row: an asset or file mob name, the result code as text, and for media the file
     * path, format and size.
     */
    public static class Result
    {
        private final String mobid;
        private final String hresult;
        private final String filePath;
        private final String resolution;
        private final String size;

        /**
         * Argument order differs from field order: file path comes second and hresult third.
         */
        private Result(String mobid, String filePath, String hresult, String resolution, String size)
        {
            this.mobid= mobid;
            this.filePath = filePath;
            this.hresult = hresult;
            this.resolution = resolution;
            this.size = size;
        }

        public String getFilePath()
        {
            return filePath;
        }

        public String getHresult()
        {
            return hresult;
        }

        public String getResolution()
        {
            return resolution;
        }

        public String getSize()
        {
            return size;
        }

        public String getMobid()
        {
            return mobid;
        }

        @Override
        public String toString()
        {
            return new ToStringHelper(this)
                    .append("mobid", mobid)
                    .append("hresult", hresult)
                    .append("filePath", filePath)
                    .append("resolution", resolution)
                    .append("size", size)
                    .toString();
        }
    }


    /** The nodes to delete */
    protected List<? extends DbNode> nodeList = null;


    /**
     * Internal interface definition for a delete result.
     */
    public interface AvDeleteResult
    {
        /**
         * For the enhanced-path tallies these counts are taken from the summary before any delete
         * is sent, so preflight reports them too.
         */
        int getTotalDeleted();

        int getTotalUnDeleted();

        List<Result> getResultList();
    }

    /**
     * Sets the clip information.
     * @param nodes The nodes to delete.
     */
    public void setNodes(List<? extends DbNode> nodes)
    {
        LOG.log(Level.FINE, "Setting Nodes");
        // Stores the caller's list itself; once set, toNodes is skipped, and the first element
        // becomes the request target.
        nodeList = nodes;
    }

    /**
     * Logs the user name; it is not used otherwise.
     * @param uname The user name.
     */
    public void setUserName(String uname)
    {
        LOG.log(Level.FINE, "Setting uname:" + uname);
    }

    /**
     * Sets preflight mode: "T" for a preflight check only, anything else for a normal operation.
     * @param preflight "T" for a preflight check only, anything else for a normal operation.
     */
    public void setPreFlight(String preflight)
    {
        LOG.log(Level.FINE, "Setting preflight:" + preflight);
        // Case-sensitive exact match on "T"; a null argument throws NullPointerException, unlike
        // setUseAffinity.
        preflightFlag = preflight.equals("T");
    }

    public void setRecursive(boolean recursive)
    {
        LOG.log(Level.FINE, "Setting recursive:" + recursive);
        this.recursiveFlag = recursive;
    }

    public boolean isRecursive()
    {
        return recursiveFlag;
    }

    public void setIncludeReferenced(boolean includeReferenced)
    {
        LOG.log(Level.FINE, "Setting includeReferenced:" + includeReferenced);
        // Read only by the old-style path, through NodeDataSource.
        this.includeReferenced = includeReferenced;
    }

    public boolean getIncludeReferenced()
    {
      return includeReferenced;
    }

    public void setDeleteBrokenLinks(boolean deleteBrokenLinks)
    {
      LOG.log(Level.FINE, "Setting deleteBrokenLinks:" + deleteBrokenLinks);
      // Only the old-style path uses it, by adding the BROKEN_LINKS selector.
      this.deleteBrokenLinks = deleteBrokenLinks;
    }

    public boolean getDeleteBrokenLinks()
    {
      return deleteBrokenLinks;
    }

    public void setAdminOverride(String adminOverride)
    {
        LOG.log(Level.FINE, "Setting setAdminOverride:" + adminOverride);
        // Same "T" rule as setPreFlight: a null argument throws.
        adminOverrideFlag = adminOverride.equals("T");
    }

    public void setOverrideMetaDataReservation(String override)
    {
        LOG.log(Level.FINE, "Setting setOverrideMetaDataReservation:" + override);
        // Same "T" rule as setPreFlight.
        metadataOverrideFlag = override.equals("T");
    }

    public void setIncludeReferencedAssets(boolean includeReferencedAssets)
    {
        LOG.log(Level.FINE, "Setting includeReferencedAssets:" + includeReferencedAssets);
        this.includeReferencedAssets = includeReferencedAssets;
    }

    /**
     * Sets the Media resolutions to delete
     * @param resList List of resolutions
     */
    public void setResolutions(List<String> resList)
    {
        LOG.log(Level.FINE, "Setting Res Array ");
        // A null argument keeps any earlier list rather than clearing it; the copy isolates the
        // field from later edits to the caller's list.
        if (resList != null) {
            resolutionList = new ArrayList<>(resList);
        }
    }

    /**
     * Sets the workspaces which is to be used (searched) for removing media items.
     *
     * @param workspaces The workspaces, or null for none.
     */
    public void setWorkspaces(Collection<String> workspaces)
    {
        LOG.log(Level.FINE, "Setting setWorkspaces: " + workspaces);
        // The unmodifiable view blocks changes through this field but still reflects changes the
        // caller makes to the underlying collection.
        this.workspaces = (null != workspaces) ? Collections.unmodifiableCollection(workspaces) : null;
    }

    /**
     * Runs the command.
     */
    @Override
    public T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
    {
        // Fails before anything else when neither ids nor nodes were given; an empty ids list
        // passes this check.
        checkCommandSetup();
        if (handler == null) {
            // Later steps and toNodes get a non-null handler even when the caller passes none.
            handler = new ResponseHandler();
        }

        return executeDeleteMobs(handler, node);
    }

    /**
     * Converts the stored ids into nodes under the given project root; called only when setNodes
     * was not used.
     */
    protected abstract List<DbNode> toNodes(ResponseHandler handler, ProjectNode projectRoot, List<String> ids) throws CommandFailedException;

    protected void checkCommandSetup() throws CommandFailedException
    {
        // Throws CommandFailedException when both inputs are missing.
        if (ids == null && nodeList == null) {
            throw new CommandFailedException("clip is not set");
        }
    }

    private AvDeleteMediaResultListener createMediaResult()
    {
        return new AvDeleteMediaResultListener();
    }

    private AvDeleteMetaDataResultListener createMetadataResult()
    {
        // This listener skips folder events and the folder listener takes only folder events, so
        // on the old path each non-media event is tallied by exactly one of the two.
        return new AvDeleteMetaDataResultListener() {
            @Override
            public void deleteResult(DeleteResultEvent e) throws CommandFailedException
            {
                if (e.getType() != AssetType.FOLDER_ASSET) {
                    super.deleteResult(e);
                }
            }
        };
    }

    private AvDeleteMetaDataResultListener createFolderResult()
    {
        return new AvDeleteMetaDataResultListener() {
            @Override
            public void deleteResult(DeleteResultEvent e) throws CommandFailedException
            {
                if (e.getType() == AssetType.FOLDER_ASSET) {
                    super.deleteResult(e);
                }
            }
        };
    }

    protected T executeDeleteMobs(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
    {
        // nodeList stays filled after the first run, so executing the same object again reuses
        // those nodes instead of calling toNodes.
        projectRoot = JXDKUtilities.getProjectNode(node);
        if (nodeList == null) {
            nodeList = toNodes(responseHandler, projectRoot, ids);
        }

        // The project's capability, not any flag, picks between the two delete paths.
        if (projectRoot.hasCapability(CapabilityType.ENHANCED_DELETE_INFO_CAPABLE)) {
            return executeEnhancedDelete(responseHandler);
        }
        else {
            return executeOldStyleDelete(responseHandler);
        }
    }

    private T executeEnhancedDelete(ResponseHandler responseHandler) throws CommandFailedException
    {
        if (workspaces != null) {
            LOG.warning("Workspaces parameter has been set but is currently not supported for IPoC!");
        }
        // The metadata tally also records one row per asset; the media and folder tallies here
        // only count and keep empty row lists.
        AvDeleteResultImpl mediaResult = new AvDeleteResultImpl();
        AvDeleteMetadataResultImpl metaDataResult = new AvDeleteMetadataResultImpl();
        AvDeleteResultImpl folderResult = new AvDeleteResultImpl();

        // The summary and the delete request are both addressed through the first node, so with
        // an empty node list this path returns zero counts, as the old-style path does.
        if (nodeList.isEmpty()) {
            return packResults(mediaResult, metaDataResult, folderResult);
        }
        // The summary covers every node and every deletable type; the flags filter its contents
        // locally below, not on the server.
        final DeleteSummaryRequest request = AvInterfaceNodeAccessor.instance.requests(nodeList.get(0)).deleteSummary()
                                     .nodes(nodeList)
                                     .selectedDeletableTypes(EnumSet.allOf(DeletableAssetType.class));
        final DeleteSummary deleteSummary = request.execute().summary();

        // Sets merge handles and media identifiers that appear in more than one category, so the
        // final request lists each once.
        final Set<Handle> assetsToDelete = new HashSet<Handle>(deleteSummary.getAssetDeleteCandidates().size());
        final Set<MediaIdentifier> mediaToDelete = new HashSet<MediaIdentifier>();
        // Unshared, shared and rendered-effect media are deletable; reserved media need
        // adminOverrideFlag; disabled-storage and insufficient-permission media only add to the
        // undeleted count. Each is filtered by resolution.
        if (deleteMediaFlag) {
            addDeleteableMedia(deleteSummary.getUnsharedMediaSummary(), mediaToDelete, mediaResult);
            addDeleteableMedia(deleteSummary.getSharedMediaSummary(), mediaToDelete, mediaResult);
            addDeleteableMedia(deleteSummary.getRenderedEffectMediaSummary(), mediaToDelete, mediaResult);
            addReservedMedia(deleteSummary.getReservedMediaSummary(), mediaToDelete, mediaResult);
            addUndeletableMedia(deleteSummary.getDisabledStorageMediaSummary(), mediaResult);
            addUndeletableMedia(deleteSummary.getInsufficientDeletePermissionMediaSummary(), mediaResult);
        }

        // Folder handles come from getFolderDeleteCandidates, not from the Folders map entry; the
        // entry only signals that folders are present.
        if (deleteMetadataFlag || deleteFolderIfEmpty) {
            for (Map.Entry<DeletableAssetType, AssetsSummary> assetsSummary : deleteSummary.getDeletableAssetsSummary().entrySet()) {
                if (DeletableAssetType.Folders.equals(assetsSummary.getKey())) {
                    if (deleteFolderIfEmpty) {
                        assetsToDelete.addAll(deleteSummary.getFolderDeleteCandidates());
                        folderResult.addDeleted(deleteSummary.getFolderDeleteCandidates());
                    }
                }
                else if (deleteMetadataFlag) {
                    assetsToDelete.addAll(assetsSummary.getValue().getCandidates().keySet());
                    metaDataResult.addDeleted(assetsSummary.getValue().getCandidates().values());
                }
            }

            for (Map.Entry<DeletableAssetType, AssetsSummary> assetsSummary : deleteSummary.getDeletableReservedAssetsSummary().entrySet()) {
                if (DeletableAssetType.Folders.equals(assetsSummary.getKey())) {
                    // Reserved folders are taken only with the metadata override and only when the
                    // deletable summary had no Folders key. Example: with Folders in both maps and
                    // N candidates, the first loop counts N and this branch is skipped, so the
                    // count stays N rather than 2N.
                    if (deleteFolderIfEmpty && metadataOverrideFlag
                            && !deleteSummary.getDeletableAssetsSummary().containsKey(DeletableAssetType.Folders)) {
                        assetsToDelete.addAll(deleteSummary.getFolderDeleteCandidates());
                        folderResult.addDeleted(deleteSummary.getFolderDeleteCandidates());
                    }
                }
                else if (deleteMetadataFlag) {
                    // Without the override, reserved metadata is reported as undeleted with a "-1"
                    // row per asset.
                    if (metadataOverrideFlag) {
                        assetsToDelete.addAll(assetsSummary.getValue().getCandidates().keySet());
                        metaDataResult.addDeleted(assetsSummary.getValue().getCandidates().values());
                    }
                    else {
                        metaDataResult.addUnDeleted(assetsSummary.getValue().getCandidates().values());
                    }
                }
            }
            // Non-deletable metadata adds only to the undeleted tally; non-deletable folders are
            // not reported.
            if (deleteMetadataFlag) {
                for (Map.Entry<DeletableAssetType, AssetsSummary> assetsSummary : deleteSummary.getNonDeletableAssetsSummary().entrySet()) {
                    if (!DeletableAssetType.Folders.equals(assetsSummary.getKey())) {
                        metaDataResult.addUnDeleted(assetsSummary.getValue().getCandidates().values());
                    }
                }
            }
        }

        // In preflight the counts above are still returned as deleted, but no delete request is
        // sent.
        if (!preflightFlag) {
            AvInterfaceNodeAccessor.instance.requests(nodeList.get(0)).enhancedDelete()
                                  .assetsToDelete(assetsToDelete)
                                  .mediaToDelete(mediaToDelete)
                                  .execute();
        }

        return packResults(mediaResult, metaDataResult, folderResult);
    }

    /**
     * Adds each matching quality's candidates to the deletion set and their count to the deleted
     * tally.
     */
    private void addDeleteableMedia(final Map<ClientQualityDescriptor, MediaSummary> mediaSummary, Set<MediaIdentifier> mediaToDelete, AvDeleteResultImpl mediaResult)
    {
        for (Map.Entry<ClientQualityDescriptor, MediaSummary> mediaSummaryEntry : mediaSummary.entrySet()) {
            if (matchesResolution(mediaSummaryEntry.getKey(), resolutionList)) {
                mediaToDelete.addAll(mediaSummaryEntry.getValue().getCandidates());
                mediaResult.addDeleted(mediaSummaryEntry.getValue().getCandidates());
            }
        }
    }

    /**
     * Matching reserved media are deleted only with adminOverrideFlag; otherwise they are counted
     * as undeleted and not sent.
     */
    private void addReservedMedia(final Map<ClientQualityDescriptor, MediaSummary> mediaSummary, Set<MediaIdentifier> mediaToDelete, AvDeleteResultImpl mediaResult)
    {
        for (Map.Entry<ClientQualityDescriptor, MediaSummary> mediaSummaryEntry : mediaSummary.entrySet()) {
            if (matchesResolution(mediaSummaryEntry.getKey(), resolutionList)) {
                if (adminOverrideFlag) {
                    mediaToDelete.addAll(mediaSummaryEntry.getValue().getCandidates());
                    mediaResult.addDeleted(mediaSummaryEntry.getValue().getCandidates());
                }
                else {
                    mediaResult.addUnDeleted(mediaSummaryEntry.getValue().getCandidates());
                }
            }
        }
    }

    /**
     * Matching media here are only counted as undeleted, never sent for deletion.
     */
    private void addUndeletableMedia(final Map<ClientQualityDescriptor, MediaSummary> mediaSummary, AvDeleteResultImpl mediaResult)
    {
        for (Map.Entry<ClientQualityDescriptor, MediaSummary> mediaSummaryEntry : mediaSummary.entrySet()) {
            if (matchesResolution(mediaSummaryEntry.getKey(), resolutionList)) {
                mediaResult.addUnDeleted(mediaSummaryEntry.getValue().getCandidates());
            }
        }
    }

    private static boolean matchesResolution(ClientQualityDescriptor qd, Collection<String> resolutions)
    {
        // Exact match on the quality display name: a null list accepts every quality, an empty
        // list accepts none.
        return resolutions == null || resolutions.contains(qd.getQualityDisplayName());
    }

    private T executeOldStyleDelete(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException
    {
        AvDeleteMediaResultListener mediaResult = createMediaResult();
        AvDeleteMetaDataResultListener metaDataResult = createMetadataResult();
        AvDeleteMetaDataResultListener folderResult = createFolderResult();

        // With no nodes no command is created, and packResults gets three tallies with zero counts
        // and no rows.
        if (!nodeList.isEmpty()) {
            // Recursion and referenced-node inclusion are applied when the data source collects
            // nodes.
            final AvDeleteCommand cmd = AvDeleteCommand.create(new AvDeleteCommand.NodeDataSource(nodeList, recursiveFlag, includeReferenced));
            EnumSet<AvDeleteCommand.Selector> whatToDelete = EnumSet.noneOf(AvDeleteCommand.Selector.class);

            if (deleteMediaFlag) {
                whatToDelete.add(AvDeleteCommand.Selector.MEDIA);
            }
            if (deleteMetadataFlag) {
                whatToDelete.add(AvDeleteCommand.Selector.METADATA);
                // Both metadata and empty-folder deletion request LOCALCOPY; the EnumSet keeps it
                // once.
                whatToDelete.add(AvDeleteCommand.Selector.LOCALCOPY);
            }
            if (deleteFolderIfEmpty) {
                whatToDelete.add(AvDeleteCommand.Selector.EMPTY_FOLDERS);
                whatToDelete.add(AvDeleteCommand.Selector.LOCALCOPY);
            }
            if (deleteBrokenLinks) {
              whatToDelete.add(AvDeleteCommand.Selector.BROKEN_LINKS);
            }

            // Every option goes to the command before it runs, including preflight, so preflight
            // is enforced inside AvDeleteCommand on this path.
            cmd.setForceLockDeletion(forceLockDeletion);
            cmd.setMediaOverride(adminOverrideFlag);
            cmd.setIncludeReferencedAssets(includeReferencedAssets);
            cmd.setMetaDataOverride(metadataOverrideFlag);
            cmd.setPreflight(preflightFlag);
            cmd.setResolutions(resolutionList);
            cmd.setWorkspaces(workspaces);
            cmd.setUseAffinity(useAffinity);
            cmd.setSelector(whatToDelete);

            // All three listeners get every event and filter by event kind themselves.
            cmd.addDeleteResultListener(mediaResult);
            cmd.addDeleteResultListener(metaDataResult);
            cmd.addDeleteResultListener(folderResult);

            // The first node is the execution target for the whole list.
            cmd.execute(responseHandler, nodeList.get(0));
        }

        return packResults(mediaResult, metaDataResult, folderResult);
    }

    /**
     * On the old path the arguments are the listeners, on the enhanced path the AvDeleteResultImpl
     * tallies; both implement AvDeleteResult.
     */
    protected abstract T packResults(AvDeleteResult mediaResult, AvDeleteResult metadataResult, AvDeleteResult folderResult);

    /**
     * Inner class, for holding results of media delete.
     */
    protected class AvDeleteMediaResultListener implements DeleteResultListener, AvDeleteResult
    {
        private final List<Result> resultList = new ArrayList<Result>();
        private int deleted = 0;
        private int undeleted = 0;

        private AvDeleteMediaResultListener()
        {
            // Nothing to handle
        }

        public int getTotalDeleted()
        {
            return deleted;
        }

        public int getTotalUnDeleted()
        {
            return undeleted;
        }

        public List<Result> getResultList()
        {
            // Read-only view over the live list, so rows added later still show.
            return Collections.unmodifiableList(resultList);
        }

        /**
         * Result 0 and 2 count as deleted, one specific code counts as neither, and every other
         * code counts as undeleted. Every event also adds a row. Example: results 0, 2 and 5 give
         * deleted 2, undeleted 1 and three rows.
         */
        public void deleteMediaResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException
        {
            int hresult = e.getResult();
            Node fileMob = e.getNode();

            if (hresult == 0) {
                deleted++;
            }
            else if (hresult == 2) {
                deleted++;
            }
            else if (hresult == -1986461275) {
                // counted neither as deleted nor as undeleted
            }
            else if (hresult == -1986461279) {
                undeleted++;
            }
            else {
                undeleted++;
            }

            // Missing properties default to "unknown" for the path and to empty strings for format
            // and size.
            String filepath = fileMob.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "unknown");
            String hresultString = Integer.toString(hresult);
            String resolution = fileMob.properties().getString(AvPropertyKeys.FILEMOBFORMATDIRECT, "");
            String size = fileMob.properties().getString(AvPropertyKeys.FILEMOBSIZEDIRECT, "");

            resultList.add(new Result(fileMob.getName(),filepath, hresultString, resolution, size));
        }

        /**
         * Media tallies ignore general delete events; only deleteMediaResult updates them.
         */
        public void deleteResult(DeleteResultEvent e) throws CommandFailedException
        {
            // nothing to do here.
        }
    }

    /**
     * Inner class, for holding results of metadata delete.
     */
    protected class AvDeleteMetaDataResultListener implements DeleteResultListener, AvDeleteResult
    {
        private final List<Result> resultList = new ArrayList<Result>();
        private int deleted = 0;
        private int undeleted = 0;

        private AvDeleteMetaDataResultListener()
        {
            // Nothing to handle
        }

        public int getTotalDeleted()
        {
            return deleted;
        }

        public int getTotalUnDeleted()
        {
            return undeleted;
        }

        public List<Result> getResultList()
        {
            return Collections.unmodifiableList(resultList);
        }

        /**
         * Metadata tallies ignore media events.
         */
        public void deleteMediaResult(DeleteResultEvent e) throws CommandFailedException, OperationVetoException
        {
            // nothing to do here.
        }

        public void deleteResult(DeleteResultEvent e) throws CommandFailedException
        {
            String hresultString = Integer.toString(e.getResult());

            // Successes are only counted; failures are counted and recorded. Example: results 0, 0
            // and 7 give deleted 2, undeleted 1 and a single row for the failure.
            if (e.getResult() == 0) {
                deleted++;
            }
            else {
                // The row's path comes from the node's DBPATH_DIRECT property, with empty
                // resolution and size.
                resultList.add(new Result(e.getNode().getName(),e.getNode().properties().getString(PropertyKey.DBPATH_DIRECT),hresultString,"",""));
                undeleted++;
            }
        }
    }

    /**
     * Internal class to hold a delete result.
     */
    protected class AvDeleteResultImpl implements AvDeleteResult
    {
        /**
         * Protected so the metadata subclass can add rows; getResultList here returns the list
         * itself, not a read-only view.
         */
        protected final List<Result> resultList = new ArrayList<Result>();
        private int deleted = 0;
        private int undeleted = 0;

        public int getTotalDeleted()
        {
            return deleted;
        }

        public int getTotalUnDeleted()
        {
            return undeleted;
        }

        public List<Result> getResultList()
        {
            return resultList;
        }

        /**
         * Only the set's size is used; the elements are not stored.
         */
        public void addDeleted(final Set deletedAssets)
        {
            deleted += deletedAssets.size();
        }

        public void addUnDeleted(final Set unDeletedAssets)
        {
            undeleted += unDeletedAssets.size();
        }
    }

    protected class AvDeleteMetadataResultImpl extends AvDeleteResultImpl
    {
        protected AvDeleteMetadataResultImpl()
        {
        }

        /**
         * Overload, not override: a Collection<String> argument lands here, while the folder
         * tally's Set argument uses the parent method. Each name adds one to deleted and a row
         * with result "0"; three names give deleted += 3 and three rows.
         */
        public void addDeleted(final Collection<String> deletedAssets)
        {
            for (String deletedAsset : deletedAssets) {
                // The singleton always has size one, so each pass adds exactly one to the count.
                super.addDeleted(Collections.singleton(deletedAssets));
                resultList.add(new Result(deletedAsset, "", "0", "", ""));
            }
        }

        public void addUnDeleted(final Collection<String> unDeletedAssets)
        {
            for (String unDeletedAsset : unDeletedAssets) {
                super.addUnDeleted(Collections.singleton(unDeletedAsset));
                // Undeleted assets get a row with result "-1".
                resultList.add(new Result(unDeletedAsset, "", "-1", "", ""));
            }
        }
    }
    @Override
    public AvDeleteCmd<T> clone() {
        // Narrows the parent's clone to this type through an unchecked cast.
        return (AvDeleteCmd<T>)super.clone();
    }

    public boolean isUseAffinity()
    {
        return useAffinity;
    }

    /**
     * Sets whether affinity is used; "T" enables it.
     */
    public void setUseAffinity(String useAffinity)
    {
        // Null-tolerant: only the exact string "T" enables affinity; null or any other value
        // disables it.
        this.useAffinity = "T".equals(useAffinity);
    }

    public boolean isForceLockDeletion()
    {
        return forceLockDeletion;
    }

    public void setForceLockDeletion(boolean forceLockDeletion)
    {
        // Read only by the old-style path, through cmd.setForceLockDeletion.
        this.forceLockDeletion = forceLockDeletion;
    }
}

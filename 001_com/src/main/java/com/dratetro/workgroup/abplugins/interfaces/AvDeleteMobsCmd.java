package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

/**
 * Delete MOBS command. Resolves the clips from a list of monikers and, depending on the flags set, deletes their
 * media, their metadata and the folders left empty.
 */
public class AvDeleteMobsCmd extends AvDeleteCmd<AvDeleteMobsCmd.ResultSet> {

    /**
     * The overall result of deleting Mobs (including media, metadata and folders)
     */
    public static class ResultSet {

        /**
         * Totals are kept for metadata and folders only. Media is reported only as a per-item
         * list.
         */
        private final int totalMetadataDeleted;

        private final int totalFoldersDeleted;

        private final List<Result> mediaResults;

        private final List<Result> metaDataResults;

        /**
         * Both lists are kept as given, not copied.
         */
        ResultSet(int totalMetadataDeleted, int totalFoldersDeleted, List<Result> mediaResults,
                List<Result> metaDataResults) {
            this.mediaResults = mediaResults;
            this.totalFoldersDeleted = totalFoldersDeleted;
            this.totalMetadataDeleted = totalMetadataDeleted;
            this.metaDataResults = metaDataResults;
        }

        /**
         * Gets the total number of metadata deleted
         * 
         * @return the total number of metadata deleted
         */
        public int getTotalMetadataDeleted() {
            return totalMetadataDeleted;
        }

        /**
         * Gets the total number of folders deleted
         * 
         * @return the total number of folders deleted
         */
        public int getTotalFoldersDeleted() {
            return totalFoldersDeleted;
        }

        /**
         * Gets the list of delete media results
         * 
         * @return the list of delete media results
         */
        public List<Result> getDeleteMediaResultList() {
            return mediaResults;
        }

        /**
         * Gets the list of delete metadata results
         * 
         * @return the list of delete metadata results
         */
        public List<Result> getMetaDataResultList() {
            return metaDataResults;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return new ToStringHelper(this).append("TotalMetadataDeleted", totalMetadataDeleted)
                    .append("TotalFolderDeleted", totalFoldersDeleted).append("DeleteMediaResultList", mediaResults)
                    .append("DeleteMetadataResultList", metaDataResults).toString();
        }
    }

    /**
     * Creates a new Command to be dispatched by a Context.
     * 
     * @return a new Command for delete MOBS
     */
    public static AvDeleteMobsCmd create() {
        return CommandFactory.getInstance().createParam(AvDeleteMobsCmd.class);
    }

    /**
     * Sets the list of clip monikers to operate on.
     * 
     * @param nodeMapIds
     *            the list of clip monikers to operate on.
     */
    public void setClipMonikers(List<String> nodeMapIds) {
        Log.writeDebug("Setting Monikers");
        // Copies the caller's list. A null list throws.
        this.ids = new ArrayList<String>(nodeMapIds);
    }

    /**
     * Sets the flag that indicates whether or not to delete the media.
     * 
     * @param deleteType
     *            T to delete, F otherwise.
     */
    public void setDeleteMedia(String deleteType) {
        Log.writeDebug("Setting deleteMedia:" + deleteType);
        // Only the exact string "T" enables deletion. Anything else, including "t", disables it,
        // and null throws.
        this.deleteMediaFlag = deleteType.equals("T");
    }

    /**
     * Sets the flag that indicates whether or not to delete the metadata of the clips.
     * 
     * @param deleteType
     *            'T' to delete, 'F' otherwise.
     */
    public void setDeleteMetadata(String deleteType) {
        Log.writeDebug("Setting deleteMetadata:" + deleteType);
        // Same rule: only the exact string "T" enables metadata deletion, and null throws.
        this.deleteMetadataFlag = deleteType.equals("T");
    }

    /**
     * Sets the flag indicating whether or not to delete the folder if it is left empty.
     * 
     * @param deleteFolderFlag
     *            T to delete, F otherwise.
     */
    public void setDeleteFolderIfEmpty(String deleteFolderFlag) {
        Log.writeDebug("setDeleteFolderIfEmpty:" + deleteFolderFlag);
        // Same rule: only the exact string "T" enables folder deletion. It stays off unless set.
        this.deleteFolderIfEmpty = deleteFolderFlag.equals("T");
    }

    /**
     * Gets the project nodes associated with the list of monikers
     * 
     * @param prjRoot
     *            the project root
     * @param ids
     *            the list of IDs of nodes to get
     * @return the project nodes associated to the list of monikers
     * @throws CommandFailedException
     *             if the operation failed
     */
    @Override
    protected List<DbNode> toNodes(ResponseHandler responseHandler, ProjectNode prjRoot, List<String> ids)
            throws CommandFailedException {
        // Monikers are resolved directly. There is no bin search and no not-found list, unlike the
        // local-bin command.
        return AvUtil.getNodesFromMonikers(prjRoot, ids);
    }

    /** {@inheritDoc} */
    @Override
    protected ResultSet packResults(AvDeleteCmd.AvDeleteResult mediaResult, AvDeleteCmd.AvDeleteResult metaDataResult,
            AvDeleteCmd.AvDeleteResult folderResult) {
        // The argument order follows the constructor: metadata total, folder total, media list,
        // metadata list. The media total is not kept.
        return new ResultSet(metaDataResult.getTotalDeleted(), folderResult.getTotalDeleted(),
                mediaResult.getResultList(), metaDataResult.getResultList());
    }
}

package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.FindModifiableNodeResponse;
import net.lorrerel.JXDK.connection.requests.UnreferencedMediaResponse;

import org.apache.commons.collections15.functors.AndPredicate;
import org.apache.commons.collections15.functors.NotPredicate;

/**
 * Command that deletes the media of clips found in the current user's local bins. Clips that cannot be found are
 * reported in the result. On projects able to find media, the unreferenced media of the clips is deleted directly.
 */
public class AvDeleteLocalBinMediasCmd extends AvDeleteCmd<List<AvDeleteLocalBinMediasCmd.DeleteLocalBinResult>> {

    /**
     * The Logger facility
     */
    private static final Logger LOG = Logger.getLogger(AvDeleteLocalBinMediasCmd.class.getName());

    /**
     * Mob ids that neither lookup pass found. toNodes fills it and packResults reports it.
     */
    private List<String> mobNotFoundList = new ArrayList<String>();

    /**
     * Constructs a new Command to be dispatched by a Context.
     */
    public AvDeleteLocalBinMediasCmd() {
        // Defaults: only media is deleted. Metadata, empty folders and preflight are off, and no
        // resolutions are selected.
        this.deleteFolderIfEmpty = false;
        this.deleteMediaFlag = true;
        this.deleteMetadataFlag = false;
        this.preflightFlag = false;
        this.resolutionList = Collections.emptyList();
    }

    /**
     * Creates a new Command to be dispatched by a Context.
     * 
     * @return a new Command for delete MOBS
     */
    public static AvDeleteLocalBinMediasCmd create() {
        return CommandFactory.getInstance().createParam(AvDeleteLocalBinMediasCmd.class);
    }

    /**
     * Represents the result of the delete local bin media operation. This includes the results for the media files
     * from deleting, as well as the clips that failed to be found.
     */
    public static class DeleteLocalBinResult {

        private final List<AvDeleteCmd.Result> deleteMediaResultList;

        private final List<String> mobNotFoundList;

        /**
         * Both lists are kept as given, not copied.
         */
        private DeleteLocalBinResult(List<AvDeleteCmd.Result> deleteMedia, List<String> mobNotFound) {
            this.deleteMediaResultList = deleteMedia;
            this.mobNotFoundList = mobNotFound;
        }

        /**
         * Returns the list of results for deleting media files.
         * 
         * @return a list of results for deleting media files.
         */
        public List<AvDeleteCmd.Result> getDeleteMediaResultList() {
            return deleteMediaResultList;
        }

        /**
         * Returns the mob ids of the clips that were not found.
         * 
         * @return the list of mob ids that were not found.
         */
        public List<String> getMobNotFoundList() {
            return mobNotFoundList;
        }
    }

    /**
     * Sets the list of clip's mob ids to operate on.
     * 
     * @param mobids
     *            the list of clip's mob ids to operate on.
     */
    public void setClipIDs(List<String> mobids) {
        // Copies the caller's list. A null list throws before anything is assigned.
        LOG.log(Level.FINE, "DeleteLocalBinMedia Setting mobid size=" + mobids.size());
        this.ids = new ArrayList<String>(mobids);
    }

    /**
     * Sets the flag indicating whether or not to delete the media
     * 
     * @param deleteType
     *            T to delete, F otherwise.
     */
    public void setDeleteMedia(String deleteType) {
        LOG.log(Level.FINE, "DeleteLocalBinMedia set deleteMedia:" + deleteType);
        // Only the exact string "T" turns deletion on. "t", "true" or "F" turn it off, and null
        // throws.
        this.deleteMediaFlag = deleteType.equals("T");
    }

    /**
     * Sets the flag indicating whether or not to delete the metadata.
     * 
     * @param deleteType
     *            T to delete, F otherwise.
     */
    public void setDeleteMetadata(String deleteType) {
        LOG.log(Level.FINE, "DeleteLocalBinMedia set deleteMetadata:" + deleteType);
        // Same rule as setDeleteMedia: only the exact string "T" enables it.
        this.deleteMetadataFlag = deleteType.equals("T");
    }

    /** {@inheritDoc} */
    @Override
    protected List<DbNode> toNodes(ResponseHandler responseHandler, ProjectNode prjRoot, List<String> mobids)
            throws CommandFailedException {
        // Sized for one node per mob id. Fewer are returned when clips are missing or skipped.
        ArrayList<DbNode> result = new ArrayList<DbNode>(mobids.size());

        // first pass, first go fishing in the bins
        Set<String> exclusionSet = new HashSet<String>();
        // The first pass leaves out "absAsset" and "system" results, so matches come from bins.
        exclusionSet.add("absAsset");
        exclusionSet.add("system");

        // The output is keyed by mob id. A mob id with no entry gives null objects, which
        // getNodeFromUsersLocalBin treats as not found.
        ParamList outParams = AvUtil.executeFastMobIDLookup(responseHandler, projectRoot, mobids, exclusionSet);

        List<String> retryList = new ArrayList<String>();
        DbNode node;
        for (String mobid : mobids) {
            ParamObjectList objects = (ParamObjectList) outParams.get(mobid);
            node = getNodeFromUsersLocalBin(projectRoot, objects, Collections.singleton(PropertyKey.PARENTHANDLE_DIRECT));

            if (node != null) {
                // Replaces the bin node with its modifiable node, checked for delete permission.
                // With throwIfNotFound(false), one missing node does not abort the batch.
                FindModifiableNodeResponse resp = AvInterfaceNodeAccessor.instance.requests(node).findModifiableNode()
                        .permissionChecker(PermissionChecker.DeletePermissionChecker).throwIfNotFound(false).execute();
                node = resp.modifiableNode();
                result.add(node);
            } else {
                // Unmatched ids get a second lookup instead of being reported at once.
                retryList.add(mobid);
            }
        }

        if (retryList.size() > 0) {
            // The retry swaps the exclusions: "absAsset" results are now allowed and "link"
            // results are left out. MIMETYPE is prefetched so it can be tested below.
            exclusionSet = new HashSet<String>();
            exclusionSet.add("link");
            exclusionSet.add("system");
            outParams = AvUtil.executeFastMobIDLookup(responseHandler, projectRoot, retryList, exclusionSet);

            for (String mobid : retryList) {
                ParamObjectList objects = (ParamObjectList) outParams.get(mobid);
                node = getNodeFromUsersLocalBin(projectRoot, objects,
                        Arrays.<PropertyKey> asList(PropertyKey.PARENTHANDLE_DIRECT, PropertyKey.MIMETYPE_DIRECT));

                if (node != null) {
                    // try for renderedeffect
                    String mimetype = node.properties().getString(PropertyKey.MIMETYPE_DIRECT);

                    // The retry keeps only rendered-effect nodes. A node of any other type found
                    // here is neither deleted nor listed in mobNotFoundList.
                    if (mimetype != null && mimetype.equals(InterplayMimeType.RENDEREDEFFECT.toString())) {
                        result.add(node);
                    }
                } else {
                    LOG.log(Level.FINE, "DeleteLocalBinMedias clip not found:" + mobid);
                    // packResults reports this list in the result.
                    mobNotFoundList.add(mobid);
                }
            }
        }

        LOG.log(Level.FINE, "DeleteLocalBinMedias total nodes found=" + result.size());
        return result;
    }

    /**
     * Resolves the handles found for a mob id and returns the first node, if it is a database node.
     * 
     * @param project
     *            the project node
     * @param objects
     *            the list of handle/state or rev...
     * @param prefetchKeys
     *            the keys to prefech
     * @return the node found, null otherwise
     * @throws CommandFailedException
     *             if failed to resolve node
     */
    private DbNode getNodeFromUsersLocalBin(ProjectNode project, ParamObjectList objects,
            Collection<PropertyKey> prefetchKeys) throws CommandFailedException {

        // The mob id had no entry in the lookup output.
        if (objects == null) {
            return null;
        }

        NodeCollection collection = new HandleNodeCollection(project, objects);
        // Resolves the handles and prefetches the given keys for the caller's property reads.
        collection = collection.resolve(prefetchKeys);

        // Only the first node counts. Other handles for the same mob id are ignored.
        Node node = Algorithms.firstNode(collection);

        if (node instanceof DbNode) {
            return (DbNode) node;
        }

        LOG.log(Level.FINE, "DeleteLocalBinMedias clip not found=" + project + " " + objects);
        return null;
    }

    /**
     * Ensures that our VCID are translated to resolution names before execution. Will add all audio formats if
     * appropriate too.
     * 
     * @throws OperationVetoException
     *             if the lookup of the enabled resolutions was vetoed
     * @throws CommandFailedException
     *             if a VCID is not found
     */
    protected void lookupVCIDToResolution(ProjectNode projectNode) throws CommandFailedException,
            OperationVetoException {
        // The rebuilt list replaces resolutionList at the end, so after this call it holds display
        // names, not VCIDs. Example: [vcidA, "ALL_COMPRESSED_AUDIO", "Data"] gives [name of vcidA,
        // "Data", then each enabled audio proxy name].
        List<String> newList = new ArrayList<String>(resolutionList.size());
        List<Resolution> resolutionsCollection = Resolutions.all();
        boolean allCompressedAudio = false;
        boolean allUnCompressedAudio = false;

        for (String vcid : resolutionList) {
            LOG.log(Level.FINE, "DeleteLocalBin VCID passed down is : " + vcid);
            // The audio markers are expanded after the loop. Their names are therefore appended
            // after all other entries, wherever the markers appear.
            if (vcid.equals("ALL_UNCOMPRESSED_AUDIO")) {
                allUnCompressedAudio = true;
                continue;
            }
            if (vcid.equals("ALL_COMPRESSED_AUDIO")) {
                allCompressedAudio = true;
                continue;
            }
            // "Data" is passed through unchanged instead of being looked up.
            if (vcid.equals("Data")) {
                // the VCID passed down for ANCILLARYDATA resolution is "Data"
                LOG.log(Level.FINE, "DeleteLcoalBin added  ancillary res:  " + vcid);
                newList.add(vcid);
                continue;
            }
            String resName = null;
            // There is no break, so if several resolutions share the VCID, the display name of the
            // last one is kept.
            for (Resolution item : resolutionsCollection) {
                if (Integer.toString(item.getVCID()).equals(vcid)) {
                    resName = item.getDisplayName();
                }
            }
            if (resName != null) {
                // found it
                newList.add(resName);
                LOG.log(Level.FINE, "DeleteLcoalBin added : " + resName);
            } else {
                LOG.log(Level.FINE, "DeleteLocalBin VCID not found : " + vcid);
                // One unknown VCID fails the whole command. executeDeleteMobs calls this before
                // deleting anything.
                throw new CommandFailedException("DeleteLocalBinMedia VCID not found : " + vcid);
            }
        }
        // resolve all audios
        if (allUnCompressedAudio) {
            // Here "uncompressed audio" means enabled audio resolutions that are not proxies.
            // Below, "compressed" means enabled audio proxies.
            AndPredicate<Resolution> filter = new AndPredicate<Resolution>(Resolutions.IS_AUDIO,
                    new NotPredicate<Resolution>(Resolutions.IS_PROXY));
            // Only resolutions enabled for this project are added. Names already in newList are
            // not removed, so duplicates are possible.
            Iterable<Resolution> audioResC = Resolutions.filter(Resolutions.enabled(projectNode), filter);

            for (Resolution element : audioResC) {
                LOG.log(Level.FINE, "DeleteLocalBin adding audio : " + element.getDisplayName());
                newList.add(element.getDisplayName());
            }
        }
        if (allCompressedAudio) {
            AndPredicate<Resolution> filter = new AndPredicate<Resolution>(Resolutions.IS_AUDIO, Resolutions.IS_PROXY);
            Iterable<Resolution> audioResC = Resolutions.filter(Resolutions.enabled(projectNode), filter);

            for (Resolution element : audioResC) {
                LOG.log(Level.FINE, "DeleteLocalBin adding audio : " + element.getDisplayName());
                newList.add(element.getDisplayName());
            }
        }
        resolutionList = newList;
    }

    @Override
    protected List<DeleteLocalBinResult> executeDeleteMobs(ResponseHandler responseHandler, Node node)
            throws CommandFailedException, OperationVetoException {
        // ensure that the resolutions have been properly set.
        projectRoot = JXDKUtilities.getProjectNode(node);
        // projectRoot must be set first because the lookup needs it. An unknown VCID therefore
        // aborts before any media is deleted.
        lookupVCIDToResolution(projectRoot);

        List<DeleteLocalBinResult> resultList;

        // Capable projects bypass toNodes and the base deletion. The current user's unreferenced
        // media for the mob ids is found and deleted through two requests.
        if (projectRoot.hasCapability(CapabilityType.FIND_MEDIA_CAPABLE)) {
            // get the target node IDs
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "AvDeleteLocalBinMediasCmd: mobids # " + ids.size());
                for (String mobid : ids) {
                    LOG.log(Level.FINE, "\tid: " + mobid);
                }
            }

            RequestFactory factory = AvInterfaceNodeAccessor.instance.requests(projectRoot);

            // build unreferenced media request
            UnreferencedMediaResponse response = factory.unreferencedMedia()
                    .usernames(Collections.singletonList(projectRoot.getCurrentUser().getName())).mobIds(ids).execute();

            // The media list is read here only for logging.
            if (LOG.isLoggable(Level.FINE)) {
                List<MediaNode> clips = response.media();
                LOG.log(Level.FINE, "AvDeleteLocalBinMediasCmd: media found # " + clips.size());
                for (MediaNode clip : clips) {
                    LOG.log(Level.FINE, "\tclip: " + clip.getDisplayName());
                }
            }

            // enhanced delete
            factory.enhancedDelete().media(new ArrayList<MediaNode>(response.media())).execute();

            // add an empty result to the resultList
            resultList = new ArrayList<DeleteLocalBinResult>(1);
            // This path always returns one result with two empty lists. Not-found clips and
            // per-file results are not reported.
            resultList.add(new DeleteLocalBinResult(Collections.<AvDeleteCmd.Result> emptyList(), Collections
                    .<String> emptyList()));
        } else {
            // delete local bins media
            resultList = super.executeDeleteMobs(responseHandler, node);

            // update the clip status of the processed nodes
            if (!nodeList.isEmpty()) {
                // Refreshes the clip status of the nodes in nodeList after their media is deleted,
                // with the media indexer turned off.
                UpdateClipStatusCommand update = UpdateClipStatusCommand.create();
                update.setAllowUseMediaIndexer(false);
                UpdateClipStatusCommand.updateEachNode(Algorithms.fromCollection(nodeList), responseHandler, update);
            }
        }

        return resultList;
    }

    /**
     * Packs the result
     * 
     * @param mediaResult
     *            the list of results of deleting medias
     * @param metaDataResult
     *            the list of results of deleting metadatas
     * @param folderResult
     *            the list of results of deleting folders
     * @return the packed result
     */
    @Override
    protected List<DeleteLocalBinResult> packResults(AvDeleteCmd.AvDeleteResult mediaResult,
            AvDeleteCmd.AvDeleteResult metaDataResult, AvDeleteCmd.AvDeleteResult folderResult) {
        List<DeleteLocalBinResult> resultList;
        resultList = new ArrayList<DeleteLocalBinResult>(1);
        // Only media results are reported; metadata and folder results are dropped.
        // mobNotFoundList is passed by reference, not copied.
        DeleteLocalBinResult result = new DeleteLocalBinResult(mediaResult.getResultList(), mobNotFoundList);
        resultList.add(result);
        return resultList;
    }

    @Override
    public AvDeleteLocalBinMediasCmd clone() {
        AvDeleteLocalBinMediasCmd clone = (AvDeleteLocalBinMediasCmd) super.clone();

        if (this.mobNotFoundList != null) {
            // Copied so the clone and the original do not add to the same not-found list.
            clone.mobNotFoundList = new ArrayList<String>(this.mobNotFoundList);
        }

        return clone;
    }
}

package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.interfaces.AvGetResolutionPropertiesCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.FileMobStatus;
import com.dratetro.workgroup.abplugins.util.MasterMobStatus;
import com.dratetro.workgroup.abplugins.util.MediaCoverage;
import com.dratetro.workgroup.abplugins.util.MediaStatusAttribute;
import com.dratetro.workgroup.abplugins.util.ResolutionStatus;
import com.dratetro.workgroup.abplugins.util.StatusLookup;
import com.dratetro.workgroup.abplugins.util.SubClipStatus;
import com.dratetro.workgroup.abplugins.util.WorkspaceNodeAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.cache.LocalPropertyCache;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.UpdateMetrics;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Pair;

/**
 * Visit all the file mobs of a particular mob or list of mobs and update the coverage status of the file mobs and the
 * supporting records in the database. Since master mobs bring back a lot of information, we also roll up the changed
 * properties and send them to the server in one hit at the end.
 */
class UpdateMobStatusCommand extends AbstractMobVisitorCommand {

    private static final PropertyKey RESOLUTION_LIST_KEY
            = PropertyKey.get("com.dratetro.workgroup.ProjectResolutionKeys", 0);
    /**
     * Default lifetime of 300000 for the resolution key list held in the project's local cache. It
     * can be overridden through Configuration.
     */
    private static final long RESOLUTION_LIST_TIMEOUT
            = Configuration.getInstance().getLong("com.dratetro.workgroup.abplugins.commands.UpdateMobStatusCommand.resolutionListTimeout", 300000l);
    private final StatusLookup lookup;
    /**
     * Holds one ClipStatusCollection per open level of recursion. The constructor pushes a root
     * entry, so the outermost popUp always has a parent to add to.
     */
    private final Stack<ClipStatusCollection> statusStack = new Stack<>();
    private final Set<String> modifiedMasterMobIds;
    private final BulkUpdater updater = new BulkUpdater();
    private final Set<String> alreadyUpdatedMobIds;
    private final UpdateMetrics metrics;
    /**
     * Counts nested execute calls, so that only the outermost call flushes.
     */
    private int depth = 0;
    /**
     * The number of update commands that we do before we send the whole lot to the server for updating.
     */
    private final static int BULK_UPDATE_THRESHOLD = Configuration.getInstance().getInt("com.dratetro.workgroup.abplugins.commands.UpdateMobStatusCommand.bulkUpdateThreshold", 50);

    public UpdateMobStatusCommand(StatusLookup lookup, UpdateMetrics metrics, Set<String> modifiedMasterMobIds, Set<String> alreadyUpdatedMobIds) {
        if (lookup == null) {
            throw new NullPointerException("lookup");
        }
        if (alreadyUpdatedMobIds == null) {
            throw new NullPointerException("alreadyUpdatedMobIds");
        }
        if (metrics == null) {
            throw new NullPointerException("metrics");
        }
        this.lookup = lookup;
        this.modifiedMasterMobIds = modifiedMasterMobIds;
        this.alreadyUpdatedMobIds = alreadyUpdatedMobIds;
        this.metrics = metrics;

        try {
            // This seeds the root collection. pushDown only pushes here, so a
            // CommandFailedException would be unexpected.
            pushDown(ResponseHandler.NULL_RESPONSE_HANDLER, null);
        } catch (CommandFailedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    protected void executeRecursion(ResponseHandler handler, DbNode dbNode) throws CommandFailedException, OperationVetoException {
        /**
         * Masters can be big, so we collect them up into batches rather than processing them serially.
         */
        if (isMaster(dbNode)) {
            // Masters are not recursed into. Their coverage is added to the current collection
            // once the batch is fetched.
            updater.addMasterMob(handler, dbNode);
        } else {
            super.executeRecursion(handler, dbNode);
        }
    }

    /**
     * Push down collection.
     */
    @Override
    protected void pushDown(ResponseHandler handler, Node node) throws CommandFailedException {
        statusStack.push(new ClipStatusCollection());
    }

    /**
     * Tests if this node is a master mob.
     */
    protected boolean isMaster(Node node) throws CommandFailedException {
        return node != null && AvUtil.isMasterMob(node);
    }

    /**
     * Pull up collection.
     */
    @Override
    protected void popUp(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // Pending masters must be fetched before the pop. The fetch adds their coverage to the top
        // collection, which is the one about to be popped.
        updater.bulkGetMasterMobInfo(handler);
        ClipStatusCollection csc = statusStack.pop();
        MediaCoverage status = csc.getGeneralStatus();
        if (AvUtil.isSubClip(node)) {
            //Sub Clip has an ultimate status, if it is available, so use it
            SubClipStatus subClipStatus = lookup.getSubClipStatus(handler, node);
            if (subClipStatus != null) {
                status = subClipStatus.getMediaCoverage();
            }
        }
        // The node's status is queued for writing, then counted in the parent level's collection.
        updater.setStatus(node, status);
        getClipStatusCollection().add(status);
    }

    /**
     * Get the top of the stack.
     */
    protected ClipStatusCollection getClipStatusCollection() {
        return statusStack.peek();
    }

    @Override
    public Node execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        depth++;
        Node result;
        try {
            result = super.execute(handler, node);
        } finally {
            depth--;
        }
        // Reached only when execute returns normally. On the outermost return depth is back to 0,
        // and everything still queued is sent.
        if (depth <= 0) {
            /**
             * We finished the top level of recursion, so bulk update anything we haven't yet sent.
             */
            updater.flush(handler, node);
        }
        return result;
    }

    /**
     * Should never be called since we use the server to bulk get file mob data to fetch the handle and then pass it
     * back to the server.
     */
    @Override
    protected void visitFileMob(ResponseHandler handler, Node node) throws CommandFailedException {
        throw new IllegalStateException("Should never be called");
    }

    @Override
    protected void visitArchivedFileAsset(ResponseHandler handler, Node node) throws CommandFailedException {
        // Archived file assets are deliberately ignored when summarising media status.
    }

    /**
     * For a collection summarise the status of the objects in there.
     */
    private static class ClipStatusCollection {

        private int total = 0;
        private int totalOnline = 0;
        private int totalOffline = 0;
        private int totalRemote = 0;

        /**
         * Get the generalised status of the clip.
         */
        public MediaCoverage getGeneralStatus() {
            // Worked results: no children gives OFFLINE; 3 online gives ONLINE; 2 nearline gives
            // NEARLINE; 2 offline plus 1 nearline gives OFFLINE; 3 online plus 1 nearline gives
            // PARTIAL.
            if (total == 0) {
                return MediaCoverage.OFFLINE;
            }
            if (totalOnline == total) {
                return MediaCoverage.ONLINE;
            }
            if (totalOffline == total) {
                return MediaCoverage.OFFLINE;
            }
            if (totalRemote == total) {
                return MediaCoverage.NEARLINE;
            }
            if (totalOffline + totalRemote == total) {
                return MediaCoverage.OFFLINE;
            }
            return MediaCoverage.PARTIAL;
        }

        /**
         * Add a fileStatus to this collection.
         */
        public void add(MediaCoverage status) {
            // Values with no case, such as PARTIAL, only raise total, which makes the parent
            // PARTIAL. A null status throws NullPointerException from the enum switch.
            switch (status) {
                case ONLINE:
                    totalOnline++;
                    break;

                case OFFLINE:
                    totalOffline++;
                    break;

                case NEARLINE:
                    totalRemote++;
                    break;
            }
            total++;
        }
    }

    private class BulkUpdater {

        private final List<FileMobInfoSet> fileMobsToUpdate = new ArrayList<>(BULK_UPDATE_THRESHOLD);
        private final Map<DbNode, PropertyList> nodesToUpdate = new HashMap<>(BULK_UPDATE_THRESHOLD);
        private final List<DbNode> masterMobsToUpdate = new ArrayList<>(BULK_UPDATE_THRESHOLD);

        /**
         * Add this masterMob to the list to collect data on.
         *
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        public void addMasterMob(ResponseHandler handler, DbNode dbNode) throws CommandFailedException, OperationVetoException {
            masterMobsToUpdate.add(dbNode);
            // Masters are fetched in batches of BULK_UPDATE_THRESHOLD, which defaults to 50.
            if (masterMobsToUpdate.size() >= BULK_UPDATE_THRESHOLD) {
                /**
                 * Once we have collected enough masters, fetch their data then go and update them all.
                 */
                bulkGetMasterMobInfo(handler);
            }
        }

        /**
         * Bulk update all file mob records at the resolution status specified.
         *
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        private void bulkSetFileMobInfo(final ResponseHandler handler, final ProjectNode project) throws CommandFailedException, OperationVetoException {
            if (!fileMobsToUpdate.isEmpty()) {
                metrics.timeOperation("SetFileMobInfoBulk", new Callable<Void>() {
                    @Override
                    public Void call() throws CommandFailedException, OperationVetoException {
                        SetFileMobInfoBulkCommand setFileMobBulk = SetFileMobInfoBulkCommand.create(fileMobsToUpdate);
                        setFileMobBulk.execute(handler, project);
                        return null;
                    }
                });
                // Cleared only after the bulk command succeeds; if it throws, the list keeps its
                // entries.
                fileMobsToUpdate.clear();
            }
        }

        /**
         * Register a node with the given PropertyList to be updated as part of a bulk setProperties call
         *
         * @throws CommandFailedException
         */
        public void updateNode(DbNode node, PropertyList props) throws CommandFailedException, OperationVetoException {
            nodesToUpdate.put(node, props);
            if (nodesToUpdate.size() >= BULK_UPDATE_THRESHOLD) {
                bulkSetNodeProperties();
            }
        }

        /**
         * Bulk Set the properties on the collected nodes.
         *
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        private void bulkSetNodeProperties() throws CommandFailedException, OperationVetoException {
            if (!nodesToUpdate.isEmpty()) {
                metrics.timeOperation("SetProperty", new Callable<Void>() {
                    @Override
                    public Void call() throws CommandFailedException {
                        Map<Handle, PropertyList> setPropRequest = new HashMap<>();

                        for (Map.Entry<DbNode, PropertyList> nodeToUpdate : nodesToUpdate.entrySet()) {
                            setPropRequest.put(nodeToUpdate.getKey().getHandle(), nodeToUpdate.getValue());
                        }

                        // The whole batch is sent on the connection of one arbitrary queued node,
                        // so every queued node must share that connection.
                        DbNode node = nodesToUpdate.keySet().iterator().next();
                        node.getConnection().setProperties(setPropRequest);
                        nodesToUpdate.clear();
                        return null;
                    }
                });
            }
        }

        /**
         * Flush any uncommitted changes out.
         */
        public void flush(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {

            // Without a project node nothing is sent, and the queues keep their contents.
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            if (project != null) {
                // Masters go first because fetching them queues more file mob and node updates.
                // Those queues are sent next.
                bulkGetMasterMobInfo(handler);
                bulkSetFileMobInfo(handler, project);
                bulkSetNodeProperties();
            }
        }

        /**
         * Get basic information about the current stored file mob attributes.
         *
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        public void bulkGetMasterMobInfo(final ResponseHandler handler) throws CommandFailedException, OperationVetoException {

            metrics.timeOperation("GetMasterMobInformation", new Callable<Void>() {
                @Override
                public Void call() throws CommandFailedException, OperationVetoException {

                    List<DbNode> updated = new ArrayList<>();
                    List<DbNode> unchanged = new ArrayList<>();
                    if (containsAny(nodesToUpdate.keySet(), masterMobsToUpdate)) {
                        // Flush our property updates if any nodes queued for bulk update are also present in masterMobsToUpdate,
                        // so that the master mob updates made below don't overwrite updates still queued from earlier batches.
                        bulkSetNodeProperties();
                    }

                    for (DbNode node : masterMobsToUpdate) {
                        String mobId = node.getName();
                        // A null modifiedMasterMobIds means every master is considered. A skipped
                        // master keeps its stored media status, which is read back below and
                        // counted.
                        if ((modifiedMasterMobIds != null && !modifiedMasterMobIds.contains(mobId)) || alreadyUpdatedMobIds.contains(mobId)) {
                            // The skipped list exists only if the user has done
                            // a partial update. In that case, skip masterMobs that have not
                            // been modified, and also skip masterMobs already updated.
                            unchanged.add(node);
                        } else {
                            updated.add(node);
                        }
                    }

                    List<MasterMobStatus> info = lookup.getMasterMobStatus(handler, updated);
                    // Pair.join pairs entries by position, so info must list statuses in the same
                    // order as updated.
                    for (Pair<DbNode, MasterMobStatus> p : Pair.join(updated, info)) {
                        setMasterMobInfo(handler, p.getFirst(), p.getSecond());
                        // Recording the id stops setStatus and later batches from writing this
                        // master again during the walk.
                        alreadyUpdatedMobIds.add(p.getFirst().getName());
                        getClipStatusCollection().add(p.getSecond().getMediaCoverage());
                    }

                    if (!unchanged.isEmpty()) {
                        // Skipped masters still count toward the parent's coverage, using the
                        // media status already stored for them.
                        new NodeListNodeCollection(unchanged)
                                .resolve(MediaStatusAttribute.getInstance().getKeys())
                                .foreach(handler, new Command<Void>() {

                            @Override
                            public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                                getClipStatusCollection().add((MediaCoverage) MediaStatusAttribute.getInstance().get(node));
                                return null;
                            }
                        });
                    }
                    // The list is cleared only after every master in it has been counted.
                    masterMobsToUpdate.clear();
                    return null;
                }
            });

        }

        private <T> boolean containsAny(Collection<T> collection, Collection<? extends T> toTest) {
            for (T t : toTest) {
                if (collection.contains(t)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Store information about the master mob and the file mobs within it.
         *
         * @param handler
         * @param masterMob the database node of the master mob
         * @param info the collected information about the master mob
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        private void setMasterMobInfo(ResponseHandler handler, DbNode masterMob, MasterMobStatus info) throws CommandFailedException, OperationVetoException {

            for (FileMobStatus fileMob : info.getFileMobStatus()) {
                if (fileMob.isUpdate()) {
                    /**
                     * Store all the file mob information away. These updates will get applied by the deferred processing
                     * done in { @link bulkSetFileMobInfo }.
                     */
                    fileMobsToUpdate.add(createFileMobUpdateInfo(fileMob));
                }
            }
            PropertyList masterMobProps = createMasterMobPropertyList(handler, masterMob, info);
            updateNode(masterMob, masterMobProps);

            // The threshold is checked after each master, so a file mob batch can exceed it by up
            // to one master's file mobs.
            if (fileMobsToUpdate.size() >= BULK_UPDATE_THRESHOLD) {
                bulkSetFileMobInfo(handler, JXDKUtilities.getProjectNode(masterMob));
            }
        }

        /**
         * Construct the FileMobInfoSet for the specified fileMob
         *
         * @param fileMob
         * @return the constructed FileMobInfoSet object.
         */
        private FileMobInfoSet createFileMobUpdateInfo(FileMobStatus fileMob) throws CommandFailedException {
            PropertyList props = new PropertyList();
            // FILEMOBSTATUS is true for anything not online. The locator and size are written only
            // when online, with the size divided by 1024 using integer division: 5000000 becomes
            // 4882.
            props.put(AvPropertyKeys.FILEMOBSTATUS, (fileMob.getMediaCoverage() != MediaCoverage.ONLINE));
            if (fileMob.getMediaCoverage() == MediaCoverage.ONLINE) {
                props.put(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, fileMob.getLocator());
                props.put(AvPropertyKeys.FILEMOBSIZEDIRECT, fileMob.getFileSize() / 1024l);
            }
            return new FileMobInfoSet(fileMob.getFileMobId().toString(), props);
        }

        /**
         * Creates the PropertyList for the masterMobs.
         *
         * @param handler
         * @param masterMob
         * @param info the collected information about the masterMob
         * @return the PropertyList to be updated against the masterMob in the database.
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        private PropertyList createMasterMobPropertyList(ResponseHandler handler, DbNode masterMob, MasterMobStatus info) throws CommandFailedException, OperationVetoException {
            PropertyList masterMobProps = new PropertyList();

            // Start from all resolution keys known to the database, then set the state of each resolution found.
            masterMobProps.putAllKeys(getDatabaseResolutionKeys(handler, masterMob));
            for (ResolutionStatus resolutionStatus : info.getResolutionStatus()) {
                PropertyKey key = createResolutionStateKey(resolutionStatus.getResolution().getDisplayName());
                String value = resolutionStatus.getMediaCoverage().getServerValue();
                masterMobProps.put(key, value);
            }
            Set<String> workspaces = new HashSet<>();
            long fileSize = 0;
            // Only file mobs that are not offline and already linked add to the workspace set and
            // the size. For example, sizes 2048 and 3000 give 5048, stored as 4.
            for (FileMobStatus fileMob : info.getFileMobStatus()) {
                if (!fileMob.getFileLocator().isOffline() && fileMob.isAlreadyLinked()) {
                    if (fileMob.getFileLocator().hasWorkspace()) {
                        workspaces.add(fileMob.getFileLocator().getWorkspace());
                    }

                    fileSize += fileMob.getFileSize();
                }
            }

            WorkspaceNodeAttribute.getInstance().set(masterMobProps, workspaces);
            masterMobProps.put(AvPropertyKeys.MEDIA_STATUS, info.getMediaCoverage().getServerValue());
            masterMobProps.put(AvPropertyKeys.MEDIA_SIZE_FORWARD, fileSize / 1024l);

            // Don't set the IN_USE property if the server sets it instead.
            if (!serverUpdatesInUse(masterMob)) {
                masterMobProps.put(AvPropertyKeys.IN_USE, calcInUse(masterMob));
            }

            return masterMobProps;
        }

        private Collection<PropertyKey> getDatabaseResolutionKeys(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException {
            final ProjectNode project = JXDKUtilities.getProjectNode(node);
            final LocalPropertyCache localCache = LocalPropertyCache.get(project);
            List<?> result = (List<?>) localCache.get(RESOLUTION_LIST_KEY);
            // The key list is cached per project. On a miss it is fetched from the server and
            // stored with RESOLUTION_LIST_TIMEOUT.
            if (result == null) {
                final List<PropertyKey> keys = new ArrayList<>();
                AvGetResolutionPropertiesCommand.create().execute(handler, node).foreach(handler, new Command<Void>() {
                    @Override
                    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
                        keys.add(PropertyKey.get(node.getName(), 16));
                        return null;
                    }
                });
                localCache.put(RESOLUTION_LIST_KEY, keys, RESOLUTION_LIST_TIMEOUT);
                return keys;
            }
            return ArrayUtilities.checkedListCast(result, PropertyKey.class);
        }

        private boolean serverUpdatesInUse(Node masterMob) throws CommandFailedException {
            return ((DbNode) masterMob).getConnection().getServerInfo().getCapabilities().contains(CapabilityType.IN_USE_FLAG_UPDATES);
        }

        /**
         * Calculate the status of the inUse flag. Asks the server via a mobRelations command.
         */
        private boolean calcInUse(Node masterMob) throws CommandFailedException {
            MobRelationsResponse response = CommandsNodeAccessor.instance.requests((DbNode) masterMob).mobRelations().backwards(true).execute();
            NodeCollection mobs = response.getRelations();
            // The master counts as in use when at least one relation exists in the backwards
            // direction.
            return Algorithms.firstNode(mobs) != null;
        }

        /**
         * Set mob status information, queuing it for the next bulk update.
         *
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        public void setStatus(Node node, MediaCoverage status) throws CommandFailedException, OperationVetoException {
            PropertyList props = new PropertyList();

            props.put(AvPropertyKeys.MEDIA_STATUS, status.getServerValue());
            String mobId = node.getName();
            // Each mob id is written at most once per walk. Masters handled in
            // bulkGetMasterMobInfo are already recorded, so popUp skips them here.
            if (!alreadyUpdatedMobIds.contains(mobId)) {
                updater.updateNode((DbNode) node, props);
                alreadyUpdatedMobIds.add(mobId);
            }
        }

        /**
         * Returns the { @link PropertyKey } that corresponds to a resolution name
         *
         * @param resolutionName the name of the resolution whose corresponding { @link PropertyKey } is needed
         * @return key for resolution name
         */
        private PropertyKey createResolutionStateKey(String resolutionName) {
            return PropertyKey.get("com.dratetro.workgroup.ResolutionList." + resolutionName,
                    16);
        }
    }

}

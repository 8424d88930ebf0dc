package com.dratetro.workgroup.abplugins.commands.delete;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobUsageCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobUsage;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetReferencedAssetsCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.StringUtilities;

/**
 * The data model for deleting assets and their associated media.
 */
public class DeleteDataModel
{

    /** A comparator that sorts non-video resolutions before the others. */
    private static final Comparator<String> RESOLUTION_COMPARATOR = new Comparator<String>()
    {
        // Only the sign of the result matters to the sort. Non-video names sort ahead of the
        // others; within each group names are compared
        // ignoring case. A name with no matching resolution (null lookup) is treated like a video
        // one.
        public int compare(String s1, String s2)
        {
            // Resolution names are stored bare, so the prefix is added to turn them into the
            // property names that Resolutions looks up.
            Resolution item1 = Resolutions.fromPropertyName("com.dratetro.workgroup.ResolutionList." + s1);
            boolean nonVideo1 = item1 != null && !item1.isVideo();

            Resolution item2 = Resolutions.fromPropertyName("com.dratetro.workgroup.ResolutionList." + s2);
            boolean nonVideo2 = item2 != null && !item2.isVideo();
            if (nonVideo1 != nonVideo2)
                return nonVideo1 ? -1 : 1;

            return s1.compareToIgnoreCase(s2);
        }
    };

    /** Property keys to resolve. */
    private final Collection<PropertyKey> propertyKeys = Arrays.asList(new PropertyKey[] {PropertyKey.PARENTHANDLE_DIRECT,
            PropertyKey.MIMETYPE_FORWARD, PropertyKey.LINKTARGET_DIRECT, PropertyKey.NAME_DIRECT});
    /** Sub folders to delete. */
    private final List<FolderNode> subFolders = new ArrayList<FolderNode>();
    /** The project node containing the items. */
    private final ProjectNode prjNode;
    /** Indicates whether associated media data is evaluated. */
    private final boolean mediaInitialized;
    /** The avaliable resolutions */
    private final Set<String> resolutions = new HashSet<String>();
    /**
     * Subset of resolutions, taken only from file mobs whose affinity clip name equals the name of
     * one of the model's nodes.
     */
    private final Set<String> affinityResolutions = new HashSet<String>();
    /** The avaliable workspaces. */
    private final Set<String> workspaces = new HashSet<String>();
    /**
     * Subset of workspaces, filled under the same affinity rule as affinityResolutions.
     */
    private final Set<String> affinityWorkspaces = new HashSet<String>();
    /** The evaluated media data. */
    private final Map<AssetType, MediaCount> associatedMedia = new EnumMap<AssetType, MediaCount>(AssetType.class);
    /** The "master mobs" (DbNode) to delete. */
    private final Map<AssetType, List<DbNode>> nodesByType = new EnumMap<AssetType, List<DbNode>>(AssetType.class);
    /** Complex master mobs for which referenced assets need to be evaluated. */
    private final Map<FolderNode, List<DbNode>> complexMobsByParent = new HashMap<FolderNode, List<DbNode>>();

    /**
     * Creates a Delete data model for the nodes contained within a project node.
     *
     * @param responseHandler
     *            the response handler.
     * @param nodes
     *            the DbNodes to find associated mobs for.
     * @throws CommandFailedException
     *             if one of the underlying commands failed.
     * @throws OperationVetoException
     *             if the operation was cancelled by the responseHandler.
     * @throws NullPointerException
     *             if nodes is null.
     */
    public DeleteDataModel(ResponseHandler responseHandler, Collection<? extends DbNode> nodes)
            throws CommandFailedException, OperationVetoException
    {
        this(responseHandler, nodes, true, true, true);
    }

    /**
     * Creates a Delete data model for the nodes contained within a project node.
     * The includeReferenced parameter lets you decide if referenced child master mobs are to be analysed.
     *
     * @param responseHandler
     *            the response handler.
     * @param nodes
     *            the DbNodes to find associated mobs for.
     * @param initMedia
     *            whether to initialize associated media data.
     * @param initRecursive
     *            whether to delete recursively.
     * @param includeReferenced
     *            whether to delete referenced media too.
     * @throws CommandFailedException
     *             if one of the underlying commands failed.
     * @throws OperationVetoException
     *             if the operation was cancelled by the responseHandler.
     * @throws NullPointerException
     *             if nodes is null.
     */
    DeleteDataModel(ResponseHandler responseHandler, Collection<? extends DbNode> nodes, boolean initMedia,
            boolean initRecursive, boolean includeReferenced) throws CommandFailedException, OperationVetoException
    {
        // Pre-filled before the empty check, so getNodes and getAssociatedMedia return an empty
        // list and a zero count even for an empty model.
        for (final AssetType element : AssetType.values())
        {
            nodesByType.put(element, new ArrayList<DbNode>());
            associatedMedia.put(element, new MediaCount());
        }
        // An empty input makes no server calls and leaves prjNode null, which is what isEmpty
        // reports.
        if (nodes.isEmpty())
        {
            prjNode = null;
        }
        else
        {
            // The first node's project is used for the whole model, including the media usage
            // query in getAssociatedMobs.
            prjNode = JXDKUtilities.getProjectNode(nodes.iterator().next());
            // Must run before initMedia, which reads the per-type lists this fills.
            initData(responseHandler, nodes, initRecursive, includeReferenced);
            if (initMedia)
            {
                initMedia(responseHandler, AssetType.MASTERCLIP);
                initMedia(responseHandler, AssetType.RENDEREDEFFECT);
                initMedia(responseHandler, AssetType.ARCHIVED_FILE_ASSET);
            }
        }
        // Records the request even when nodes was empty and nothing was evaluated.
        mediaInitialized = initMedia;
    }

    /**
     * Replaces the zero count put in by the constructor. It also adds to the resolution and
     * workspace sets as a side effect.
     */
    private void initMedia(ResponseHandler responseHandler, AssetType mediatype) throws CommandFailedException,
            OperationVetoException
    {
        MediaCount total = getAssociatedMediaCount(responseHandler, nodesByType.get(mediatype), mediatype);

        associatedMedia.put(mediatype, total);
    }

    /**
     * Returns the project node.
     *
     * @return the project node; or null if no nodes were added to this data model.
     */
    public ProjectNode getProjectNode()
    {
        return prjNode;
    }

    /**
     * This method will return true if <code>getProjectNode()</code> will return
     * <code>null</code>.
     * 
     * @return true if the model is empty, false otherwise.
     */
    public boolean isEmpty()
    {
        return prjNode == null;
    }

    /**
     * Does this data model has media data evaluated?
     * 
     * @return true if this model has already evaluated media data.
     */
    boolean isMediaInitialized()
    {
        return mediaInitialized;
    }


    /**
     * Throws NullPointerException for a null type. The returned view is read-only but reflects the
     * live list.
     */
    public Collection<DbNode> getNodes(AssetType cliptype)
    {
        if (cliptype == null)
        {
            throw new NullPointerException("cliptype");
        }
        return Collections.unmodifiableList(nodesByType.get(cliptype));
    }

    public MediaCount getAssociatedMedia(AssetType cliptype)
    {
        if (cliptype == null)
        {
            throw new NullPointerException("cliptype");
        }
        return associatedMedia.get(cliptype);
    }

    /**
     * Returns an ordered list of resolutions present in the nodes.
     *
     * @return the avaliable resolutions
     */
    public Collection<String> getResolutions()
    {
        // A sorted copy is built on every call, so callers never see or change the backing set.
        List<String> sortedCollection = new ArrayList<String>(resolutions);

        Collections.sort(sortedCollection, RESOLUTION_COMPARATOR);

        return Collections.unmodifiableList(sortedCollection);
    }

    /**
     * Returns an ordered list of resolutions present in the nodes that have affinity.
     *
     * @return the avaliable resolutions
     */
    public Collection<String> getAffinityResolutions()
    {
        List<String> sortedCollection = new ArrayList<String>(affinityResolutions);

        Collections.sort(sortedCollection, RESOLUTION_COMPARATOR);

        return Collections.unmodifiableList(sortedCollection);
    }

    /**
     * Returns an ordered list of workspaces present in the nodes.
     *
     * @return the avaliable workspaces.
     */
    public Collection<String> getWorkspaces()
    {
        List<String> sortedCollection = new ArrayList<String>(workspaces);

        Collections.sort(sortedCollection, String.CASE_INSENSITIVE_ORDER);

        return Collections.unmodifiableList(sortedCollection);
    }

    /**
     * Returns an ordered list of workspaces present in the nodes that have affinity.
     *
     * @return the avaliable workspaces.
     */
    public Collection<String> getAffinityWorkspaces()
    {
        List<String> sortedCollection = new ArrayList<String>(affinityWorkspaces);

        Collections.sort(sortedCollection, String.CASE_INSENSITIVE_ORDER);

        return Collections.unmodifiableList(sortedCollection);
    }

    /**
     * Returns the folders contained in this data model.
     *
     * @return all subfolders to delete.
     */
    public List<FolderNode> getFolders()
    {
        return Collections.unmodifiableList(subFolders);
    }

    /**
     * Queries the physical nodes for a given set of logical nodes ("master mobs" or folder nodes)
     * and sorts them by type.
     *
     * @param responseHandler
     *            the response handler.
     * @param nodes
     *            the nodes to group by type.
     * @param initRecursive
     *            whether to visit folder contents recursively.
     * @param includeReferenced
     *            whether to visit referenced assets of complex mobs too.
     * @throws CommandFailedException
     *             if one of the underlying commands failed.
     * @throws OperationVetoException
     *             if the operation was cancelled by the responseHandler.
     */
    private void initData(ResponseHandler responseHandler, Collection<? extends DbNode> nodes, boolean initRecursive,
            boolean includeReferenced) throws CommandFailedException, OperationVetoException
    {
        // Parent, MIME type, link target and name are resolved in one batch up front, because the
        // visitor reads the MIME type and parent of each node.
        NodeCollection nodeCollection = new NodeListNodeCollection((Collection) nodes).resolve(propertyKeys);

        MobVisitor mobVisitor = new MobVisitor(initRecursive, includeReferenced);

        // First pass: selected nodes only, plus folder contents when initRecursive is set.
        nodeCollection.foreach(responseHandler, mobVisitor);

        // While we have complex mobs for which we need to fetch referenced assets,
        // fetch them:
        while (includeReferenced && !complexMobsByParent.isEmpty())
        {
            // From here on the visitor only adds links flagged as referenced assets and only
            // queues asset files that are complex. Each round may queue further complex mobs, so
            // the loop repeats until none are found.
            mobVisitor.startAddReferences();
            visitReferencedMobs(responseHandler, mobVisitor);
        }
    }

    private void visitReferencedMobs(ResponseHandler responseHandler, MobVisitor mobVisitor)
            throws OperationVetoException, CommandFailedException
    {

        // Copied and cleared before iterating, so complex mobs found during this round go into the
        // emptied field map for the next round and not into the map being iterated.
        Map<FolderNode, List<DbNode>> complexMobs = new HashMap<FolderNode, List<DbNode>>(complexMobsByParent);
        this.complexMobsByParent.clear();

        for (Map.Entry<FolderNode, List<DbNode>> complexMobsEntry : complexMobs.entrySet())
        {
            FolderNode parent = complexMobsEntry.getKey();
            List<DbNode> nodeList = complexMobsEntry.getValue();

            // Asset files returned by the lookup are queued under this parent, because
            // visitAbstractAssetFile uses currentParent rather than the node's own parent.
            mobVisitor.setCurrentParent(parent);

            GetReferencedAssetsCommand cmd = GetReferencedAssetsCommand.create(parent, nodeList);
            // Links that already exist are returned as well; visitLink then filters them by the
            // referenced-asset flag.
            cmd.setReturnExistingLinks(true);

            NodeCollection resolved = cmd.execute(responseHandler, parent);
            resolved.resolve(propertyKeys).foreach(responseHandler, mobVisitor);

        }
    }

    /**
     * An empty node list returns a zero count without any server call. Each counted file mob adds
     * 1 to the count and its size to the size total.
     */
    private MediaCount getAssociatedMediaCount(ResponseHandler responseHandler, List<? extends DbNode> nodes,
            AssetType mediatype) throws CommandFailedException, OperationVetoException
    {
        final MediaCount mediaCount = new MediaCount();

        if (nodes.isEmpty())
            return mediaCount;

        // A file mob has affinity when its affinity clip name equals the name of one of these
        // nodes.
        final Set<String> clipNames = new HashSet<String>();
        for (DbNode node : nodes)
            clipNames.add(node.getName());

        // Local list that hides the field of the same name; it only resolves file-mob format,
        // size, locator and affinity.
        Collection<PropertyKey> propertyKeys = Arrays.asList(new PropertyKey[] {AvPropertyKeys.FILEMOBFORMATDIRECT,
                AvPropertyKeys.FILEMOBSIZEDIRECT, AvPropertyKeys.FILE_MOB_LOCATORDIRECT,
                AvPropertyKeys.FILEMOBAFFINITYDIRECT});

        final NodeCollection nodeCollection = //
                new NodeListNodeCollection(getAssociatedMobs(responseHandler, nodes, mediatype)).resolve(propertyKeys);

        nodeCollection.foreach(responseHandler, new Command<Void>()
        {
            public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
                    OperationVetoException
            {
                NodeProperties propertyMap = node.properties();

                String vformat = propertyMap.getString(AvPropertyKeys.FILEMOBFORMATDIRECT, null);
                String locatorPath = propertyMap.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null);
                String affinityClip = propertyMap.getString(AvPropertyKeys.FILEMOBAFFINITYDIRECT, null);

                boolean isAffinity = clipNames.contains(affinityClip);

                if (vformat != null)
                {
                    resolutions.add(vformat);
                    if (isAffinity)
                        affinityResolutions.add(vformat);
                }

                if (locatorPath != null)
                {
                    // May yield "" for a short path, and "" is then added to the workspace sets
                    // like any other name.
                    String workspace = extractWorkspaceFromPath(locatorPath);
                    workspaces.add(workspace);
                    if (isAffinity)
                        affinityWorkspaces.add(workspace);
                }

                // Every file mob is counted, even one with no format, locator or size. A missing
                // size adds 0 bytes.
                mediaCount.incr(1);
                mediaCount.incrMediaSize(propertyMap.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, 0L));

                if (isAffinity)
                {
                    mediaCount.incrAffinity(1);
                    mediaCount.incrAffinityMediaSize(propertyMap.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, 0L));
                }

                return null;
            }
        });

        return mediaCount;
    }

    // PRE: locatorPath must not be null
    // POST: returns "" if analysis of locatorPath does not reveal the workspace.
    // Otherwise returns workspace name in all lowercase.
    public static String extractWorkspaceFromPath(String locatorPath)
    {
        // Backslashes and forward slashes are treated alike. StringTokenizer skips empty tokens,
        // so the leading separators produce none. For example, "//srv/WS1/media/a.mxf" gives
        // tokens srv, WS1, media, a.mxf and returns "ws1".
        if (locatorPath == null)
            throw new NullPointerException("locatorPath");

        String path = StringUtilities.replaceAll(locatorPath, "/", '\\');
        StringTokenizer tokenizer = new StringTokenizer(path, "\\");
        // Two tokens or fewer, such as "\\srv\ws1", return "" instead of a workspace.
        if (tokenizer.countTokens() <= 2)
            return "";

        // Checked only when assertions are enabled; a path without the leading double separator
        // still returns its second token.
        assert path.startsWith("\\\\");

        tokenizer.nextToken(); // Skip server name
        return tokenizer.nextToken().toLowerCase();
    }

    /**
     * For master clips and rendered effects, only the file mobs reported online are returned.
     * Offline ones are left out of every count and set.
     */
    private List<DbNode> getAssociatedMobs(ResponseHandler responseHandler, List<? extends DbNode> mobList,
            AssetType mediatype) throws CommandFailedException, OperationVetoException
    {
        // Archived assets are counted directly, without looking up their file mobs:
        if (AssetType.ARCHIVED_FILE_ASSET == mediatype)
            return Collections.unmodifiableList(mobList);

        GetMasterMobUsageCommand cmd = GetMasterMobUsageCommand.create(mobList);

        MasterMobUsage result = cmd.executeGetMasterMobUsage(responseHandler, prjNode);

        List<MasterMobUsage.FileMobEntry> fileMobs = result.getFileMobEntryList();

        List<DbNode> fileMobNodes = new ArrayList<DbNode>();

        for (MasterMobUsage.FileMobEntry element : fileMobs)
            if (element.isOnline())
                fileMobNodes.add(element.getFileMob());

        return fileMobNodes;
    }

    /** A visitor that visits nodes and adds them to the delete model. */
    private class MobVisitor extends AbstractVisitorCommand<Void>
    {

        /**
         * addReferencesPhase is switched on once by initData and never reset, so the visitor stays
         * in reference mode for all later rounds.
         */
        private final boolean initRecursive;
        private final boolean includeReferenced;
        private boolean addReferencesPhase = false;
        private FolderNode currentParent = null;

        public MobVisitor(boolean initRecursive, boolean includeReferenced)
        {
            this.initRecursive = initRecursive;
            this.includeReferenced = includeReferenced;
        }

        public void startAddReferences()
        {
            addReferencesPhase = true;
        }

        public void setCurrentParent(FolderNode parent)
        {
            currentParent = parent;
        }

        @Override
        public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
        {
            // subFolders doubles as the visited set. This stops a folder that was selected and
            // also reached through a parent from being added or traversed twice.
            if (!subFolders.contains(node))
            {
                subFolders.add(node);
                nodesByType.get(AssetType.FOLDER_ASSET).add(node);
                if (initRecursive)
                {
                    // The start and end events bracket the child traversal. Only the MIME type is
                    // resolved for children, which is all addNodeByType needs.
                    getHandler().fireOperationEvent(node, "delete", true, //
                            InterplayLegacyLocalization.getInstance().formatMessage(
                                    "com.dratetro.workgroup.abplugins.delete.AvDeleteDataSet.prepareDelete",
                                    new Object[] {node.getName()}),
                            1);
                    node.children().resolve(Collections.singleton(PropertyKey.MIMETYPE_FORWARD))
                            .foreach(getHandler(), this);
                    getHandler().fireOperationEvent(node, "delete", false);
                }
            }
        }

        @Override
        public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException,
                OperationVetoException
        {
            nodesByType.get(AssetType.REGULAR_ASSET).add(node);
        }

        @Override
        public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
        {
            // Broken links are recorded as BROKEN_LINK and never checked as complex mobs.
            if (!node.isBroken())
            {
                // In the reference rounds, links without the referenced-asset flag are skipped
                // entirely.
                if (addReferencesPhase
                        && !node.properties().getBoolean(AvPropertyKeys.REFERENCED_ASSET, false))
                    return;
                String type = addNodeByType(node);
                // The link's parent must be a FolderNode, because it becomes the key for a later
                // referenced-asset lookup.
                checkForComplexMob(node, (FolderNode) node.getParent(), type);
            }
            else
            {
                nodesByType.get(AssetType.BROKEN_LINK).add(node);
            }
        }

        @Override
        public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException,
                OperationVetoException
        {
            // We always consider them as referenced if we are visting referenced links...
            if (addReferencesPhase)
            {
                // In the reference rounds asset files are never added to the per-type lists; they
                // are only queued when complex.
                String type = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
                checkForComplexMob(node, currentParent, type);
            }
            else
            {
                addNodeByType(node);
            }
        }

        /**
         * Adds a node to the list for its MIME type only once. Returns the raw MIME type, or ""
         * when it is absent.
         */
        private String addNodeByType(FileNode node) throws CommandFailedException
        {
            String type = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
            List<DbNode> nodelist = nodesByType.get(AssetType.fromMimeType(type));
            if (!nodelist.contains(node))
                nodelist.add(node);
            return type;
        }

        private void checkForComplexMob(DbNode node, FolderNode parent, String type) throws CommandFailedException
        {
            // All three conditions must hold: referenced assets are requested, the type is a
            // complex mob, and the node's server can list referenced assets.
            if (includeReferenced && //
                    InterplayUtil.isComplexMob(type) //
                    && node.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE))
            {
                List<DbNode> complexMobs = complexMobsByParent.get(parent);
                if (complexMobs == null)
                {
                    complexMobsByParent.put(parent, new ArrayList<DbNode>(Collections.singleton(node)));
                }
                else
                {
                    complexMobs.add(node);
                }
            }
        }

    }

    /**
     * Plain running totals with no synchronization. Counts are ints and sizes are longs summed
     * from the file-mob size property.
     */
    public static class MediaCount
    {
        private int count = 0;
        private int affinityCount = 0;
        private long mediaSize = 0;
        private long affinityMediaSize = 0;

        public void incr(int i)
        {
            count += i;
        }

        public void incrAffinity(int i)
        {
            affinityCount += i;
        }

        public int getCount()
        {
            return count;
        }

        public int getAffinityCount()
        {
            return affinityCount;
        }

        public void incrMediaSize(long i)
        {
            mediaSize += i;
        }

        public void incrAffinityMediaSize(long i)
        {
            affinityMediaSize += i;
        }

        public long getMediaSize()
        {
            return mediaSize;
        }

        public long getAffinityMediaSize()
        {
            return affinityMediaSize;
        }

    }

}

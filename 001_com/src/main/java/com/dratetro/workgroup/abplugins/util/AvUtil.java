package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.commands.GetUserPropertiesCommand;
import com.dratetro.workgroup.abplugins.commands.IndexedFindCommand;
import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.interfaces.AvGetWorkspaceListCmd;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.util.InterplayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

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
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.MonikerListNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Misc functions
 */
public class AvUtil {

    private AvUtil() {
    }

    private final static Logger LOG = Logger.getLogger(AvUtil.class.getName());

    public static final String AB_DEFAULT_PROJECT_CONFIGURATION_KEY = "com.dratetro.workgroup.default.project";

    public static final String USE_CACHING_HANDLENODECOLLECTION_CONFIGURATION_KEY = "com.dratetro.workgroup.collections.HandleNodeCollection.UsePropertiesCache";

    /**
     * Read once when the class loads, defaulting to true. Later configuration changes do not
     * affect it.
     */
    private static boolean useHandleNodeCollectionPropertiesCache = Configuration.getInstance().getBoolean(
        USE_CACHING_HANDLENODECOLLECTION_CONFIGURATION_KEY, true);

    private static List<String> allAvidTypesList;

    /**
     * Filter accepting sequences, subclips, groups and stereoscopic clips.
     */
    public static final MimeTypeNodeFilter ASSOCIATION_FILTER = new MimeTypeNodeFilter();

    static {
	// Filled once when the class loads, so users of the filter always see these types registered.
	ASSOCIATION_FILTER.accept(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
	ASSOCIATION_FILTER.accept(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
	ASSOCIATION_FILTER.accept(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP);
	ASSOCIATION_FILTER.accept(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP);
	ASSOCIATION_FILTER.accept(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP);
    }

    public static Set<String> toWorkspaceSet(final mob m) {
	final Set<String> workgroups = new HashSet<String>();
	final Iterator<locator> itr = m.locatorIterator();
	while (itr.hasNext()) {
	    final locator loc = itr.next();
	    // Only locators with status 0 contribute a workspace.
	    if (loc.getStatus() == 0) {
		// Checked only with assertions enabled. Otherwise a null workspace fails in toLowerCase.
		assert loc.getWorkSpace() != null;
		// Lower-casing makes names that differ only in case collapse into one entry before
		// normalizing.
		workgroups.add(loc.getWorkSpace().toLowerCase());
	    }
	}

	return WorkspaceNodeAttribute.normalize(workgroups);
    }

    public static String toWorkspaceDbString(final mob m) {
	return WorkspaceNodeAttribute.toWorkspaceDbString(toWorkspaceSet(m));
    }

    public static AbstractAssetFileNode resolveNode(final Node n) throws CommandFailedException {
	return InterplayUtil.resolveNode(n);
    }

    /**
     * Returns the property layout which the Interplay server is configured for.
     * 
     * @return The name of the property layout. Null if the project is not
     *         available or not connected.
     * @throws CommandFailedException
     */
    public static String getConfiguredPropertyLayout(final Node node) throws CommandFailedException {
	final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	if ((projectNode != null) && projectNode.isConnected()) {
	    // Falls back to the broadcast layout key when the project has none set. A missing or
	    // disconnected project yields null rather than this default.
	    return projectNode.properties().getString(AvPropertyKeys.PROPERTY_LAYOUT_DIRECT,
		    "com.dratetro.workgroup.Property.broadcastmarket");
	}
	return null;
    }

    /**
     * Add a dependency from the src to the dest.
     * 
     * @param src
     *            The node to add the dependency to (the source node)
     * @param dest
     *            The node that is the target of the dependency.
     * @param name
     *            The name of the dependency.
     * 
     * @throws CommandFailedException
     */
    public static void createDependencies(final Node src, final Node dest, final String name)
	    throws CommandFailedException {

	final AbstractAssetFileNode srcAssetNode = resolveNode(src);
	final AbstractAssetFileNode destAssetNode = resolveNode(dest);
	// Does nothing when either side does not resolve to an asset.
	if ((srcAssetNode == null) || (destAssetNode == null)) {
	    return;
	}

	// Link the source asset to the destination asset
	Log.writeDebug("addDependency(" + srcAssetNode + "," + destAssetNode + ","
		+ DependencyType.TYPE_FORWARD_LINK.toInt() + ")");
	// The dependency is added on the source asset only and points at the destination.
	srcAssetNode.dependencies().add(
		new Dependency(new ObjectMoniker(destAssetNode), name, DependencyType.TYPE_FORWARD_LINK, ""));
    }

    /**
     * Gets a node from a moniker string
     * 
     * @param pNode
     * @param moniker
     * @return
     * @throws CommandFailedException
     */
    public static Node getNodeFromMoniker(final ProjectNode pNode, final String moniker)
	    throws CommandFailedException {
	final ObjectMoniker m = new ObjectMoniker(moniker);
	final ResolveParam p = new ResolveParam();
	p.setBaseNode(pNode);
	return m.resolve(p);
    }

    /**
     * Retrieves the nodes represented by the given monikers.
     */
    public static List<DbNode> getNodesFromMonikers(final ProjectNode projectNode, final List<String> monikerStrings)
	    throws CommandFailedException {
	final List<ObjectMoniker> monikers = new ArrayList<ObjectMoniker>(monikerStrings.size());
	for (final String monikerString : monikerStrings) {
	    monikers.add(new ObjectMoniker(monikerString));
	}
	final ResolveParam param = new ResolveParam();
	param.setBaseNode(projectNode);
	final NodeCollection collection = new MonikerListNodeCollection(monikers, param);
	final List<DbNode> result = new ArrayList<DbNode>(monikerStrings.size());
	try {
	    // Only database items are collected. Nodes visited as any other kind are left out, so the
	    // result can be shorter than the input.
	    collection.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>() {
		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
		    result.add(node);
		}
	    });
	    return result;
	} catch (final OperationVetoException e) {
	    // The visitor never vetoes, so a veto here is treated as a broken invariant.
	    throw new AssertionError(e);
	}
    }

    /**
     * Gets the string representation of this node's moniker
     * 
     * @param node
     *            the node to extract the moniker from
     * @return the moniker as a string
     * @throws CommandFailedException
     */
    public static String getMonikerFromNode(final Node node) throws CommandFailedException {
	final ObjectMoniker m = new ObjectMoniker(node);
	return m.toString();
    }

    /**
     * Gets the string representation of the version specific moniker of the
     * resolved node.
     * 
     * @param node
     *            the node to extract the moniker from. It will be resolved first.
     * @return the moniker as a string, or an empty string if no version
     *         specific moniker can be built.
     * @throws CommandFailedException
     */
    public static String getVersionSpecificMonikerFromNode(final Node node) throws CommandFailedException {
	try {
	    final Node targetNode = resolveNode(node);
	    final ObjectMoniker m = new ObjectMoniker(targetNode, true, true, true);
	    return m.toString();
	} catch (final IllegalArgumentException e) {
	    // An IllegalArgumentException while resolving or building the moniker is reported as an
	    // empty string. The IfAvailable variant relies on that empty string to fall back.
	    return "";
	}
    }

    /**
     * Gets the string representation of this node's moniker
     * 
     * @param node
     *            the node to extract the moniker from
     * @return the moniker as a string. Return the normal moniker if no version
     *         specific is available.
     * @throws CommandFailedException
     */
    public static String getVersionSpecificMonikerFromNodeIfAvailable(final Node node) throws CommandFailedException {
	final String m = getVersionSpecificMonikerFromNode(node);
	// An empty result means no version-specific moniker exists. The plain moniker of the resolved
	// node is returned instead, which resolves the node a second time.
	if (m.length() == 0) {
	    final Node targetNode = resolveNode(node);
	    return getMonikerFromNode(targetNode);
	}
	return m;
    }

    public static NodeCollection findLinkNodes(final AbstractAssetFileNode node) throws CommandFailedException {
	return findLinkNodes(node, true);
    }

    public static Node findFirstLinkNode(final AbstractAssetFileNode node) throws CommandFailedException {
	return Algorithms.firstNode(findLinkNodes(node));
    }

    public static List<Handle> getLinkHandleList(final DbNode node, final boolean flush)
	    throws CommandFailedException {
	final Collection<Handle> handles = AvUtilNodeAccessor.instance.requests(node)
		.mobLocations().flush(flush).execute().handles();
	return new ArrayList<Handle>(handles);
    }

    public static NodeCollection findLinkNodes(final AbstractAssetFileNode node, final boolean flush)
	    throws CommandFailedException {
	return AvUtilNodeAccessor.instance.requests(node).mobLocations().flush(flush).execute().objects();
    }

    /**
     * Logs an error if an invalid node is found.
     * 
     * @param nn
     * @return false if the node is invalid
     * @throws CommandFailedException
     */
    private static boolean isValidNode(final DbNode nn) throws CommandFailedException {
	// Asset nodes always pass. Any other node must have a db path starting with "/", and rejected
	// nodes are logged as errors.
	if ((!(nn instanceof AbstractAssetFileNode)) && (!nn.getDbPath().startsWith("/"))) {
	    Log.writeError("Found invalid node, dbpath=" + nn.getDbPath() + ",mimeType=" + nn.getMimeType()
		    + ",displayName=" + nn.getDisplayName());
	    return false;
	}
	return true;
    }

    /**
     * Returns the AbstractAssetFileNodes for a specified mob id.<br>
     * This method uses the low level find tool command to accomodate searches on
     * invalid Nodes as well.
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param id
     *            Value of the mob id being searched for
     * @return List of the AbstractAssetFileNodes found or empty list if no node
     *         found
     */
    public static List<AbstractAssetFileNode> fastMobIDLookup(final FolderNode root, final String id)
	    throws CommandFailedException {
	final List<AbstractAssetFileNode> retList = new ArrayList<AbstractAssetFileNode>();
	// A null id is an error. An empty id is not, and yields an empty list without any request.
	if (id == null) {
	    String errorStr = InterplayLegacyLocalization.getInstance().getString(
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
	    Log.writeError(errorStr);
	    throw new CommandFailedException(errorStr);
	}
	if (id.length() == 0) {
	    return retList;
	}
	final Set<String> exclusionSet = new HashSet<String>();
	exclusionSet.add("link");
	exclusionSet.add("system");
	// A single find-by-name request with the "link" and "system" exclusion flags.
	// bulkFastMobIDLookup sends the same flags.
	final FindObjectsByNameResponse response = AvUtilNodeAccessor.instance.requests(root).findObjectsByName()
		.names(Collections.singletonList(id)).exclusionSet(exclusionSet).execute();
	/**
	 * Walk target node collection and accumulate the asset nodes whose name
	 * matches the mob id.
	 **/
	final NodeCollection nodes = response.nodes(id);
	final Collection<Node> nc = Algorithms.toCollection(nodes);
	try {
	    Algorithms.foreach(nc.iterator(), ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
		public Void execute(ResponseHandler handler, Node node) throws CommandFailedException,
			OperationVetoException {
		    final String mobId = (String) node.properties().get(PropertyKey.NAME_DIRECT);
		    // Keeps only asset nodes whose name equals the id, ignoring case.
		    if ((node instanceof AbstractAssetFileNode) && id.equalsIgnoreCase(mobId) && !retList.contains(node)) {
			retList.add((AbstractAssetFileNode) node);
		    }
		    return null;
		}
	    });
	    return retList;
	} catch (final OperationVetoException e) {
	    // A veto raised during the traversal is rethrown as CommandFailedException.
	    throw new CommandFailedException(e);
	}
    }

    /**
     * Returns the first valid AbstractAssetFileNode for each of the specified
     * mob ids.<br>
     * This method uses the low level find tool command to accomodate searches on
     * invalid Nodes as well.
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param ids
     *            Values of the mob ids being searched for
     * @return Map from each mob id to its first valid AbstractAssetFileNode or
     *         null
     */
    public static Map<String, Node> bulkFastMobIDLookup(final FolderNode root, final List<String> ids)
	    throws CommandFailedException {

	if (ids == null) {
	    String errorStr = InterplayLegacyLocalization.getInstance().getString(
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
	    Log.writeError(errorStr);
	    throw new CommandFailedException(errorStr);
	}
	final Map<String, Node> retList = new HashMap<String, Node>();
	if (ids.isEmpty()) {
	    return retList;
	}
	final Set<String> exclusionSet = new HashSet<String>();
	exclusionSet.add("link");
	exclusionSet.add("system");
	// All ids go to the server in one request, and the results are then split per id.
	final FindObjectsByNameResponse response = AvUtilNodeAccessor.instance.requests(root).findObjectsByName()
		.names(ids).exclusionSet(exclusionSet).execute();
	for (String id : ids) {
	    NodeCollection nodeCollection = response.nodes(id);
	    // Applied only to handle-based collections, and only while the configuration flag read at
	    // class load is set.
	    if (useHandleNodeCollectionPropertiesCache && nodeCollection instanceof HandleNodeCollection) {
		nodeCollection = ((HandleNodeCollection) nodeCollection).optimize();
	    }
	    Node n = getFirstValidAbstractNode(nodeCollection);
	    // Every id gets an entry, which is null when no valid asset was found. A repeated id keeps
	    // a single entry.
	    retList.put(id, n);
	}
	return retList;
    }

    public static ParamList executeFastMobIDLookup(ResponseHandler responseHandler, DbNode n, List<String> names,
	    Set<String> exclusionSet) throws CommandFailedException {
	final String EXCLUSIONFLAG = "ExclusionFlag";
	final String NAME = "Name";
	final String OPCODE = "FindObjectsByNames";
	// A null node returns null without sending anything.
	if (n == null) {
	    return null;
	}
	ParamList inParams = new ParamList();
	// Each name becomes a separate, repeated Name parameter in list order. A null list throws
	// NullPointerException.
	for (String name : names) {
	    inParams.add(NAME, name);
	}
	// A null exclusion set sends no flags. Otherwise the flags follow the set's iteration order.
	if (exclusionSet != null) {
	    Iterator<String> i = exclusionSet.iterator();
	    while (i.hasNext()) {
		inParams.add(EXCLUSIONFLAG, i.next());
	    }
	}
	return n.runCommand(responseHandler, OPCODE, inParams);
    }

    /**
     * Returns the first valid AbstractAssetFileNode found in a NodeCollection.
     * 
     * @param nc
     * @return first valid AbstractAssetFileNode or null
     * @throws CommandFailedException
     */
    public static AbstractAssetFileNode getFirstValidAbstractNode(final NodeCollection nc)
	    throws CommandFailedException {
	return Algorithms.firstResult(nc, new AbstractVisitorCommand<AbstractAssetFileNode>() {
	    @Override
	    public void visitAbstractAssetFile(final AbstractAssetFileNode node) throws CommandFailedException,
		    OperationVetoException {
		if (isValidNode(node)) {
		    setResult(node);
		}
	    }
	});
    }

    /**
     * Returns the first AbstractAssetFileNode for a specified mob id.<br>
     * This method uses the low level find tool command to accomodate searches on
     * invalid Nodes as well.
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param id
     *            Value of the mob id being searched for
     * @return first AbstractAssetFileNode or null
     */
    public static AbstractAssetFileNode findFirstAbstractAssetFileNode(final FolderNode root, final String id)
	    throws CommandFailedException {
	Log.writeDebug("findFirstAbstractAssetFileNode(" + root + "," + id + ")");
	final List<AbstractAssetFileNode> retList = fastMobIDLookup(root, id);
	return retList.isEmpty() ? null : retList.get(0);
    }

    /**
     * Returns the first valid LinkNode found in a NodeCollection.
     * 
     * @param nc
     * @return first valid LinkNode or null
     * @throws CommandFailedException
     */
    public static LinkNode getFirstValidLinkNode(final NodeCollection nc) throws CommandFailedException {
	return Algorithms.firstResult(nc, new AbstractVisitorCommand<LinkNode>() {
	    @Override
	    public void visitLink(final LinkNode node) throws CommandFailedException, OperationVetoException {
		setResult(isValidNode(node) ? node : null);
	    }
	});
    }

    /**
     * Returns a Map of all the requested Mobs.<br>
     * If the Mob does not exist a null value will be inserted in the map.
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param ids
     *            ids being searched for
     * @return Map from each id to the node found or null
     * @throws CommandFailedException
     */
    public static Map<String, Node> bulkFindFirstValidNodes(final FolderNode root, final List<String> ids)
	    throws CommandFailedException {
	return bulkFindFirstValidNodes(root, ids, false);
    }

    /**
     * Returns a Map of all the requested Mobs.<br>
     * If the Mob does not exist a null value will be inserted in the map.
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param ids
     *            ids being searched for
     * @param includingRefAssets
     *            flag which indicates whether to include ref assets.
     * @return Map from each id to the node found or null
     * @throws CommandFailedException
     */
    public static Map<String, Node> bulkFindFirstValidNodes(final FolderNode root, final List<String> ids,
	    final boolean includingRefAssets) throws CommandFailedException {

	if (ids == null) {
	    String errorStr = InterplayLegacyLocalization.getInstance().getString(
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
	    Log.writeError(errorStr);
	    throw new CommandFailedException(errorStr);
	}
	final Map<String, Node> retList = new HashMap<String, Node>();
	if (ids.isEmpty()) {
	    return retList;
	}
	final Set<String> exclusionSet = new HashSet<String>();
	// Nodes flagged "absAsset" are excluded unless the caller asks for ref assets. "system" is
	// always excluded.
	if (!includingRefAssets) {
	    exclusionSet.add("absAsset");
	}
	exclusionSet.add("system");
	final FindObjectsByNameResponse response = AvUtilNodeAccessor.instance.requests(root).findObjectsByName()
		.names(ids).exclusionSet(exclusionSet).execute();
	for (String id : ids) {
	    NodeCollection nodes = response.nodes(id);
	    final Node n = getFirstValidLinkNode(nodes);
	    // A valid link is preferred. Only when ref assets are included does an id without a valid
	    // link fall back to its first node of any kind; otherwise the entry is null.
	    if (n == null && includingRefAssets) {
		retList.put(id, Algorithms.firstNode(nodes));
	    } else {
		retList.put(id, n);
	    }
	}
	return retList;
    }

    /**
     * Returns the first FolderNode returned by the project's findNodeInProject
     * call
     * 
     * @param parent
     *            The parent FolderNode
     * @param name
     *            The name of the child FolderNode
     */
    public static Node findFirstChildFolder(final FolderNode parent, final String name)
	    throws CommandFailedException {

	final Node foundNode = JXDKUtilities.findNodeInProject(parent, name);
	return (foundNode instanceof FolderNode) ? foundNode : null;
    }

    /**
     * Returns the node returned by the project's findNodeInProject call
     * 
     * @param parent
     *            The parent FolderNode
     * @param id
     *            The name or mob id of the child node
     */
    public static Node findFirstChild(final FolderNode parent, final String id) throws CommandFailedException {

	return JXDKUtilities.findNodeInProject(parent, id);
    }

    /**
     * Sets the archived and remote properties of a FileMob.
     * 
     * @param node
     * @return false if the node cannot be resolved or is not a FileMob
     *         otherwise, true
     * @throws CommandFailedException
     */
    public static boolean setStatusArchived(final Node node) throws CommandFailedException {
	return setStatusArchived(node, true);
    }

    /**
     * Sets or unsets the archived and remote properties of a FileMob.
     * 
     * @param node
     * @param doSet
     *            true to set the properties to "1", false to clear them
     * @return false if the node cannot be resolved or is not a FileMob
     *         otherwise, true
     * @throws CommandFailedException
     */
    public static boolean setStatusArchived(final Node node, final boolean doSet) throws CommandFailedException {

	final AbstractAssetFileNode asset = resolveNode(node);
	if (asset == null) {
	    return false;
	}

	// Only FileMob assets carry the archived flags. Any other type returns false and is left
	// unchanged.
	if (!AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB.equals(asset.getMimeType())) {
	    return false;
	}

	final String val = doSet ? "1" : null;
	asset.properties().set(AvPropertyKeys.ARCHIVEDDIRECT, val);
	asset.properties().set(AvPropertyKeys.REMOTEDIRECT, val);
	return true;
    }

    /**
     * Checks whether a FileMob is marked as archived.
     * 
     * @param node
     * @return true if both the archived and remote properties are "1"; false
     *         if the node cannot be resolved or is not a FileMob
     * @throws CommandFailedException
     */
    public static boolean isStatusArchived(final Node node) throws CommandFailedException {
	final AbstractAssetFileNode asset = resolveNode(node);
	if (asset == null) {
	    return false;
	}
	if (!AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB.equals(asset.getMimeType())) {
	    return false;
	}
	// Missing properties count as "0", so both must be explicitly "1" to report archived.
	final Object archived = asset.properties().get(AvPropertyKeys.ARCHIVEDDIRECT, "0");
	final Object remote = asset.properties().get(AvPropertyKeys.REMOTEDIRECT, "0");
	return archived.equals("1") && remote.equals("1");
    }

    /**
     * Return collection of all properties related with the archived status.
     * 
     * @return collection of Keys
     */
    public static Collection<PropertyKey> getStatusArchivedKeys() {
	return Arrays.asList(new PropertyKey[] { AvPropertyKeys.ARCHIVEDDIRECT, AvPropertyKeys.REMOTEDIRECT });
    }

    /**
     * get the username from JXDK - may be unreliable if the user information
     * wasn't passed to the JXDK correctly
     * 
     * @param node
     * @throws CommandFailedException
     */
    public static String getUserName(final DbNode node) throws CommandFailedException {
	// Stays empty when the node has no project or the project has no authentication.
	String username = "";
	final ProjectNode prjNode = JXDKUtilities.getProjectNode(node);
	if (prjNode != null) {
	    final UserAuthentification ua = prjNode.getAuthentification();
	    if (ua != null) {
		username = ua.getUserName();
	    }
	}
	return username;
    }

    /**
     * walks a mob chain and issues a command on each node
     * 
     * @param parent
     *            Starting node of the walking
     * @param nf
     *            Filter to process nodes
     * @param c
     *            Command to execute for each node
     * @throws CommandFailedException
     */
    public static void walkMobChain(final DbNode parent, final NodeFilter nf, final Command c)
	    throws CommandFailedException {

	InterplayUtil.walkMobChain(parent, nf, c, false);
    }

    /**
     * walks a mob chain and issues a command on each node
     * 
     * @param parent
     *            Starting node of the walking
     * @param nf
     *            Filter to process nodes
     * @param c
     *            Command to execute for each node
     * @param bReverseWalk
     *            Is the walk in the reverse direction.
     * 
     * @throws CommandFailedException
     */
    public static void walkMobChain(final DbNode parent, final NodeFilter nf, final Command c,
	    final boolean bReverseWalk) throws CommandFailedException {
	InterplayUtil.walkMobChain(parent, nf, c, bReverseWalk);
    }

    /**
     * Returns the nodes matching the given search string.
     * 
     * @param searchRoot
     *            The node to search inside. Typically the project, a user bin or
     *            a folder.
     * @param crit
     *            The search string
     * @return collection of the search results, or null if crit is null
     * @throws CommandFailedException
     *             If searchRoot is null
     **/
    public static NodeCollection searchNodes(final FolderNode searchRoot, final String crit)
	    throws CommandFailedException {
	// A null criterion returns null before the root is checked. So a null root is reported only
	// when there is something to search for.
	if (crit == null) {
	    return null;
	}

	if (searchRoot == null) {
	    Object[] objects = {};
	    throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(),
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters", objects);
	}

	return fastFindNodes(crit, searchRoot);
    }

    /**
     * Returns the nodes matching the given condition.
     * 
     * @param searchRoot
     *            The node to search inside. Typically the project, a user bin or
     *            a
     *            folder.
     * @param cond
     *            The search condition
     * @return collection of the search results, or null if cond is null
     * @throws CommandFailedException
     *             If searchRoot is null
     **/
    public static NodeCollection searchNodes(final FolderNode searchRoot, final Condition cond)
	    throws CommandFailedException {
	// As above, a null condition returns null even when the root is null.
	if (cond == null) {
	    return null;
	}

	if (searchRoot == null) {
	    throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(),
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters", new Object[] {});
	}

	return fastFindNodes(cond, searchRoot);
    }

    public static boolean IsInContainer(final DbNode n, final String name) throws CommandFailedException {
	if (n == null) {
	    return false;
	}
	// The name is compared with the first segment of the db path, so it must be the top-level
	// folder name.
	final String dbpath = n.getDbPath();
	// dbpath will look like /name/xxx if the node is contained in name
	if (dbpath.equals("/" + name) || dbpath.startsWith("/" + name + "/")) {
	    return true;
	}
	return false;
    }

    public static boolean IsInWasteBasket(final DbNode n) throws CommandFailedException {
	return AvUtil.IsInContainer(n, "Orphan Clips");
    }

    /**
     * Returns whether the given node lies within the localbins folder.
     * 
     * @param n
     *            DbNode to test
     * @return true, if the node is in the local bins folder
     */
    public static boolean IsInLocalBin(final DbNode n) throws CommandFailedException {
	final FolderNode node = AvUtil.getAvidLocalBinNode(JXDKUtilities.getProjectNode(n));
	// Uses whichever local-bin folder the project actually has.
	if (node == null) {
	    return false;
	}
	return AvUtil.IsInContainer(n, node.getName());
    }

    public static boolean IsInSentToPlayback(final DbNode n) throws CommandFailedException {
	return AvUtil.IsInContainer(n, "Sent to Playback");
    }

    /**
     * Returns true if the specified object is in the auto-archive folder.
     * 
     * @throws CommandFailedException
     */
    public static boolean IsInAutoArchiveFolder(final DbNode n) throws CommandFailedException {
	return AvUtil.IsInContainer(n, "Auto Archive");
    }

    public static List<String> getUserPropertyNames(final DbNode node) throws CommandFailedException {

	return getUserPropertyNames(node, false);
    }

    /**
     * Returns a list of the names of the available user properties of the
     * specified node.
     * 
     * @param node
     *            The node to get the properties from.
     * @param all
     *            Whether disabled properties are retrieved as well.
     * @return A list of the available user properties of the specified node.
     * @throws CommandFailedException
     * @throws NullPointerException
     *             If the node is null
     */
    public static List<String> getUserPropertyNames(final DbNode node, final boolean all)
	    throws CommandFailedException {

	DebugUtilities.assertIsNotGuiThread();

	if (node == null) {
	    throw new NullPointerException();
	}
	GetUserPropertiesCommand command = GetUserPropertiesCommand.create();
	command.setRetrieveEnabledAndDisabled(all);
	try {
	    return command.executeGetUserProperties(ResponseHandler.NULL_RESPONSE_HANDLER, node);
	} catch (final OperationVetoException e) {
	    // A veto is not expected with the null response handler and is treated as a broken
	    // invariant.
	    throw new AssertionError(e);
	}
    }

    /**
     * Returns a map from the user property keys to their property infos.
     */
    public static Map<PropertyKey, NodeProperties> getUserPropertyInfos(final DbNode node, final boolean all)
	    throws CommandFailedException {

	DebugUtilities.assertIsNotGuiThread();

	if (node == null) {
	    throw new NullPointerException();
	}

	GetUserPropertiesCommand command = GetUserPropertiesCommand.create();
	command.setRetrieveEnabledAndDisabled(all);
	try {
	    return command.executeGetUserPropertyInfos(ResponseHandler.NULL_RESPONSE_HANDLER, node);
	} catch (final OperationVetoException e) {
	    throw new AssertionError(e);
	}
    }

    /**
     * Returns the user property nodes of the specified DbNode
     * 
     * @param node
     *            The DbNode of which the user properties are fetched.
     * @return A Collection with the UserProperty objects for each available user
     *         property of node.
     * @throws CommandFailedException
     * @throws NullPointerException
     */
    public static final NodeCollection getUserPropertyNodes(final DbNode node, final boolean all)
	    throws CommandFailedException {

	DebugUtilities.assertIsNotGuiThread();

	if (node == null) {
	    throw new NullPointerException();
	}

	GetUserPropertiesCommand command = GetUserPropertiesCommand.create();
	command.setRetrieveEnabledAndDisabled(all);
	try {
	    return command.executeGetUserPropertyNodes(ResponseHandler.NULL_RESPONSE_HANDLER, node);
	} catch (final OperationVetoException e) {
	    throw new AssertionError(e);
	}
    }

    /**
     * Fetches the possible playback resolutions from the server.
     */
    public static List<Resolution> getAvailableResolutions(final Node node) throws CommandFailedException {
	GetUserPropertiesCommand command = GetUserPropertiesCommand.create();
	command.setRetrieveEnabledAndDisabled(true);
	// Only properties under the resolution-list prefix are read, whether enabled or disabled.
	command.setPrefix("com.dratetro.workgroup.ResolutionList");
	try {
	    List<String> allResolutions = command.executeGetUserProperties(ResponseHandler.NULL_RESPONSE_HANDLER, node);
	    List<Resolution> result = new ArrayList<Resolution>(allResolutions.size());
	    for (String resProperty : allResolutions) {
		final Resolution item = Resolutions.fromPropertyName(resProperty);
		// Property names that Resolutions does not recognize are skipped.
		if (item != null) {
		    result.add(item);
		}
	    }
	    // Callers get a read-only list.
	    return java.util.Collections.unmodifiableList(result);

	} catch (final OperationVetoException e) {
	    throw new AssertionError(e);
	}

    }

    /**
     * Returns the server name of the first listed workspace that has one. Returns null when no
     * list comes back or every server name is empty. A null project throws NullPointerException.
     */
    private static String resolveSharedStorageServerNameFromWorkspaces(final ProjectNode project)
	    throws CommandFailedException {

	if (project == null) {
	    throw new NullPointerException("project");
	}

	final AvGetWorkspaceListCmd workspaceCmd = AvGetWorkspaceListCmd.create();
	workspaceCmd.setServerName("");

	List<AvGetWorkspaceListCmd.Result> resultLists = null;
	try {

	    resultLists = workspaceCmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);

	    if (resultLists == null) {
		return null;
	    }

	    // first workspace with a non-empty server name wins
	    for (final AvGetWorkspaceListCmd.Result wsl : resultLists) {
		final String serverName = wsl.getServerName();

		if (serverName.length() > 0) {
		    return serverName;
		}
	    }
	} catch (final OperationVetoException e) {
	    // A veto is treated as impossible. With assertions disabled the method falls through and
	    // returns null.
	    assert false : "OperationVetoException";
	}

	return null;
    }

    public static boolean populateSharedStorageServerName(final ProjectNode project) throws CommandFailedException,
	    OperationVetoException {

	// The lookup runs only while the project has no stored server name. Once one is set, later
	// calls return true without querying.
	final String tmpServerName = project.properties().getString(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, "");
	if ("".equals(tmpServerName)) {
	    final String serverName = resolveSharedStorageServerNameFromWorkspaces(project);
	    if (serverName == null) {
		Log.writeError("AvGetWorkspaceListCmd return empty server name.");
		// false only when no workspace reports a server name, and the property is then left empty.
		return false;
	    }
	    project.properties().set(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, serverName);
	}
	return true;
    }

    public static ProjectNode getDefaultProject() {
	final Object obj = Configuration.getInstance().get(AB_DEFAULT_PROJECT_CONFIGURATION_KEY);
	// Any configured value that is not a ProjectNode is treated as unset.
	if (obj instanceof ProjectNode) {
	    return (ProjectNode) obj;
	}
	return null;
    }

    /**
     * Returns the first node found by an indexed search for the given name
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param id
     *            Name of the node being searched for
     * @return The first found node or null
     */
    public static Node findFirstNode(final FolderNode root, final String id) throws CommandFailedException {

	if (root == null) {
	    String errorStr = InterplayLegacyLocalization.getInstance().getString(
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
	    Log.writeError(errorStr);
	    throw new CommandFailedException(errorStr);
	}

	// A null id throws NullPointerException from the condition builder, after the root check.
	final Condition cond = createFindByNameCondition(id);
	final NodeCollection nodeCollection = fastFindNodes(cond, root);
	return Algorithms.firstNode(nodeCollection);
    }

    /**
     * Returns the first node found by an indexed search for the given handle
     * number
     * 
     * @param root
     *            Project node inside which nodes will be searched for
     * @param handlerNumber
     *            Handle number of the node being searched for
     * @return The first found node or null
     */
    public static Node findFirstNodeByHandler(final FolderNode root, final String handlerNumber)
	    throws CommandFailedException {

	if (root == null) {
	    String errorStr = InterplayLegacyLocalization.getInstance().getString(
		    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
	    Log.writeError(errorStr);
	    throw new CommandFailedException(errorStr);
	}

	// A null handle number throws NullPointerException from the condition builder, after the root
	// check.
	final Condition cond = createFindByHandleNumberCondition(handlerNumber);
	final NodeCollection nodeCollection = fastFindNodes(cond, root);
	return Algorithms.firstNode(nodeCollection);
    }

    /**
     * gets all Avid types
     **/
    public static synchronized List<String> getAllAvidTypes() {
	return InterplayUtil.getAllAvidTypes();
    }

    public static boolean isArchiveNode(final Node node) throws CommandFailedException {
	final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	if ((projectNode != null) && projectNode.isConnected()) {
	    // Defaults to false when the project has no such property.
	    return projectNode.properties().getBoolean(AvPropertyKeys.IS_ARCHIVE_MANAGER_DIRECT, false);
	}
	return false;
    }

    public static boolean isOnlineNode(final Node node) throws CommandFailedException {
	final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	if ((projectNode != null) && projectNode.isConnected()) {
	    // The project name is compared ignoring case. A missing or disconnected project reports
	    // false.
	    return projectNode.getProjectName().equalsIgnoreCase("AvidWG");
	}
	return false;
    }

    /** Archive host name stored on the project **/
    public static String getArchiveHostname(final ProjectNode node) throws CommandFailedException {
	final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	// Returns an empty string when no host name is stored.
	return projectNode.properties().getString(AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT, "");
    }

    public static void setArchiveHostname(final ProjectNode node, final String hostname)
	    throws CommandFailedException {
	final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	projectNode.properties().set(AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT, hostname);
    }

    private static NodeCollection fastFindNodes(final String crit, final Node root) throws CommandFailedException {
	final IndexedFindCommand findCommand = IndexedFindCommand.createIndexedFind(crit);
	return findCommand.executeFind(root);
    }

    private static NodeCollection fastFindNodes(final Condition crit, final Node root) {
	final IndexedFindCommand findCommand = IndexedFindCommand.create(crit);
	return findCommand.executeFind(root);
    }

    /**
     * Creates a condition which only returns nodes with the exact name name.
     * 
     * @param name
     *            The name of the node to find
     * @return A condition finding all nodes named name.
     * @throws NullPointerException
     *             If name is null
     */
    private static Condition createFindByNameCondition(final String name) throws NullPointerException {

	if (name == null) {
	    throw new NullPointerException("name == null");
	}

	return Conditions.eq(PropertyKey.NAME_DIRECT, name);
    }

    /**
     * Creates a condition which only returns nodes which are identified by
     * handlerNumber.
     * 
     * @param handlerNumber
     *            The number of the node's handler to find
     * @return A condition finding all nodes with the handler number
     *         handlerNumber.
     * @throws NullPointerException
     *             If handlerNumber is null
     */
    private static Condition createFindByHandleNumberCondition(final String handlerNumber) throws NullPointerException {

	if (handlerNumber == null) {
	    throw new NullPointerException("handler == null");
	}

	return Conditions.eq(PropertyKey.HANDLE_DIRECT, handlerNumber);
    }

    /**
     * Check if the asset is in the container "Orphan Clips", "Local Bin" or
     * "Auto Archive"
     * 
     * @param n
     * @returns true if the file is in these folder false otherwise
     */
    public static boolean IsAssetInSpecialFolders(final FileNode n) throws CommandFailedException {
	boolean bRet = false;
	// Check input parameters
	if (n != null) {
	    // Check to see if node is in one of the special folders
	    bRet = IsInWasteBasket(n) || IsInLocalBin(n) || IsInAutoArchiveFolder(n);
	}
	return bRet;
    }

    /**
     * <P>
     * Gets the number of links to another asset for a given handle list.
     * </P>
     * 
     * @param NxNLinkTargetedByValue
     *            the String containing the "|" delimited handle list
     * @return the number of links extracted from the handle list
     */
    public static int GetNumberOfLinks(String NxNLinkTargetedByValue) {
	// remove any initial | from the string
	if (NxNLinkTargetedByValue.startsWith("|")) {
	    NxNLinkTargetedByValue = NxNLinkTargetedByValue.substring(1);
	}

	// An empty value or a lone "|" counts as no links.
	if (NxNLinkTargetedByValue.length() == 0) {
	    return 0;
	}

	// split drops trailing empty strings but keeps inner ones. "|12|34|" becomes "12|34|" and
	// counts 2, while "12||34" counts 3. Only one leading bar is removed, and a null value throws
	// NullPointerException.
	String handleStrings[] = NxNLinkTargetedByValue.split("\\|");
	return handleStrings.length;
    }

    public static boolean isMasterMob(final Node node) throws CommandFailedException {
	// Rendered effects count as master clips. A missing mime type matches neither type.
	final String mimetype = node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "");
	return mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP)
		|| mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
    }

    public static boolean isSubClip(final Node node) throws CommandFailedException {
	return node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "")
		.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
    }

    public static boolean isSequence(final Node node) throws CommandFailedException {
	return node.properties().getString(PropertyKey.MIMETYPE_INHERIT, "")
		.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
    }

    /**
     * Returns the FolderNode for the Local Bins folder.
     * 
     * @throws CommandFailedException
     */
    public static FolderNode getAvidLocalBinNode(final ProjectNode pNode) throws CommandFailedException {
	Node node;
	try {
	    // The "Unchecked-in Avid Assets" folder is tried first.
	    node = AvFolder.getNodeFromPath(pNode, "Unchecked-in Avid Assets");
	} catch (CommandFailedException ex) {
	    Log.write("Node 'Unchecked-in Avid Assets' for local bins not found, using fallback.", Log.WARNING);
	    // A failure of this fallback lookup propagates to the caller.
	    node = AvFolder.getNodeFromPath(pNode, "Local Bins");
	}
	// A node that is not a folder throws ClassCastException.
	return (FolderNode) node;
    }

    /**
     * Sets the head frame of an asset.
     * 
     * @param node
     *            The asset to set the head frame for. May not be null.
     * @param headFrame
     *            The location of the head frame picture. A non-file URI is
     *            downloaded into a temporary PNG file.
     * @throws CommandFailedException
     *             If the head frame could not be set or read.
     * @throws IllegalArgumentException
     *             If a file URI points to a file that does not exist.
     */
    public static void setHeadFrame(final Node node, final URI headFrame) throws CommandFailedException {
	try {
	    PlatformFile headFrameFile;
	    // A file URI is used in place and must exist. Any other scheme is downloaded into a
	    // temporary file first.
	    if ("file".equals(headFrame.getScheme())) {
		headFrameFile = PlatformManager.fileFromLocalPath(headFrame.getPath());
		if (!headFrameFile.exists()) {
		    throw new IllegalArgumentException(
			    "headFrame URI specifies a file that does not exist " + headFrame);
		}
	    } else {
		headFrameFile = PlatformManager.createTempFile("headframe", "png");
		InputStream in = headFrame.toURL().openConnection().getInputStream();

		headFrameFile.toFile().deleteOnExit(); // removed when the VM exits
		try {
		    OutputStream out = headFrameFile.getOutputStream();
		    try {
			StreamUtilities.transfer(in, out);
		    } finally {
			// Output is closed before input, each in its own finally block, so both close even
			// when the transfer fails.
			out.close();

		    }
		} finally {
		    in.close();
		}
	    }

	    // The node must be a DbNode, or this cast fails.
	    AvUtilNodeAccessor.instance.requests((DbNode) node).setHeadFrame().headframeFile(headFrameFile).execute();

	} catch (IOException e) {
	    // IO failures while reading or downloading become CommandFailedException. The
	    // IllegalArgumentException above is not wrapped.
	    throw new CommandFailedException(e);
	}

    }

    public static DbNode findMasterClip(final Node subClipNode) throws CommandFailedException {

	final NodeCollection dependencies = AvUtilNodeAccessor.instance.requests(resolveNode(subClipNode))
		.mobRelations().execute().getRelations();

	return (DbNode) Algorithms.firstNode(dependencies);

    }

    public static Date parseDateString(final String dateString) throws CommandFailedException {
	return DateParser.parseString(dateString);
    }

    private static final class DateParser {

	/**
	 * Longer patterns come before their shorter forms so that seconds and the AM/PM marker are
	 * read when present. Because trailing text is ignored, putting "MM/dd/yy HH:mm" ahead of
	 * "MM/dd/yy HH:mm:ss" would let it match "01/02/03 13:45:10" and drop the seconds.
	 */
	private static final List<String> SUPPORTED_FORMATS = Arrays.asList("MM/dd/yy hh:mm:ss aa",
		"MM/dd/yy HH:mm:ss", "MM/dd/yy hh:mm aa", "MM/dd/yy HH:mm", "MM/dd/yyyy hh:mm:ss aa",
		"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm aa", "MM/dd/yyyy HH:mm", "yy-MM-dd hh:mm:ss aa",
		"yy-MM-dd HH:mm:ss", "yy-MM-dd hh:mm aa", "yy-MM-dd HH:mm", "yyyy-MM-dd hh:mm:ss aa",
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm aa", "yyyy-MM-dd HH:mm", "dd.MM.yyyy hh:mm:ss aa",
		"dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy hh:mm aa", "dd.MM.yyyy HH:mm", "dd.MM.yy hh:mm:ss aa",
		"dd.MM.yy HH:mm:ss", "dd.MM.yy hh:mm aa", "dd.MM.yy HH:mm");

	/**
	 * Used when the class loads to compute the default century start. parseString uses its own
	 * calendar for each year shift.
	 */
	private static final Calendar calendar = Calendar.getInstance();

	private static int defaultCenturyStartYear;

	private static Date defaultCenturyStart;

	static {
	    initializeDefaultCentury();
	}

	/**
	 * Tries the patterns in list order and returns the first one that yields a date. Parsing with
	 * a ParsePosition returns null instead of throwing, and any text left after a match is
	 * ignored. A 12-hour pattern fails when the AM/PM marker is missing. So "01/02/03 13:45" falls
	 * through to "MM/dd/yy HH:mm". All patterns use the default locale and time zone.
	 */
	public static Date parseString(final String dateString) throws CommandFailedException {
	    for (final String format : SUPPORTED_FORMATS) {
		final DateFormat df = new SimpleDateFormat(format);
		Date d = df.parse(dateString, new ParsePosition(0));

		if (d == null) {
		    continue;
		}
		// Only patterns with a two-digit year are adjusted. SimpleDateFormat has already placed
		// such a year in its own window around the current date. This step then moves any result
		// earlier than the cutoff forward by 100 years, so a parsed 1975 becomes 2075.
		if (!format.contains("yyyy")) {
		    // two digit years before the default century start are
		    // moved into the following century
		    final Calendar yearCalendar = Calendar.getInstance();
		    yearCalendar.setTime(d);
		    if (d.before(defaultCenturyStart)) {
			yearCalendar.set(Calendar.YEAR, yearCalendar.get(Calendar.YEAR) + 100);
			d = yearCalendar.getTime();
		    }
		}
		return d;
	    }

	    throw new CommandFailedException("Error on date format: " + dateString);
	}

	/**
	 * The cutoff is the current month, day and time of day, but in the year 1980. It is computed
	 * once, when the class loads.
	 */
	private static void initializeDefaultCentury() {
	    calendar.setTime(new Date());
	    calendar.set(Calendar.YEAR, 1980);
	    // Setting the time from getTime makes the calendar recompute its fields after the year
	    // change, so the following get returns the normalized year.
	    calendar.setTime(calendar.getTime());

	    defaultCenturyStartYear = calendar.get(Calendar.YEAR);

	    // A fresh calendar keeps the current date and time, and only its year is replaced.
	    final Calendar centuryCalendar = Calendar.getInstance();
	    centuryCalendar.set(Calendar.YEAR, defaultCenturyStartYear);
	    defaultCenturyStart = centuryCalendar.getTime();
	}
    }

    private static List<AvGetWorkspaceListCmd.Result> cachedWorkspaceList = null;

    /***
     * Returns the UNC path of the named workspace, looked up in the cached
     * workspace list. Returns wsname if no workspace matches.
     * 
     * @param pNode
     * @param wsname
     * @return String UNC Workspace
     */
    public static String createUNCWSFromAllIsis(final ProjectNode pNode, final String wsname)
	    throws CommandFailedException, OperationVetoException {
	// wsname is returned unchanged when no listed workspace has that name.
	String uncWSFromAllIsis = wsname;
	try {
	    // The workspace list is fetched on the first call only and reused by every later call. An
	    // exception while fetching leaves it null, so the next call tries again.
	    if (cachedWorkspaceList == null) {
		final AvGetWorkspaceListCmd workspaceCmd = AvGetWorkspaceListCmd.create();
		workspaceCmd.setServerName("");
		cachedWorkspaceList = workspaceCmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, pNode);
		LOG.fine("cachedWorkspaceList is populated with " + cachedWorkspaceList.size() + " items");
	    }
	    /**
	     * Iterate over all WS and build the full qualified UNC of the
	     * matching workspace
	     **/
	    for (AvGetWorkspaceListCmd.Result result : cachedWorkspaceList) {
		LOG.fine("cachedWorkspaceList result=" + result.getServerName() + ","
			+ result.getWorkspaceName());
		// The workspace name is matched ignoring case.
		if (result.getWorkspaceName().equalsIgnoreCase(wsname)) {
		    // The path uses the server's spelling of both names. For example, server "srv" and
		    // workspace "ws" give \\srv\ws.
		    uncWSFromAllIsis = "\\\\" + result.getServerName() + "\\" + result.getWorkspaceName();
		    break;
		}
	    }
	} catch (Exception e) {
	    // Every failure, unchecked ones included, surfaces as CommandFailedException, so the
	    // declared OperationVetoException never leaves this method.
	    throw new CommandFailedException("createUNCWSFromAllIsis, Error retrieving workspace list", e);
	}
	LOG.fine("createUNCWSFromAllIsis returning ###" + uncWSFromAllIsis + "###");
	return uncWSFromAllIsis;
    }

    public static PropertyMap convertWorkspaceToUNCWorkspace(final ProjectNode pNode, final PropertyMap pMap)
	    throws CommandFailedException, OperationVetoException {
	final PropertyKey key = AvPropertyKeys.VOICE_OVER_TARGET_WORKSPACE;
	final String ws = pMap.getString(key, "");
	// Only a non-empty target workspace is rewritten. The map passed in is changed in place and
	// then returned.
	if (ws != null && ws.length() > 0) {
	    pMap.put(key, AvUtil.createUNCWSFromAllIsis(pNode, ws));
	}
	return pMap;
    }

}

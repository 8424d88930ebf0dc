package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.Configuration;

/**
 * This command deletes one or more master clips. Referenced assets of the master clips can be
 * deleted as well, see {@link #setIncludeReferencedAssets(boolean)}.
 * <p>
 * The result of the command maps error codes to the master clip nodes that could not be deleted.
 */
public class DeleteMasterMobCommand extends AbstractCommand<Map<Integer, List<DbNode>>> {

	/** The logger. */
	private static final Logger LOG = Logger.getLogger(DeleteMasterMobCommand.class.getName());

	/** Error code reported for a referenced asset that could not be deleted. */
	private static final int REFASSET_STALE = -1986461273;

	/** Error code on which the not deleted node is invalidated. */
	private static final int PROTECTED_MASTER = -1986461632;

	/** The master mobs to delete. */
	private List<DbNode> masterMobs;

	/** The adminstrative override state */
	private boolean adminOverride = false;

	/** If set, will also delete referenced assets */
	private boolean includeReferencedAssets = false;

	/** If set, the server is not asked to return the parents of the master clips. */
	private boolean suppressParents;

	/** Set of all deleted referenced assets. */
	private Set<DbNode> removedReferencedAssets = new HashSet<>();

	/** Set of all deleted referenced Asset handles. */
	private Set<String> removedRefAssetHandles = new HashSet<>();

	/**
	 * Instances are made through CommandFactory in the create methods, not by calling this
	 * constructor directly.
	 */
	protected DeleteMasterMobCommand() {
	}

	/**
	 * Creates a new instance of {@link DeleteMasterMobCommand} and initializes it with the given
	 * master clip nodes.
	 *
	 * @param masterMobs
	 *            A list of master clip nodes to delete. The nodes have to be
	 *            of node type <code>DbNode</code>.
	 */
	public static DeleteMasterMobCommand create(Collection<? extends DbNode> masterMobs) {
		final DeleteMasterMobCommand cmd = CommandFactory.getInstance()
				.createParam(DeleteMasterMobCommand.class);
		cmd.setMasterMobs(masterMobs);
		return cmd;
	}

	/**
	 * Creates a new instance of {@link DeleteMasterMobCommand}. The list of master clip nodes that
	 * will be deleted has to be set by calling {@link #setMasterMobs(Collection)} before
	 * execution.
	 */
	public static DeleteMasterMobCommand create() {
		return CommandFactory.getInstance()
				.createParam(DeleteMasterMobCommand.class);
	}

	/**
	 * Optional setting: The administrative override state, sent to the server as
	 * <code>AdministratorOverride</code>. <br>
	 * The default value is <code>false</code>.
	 *
	 * @param override
	 *            The administrative override state.
	 */
	public void setAdminOveride(boolean override) {
		adminOverride = override;
	}

	/**
	 * Optional setting: Whether referenced assets should also be deleted.
	 *
	 * @param includeReferencedAssets
	 *            If <code>true</code> and the server supports it, the referenced assets among the
	 *            given nodes are deleted as well.
	 */
	public void setIncludeReferencedAssets(boolean includeReferencedAssets) {
		this.includeReferencedAssets = includeReferencedAssets;
	}

	/**
	 * Sets the suppressParents.
	 *
	 * @param suppressParents
	 *            If <code>true</code>, the server is not asked to return the
	 *            parents of the deleted master clips. Default is
	 *            <code>false</code>
	 */
	void setSuppressParents(boolean suppressParents) {
		this.suppressParents = suppressParents;
	}

	/**
	 * Sets the master mob nodes that will be deleted.
	 *
	 * @param masterMobs
	 *            A list of master clip nodes to delete. The nodes have to be of
	 *            node type <code>DbNode</code>.
	 * @throws NullPointerException
	 *             if <code>masterMobs</code> is <code>null</code> or contains <code>null</code>.
	 */
	public void setMasterMobs(Collection<? extends DbNode> masterMobs) {
		if (masterMobs == null || masterMobs.contains(null)) {
			throw new NullPointerException("masterMobs");
		}
		// The caller's collection is copied, so changing it after this call does not change what
		// gets deleted.
		this.masterMobs = new ArrayList<>(masterMobs);
	}

	/**
	 * Returns the list of mater mob nodes that were specified to be deleted by calling {@link
	 * #setMasterMobs(Collection)}. To get the effect of this command you will have to look at the
	 * result value of the {@link #executeDeleteMasterMob(ResponseHandler, Node)}, which returns
	 * the master mobs that could not be deleted.
	 *
	 * @return A list of master clip nodes, which should be deleted.
	 */
	public List<DbNode> getMasterMobs() {
		// This throws NullPointerException if no list was ever set, because
		// Collections.unmodifiableList does not accept null.
		return Collections.unmodifiableList(masterMobs);
	}

	/**
	 * Deletes the master clip nodes that where specified and returns the list of nodes that could
	 * not be deleted.
	 * <br>
	 * Remarks:
	 * <ol>
	 * <li>This method is just a convenient method, that delivers the not deleted nodes without
	 * error codes. To get the error codes, use the command
	 * {@link #executeDeleteMasterMobWithErrors(ResponseHandler, Node)}
	 * instead.
	 * </ol>
	 *
	 * @param handler
	 *            The handler to be used for this method.
	 * @param node
	 *            The database root node to get the master mob nodes.
	 * @return A list of master mob nodes that could not be deleted.
	 * @throws CommandFailedException
	 *             The command failed.
	 * @throws OperationVetoException
	 *             The operation was vetoed.
	 */
	public List<DbNode> executeDeleteMasterMob(ResponseHandler handler, Node node)
			throws CommandFailedException, OperationVetoException {
		// Error codes are dropped here. Node order follows the result map's iteration order, which
		// a HashMap does not define.
		final Map<Integer, List<DbNode>> map = execute(handler, node);
		final List<DbNode> flattenedList = new ArrayList<>();
		for (List<DbNode> part : map.values()) {
			flattenedList.addAll(part);
		}
		return flattenedList;
	}

	/**
	 * Deletes the master clip nodes that where specified and returns a map with the integer
	 * error codes and the list of corresponding nodes that could not be deleted.
	 *
	 * @param handler
	 *            The handler to be used for this method.
	 * @param node
	 *            The database root node to get the master mob nodes.
	 * @return A map of error codes and the corresponding not deleted nodes.
	 * @throws CommandFailedException
	 *             The command failed.
	 * @throws OperationVetoException
	 *             The operation was vetoed.
	 */
	public Map<Integer, List<DbNode>> executeDeleteMasterMobWithErrors(ResponseHandler handler, Node node)
			throws CommandFailedException, OperationVetoException {
		return execute(handler, node);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractVisitorCommand<Map<Integer, List<DbNode>>> internalCommand() {
		return new AbstractVisitorCommand<Map<Integer, List<DbNode>>>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				List<DbNode> purgable = new ArrayList<>(masterMobs.size()); // nodes that we can actually purge
				final List<DbNode> refAssets = new ArrayList<>(); // nodes filtered out as referenced assets
				boolean canDeleteReferencedAssets = node.hasCapability(CapabilityType.REFASSET_DELETION_CAPABLE);
				// Without ReturnParents, each master's parent is looked up before the server call
				// and cached in the parents map, so every master must have a parent.
				boolean purgeReturnsParents = !suppressParents
						&& node.hasCapability(CapabilityType.PURGE_MMOB_RETURNS_PARENTS_CAPABLE);

				Map<Node, Node> parents = new HashMap<>();
				getPurgableNodes(purgable, refAssets, purgeReturnsParents, parents);
				Map<Integer, List<DbNode>> notDeletedMap = new HashMap<>();
				// The server is called only when there are masters to purge, or referenced assets
				// the server can delete. Referenced assets are still reported below when the call
				// is skipped.
				if (purgable.size() > 0 || (canDeleteReferencedAssets && includeReferencedAssets && refAssets.size() > 0)) {
					boolean referencedAssets = mayContainReferencedAssets(node);
					final ParamList inParams = new ParamList();

					inParams.set("AdministratorOverride", adminOverride);
					if (canDeleteReferencedAssets) {
						inParams.set("DeleteReferencedAssets", DeleteMasterMobCommand.this.includeReferencedAssets);
						if (DeleteMasterMobCommand.this.includeReferencedAssets) {
							inParams.set("ReferencedAssetTargets", addRefAssetsForPurge(refAssets));
						}
					}

					// Count covers only the regular masters. Referenced assets travel separately
					// in ReferencedAssetTargets.
					inParams.set("Count", purgable.size());
					inParams.set("Masters", new ParamList().addAllNodes("Mob", purgable));
					if (purgeReturnsParents) {
						inParams.set("ReturnParents", true);
					}
					final ParamList outParams = node.runCommand(getHandler(), "NxNServer_WgsPurgeMasterMob", inParams);

					// Without ReturnParents the reply has one State block at the top level. The
					// loop then runs once, with outParams standing in for the parent list.
					final long parentCount = purgeReturnsParents ? outParams.getLong("ParentCount") : 1;
					final ParamList parentList = purgeReturnsParents ? (ParamList) outParams.getRequired("Parents") : outParams;

					for (int parentIdx = 0; parentIdx < parentCount; parentIdx++) {
						// Stays null when parents are not returned. The cached parent is then
						// filled in for each mob below.
						Node parentNode = purgeReturnsParents ? DbNode.createFromHandle(node, parentList.getHandle("Parent", parentIdx)) : null;

						final ParamList deletedMobs = (ParamList) parentList.getRequired("State", parentIdx);
						final List<Handle> handles = deletedMobs.getAllHandles("Mob");
						final List<Object> successStates = deletedMobs.getAll("Deleted");
						final List<Object> errorCodes = deletedMobs.getAll("ErrorCode");

						Iterator<Handle> handleIt = handles.iterator();
						Iterator<Object> successIt = successStates.iterator();
						Iterator<Object> errorCodeIt = errorCodes.iterator();
						final List<Node> obsoleteTargets = new ArrayList<>();
						// Each handle is paired with its Deleted flag, and the loop stops at the
						// shorter list. ErrorCode entries are optional, and a missing code counts
						// as 0.
						while (handleIt.hasNext() && successIt.hasNext()) {
							// The Deleted flag is compared as the string "true", so any other
							// value counts as not deleted.
							final boolean success = successIt.next().equals("true");
							final Handle handle = handleIt.next();
							int errorCode = 0;
							if (errorCodeIt.hasNext()) {
								errorCode = Integer.parseInt(errorCodeIt.next().toString());
							}
							DbNode processedNode = DbNode.createFromHandle(node, handle);
							if (!purgeReturnsParents) { // use cached parent from pre phase
								parentNode = parents.get(processedNode);
							}

							if (success) {
								if (processedNode != null && parentNode != null) {
									// A deleted link is invalidated at once. Other deleted nodes
									// are collected so that referenced assets pointing at them can
									// be dropped from the parent folder.
									if (processedNode instanceof LinkNode) {
										DeleteMasterMobCommand.this.accessor().invalidate(processedNode, getHandler(), parentNode, null);
									} else {
										obsoleteTargets.add(processedNode);
									}
								}
							} else if (processedNode != null) {
								// The server reports the target handle of a failed referenced
								// asset. The request's ReferencedAssetNode with the same target
								// and parent (any parent when none is known) is reported in its
								// place, so the caller gets back the node it passed in.
								if (!(processedNode instanceof LinkNode) && includeReferencedAssets) {
									for (DbNode dbNode : refAssets) { // find it on refassets
										ReferencedAssetNode refAssetNode = (ReferencedAssetNode) dbNode;
										if (((DbNode) refAssetNode.getTarget()).getHandle().equals(handle)
												&& (parentNode == null || ((DbNode) refAssetNode.getParent()).getHandle().equals(((DbNode) parentNode).getHandle()))) {
											processedNode = refAssetNode;
										}
									}
								}
								// A stale referenced asset has its cached REFERENCED_ASSET
								// property flushed, and a protected master is invalidated. Either
								// way the node is still reported as not deleted.
								if (errorCode == REFASSET_STALE) {
									processedNode.properties().flush(AvPropertyKeys.REFERENCED_ASSET);
								} else if (errorCode == PROTECTED_MASTER) {
									DeleteMasterMobCommand.this.accessor().invalidate(processedNode, getHandler(), parentNode, null);
								}
								addNotDeleted(errorCode, processedNode, notDeletedMap);
							} else {
								// A not-deleted entry whose handle yields no node is treated as a
								// broken server reply.
								throw new AssertionError("Server returned invalid handle '" + handle +
										"' for not deleted node");
							}
						}
						// The parent folder is refreshed only when referenced assets may be shown
						// in it.
						if (referencedAssets && parentNode != null) {
							updateParentFolder(getHandler(), (FolderNode) parentNode, obsoleteTargets);
						}
					}
				}

				// We still need to report all referenced assets that have been filtered out as "not purged"
				for (DbNode refAsset : refAssets) {
					// Let's make sure we haven't already reported them as removed
					if (!(removedReferencedAssets.contains(refAsset) || removedRefAssetHandles.contains(refAsset.getHandle().toString()))) {
						// A referenced asset not confirmed as removed, by node or by composed
						// handle string, is reported as REFASSET_STALE. This also applies when the
						// server call was skipped or the server cannot delete referenced assets.
						addNotDeleted(REFASSET_STALE, refAsset, notDeletedMap);
					}
				}

				setResult(Collections.unmodifiableMap(notDeletedMap));
			}
		};
	}

	/**
	 * Each entry is cast to ReferencedAssetNode and sent as one ReferencedAsset with its target
	 * and parent handles.
	 */
	private ParamList addRefAssetsForPurge(List<DbNode> refAssets) throws CommandFailedException {
		ParamList refAssetsList = new ParamList();
		for (final DbNode dbNode : refAssets) {
			ReferencedAssetNode refAssetNode = (ReferencedAssetNode) dbNode;
			ParamList refAssetParams = new ParamList();
			refAssetParams.set("TargetHandle", ((DbNode) refAssetNode.getTarget()).getHandle());
			refAssetParams.set("ParentHandle", ((DbNode) refAssetNode.getParent()).getHandle());
			refAssetsList.add("ReferencedAsset", refAssetParams);
		}
		return refAssetsList;
	}

	private void getPurgableNodes(List<DbNode> purgable, List<DbNode> refAssets, boolean purgeReturnsParents, Map<Node, Node> parents)
			throws CommandFailedException {
		for (final DbNode n : masterMobs) {
			// This is an identity comparison against the INVALID_HANDLE constant.
			if (n.getHandle() == Handle.INVALID_HANDLE) { // item has already been deleted => ignore
				continue;
			}
			// Nodes are classed as referenced assets either by handle type or by node class.
			if (n.getHandle().getType() == Handle.Type.REFASSET || n instanceof AbstractAssetFileNode) {
				refAssets.add(n);
			} else {
				purgable.add(n);
				if (!purgeReturnsParents) {
					final Node parent = n.getParent();
					// A missing parent aborts the whole command before anything is sent to the
					// server.
					if (parent == null) {
						throw new CommandFailedException("Invalid node: " + n.getHandle());
					}
					parents.put(n, parent);
				}
			}
		}
	}

	private boolean mayContainReferencedAssets(DbNode parentNode) {
		try {
			// The configuration key defaults to true. A failed capability query counts as no
			// referenced assets.
			return Configuration.getInstance().getBoolean("net.lorrerel.JXDK.showReferencedAssets", true)
					&& parentNode.hasCapability(CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE);
		} catch (CommandFailedException e) {
			return false;
		}
	}

	private void updateParentFolder(ResponseHandler responseHandler, final FolderNode parentNode,
			final Collection<Node> obsoleteTargets)
			throws CommandFailedException, OperationVetoException {
		final List<ReferencedAssetNode> removedRefAssets = new ArrayList<>();
		// Only an already cached child list is scanned. Otherwise the handles below are still
		// recorded and the children are still updated.
		if (parentNode.children().isCached()) {
			try {
				parentNode.children().resolve(LinkNode.LINK_PROPERTIES).foreach(responseHandler, new AbstractVisitorCommand<Void>() {
					@Override
					public void visitReferencedAsset(ReferencedAssetNode node)
							throws CommandFailedException, OperationVetoException {
						if (obsoleteTargets.contains(node.getTarget())) {
							removedRefAssets.add(node);
						}
					}
				});
			} catch (ObjectNotFoundException e) {
				LOG.log(Level.WARNING, "folder item was outdated already: " + e.getMessage());
			}
		}

		for (ReferencedAssetNode refAsset : removedRefAssets) {
			accessor().invalidate(refAsset, responseHandler, parentNode, null);
		}
		removedReferencedAssets.addAll(removedRefAssets);
		for (Node obsoleteTarget : obsoleteTargets) {
			// Builds a referenced asset handle string to match against at the end of visitDbItem.
			// For example, parent handle "x12" and target handle "y34" give "r12:t34".
			removedRefAssetHandles.add("r" + parentNode.getHandle().toString().substring(1) +
					":t" + ((DbNode) obsoleteTarget).getHandle().toString().substring(1));
		}
		// The child list is updated after the invalidations so that the folder reflects the
		// removals.
		parentNode.children().update();
	}

	private static void addNotDeleted(Integer errorCode, DbNode node, Map<Integer, List<DbNode>> notDeletedMap) {
		// Nodes are grouped by error code, in the order they were reported.
		if (notDeletedMap.containsKey(errorCode)) {
			notDeletedMap.get(errorCode).add(node);
		} else {
			notDeletedMap.put(errorCode, new ArrayList<>(Arrays.asList(node)));
		}
	}

	/** {@inheritDoc} */
	@Override
	public DeleteMasterMobCommand clone() {
		// The master list is copied so that the clone and the original do not share it.
		final DeleteMasterMobCommand clone = (DeleteMasterMobCommand) super.clone();
		if (masterMobs != null) {
			clone.masterMobs = new ArrayList<>(masterMobs);
		}
		clone.removedReferencedAssets = new HashSet<>(removedReferencedAssets);
		clone.removedRefAssetHandles = new HashSet<>(removedRefAssetHandles);
		return clone;
	}

}

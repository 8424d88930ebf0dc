/*
 * Deletes project assets in stages picked by a selector set: physical media, local copies of
 * external files, metadata such as clips and sequences, broken links and empty folders. The
 * command is set up through setters. A visit then reaches internalCommand, which asks the
 * DataSource for a DeleteDataModel and runs the stages over it in a set order; in preflight mode
 * it only reports what would happen. Each instance owns a DeleteResultListenerSupport that carries
 * the results. During media deletion a private listener gathers the names of deleted file mobs, so
 * the clip status of affected sequences can be refreshed afterwards.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.interfaces.FindObjectsByNamesCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.attributes.ReservedAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.MutableReference;
import net.lorrerel.common.Pair;

/**
 * The constructor is protected, so instances come from create or a subclass. The data source must
 * be set before a run, because internalCommand reads it without a null check.
 */
public class AvDeleteCommand extends AbstractCommand<Void> {

	/**
	 * Each constant switches one stage on. The stage methods return early when their constant is
	 * missing from the selector set.
	 */
	public enum Selector {
		/**
		 * Delete meta data like master clips, sub-clips, sequences.
		 */
		METADATA,
		/**
		 * Delete the underlying physical media
		 */
		MEDIA,
		/**
		 * Delete local copies of external files.
		 */
		LOCALCOPY,
		/**
		 * Delete empty folders.
		 */
		EMPTY_FOLDERS,
		/**
		 * Delete Broken Links.
		 */
		BROKEN_LINKS
	}

	private static final Logger LOG = Logger.getLogger(AvDeleteCommand.class.getName());

	/**
	 * Order in which metadata types are processed. setMetaDataTypes filters through it, so
	 * deleteMetaData sees sequences, groups and subclips before master clips, with folders last.
	 * Types missing from this list are dropped by setMetaDataTypes.
	 */
	private static List<AssetType> ASSET_TYPE_DELETE_ORDER = new ListBuilder<AssetType>() //
			.add(AssetType.SEQUENCE) //
			.add(AssetType.GROUP) //
			.add(AssetType.SUBCLIP) //
			.add(AssetType.STEREOSCOPIC_MASTERCLIP) //
			.add(AssetType.STEREOSCOPIC_SUBCLIP) //
			.add(AssetType.EFFECT) //
			.add(AssetType.MOTIONEFFECT) //
			.add(AssetType.MASTERCLIP) //
			.add(AssetType.RENDEREDEFFECT) //
			.add(AssetType.REGULAR_ASSET) //
			.add(AssetType.BROKEN_LINK) //
			.add(AssetType.ARCHIVED_FILE_ASSET) //
			.add(AssetType.FOLDER_ASSET) //
			.create();

	/**
	 * Operation ids passed to fireOperationEvent: the update id after each media type, the asset
	 * id after the metadata and broken-link stages, and the folder id around the empty-folder
	 * pass.
	 */
	private static final String DELETE_UPDATE_ID = "DeleteUpdateId";

	private static final String DELETE_ASSET_ID = "DeleteAssetId";

	private static final String DELETE_EMPTY_FOLDERS_ID = "DeleteEmptyFoldersId";

	/**
	 * Per-instance listener registry. clone replaces it so that copies do not share listeners.
	 */
	private DeleteResultListenerSupport listenerSupport;

	/**
	 * Chosen in the constructor from configuration; package code can swap it through
	 * setDeleteMediaCommandFactory.
	 */
	private DeleteMediaCommandFactory deleteMediaCommandFactory;

	/**
	 * Null means deleteMedia uses the resolutions reported by the data model; otherwise this holds
	 * an unmodifiable copy.
	 */
	private Set<String> resolutions;

	/**
	 * Null means createMobFilterExpression adds no workspace filter.
	 */
	private Collection<String> workspaces;

	private boolean useAffinity;

	private boolean forceLockDeletion;

	/**
	 * Never null after construction: setSelector rejects null and stores an unmodifiable enum set.
	 */
	private Set<Selector> selector;

	/**
	 * Always in ASSET_TYPE_DELETE_ORDER order: either that list itself or a filtered copy of it.
	 */
	private Collection<AssetType> metaDataTypes;

	private Set<AssetType> mediaTypes;

	private boolean preflight;

	private boolean mediaOverride;

	private boolean metaDataOverride;

	private boolean includeReferencedAssets;

	private OmfDeletePolicy omfDeletePolicy;

	/**
	 * Must be set, through create or setDataSource, before the command runs.
	 */
	private DataSource dataSource;

	/**
	 * Strategy that supplies the data set for a run. createModel is package-private, so new
	 * sources can only be defined in this package. initMedia tells the source whether media
	 * information is needed.
	 */
	public abstract static class DataSource {
		abstract DeleteDataModel createModel(ResponseHandler responseHandler, boolean initMedia) throws CommandFailedException, OperationVetoException;
	}

	public static class ModelDataSource extends DataSource {

		private final DeleteDataModel model;

		/**
		 * Wraps a model that is already built and returns it unchanged on every call, so repeated
		 * runs share it.
		 */
		public ModelDataSource(DeleteDataModel model) {
			if (model == null) {
				throw new NullPointerException("model");
			}
			this.model = model;
		}

		@Override
		DeleteDataModel createModel(ResponseHandler responseHandler, boolean initMedia) throws CommandFailedException, OperationVetoException {
			// A model built without media data cannot serve a run whose selector includes MEDIA,
			// so the call fails at once.
			if (initMedia && !model.isMediaInitialized()) {
				throw new IllegalStateException("Media should be deleted but the initMedia flag of the model is false");
			}
			return model;
		}
	}

	/**
	 * Builds a fresh DeleteDataModel on every call from a fixed node list.
	 */
	public static class NodeDataSource extends DataSource {

		private final Collection<DbNode> nodes;

		private final boolean recursive;

		private final boolean includeReferenced;

		/**
		 * Shorter form that leaves referenced assets out.
		 */
		public NodeDataSource(Collection<? extends DbNode> nodes, boolean recursive) {
			this(nodes, recursive, false);
		}
		
		public NodeDataSource(Collection<? extends DbNode> nodes, boolean recursive, boolean includeReferenced) {
			if (nodes == null) {
				throw new NullPointerException("nodes");
			}
			// The copy means later changes to the caller's collection do not change what gets
			// deleted.
			this.nodes = Collections.unmodifiableCollection(new ArrayList<DbNode>(nodes));
			this.recursive = recursive;
			this.includeReferenced = includeReferenced;
		}

		@Override
		DeleteDataModel createModel(ResponseHandler responseHandler, boolean initMedia) throws CommandFailedException, OperationVetoException {
			return new DeleteDataModel(responseHandler, nodes, initMedia, recursive, includeReferenced);
		}

	}

	/**
	 * Seam for replacing real media deletion. create receives the media type and the resolutions
	 * that deleteMedia settled on.
	 */
	interface DeleteMediaCommandFactory {
		DeleteMediaAssetCmd create(AssetType type, Collection<String> resolutions);
	}

	/**
	 * Simulation factory, used when the simulateDeleteMedia configuration flag is true. Instead of
	 * removing media, it marks each file mob of the given master mobs offline and reports success.
	 */
	static class AlwaysSuccessDeleteMediaCommandFactory implements DeleteMediaCommandFactory {

		public static final AlwaysSuccessDeleteMediaCommandFactory instance = new AlwaysSuccessDeleteMediaCommandFactory();

		@Override
		public DeleteMediaAssetCmd create(final AssetType type, Collection<String> resolutions) {
			return new DeleteMediaAssetCmd(type, resolutions) {

				@Override
				public Integer execute(ResponseHandler responseHandler, Collection<? extends DbNode> nodes, DeleteResultListenerSupport result)
						throws CommandFailedException, OperationVetoException {
					// Sums the number of file mobs changed across all given nodes. For example,
					// two master mobs with 2 and 3 file mobs give 5.
					int count = 0;
					for (DbNode node : nodes) {
						count += setFileMobStateAll(responseHandler, result, type, node,
								/* online */false,
								/* remote */false);
					}
					return count;
				}

				/**
				 * Sets the file mob state for all file mobs of the given (master) mob to the given status.
				 */
				private int setFileMobStateAll(ResponseHandler handler, final DeleteResultListenerSupport result, final AssetType type, DbNode masterMob, final boolean online, final boolean remote)
						throws CommandFailedException, OperationVetoException {

					// A node that resolves to null counts as zero file mobs.
					masterMob = AvUtil.resolveNode(masterMob);

					if (masterMob != null) {
						// A MutableReference is used because the anonymous visitor cannot assign a
						// captured local variable.
						final MutableReference<Integer> count = MutableReference.valueOf(0);

						// get the fileMobs associated with the master mob (forward dependency)
						masterMob.dependencies().usage("Physical_Mob_Dependency").type(DependencyType.TYPE_FORWARD_LINK).foreach(handler, new AbstractVisitorCommand<Void>() {

							@Override
							public void visitDbItem(DbNode fmob) throws CommandFailedException, OperationVetoException {
								setFileMobState(result, type, fmob, online, remote);
								count.set(count.get() + 1);
							}
						});

						return count.get();
					} else {
						return 0;
					}
				}

				private void setFileMobState(DeleteResultListenerSupport result, AssetType type, DbNode fileMob, boolean online, boolean remote) throws CommandFailedException,
						OperationVetoException {
					Map<PropertyKey, Object> props = new HashMap<PropertyKey, Object>();
					// The status property holds the negated online flag, so online false stores
					// true. remote false clears the remote-direct flag.
					props.put(AvPropertyKeys.FILEMOBSTATUS, !online);
					props.put(AvPropertyKeys.REMOTEDIRECT, remote);

					fileMob.properties().setAll(props);

					// Result 0 counts as success, so CollectResultDeleteMediaListener records this
					// file mob's name.
					result.fireDeleteMediaResult(type, fileMob, 0);
				}
			};
		}
	}

	/**
	 * Production factory; it returns a plain DeleteMediaAssetCmd.
	 */
	static class DefaultDeleteMediaCommandFactory implements DeleteMediaCommandFactory {

		private static final DeleteMediaCommandFactory instance = new DefaultDeleteMediaCommandFactory();

		@Override
		public DeleteMediaAssetCmd create(AssetType type, Collection<String> resolutions) {
			return new DeleteMediaAssetCmd(type, resolutions);
		}
	}

	protected AvDeleteCommand() {
		// The configuration key is the class name plus ".simulateDeleteMedia", and it defaults to
		// false.
		boolean simulateDeleteMedia = Configuration.getInstance().getBoolean(AvDeleteCommand.class.getName() + ".simulateDeleteMedia", false);
		if (simulateDeleteMedia) {
			deleteMediaCommandFactory = AlwaysSuccessDeleteMediaCommandFactory.instance;
		} else {
			deleteMediaCommandFactory = DefaultDeleteMediaCommandFactory.instance;
		}
		resolutions = null;
		workspaces = null;
		useAffinity = false;
		forceLockDeletion = false;
		preflight = false;
		mediaOverride = false;
		metaDataOverride = false;
		includeReferencedAssets = false;
		// default: everything enabled except deleting empty folders
		selector = EnumSet.of(Selector.METADATA, Selector.MEDIA, Selector.LOCALCOPY, Selector.BROKEN_LINKS);
		metaDataTypes = ASSET_TYPE_DELETE_ORDER;
		// By default, media deletion covers every AssetType, while metadata follows the delete
		// order list.
		mediaTypes = Collections.unmodifiableSet(EnumSet.allOf(AssetType.class));
		omfDeletePolicy = OmfDeletePolicy.MXF_AND_OMF;

		this.listenerSupport = new DeleteResultListenerSupport(this);
	}

	/**
	 * Returns a command with default settings over the given source. Throws NullPointerException
	 * when dataSource is null.
	 */
	public static AvDeleteCommand create(DataSource dataSource) {
		AvDeleteCommand retVal = new AvDeleteCommand();
		retVal.setDataSource(dataSource);
		return retVal;
	}

	public Set<String> getResolutions() {
		return resolutions;
	}

	public void setResolutions(Collection<String> resolutions) {
		// Copies into a HashSet, which drops duplicates. Null restores the fallback to the model's
		// resolutions.
		this.resolutions = resolutions != null ? Collections.unmodifiableSet(new HashSet<String>(resolutions)) : null;
	}

	public void setWorkspaces(Collection<String> workspaces) {
		// Only wraps the caller's collection in an unmodifiable view, so later changes made by the
		// caller still show through here.
		this.workspaces = workspaces != null ? Collections.unmodifiableCollection(workspaces) : null;
	}

	public boolean isUseAffinity() {
		return useAffinity;
	}

	public void setUseAffinity(boolean useAffinity) {
		this.useAffinity = useAffinity;
	}

	public boolean isForceLockDeletion() {
		return forceLockDeletion;
	}

	public void setForceLockDeletion(boolean forceLockDeletion) {
		this.forceLockDeletion = forceLockDeletion;
	}

	public Set<Selector> getSelector() {
		return selector;
	}

	public void setSelector(Collection<Selector> selector) {
		if (selector == null) {
			throw new NullPointerException("selector");
		}
		// An empty collection yields an empty set, which turns every stage off.
		this.selector = createUnmodifiableCopy(selector);
	}

	public boolean isPreflight() {
		return preflight;
	}

	public void setPreflight(boolean preflight) {
		this.preflight = preflight;
	}

	public boolean isMediaOverride() {
		return mediaOverride;
	}

	public void setMediaOverride(boolean mediaOverride) {
		this.mediaOverride = mediaOverride;
	}

	public boolean isMetaDataOverride() {
		return metaDataOverride;
	}

	/**
	 * Set whether to include referenced assets.
	 */
	public void setIncludeReferencedAssets(boolean includeReferencedAssets) {
		this.includeReferencedAssets = includeReferencedAssets;
	}
	
	public boolean getIncludeReferencedAssets() {
		return includeReferencedAssets;
	}
	
	public void setMetaDataOverride(boolean metaDataOverride) {
		this.metaDataOverride = metaDataOverride;
	}

	public OmfDeletePolicy getOmfDeletePolicy() {
		return omfDeletePolicy;
	}

	public void setOmfDeletePolicy(OmfDeletePolicy omfDeletePolicy) {
		if (omfDeletePolicy == null) {
			throw new NullPointerException("omfDeletePolicy");
		}
		this.omfDeletePolicy = omfDeletePolicy;
	}

	public Collection<AssetType> getMetaDataTypes() {
		return metaDataTypes;
	}

	public void setMetaDataTypes(Collection<AssetType> assetTypesToDelete) {
		if (assetTypesToDelete == null) {
			throw new NullPointerException("typesToDelete");
		}
		// Result example: given [FOLDER_ASSET, SEQUENCE, MASTERCLIP, SEQUENCE], the stored list is
		// [SEQUENCE, MASTERCLIP, FOLDER_ASSET]. Duplicates collapse because each entry of the
		// order list is checked only once.
		this.metaDataTypes = new ArrayList<AssetType>();
		// We want to make sure that we always delete the assets from the Type array
		// even though the given assetTypesToDelete collection is not necessarily ordered.
		for (AssetType assetType : ASSET_TYPE_DELETE_ORDER) {
			if (assetTypesToDelete.contains(assetType)) {
				this.metaDataTypes.add(assetType);
			}
		}
	}

	public Set<AssetType> getMediaTypes() {
		return mediaTypes;
	}

	public void setMediaTypes(Collection<AssetType> mediaTypes) {
		if (mediaTypes == null) {
			throw new NullPointerException("mediaTypes");
		}
		this.mediaTypes = createUnmodifiableCopy(mediaTypes);
	}

	public DeleteResultListener[] getDeleteResultListeners() {
		return listenerSupport.getResultListeners();
	}

	public void addDeleteResultListener(DeleteResultListener resultListener) {
		if (resultListener == null) {
			throw new NullPointerException("resultListener");
		}
		listenerSupport.addDeleteResultListener(resultListener);
	}

	public void removeDeleteResultListener(DeleteResultListener resultListener) {
		listenerSupport.removeDeleteResultListener(resultListener);
	}

	private DeleteResultListenerSupport getListenerSupport() {
		return listenerSupport;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		if (dataSource == null) {
			throw new NullPointerException("dataSource");
		}
		this.dataSource = dataSource;
	}

	DeleteMediaCommandFactory getDeleteMediaCommandFactory() {
		return deleteMediaCommandFactory;
	}

	void setDeleteMediaCommandFactory(DeleteMediaCommandFactory deleteMediaCommandFactory) {
		if (deleteMediaCommandFactory == null) {
			throw new NullPointerException("deleteMediaCommandFactory");
		}
		this.deleteMediaCommandFactory = deleteMediaCommandFactory;
	}

	/**
	 * Builds the visitor that runs one full delete pass for each item it visits.
	 */
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {

			@Override
			public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
				// References are followed to their target, and the visit of that target starts the
				// delete pass.
				node.acceptOnTarget(this);
			}

			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// The visited node is not passed on; the data set comes from the data source.
				// MEDIA in the selector asks the source to load media information.
				DeleteDataModel dataSet = getDataSource().createModel(getHandler(), isDeleteMedia());
				if (!dataSet.isEmpty()) {
					// Preflight skips the local-copy and broken-link stages. Media still goes
					// through deleteMedia, with the preflight flag set on each delete command.
					if (isPreflight()) {
						deleteMedia(getHandler(), dataSet);
						deleteMetaDataPreFlight(getHandler(), dataSet);
						deleteFolderIfEmpty(getHandler(), dataSet);
					} else {
						// Media runs first and folders last, so a folder is checked for emptiness
						// only after the other stages have run over its contents. Local copies are
						// handled before metadata.
						deleteMedia(getHandler(), dataSet);
						deleteLocalCopy(getHandler(), dataSet);
						deleteMetaData(getHandler(), dataSet);
						deleteBrokenLink(getHandler(), dataSet);
						deleteFolderIfEmpty(getHandler(), dataSet);
					}
				}
			}
		};
	}

	/**
	 * Each stage test reads the current selector set. With the default set, isDeleteEmptyFolders
	 * is false.
	 */
	private boolean isDeleteEmptyFolders() {
		return getSelector().contains(Selector.EMPTY_FOLDERS);
	}

	private boolean isDeleteLocal() {
		return getSelector().contains(Selector.LOCALCOPY);
	}

	private boolean isDeleteMetaData() {
		return getSelector().contains(Selector.METADATA);
	}

	private boolean isDeleteMedia() {
		return getSelector().contains(Selector.MEDIA);
	}

	private boolean isDeleteBrokenLinks() {
		return getSelector().contains(Selector.BROKEN_LINKS);
	}

	@Override
	public AvDeleteCommand clone() {
		AvDeleteCommand clone = (AvDeleteCommand) super.clone();
		// Because the list of DeleteResultListeners is stored in
		// DeleteResultListenerSupport, the default clone method gives us a shallow
		// copy. The clone gets its own DeleteResultListenerSupport instance.
		clone.listenerSupport = new DeleteResultListenerSupport(clone);
		return clone;
	}

	@SuppressWarnings("deprecation")
	private void deleteMedia(ResponseHandler responseHandler, DeleteDataModel dataSet) throws CommandFailedException, OperationVetoException {
		if (!isDeleteMedia()) {
			return;
		}

		// An explicit resolution set wins; otherwise the model's own resolutions apply to every
		// media type.
		Collection<String> resolutions = getResolutions() != null ? getResolutions() : dataSet.getResolutions();

		// The status update after deleting can be turned off via configuration.
		boolean disableUpdateStatus = Configuration.getInstance().getBoolean(AvDeleteCommand.class.getName() + ".disableStatusUpdateAfterDelete", false);
		if (disableUpdateStatus) {
			LOG.log(Level.FINE, "Update media status is disabled");
		}

		// The collector is registered only for real runs, so preflight results never reach
		// updateMobGraph. The finally block removes it again.
		CollectResultDeleteMediaListener resultListener = new CollectResultDeleteMediaListener();
		try {
			if (!isPreflight()) {
				addDeleteResultListener(resultListener);
			}

			Map<AssetType, Integer> deleteCount = new HashMap<AssetType, Integer>();
			// Creates one delete command per media type, each set up from this command's flags and
			// the same mob filter expression. execute returns the number of items deleted, which
			// is stored per type.
			for (AssetType type : getMediaTypes()) {
				DeleteMediaAssetCmd deleteCmd = getDeleteMediaCommandFactory().create(type, resolutions);
				deleteCmd.setPreflight(isPreflight());
				deleteCmd.setOverrideReservation(isMediaOverride());
				deleteCmd.setUseAffinty(isUseAffinity());
				deleteCmd.setForceDeleteLocked(isForceLockDeletion());
				deleteCmd.setMobFilterExpression(createMobFilterExpression(getOmfDeletePolicy(), resolutions, workspaces));
				Integer itemsDeleted = deleteCmd.execute(responseHandler, dataSet.getNodes(type), getListenerSupport());
				deleteCount.put(type, itemsDeleted);

				// Fires a progress event with the update id after each type.
				responseHandler.fireOperationEvent(dataSet.getProjectNode(), DELETE_UPDATE_ID, 3);
			}

			// Runs after all types are done, so the collected file mob names cover the whole pass.
			if (!isPreflight() && !disableUpdateStatus) {
				updateMobGraph(responseHandler, resultListener, dataSet.getProjectNode());
			}

			// Only nodes of types that deleted something are refreshed, and nodes whose handle is
			// invalid are skipped. Flushing properties and firing an update event publishes the
			// changed state.
			for (AssetType type : getMediaTypes()) {
				if (deleteCount.get(type) > 0) {
					for (DbNode node : dataSet.getNodes(type)) {
						if (node.getHandle() != Handle.INVALID_HANDLE) {
							node.properties().flushAll();
							NodeEventModel.getInstance().fireNodeUpdatedEvent(node, 3);
						}
					}
				}
			}
		} finally {
			removeDeleteResultListener(resultListener);
		}
	}
	
	/**
	 * Combines the OMF policy's resolution filter with an optional workspace prefix. Null
	 * workspaces return the policy expression as it is. A null policy expression returns the
	 * workspace expression alone. With both, for example W and R, the result is W + ".*" + R.
	 */
	static String createMobFilterExpression(OmfDeletePolicy omfDeletePolicy, Collection<String> resolutions, Collection<String> workspaces) {
		String resolutionsExpression = omfDeletePolicy.getFilterExpression(resolutions);
		if (workspaces == null) {
			return resolutionsExpression;
		}
		if (resolutionsExpression == null) {
			return getWorkspaceFilterExpression(workspaces);
		}
		StringBuilder buf = new StringBuilder(getWorkspaceFilterExpression(workspaces));
		buf.append(".*");
		buf.append(resolutionsExpression);
		return buf.toString();
	}

	private static String getWorkspaceFilterExpression(Collection<String> workspaces) {
		// Builds a regex anchored at a path start of two backslashes or two slashes, then a server
		// name without separators, a separator, one of the workspaces and a closing separator. For
		// workspaces [A, B] the regex is ^(\\\\|//)[^\\/]+(\\|/)(A|B)(\\|/), which matches
		// //srv/A/. Names are inserted exactly as given.
		StringBuilder buf = new StringBuilder("^(\\\\\\\\|//)[^\\\\/]+(\\\\|/)(");
		// The first flag places '|' only between names. An empty collection leaves the group
		// empty: "()".
		boolean first = true;
		for (String workspace : workspaces) {
			if (!first) {
				buf.append('|');
			}
			buf.append(workspace);
			if (first) {
				first = false;
			}
		}
		buf.append(")(\\\\|/)");
		return buf.toString();
	}

	private void updateMobGraph(ResponseHandler responseHandler, CollectResultDeleteMediaListener resultListener, ProjectNode project) throws CommandFailedException, OperationVetoException {
		// Servers with the DELETE_UPDATES_RECURSIVELY capability skip this client-side refresh.
		if (!project.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.DELETE_UPDATES_RECURSIVELY)) {
			updateMobGraph(responseHandler, project, resultListener.getFileMobIds());
		}
	}

	/**
	 * Refreshes clip status after media deletion. File mob names lead to their master mobs, master
	 * mobs lead to the mobs that depend on them, and those nodes are found by name and updated.
	 */
	private static void updateMobGraph(ResponseHandler handler, ProjectNode project, Collection<String> fileMobIds) throws CommandFailedException, OperationVetoException {
		// No file mob was deleted, so there is nothing to update.
		if (fileMobIds.isEmpty()) {
			return;
		}
		Set<String> masterMobIds = new HashSet<String>();

		Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterMobInfos = new HashMap<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet>();

		List<FileMobInfo> info = new ArrayList<FileMobInfo>(fileMobIds.size());
		for (String s : fileMobIds) {
			info.add(new FileMobInfo(s));
		}
		FileMobInfoBulkResultGet fileMobInfos = GetFileMobInfoBulkCommand.create(info).execute(handler, project);
		for (FileMobInfoBulkResultGet.FileMobInfoResultGet result : fileMobInfos.getFileMobInfos().values()) {
			masterMobIds.addAll(result.getMasterMobIds());
		}

		masterMobInfos.putAll(getMasterMobInfo(handler, project, masterMobIds));

		Set<String> sequenceIds = new HashSet<String>();
		// A master mob with backward-dependent mobs adds those ids; one without them adds its own
		// id. For example, a master mob used by S1 and S2 adds S1 and S2, while an unused one adds
		// itself.
		for (MasterMobInfoBulkResultGet.MasterMobInfoResultGet result : masterMobInfos.values()) {
			List<String> sequences = result.getAbstractBackwardDependencyMobs();
			if (!sequences.isEmpty()) {
				sequenceIds.addAll(sequences);
			} else {
				sequenceIds.add(result.getMobId());
			}
		}

		// get nodes for sequences to update
		FindObjectsByNamesCommand find = FindObjectsByNamesCommand.create();
		find.setNames(sequenceIds);
		// exclude links
		find.setExclusionSet(Arrays.asList("link"));
		NodeGenerator nodesToUpdate = find.execute(handler, project);

		// update given nodes
		UpdateClipStatusCommand update = UpdateClipStatusCommand.create();
		// Turns the media indexer off and passes the master mob ids gathered above as the changed
		// set.
		update.setAllowUseMediaIndexer(false);
		update.setChangedMasterMobIds(masterMobIds);
		UpdateClipStatusCommand.updateEachNode(nodesToUpdate, handler, update);
	}

	/**
	 * Looks up master mob info in bulk, including dependencies, which updateMobGraph reads for the
	 * backward dependency mobs. An empty id set returns an empty map without running the command.
	 */
	private static Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> getMasterMobInfo(ResponseHandler handler, ProjectNode project, Set<String> masterMobIds)
			throws CommandFailedException, OperationVetoException {
		if (masterMobIds.isEmpty()) {
			return Collections.emptyMap();
		}
		List<MasterMobInfoGet> masterMobInfoGet = new ArrayList<MasterMobInfoGet>(masterMobIds.size());
		for (String masterMobId : masterMobIds) {
			masterMobInfoGet.add(new MasterMobInfoGet(project, masterMobId));
		}

		GetMasterMobInfoBulkCommand get = GetMasterMobInfoBulkCommand.create(masterMobInfoGet);
		get.setDoGetDependencies(true);
		MasterMobInfoBulkResultGet data = get.execute(handler, project);
		return data.getMasterMobInfos();
	}

	/**
	 * Destroys the broken-link nodes in the model. The asset event fires even when there were
	 * none.
	 */
	private void deleteBrokenLink(ResponseHandler responseHandler, DeleteDataModel dataSet) throws CommandFailedException, OperationVetoException {
		if (!isDeleteBrokenLinks()) {
			return;
		}
		Collection<? extends DbNode> moblist = dataSet.getNodes(AssetType.BROKEN_LINK);

		if (!moblist.isEmpty()) {
			DeleteBrokenLink deleteCmd = new DeleteBrokenLink();
			deleteCmd.execute(responseHandler, moblist, getListenerSupport());
		}
		responseHandler.fireOperationEvent(dataSet.getProjectNode(), DELETE_ASSET_ID, 1);
	}

	/**
	 * Removes folders that are empty after the other stages, deepest first. When the stage is off
	 * or there are no folders, no operation events fire.
	 */
	private void deleteFolderIfEmpty(ResponseHandler responseHandler, DeleteDataModel dataSet) throws CommandFailedException, OperationVetoException {
		if (!isDeleteEmptyFolders()) {
			return;
		}
		// Step 1) All folders are collected. Note that folders are collected from top to bottom.
		// It means that the root of this structure is the first item in the list.
		List<? extends FolderNode> folderList = dataSet.getFolders();
		if (folderList.isEmpty()) {
			return;
		}
		responseHandler.fireOperationEvent(dataSet.getProjectNode(), DELETE_EMPTY_FOLDERS_ID, folderList.size());

		// One destroy command is reused for all folders. Local copies go with a folder only when
		// LOCALCOPY is selected.
		DestroyCommand param = DestroyCommand.create();
		param.setRemovePolicy(RemovePolicy.ALWAYS);
		param.setDeleteLocal(isDeleteLocal());

		// Step 2) The folders are iterated from the end to the root of the list,
		// so that subfolders are deleted before their parents are checked.
		for (int i = folderList.size() - 1; i >= 0; i--) {
			FolderNode fn = folderList.get(i);

			// Folders whose handle is invalid, such as those already destroyed, are skipped.
			if (fn.getHandle().equals(Handle.INVALID_HANDLE)) {
				continue;
			}
			Boolean reserved = ReservedAttribute.getInstance().get(fn, false);
			// Reserved folders are reported with the failure code and left in place, unless
			// metadata override is on.
			if (reserved && !isMetaDataOverride()) {
				getListenerSupport().fireDeleteResult(AssetType.FOLDER_ASSET, fn, -1986461279);
			} else {
				// Preflight reports success without checking emptiness, so it can list folders
				// that a real run would keep.
				if (isPreflight()) {
					getListenerSupport().fireDeleteResult(AssetType.FOLDER_ASSET, fn, 0);
				} else {
					Children children = fn.children();
					// refresh the children before checking whether the folder is empty
					children.updateIfNeeded(false);
					// Non-empty folders are skipped without any result event.
					if (children.size() == 0) {
						param.execute(responseHandler, fn);
						getListenerSupport().fireDeleteResult(AssetType.FOLDER_ASSET, fn, 0);
					}
				}
			}
		}
		responseHandler.fireOperationEvent(dataSet.getProjectNode(), DELETE_EMPTY_FOLDERS_ID, false);
	}

	/**
	 * Report-only counterpart of deleteMetaData. For each selected type, in delete order, it
	 * reports per node whether deletion would pass the reservation check, without destroying
	 * anything.
	 */
	private void deleteMetaDataPreFlight(ResponseHandler responseHandler, DeleteDataModel dataSet) throws CommandFailedException, OperationVetoException {
		if (!isDeleteMetaData()) {
			return;
		}
		for (AssetType metaType : getMetaDataTypes()) {
			getMetaDataUsage(responseHandler, dataSet, metaType);
		}
	}

	/**
	 * Brackets each non-empty type with a start event carrying the node count and an end event,
	 * with one progress event per node in between.
	 */
	private void getMetaDataUsage(ResponseHandler responseHandler, final DeleteDataModel dataset, final AssetType type) throws CommandFailedException, OperationVetoException {
		Collection<DbNode> nodes = dataset.getNodes(type);
		if (!nodes.isEmpty()) {
			NodeListNodeCollection coll = new NodeListNodeCollection(nodes);
			responseHandler.fireOperationEvent(dataset.getProjectNode(), getOperationId(), nodes.size(), null, 4);
			// The reservation attribute's keys are requested on the collection before the visit.
			// Each node then reports 0, or the reserved code when it is reserved.
			coll.resolve(ReservedAttribute.getInstance().getKeys()).foreach(responseHandler, new Command<Void>() {

				// Counter local to the visitor. The post-increment makes the first progress value
				// 0.
				int count;

				@SuppressWarnings("boxing")
				@Override
				public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
					int errorCode;
					if (node instanceof ReferencedAssetNode) {
						// always return success for references
						errorCode = 0;
					} else {
						Boolean reserved = ReservedAttribute.getInstance().get(node, false);
						errorCode = reserved ? -1986461279 : 0;
					}
					getListenerSupport().fireDeleteResult(type, node, errorCode);
					handler.fireOperationProgressEvent(dataset.getProjectNode(), getOperationId(), count++);
					return null;
				}
			});

			responseHandler.fireOperationEvent(dataset.getProjectNode(), getOperationId(), false);
		}
	}

	/**
	 * Gathers the nodes of all selected metadata types into one ordered list for
	 * DeleteAvidAssetCmd, except folders, broken links and regular assets. Those three go through
	 * deleteFolderIfEmpty, deleteBrokenLink and DeleteNonAvidAsset.
	 */
	private void deleteMetaData(ResponseHandler responseHandler, DeleteDataModel dataSet) throws CommandFailedException, OperationVetoException {
		if (!isDeleteMetaData()) {
			return;
		}
		List<Pair<DbNode, AssetType>> moblist = new ArrayList<Pair<DbNode, AssetType>>();
		for (AssetType metaType : getMetaDataTypes()) {
			if (!AssetType.FOLDER_ASSET.equals(metaType) //
					&& !AssetType.BROKEN_LINK.equals(metaType) //
					&& !AssetType.REGULAR_ASSET.equals(metaType)) {
				// Each pair keeps the type with its node, and the list follows delete order.
				for (DbNode dbNode : dataSet.getNodes(metaType)) {
					moblist.add(Pair.valueOf(dbNode, metaType));
				}
			}
		}

		if (!moblist.isEmpty()) {
			DeleteAvidAssetCmd avidDelete = new DeleteAvidAssetCmd();
			avidDelete.setOverrideReservation(isMetaDataOverride());
			avidDelete.setIncludeReferencedAssets(getIncludeReferencedAssets());
			avidDelete.execute(responseHandler, moblist, getListenerSupport());
			responseHandler.fireOperationEvent(dataSet.getProjectNode(), DELETE_ASSET_ID, 1);
		}
		// Deal with the special case regular asset
		if (getMetaDataTypes().contains(AssetType.REGULAR_ASSET)) {
			Collection<DbNode> regularAssets = dataSet.getNodes(AssetType.REGULAR_ASSET);
			if (!regularAssets.isEmpty()) {
				DeleteNonAvidAsset regularDelete = new DeleteNonAvidAsset();
				// Local copies of regular assets are removed with them when LOCALCOPY is selected.
				// This is why deleteLocalCopy returns early when metadata is selected.
				regularDelete.setDeleteLocalCopy(isDeleteLocal());
				regularDelete.setOverrideReservation(isMetaDataOverride());
				regularDelete.execute(responseHandler, regularAssets, getListenerSupport());
				responseHandler.fireOperationEvent(dataSet.getProjectNode(), DELETE_ASSET_ID, 1);
			}
		}
	}

	/**
	 * Handles LOCALCOPY without METADATA: the regular asset nodes stay, and only their local
	 * copies are removed.
	 */
	private void deleteLocalCopy(ResponseHandler responseHandler, DeleteDataModel dataSet) throws CommandFailedException, OperationVetoException {
		if (!isDeleteLocal()) {
			return;
		}
		if (isDeleteMetaData()) {
			// The local copy is deleted together with the metadata
			// by DeleteNonAvidAsset in deleteMetaData.
			return;
		}
		// Gated on the metadata type list even though metadata deletion is off. For example,
		// selector {LOCALCOPY} with the default types removes the local copies of all regular
		// assets in the model.
		if (metaDataTypes.contains(AssetType.REGULAR_ASSET)) {
			Collection<? extends DbNode> regularAssets = dataSet.getNodes(AssetType.REGULAR_ASSET);
			DeleteLocalCopyCommand deleteLocal = DeleteLocalCopyCommand.create();
			Algorithms.fromCollection(regularAssets).foreach(responseHandler, deleteLocal);
		}
	}

	/**
	 * Destroys each broken link on its own, so a veto on one does not stop the rest.
	 */
	private static class DeleteBrokenLink {

		@SuppressWarnings("deprecation")
		public Void execute(final ResponseHandler responseHandler, Collection<? extends DbNode> nodes, DeleteResultListenerSupport result) throws CommandFailedException, OperationVetoException {
			if (nodes.isEmpty()) {
				return null;
			}

			DestroyCommand cmd = DestroyCommand.create();
			cmd.setRemovePolicy(RemovePolicy.ALWAYS);
			// The project is taken from the first node; the empty check above guarantees that a
			// first node exists.
			ProjectNode project = JXDKUtilities.getProjectNode(nodes.iterator().next());
			responseHandler.fireOperationEvent(project, "DeleteBrokenLink", nodes.size());
			try {
				for (DbNode node : nodes) {
					try {
						cmd.execute(responseHandler, node);
						result.fireDeleteResult(AssetType.BROKEN_LINK, node, 0);
					} catch (SingleOperationVetoException ex) {
						result.fireDeleteResult(AssetType.BROKEN_LINK, node, -1986461641);
					}
				}
			} finally {
				responseHandler.fireOperationEvent(project, "DeleteBrokenLink", false);
			}
			return null;
		}
	}

	/**
	 * Collects the names of file mobs whose media deletion reported result 0. deleteMedia
	 * registers it only for non-preflight runs and passes the names to updateMobGraph.
	 */
	private static class CollectResultDeleteMediaListener implements DeleteResultListener {
		private final Set<String> fileMobIds = new HashSet<String>();

		@Override
		public void deleteResult(DeleteResultEvent deleteResultEvent) throws CommandFailedException, OperationVetoException {
			// nothing, this listener is only for deleteMediaResult
		}

		@Override
		public void deleteMediaResult(DeleteResultEvent deleteMediaResultEvent) throws CommandFailedException, OperationVetoException {
			if (deleteMediaResultEvent.getResult() == 0) {
				fileMobIds.add(deleteMediaResultEvent.getNode().getName());
			}
		}

		public Set<String> getFileMobIds() {
			return fileMobIds;
		}
	}

	/**
	 * EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
	 * returns an immutable empty set instead.
	 */
	private static <E extends Enum<E>> Set<E> createUnmodifiableCopy(Collection<E> set) {
		if (set.isEmpty()) {
			return Collections.emptySet();
		} else {
			return Collections.unmodifiableSet(EnumSet.copyOf(set));
		}
	}

}

/*
 * Works out media availability for master clips, subclips and their file mobs. It sends the media
 * indexer connection a MasterClipInfo built from QM properties stored on the node, then merges the
 * answer with the file mob dependencies recorded in the database. Online coverage comes from the
 * indexer's per-track qualities. Resolutions and file mobs known only from database links are
 * added as offline or nearline. The work goes to a MediaIndexerDatabaseStatusLookup on the same
 * connection when QM properties are missing, the rate is nonstandard, or a subclip has no master
 * clip. getFileMobStatusEx reuses the master mob query and adds data source, channel and track
 * details, firing start and end operation events around each remote phase.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.qm.Coverage;
import com.dratetro.qm.DataDefinition;
import com.dratetro.qm.MasterClipInfo;
import com.dratetro.qm.MasterClipMediaAvailability;
import com.dratetro.qm.TrackID;
import com.dratetro.ummd.Global;
import com.dratetro.ummd.IUMMDQualityDescriptor;
import com.dratetro.ummd.NonstandardRateException;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDAudioQualityDescriptor;
import com.dratetro.ummd.UMMDChannel;
import com.dratetro.ummd.UMMDDataQualityDescriptor;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDException;
import com.dratetro.ummd.UMMDVideoQualityDescriptor;
import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.util.InterplayUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.security.DigestException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.TimeCodeNodeAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.MutableReference;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Uses the Quality Manager Information to find master mobs' and sub clips' status.
 */
public class QualityManagerLookup implements StatusLookup {

	private static final Logger LOG = Logger.getLogger(QualityManagerLookup.class.getName());

	/**
	 * Keys read from a master mob in one getAll call: the QM offset and source mob id, every track
	 * info key, and the edit-while-capture keys that queryMasterMobStatus checks.
	 */
	private static final List<PropertyKey> MASTER_MOB_PROP_LIST = 
		new ListBuilder<PropertyKey>()
			.add(AvPropertyKeys.QM_OFFSET_TO_SOURCE)
			.add(AvPropertyKeys.QM_SOURCE_MOBID)
			.addAll(TrackInfoAttribute.getInstance().getKeys())
			.addAll(EWCInProgressStatus.KEYS)
			.create();

	/**
	 * The same keys without the edit-while-capture ones, because subclip status never looks at
	 * them.
	 */
	private static final List<PropertyKey> SUB_CLIP_PROP_LIST = 
		new ListBuilder<PropertyKey>()
			.add(AvPropertyKeys.QM_OFFSET_TO_SOURCE)
			.add(AvPropertyKeys.QM_SOURCE_MOBID)
			.addAll(TrackInfoAttribute.getInstance().getKeys())
			.create();

	/**
	 * Shared by every query; getFileMobStatusEx casts it to DefaultMediaIndexerConnection, so that
	 * path works only with that concrete type.
	 */
	private final MediaIndexerConnection connection;

	/**
	 * Answers whenever the QM path cannot; it is built on the same connection, so both lookups
	 * query the same indexer.
	 */
	private final StatusLookup fallback;

	public QualityManagerLookup(MediaIndexerConnection connection) {
		if (connection == null) throw new NullPointerException("connection");
		this.connection = connection;
		this.fallback = new MediaIndexerDatabaseStatusLookup(connection);
	}

	private MediaIndexerConnection getConnection() {
		return connection;
	}

	/**
	 * Resolves each master mob on its own, so one mob falling back has no effect on the others;
	 * the result has the same size and order as the input.
	 */
	public List<MasterMobStatus> getMasterMobStatus(ResponseHandler handler, List<? extends Node> masterMobs) throws CommandFailedException, OperationVetoException {
		List<MasterMobStatus> result = new ArrayList<MasterMobStatus>(masterMobs.size());
		for (Node masterMob : masterMobs) {
			result.add(getMasterMobStatusSingleItem(handler, masterMob));
		}
		return result;
	}

	/**
	 * A null from queryMasterMobStatus (no QM properties) or a NonstandardRateException sends just
	 * this mob to the fallback, wrapped as a singleton list whose only element is taken.
	 */
	private MasterMobStatus getMasterMobStatusSingleItem(ResponseHandler handler, Node masterMob) throws CommandFailedException, OperationVetoException {
		masterMob = StatusLookupUtilities.checkAndResolveMasterMob(masterMob);
		MasterMobStatus result = null;
		try {
			result = queryMasterMobStatus(handler, masterMob);
		} catch (NonstandardRateException e) {
			LOG.log(Level.WARNING, "Rate not supported by MediaIndexer.", e);
		}
		if (result == null) {
			LOG.log(Level.FINE, "Falling back to database update.");
			result = fallback.getMasterMobStatus(handler, Collections.singletonList(masterMob)).get(0);
		}
		return result;
	}

	@Override
	public SubClipStatus getSubClipStatus(ResponseHandler handler, Node subClip) throws CommandFailedException, OperationVetoException {
		if (subClip == null) throw new NullPointerException("masterMob");
		if (!AvUtil.isSubClip(subClip)) throw new IllegalArgumentException(subClip + " isn't a subclip");

		try {
			PropertyMap subClipProps = subClip.properties().getAll(SUB_CLIP_PROP_LIST);
			String mimeType = ((DbNode) subClip).getMimeType();
			String usage = "";
			// Only sequences and subclips get a non-empty usage, which turns on the chain walk;
			// master clips, groups, motion and rendered effects and every other mime type keep the
			// empty value, so masterMob stays null and the fallback answers.
			if (AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE.equalsIgnoreCase(mimeType) ||
					AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP.equalsIgnoreCase(mimeType)) {
				
				usage = "Abstract_Mob_Dependency";
			}  
			else if (AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP.equalsIgnoreCase(mimeType) || 
						AvConstants.AB_PROPERTY_MIME_TYPE_GROUP.equalsIgnoreCase(mimeType) ||
						AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT.equalsIgnoreCase(mimeType) ||
						AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT.equalsIgnoreCase(mimeType)) {
					
				usage = "";
			}
			
			// The anonymous callback cannot assign a local variable, so the visited master clip
			// goes into this holder; if the walk visits several, each call overwrites the last.
			final MutableReference<Node> masterMobRef = MutableReference.valueOf(null);
			Node masterMob;
			if(usage.equals(""))
				masterMob = null;
			else {
				// Only master clip nodes are passed to the callback, and the offset, start and FPS
				// keys are fetched along the way because validateOffsetToSource reads exactly
				// those from the master clip.
				InterplayUtil.walkMobChain((DbNode) subClip, Filters.acceptMimeTypes(InterplayMimeType.MASTERCLIP), new Command<Void>() {
					@Override
					public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
						masterMobRef.set(node);
						return null;
					}
				}, false, new ListBuilder<PropertyKey>().add(AvPropertyKeys.QM_OFFSET_TO_SOURCE).add(PropertyKey.START).add(PropertyKey.FPS).create());
				masterMob = masterMobRef.get();
			}
			if (masterMob == null) {
				LOG.log(Level.WARNING, "Subclip " + DisplayNameAttribute.getInstance().get(subClip) + " (" + subClip.getName() + ") doesn't have a masterclip reference.");
				return fallback.getSubClipStatus(handler, subClip);
			}

			// If any QM property is missing, the PropertyNotSetException branch below logs it and
			// the method ends at the fallback.
			long offsetToSource = subClipProps.getLong(AvPropertyKeys.QM_OFFSET_TO_SOURCE);
			List<TrackInfo> tracks = TrackInfoAttribute.getInstance().getInternal(subClip, subClipProps);
			UMID umid = new UMID(subClipProps.getString(AvPropertyKeys.QM_SOURCE_MOBID));
			// The stored offset is first checked against the master clip's start timecode and may
			// be recomputed before the info is built.
			MasterClipInfo info = createMasterClipInfo(umid, validateOffsetToSource(offsetToSource, masterMob, subClip), tracks);
			// One info goes in, so element 0 is its availability.
			MasterClipMediaAvailability availability = connection.getClipsMediaAvailability(Collections.singletonList(info)).get(0);
			List<ResolutionStatus> resolutionStatus = new ArrayList<ResolutionStatus>();
			addOnlineResolutions(info, availability, resolutionStatus);
			addOfflineResolutions(handler, masterMob, resolutionStatus);
			
			// Subclip status keeps only the combined coverage, with no per-resolution or file mob
			// detail.
			return new SubClipStatus(new CoverageCombiner().combine(resolutionStatus));
		} catch (IOException e) {
			throw new CommandFailedException(e);
		} catch (UMMDException e) {
			throw new CommandFailedException(e);
		} catch (PropertyNotSetException e) {
			LOG.log(Level.FINE, "QM property not set. Probably a legacy clip.", e);
		} catch (NonstandardRateException e) {
			LOG.log(Level.FINE, "Rate not supported by media indexer.", e);
		}
		return fallback.getSubClipStatus(handler, subClip);
	}

	/**
	 * Keeps the stored offset when the master clip's own QM offset equals its start in frames;
	 * otherwise returns subclip start minus master start. Example: master start 3600 frames,
	 * subclip start 3750, master QM offset 0 gives 150; a master QM offset of 3600 keeps the
	 * stored value. Failing to build the timecode attribute or to read either timecode also keeps
	 * the stored offset.
	 */
	private long validateOffsetToSource(long offsetToSource, Node masterMob, Node subClip) {
		TimeCodeNodeAttribute start = null;
		long startMC, startSC;
		try {
			// FPS is read as a string and parsed into a Float; any exception here, such as a
			// missing or unparsable value, returns the stored offset unchanged.
			start = new TimeCodeNodeAttribute( PropertyKey.START, new Float(masterMob.properties().getString(PropertyKey.FPS)));
			startMC = Integer.MAX_VALUE;
			startSC = Integer.MAX_VALUE;
		} catch (Exception e) {
			return offsetToSource;
		}
		try {
			startMC = ((TimeCode)start.get(masterMob)).toFrames();
			startSC = ((TimeCode)start.get(subClip)).toFrames();
			// A missing master QM offset defaults to Integer.MAX_VALUE, so it matches only a start
			// of exactly that frame count, and the offset is then recomputed.
			if (masterMob.properties().getInt(AvPropertyKeys.QM_OFFSET_TO_SOURCE, Integer.MAX_VALUE) == startMC)
				return offsetToSource;
		} catch (CommandFailedException e) {
			return offsetToSource;
		}

		// Negative when the subclip starts before the master clip.
		return startSC - startMC;
	}


	/**
	 * Returns null instead of throwing when a QM property is missing; callers take null as the
	 * signal to fall back. The track list is taken from the already fetched map.
	 */
	private MasterClipInfo createMasterClipInfo(Node node, PropertyMap qualityManagerInfo) throws CommandFailedException, NonstandardRateException {
		try {
			List<TrackInfo> tracks = TrackInfoAttribute.getInstance().getInternal(node, qualityManagerInfo);
			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "Track information for {0} is {1}", new Object[] {node.getName(), tracks});

			long offsetToSource = qualityManagerInfo.getLong(AvPropertyKeys.QM_OFFSET_TO_SOURCE);

			UMID umid = new UMID(qualityManagerInfo.getString(AvPropertyKeys.QM_SOURCE_MOBID));
			return createMasterClipInfo(umid, offsetToSource, tracks);
		} catch (PropertyNotSetException e) {
			LOG.log(Level.FINE, "No QM information set for clip {0}. Probably a legacy clip.", node);
		}
		return null;
	}

	/**
	 * Track ids keep their list order. Length is the longest track's length, and rate is the last
	 * track's rate. Example: lengths 100 and 250 with rates 25 and 48000 give length 250 and rate
	 * 48000. An empty list gives length 0 and rate 0. Digest and IO failures from the constructor
	 * become CommandFailedException.
	 */
	private MasterClipInfo createMasterClipInfo(UMID umid, long offsetToSource, List<TrackInfo> tracks) throws CommandFailedException, NonstandardRateException {
		TrackID[] trackIds = new TrackID[tracks.size()];
		long length = 0;
		double rate = 0;
		for (int i = 0; i < tracks.size(); i++) {
			TrackInfo track = tracks.get(i);
			trackIds[i] = track.getTrackId();
			length = Math.max(length, track.getLength());
			rate = track.getRate();
		}

		try {
			return new MasterClipInfo(umid, trackIds, offsetToSource, length, rate);
		} catch (DigestException e) {
			throw new CommandFailedException(e);
		} catch (IOException e) {
			throw new CommandFailedException(e);
		}
	}

	/**
	 * Each linked file mob node's name is parsed as its UMID; the set collapses duplicate links.
	 */
	private Set<UMID> collectDatabaseFileMobIds(ResponseHandler handler, Node masterMob) throws CommandFailedException, OperationVetoException {
		final Set<UMID> fileMobids = new HashSet<UMID>();
		getFileMobReferences(masterMob).resolve(Arrays.asList(PropertyKey.NAME_DIRECT)).foreach(handler, new Command<Void>() {
			@Override
			public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
				fileMobids.add(new UMID(node.getName()));
				return null;
			}
		});
		return fileMobids;
	}

	/**
	 * Properties are read directly from the node in one call. The result is null only when
	 * createMasterClipInfo finds no usable QM data.
	 */
	private MasterMobStatus queryMasterMobStatus(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException, NonstandardRateException {
		final PropertyMap pmap = node.properties()
		.direct()
		.getAll(MASTER_MOB_PROP_LIST);
		
		MasterClipInfo info = createMasterClipInfo(node, pmap);
		try {
			if (info == null) return null;
			
			return queryMasterMobStatus(info, pmap, handler, node);
		} catch (RemoteException e) {
			throw new CommandFailedException(e);
		} catch (UMMDException e) {
			throw new CommandFailedException(e);
		}
	}

	/**
	 * Availability is fetched once and shared by every step. Database file mob ids are gathered
	 * first because queryFileMobStatus and addOfflineFileMobs both need them. Online resolutions
	 * must be added before addOfflineResolutions, which drops whatever the indexer already
	 * reported. File mob status must be built before addOfflineFileMobs appends the rest.
	 */
	private MasterMobStatus queryMasterMobStatus(MasterClipInfo info, PropertyMap pmap, ResponseHandler handler,
			Node node) throws CommandFailedException, OperationVetoException, UMMDException, RemoteException {
		LOG.log(Level.FINE, "Get QM information for master mob " + node.getName());

		MasterClipMediaAvailability availability = connection.getClipsMediaAvailability(Collections.singletonList(info)).get(0);
		List<ResolutionStatus> resolutionStatus = new ArrayList<ResolutionStatus>();
		// Edit-while-capture forces ONLINE in createMasterMobStatus, but resolutions and file mobs
		// are still computed in full.
		boolean editWhileCapture = EWCInProgressStatus.isEWCInProgress(pmap);
		if (editWhileCapture) LOG.log(Level.FINE, "Edit while capture is in progress. Clip will be displayed as online.");

		Set<UMID> databaseFileMobs = collectDatabaseFileMobIds(handler, node);
		addOnlineResolutions(info, availability, resolutionStatus);
		addOfflineResolutions(handler, node, resolutionStatus);
		List<FileMobStatus> fileMobStatus = queryFileMobStatus(handler, node, info, availability, databaseFileMobs);
		addOfflineFileMobs(fileMobStatus, databaseFileMobs);

		MasterMobStatus masterMobStatus = createMasterMobStatus(resolutionStatus, fileMobStatus, editWhileCapture);
		LOG.log(Level.FINEST, "Generated master mob status {0} of {1} using QM", new Object[] {masterMobStatus, node});

		return masterMobStatus;
	}

	/**
	 * Makes two passes over the tracks. The first gathers every audio resolution reported on any
	 * track. The second merges per-track coverage through StatusLookupUtilities and marks each
	 * audio resolution missing from an audio track as OFFLINE for that track. Example: A1 reports
	 * WAVE and PCM while A2 reports only WAVE, so PCM is combined as OFFLINE for A2. One status
	 * per resolution is then appended.
	 */
	private void addOnlineResolutions(MasterClipInfo info, MasterClipMediaAvailability availability,
			List<ResolutionStatus> resolutionStatus) throws UMMDException, RemoteException {
		Set<Resolution> audioResolutions = new HashSet<Resolution>();
		for (TrackID id : info.getTrackIDs()) {
			for (MasterClipMediaAvailability.AvailableQuality resolution : availability.getQualities(id)) {
				ResolutionStatus status = queryResolutionStatus(resolution);
				if (status.getResolution().isAudio()) {
					audioResolutions.add(status.getResolution());
				}
			}
		}
		if (LOG.isLoggable(Level.FINEST))
			LOG.log(Level.FINEST, "Audio resolutions are {0}", audioResolutions);
		
		Map<Resolution, MediaCoverage> combinedResolutions = new HashMap<Resolution, MediaCoverage>();
		Map<String, Map<Resolution, MediaCoverage>> resolutionPerTrack = new HashMap<String, Map<Resolution,MediaCoverage>>();
		for (TrackID id : info.getTrackIDs()) {
			// if the track is an audio track, all audio resolutions are set as offline and removed when found online
			Set<Resolution> offlineAudio = isAudio(id) ? new HashSet<Resolution>(audioResolutions) : Collections.<Resolution>emptySet();
			String track = id.toString();
			for (MasterClipMediaAvailability.AvailableQuality resolution : availability.getQualities(id)) {
				ResolutionStatus status = queryResolutionStatus(resolution);
				offlineAudio.remove(status.getResolution());
				StatusLookupUtilities.combineResolutionCoverage(resolutionPerTrack, combinedResolutions, status.getResolution(), status.getMediaCoverage(), track);
			}
			if (LOG.isLoggable(Level.FINEST) && isAudio(id))
				LOG.log(Level.FINEST, "Offline audio resolutions for track " + id + " are " + offlineAudio);
			for (Resolution offline : offlineAudio) {
				StatusLookupUtilities.combineResolutionCoverage(resolutionPerTrack, combinedResolutions, offline, MediaCoverage.OFFLINE, track);
			}
		}
		for (Map.Entry<Resolution, MediaCoverage> resolutionEntry : combinedResolutions.entrySet()) {
			resolutionStatus.add(new ResolutionStatus(resolutionEntry.getKey(), resolutionEntry.getValue()));
		}
	}

	/** Reverse engineers the datadef of a trackID using reflection. */
	private static boolean isAudio(TrackID id) {
		// Only the SOUND data definition counts as audio. A missing field or refused access raises
		// AssertionError.
		try {
			Field datadefField = TrackID.class.getDeclaredField("datadef");
			datadefField.setAccessible(true);
			DataDefinition dataDef = (DataDefinition) datadefField.get(id);
			return dataDef == DataDefinition.SOUND;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Edit-while-capture replaces the combined coverage with ONLINE; both lists are passed on
	 * unchanged.
	 */
	private MasterMobStatus createMasterMobStatus(List<ResolutionStatus> resolutionStatus, List<FileMobStatus> fileMobStatus, boolean editWhileCapture) {
		CoverageCombiner combiner = new CoverageCombiner();
		MediaCoverage mediaCoverage = editWhileCapture ? MediaCoverage.ONLINE : combiner.combine(resolutionStatus);
		return new MasterMobStatus(mediaCoverage, resolutionStatus, fileMobStatus);
	}

	/**
	 * Maps each resolution UID on the linked file mobs to whether every mob with that resolution
	 * is remote, drops resolutions already in the status list, and appends the rest. Example: two
	 * mobs with resolution X, one remote and one not, give false and so OFFLINE; both remote give
	 * NEARLINE.
	 */
	private void addOfflineResolutions(ResponseHandler handler, Node node,
			Collection<ResolutionStatus> resolutionStatus) throws CommandFailedException, OperationVetoException {
		final Map<Resolution, Boolean> databaseResolutions = new HashMap<Resolution, Boolean>();
		final List<PropertyKey> keys = Arrays.asList(AvPropertyKeys.RESOLUTIONUIDDIRECT, AvPropertyKeys.REMOTEDIRECT);
		getFileMobReferences(node).resolve(keys).foreach(handler, new Command<Void>() {
			@Override
			public Void execute(ResponseHandler handler, Node node)
					throws CommandFailedException, OperationVetoException {
				PropertyMap properties = node.properties().getAll(keys);
				// Integer.MAX_VALUE marks a missing UID; such mobs are only logged and add no
				// resolution.
				int uid = properties.getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, Integer.MAX_VALUE);
				if(uid != Integer.MAX_VALUE) {
					Resolution resolution = Resolutions.fromVCID(uid);
					boolean remote = properties.getBoolean(AvPropertyKeys.REMOTEDIRECT, false);
					Boolean fullRemote = databaseResolutions.get(resolution);
					// The first mob seen sets the flag, and each later mob ANDs its own flag in,
					// so a single non-remote mob makes the value false.
					fullRemote = (fullRemote == null ? remote : fullRemote && remote);
					databaseResolutions.put(resolution, fullRemote);
				} else {
					if(LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, "No resolution UID set for " + node);
					}
				}
				return null;
			}
		});
		if(LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Database resolutions: {0}", databaseResolutions);
		}

		// now remove resolutions already found by media indexer
		for (ResolutionStatus miStatus : resolutionStatus) {
			assert miStatus.getMediaCoverage() != MediaCoverage.OFFLINE;
			// Removing through the keySet view also removes the map entry.
			databaseResolutions.keySet().remove(miStatus.getResolution());
		}

		// remaining entries from database not found by media indexer
		for (Map.Entry<Resolution, Boolean> offlineResolution : databaseResolutions.entrySet()) {
			Resolution item = offlineResolution.getKey();
			Boolean allRemote = offlineResolution.getValue();
			MediaCoverage mediaCoverage = allRemote ? MediaCoverage.NEARLINE : MediaCoverage.OFFLINE;
			resolutionStatus.add(new ResolutionStatus(item, mediaCoverage));
		}
	}

	/**
	 * Copies the linked set so the caller's set is not changed. Each linked id missing from the
	 * status list is appended as already linked and marked for update, with no locator, size or
	 * resolution set here. When queryFileMobStatus returned early with an empty list, every linked
	 * mob is added here.
	 */
	private void addOfflineFileMobs(List<FileMobStatus> fileMobStatus, Set<UMID> linkedFileMobs) throws CommandFailedException, OperationVetoException {
		Set<UMID> databaseFileMobs = new HashSet<UMID>(linkedFileMobs);
		for (FileMobStatus miMob : fileMobStatus) {
			databaseFileMobs.remove(miMob.getFileMobId());
		}

		// remaining entries from database not found by media indexer
		for (UMID offlineMob : databaseFileMobs) {
			fileMobStatus.add(new FileMobStatus.Builder().setFileMobId(offlineMob).setUpdate(true).setAlreadyLinked(true).create());
		}
	}

	/**
	 * Converts the coverage first, so an unknown coverage throws even for an unknown type. Type 1
	 * is read as a video descriptor through its VCID, type 2 as audio and type 256 as data; the
	 * last two map from the first clip domain. Any other type returns null.
	 */
	private ResolutionStatus queryResolutionStatus(MasterClipMediaAvailability.AvailableQuality resolution) throws UMMDException, RemoteException {
		IUMMDQualityDescriptor qualityDescr = Global.getQualityDescriptor(resolution.qualityID);
		MediaCoverage mediaCoverage = convertCoverage(resolution.coverage);
		if(qualityDescr.getType() == 1) {
			return new ResolutionStatus(getVideoResolution((UMMDVideoQualityDescriptor) qualityDescr), mediaCoverage);
		} else if(qualityDescr.getType() == 2) {
			return new ResolutionStatus(getAudioResolution((UMMDAudioQualityDescriptor) qualityDescr, resolution.clipDomains.get(0)), mediaCoverage);
		} else if(qualityDescr.getType() == 256) {
			UMMDDataQualityDescriptor ummdDataQualityDescriptor = (UMMDDataQualityDescriptor) qualityDescr;
			return new ResolutionStatus(getDataResolution(ummdDataQualityDescriptor, resolution.clipDomains.get(0)), mediaCoverage);
		}
		return null;
	}

	/**
	 * Forward links with usage "Physical_Mob_Dependency"; collectDatabaseFileMobIds and
	 * addOfflineResolutions both read this same collection.
	 */
	private NodeCollection getFileMobReferences(Node masterMob) throws CommandFailedException {
		return masterMob.dependencies()
		.usage("Physical_Mob_Dependency")
		.type(DependencyType.TYPE_FORWARD_LINK);
	}

	/**
	 * Sends one bulk command for all ids, run against the master mob's parent, keyed by UMID
	 * string. The result follows input order, and an entry is true only when the bulk result holds
	 * a node for that id.
	 */
	private List<Boolean> queryFileMobExistenceInDatabase(ResponseHandler handler, Node masterMob, List<UMID> fileMobIds) throws CommandFailedException, OperationVetoException {
		Collection<FileMobInfo> mobs = new ArrayList<FileMobInfo>(fileMobIds.size());
		for (UMID id : fileMobIds) {
			mobs.add(new FileMobInfo(id.toString()));
		}
		FileMobInfoBulkResultGet mobState = GetFileMobInfoBulkCommand.create(mobs).execute(handler, masterMob.getParent());
		List<Boolean> result = new ArrayList<Boolean>(fileMobIds.size());
		for (UMID id : fileMobIds) {
			FileMobInfoBulkResultGet.FileMobInfoResultGet info = mobState.getFileMobInfos().get(id.toString());
			result.add(info != null && info.getNode() != null);
		}
		return result;
	}

	/**
	 * Per file mob, the size and domain found at its index in the quality's parallel lists,
	 * together with the quality that reported it.
	 */
	private static class LookupFileMobInfo {
		public final long clipSize;
		public final long domain;
		public final MasterClipMediaAvailability.AvailableQuality quality;
		
		public LookupFileMobInfo(long clipSize, long domain, MasterClipMediaAvailability.AvailableQuality quality) {
			this.clipSize = clipSize;
			this.domain = domain;
			this.quality = quality;
		}
	}
	
	/**
	 * Collects file mob ids from every quality of every track. Each mob's size and domain are
	 * taken from the same index in fmobIDs, clipSizes and clipDomains, so those lists must line
	 * up. If the indexer reports none, returns an empty list without looking up the linked mobs.
	 * Otherwise the two remote lookups return lists aligned by index with fileMobIds.
	 */
	private List<FileMobStatus> queryFileMobStatus(
			ResponseHandler handler, Node node, MasterClipInfo info,
			MasterClipMediaAvailability availability, Set<UMID> linkedFileMobs)
			throws RemoteException, UMMDException, CommandFailedException, OperationVetoException {
		List<UMID> fileMobIds = new ArrayList<UMID>();
		Map<UMID, LookupFileMobInfo> mobInfo = new HashMap<UMID, LookupFileMobInfo>();
		for (TrackID id : info.getTrackIDs()) {
			for (MasterClipMediaAvailability.AvailableQuality resolution : availability.getQualities(id)) {
				// addAll keeps duplicates, so an id listed under two qualities gets two status
				// entries, while mobInfo keeps the info of the last one seen.
				fileMobIds.addAll(resolution.fmobIDs);
				for (int i = 0; i < resolution.fmobIDs.size(); ++i) {
					UMID mobId = resolution.fmobIDs.get(i);
					mobInfo.put(mobId, 
							new LookupFileMobInfo(resolution.clipSizes.get(i), resolution.clipDomains.get(i), resolution));
				}
			}
		}
		if (fileMobIds.isEmpty()) return new ArrayList<FileMobStatus>();

		// Linked-only ids have no mobInfo entry, so createFileMobStatus gives them size -1 and no
		// resolution.
		for (UMID id : linkedFileMobs) {
			if (!fileMobIds.contains(id))
				fileMobIds.add(id);
		}
		List<String> locators = connection.getPathByUMID(fileMobIds);
		List<Boolean> existsInDb = queryFileMobExistenceInDatabase(handler, node, fileMobIds);
		List<FileMobStatus> fileMobStatus = new ArrayList<FileMobStatus>(fileMobIds.size());
		for (int i = 0; i < fileMobIds.size(); ++i) {
			UMID fileMobID = fileMobIds.get(i);
			String locator = locators.get(i);
			boolean inDb = existsInDb.get(i);
			boolean alreadyLinked = linkedFileMobs.contains(fileMobID);
			fileMobStatus.add(createFileMobStatus(mobInfo.get(fileMobID), locator, fileMobID, inDb, alreadyLinked));
		}
		return fileMobStatus;
	}

	private FileMobStatus createFileMobStatus(
			LookupFileMobInfo mobInfo,
			String locator, UMID fileMobID, boolean existsInDb, boolean alreadyLinked)
			throws UMMDException, RemoteException {
		// The update flag mirrors existence in the database. Video qualities set sample rate and
		// bit depth to -1; audio takes both from its descriptor; data takes only the sample rate.
		// Unknown types are logged and get no resolution.
		FileMobStatus.Builder builder = new FileMobStatus.Builder();
		builder.setFileMobId(fileMobID);
		builder.setUpdate(existsInDb);
		if (mobInfo != null) {
			IUMMDQualityDescriptor qualityDescr = Global.getQualityDescriptor(mobInfo.quality.qualityID);
			if(qualityDescr.getType() == 1) {
				UMMDVideoQualityDescriptor videoQualityDescr = (UMMDVideoQualityDescriptor) qualityDescr;
				builder.setSampleRate(-1L);
				builder.setBitDepth(-1);
				builder.setResolution(getVideoResolution(videoQualityDescr));
			} else if(qualityDescr.getType() == 2) {
				UMMDAudioQualityDescriptor audioQualityDescr = (UMMDAudioQualityDescriptor) qualityDescr;
				builder.setSampleRate(audioQualityDescr.getSampleRate().longValue());
				builder.setBitDepth(audioQualityDescr.getBitDepth());
				builder.setResolution(getAudioResolution(audioQualityDescr, mobInfo.domain));
			} else if(qualityDescr.getType() == 256) {
				UMMDDataQualityDescriptor dataQualityDescriptor = (UMMDDataQualityDescriptor) qualityDescr;
				builder.setSampleRate(dataQualityDescriptor.getSampleRate().longValue());
				builder.setResolution(getDataResolution(dataQualityDescriptor, mobInfo.domain));
			} else {
				LOG.warning("unknown quality descriptor type: " + qualityDescr.getType());
			}
			builder.setFileSize(mobInfo.clipSize);
		} else {
			builder.setFileSize(-1);
		}
		if (locator != null) {
			builder.setLocator(locator);
		}
		// Reads the locator back from the builder, so coverage is ONLINE exactly when the builder
		// holds a locator.
		builder.setMediaCoverage(builder.getLocator() != null ? MediaCoverage.ONLINE : MediaCoverage.OFFLINE);
		builder.setAlreadyLinked(alreadyLinked);
		return builder.create();
	}

	// Video clips have resolution info inside quality descriptor
	private Resolution getVideoResolution(UMMDVideoQualityDescriptor videoQualityDescr) {
		return Resolutions.fromVCID(videoQualityDescr.getVcid());
	}

	// Audio clips don't have resolution info, so it is derived from the domain and the compression flag
	private static Resolution getAudioResolution(UMMDAudioQualityDescriptor ummdAudioQualityDescriptor, long domain)
			throws RemoteException {
		Resolution result;
		// Two domain values map to WAVE; a third picks MPEG-1 Layer II or PCM by the compression
		// flag; a fourth maps to AIFC; any other throws IllegalArgumentException.
		if(domain == 268435457 || domain == 268435464) {
			result = Resolutions.fromVCID(VCID_WAVE);
		} else if (domain == 268435460) {
			if (isCompressed(ummdAudioQualityDescriptor)) {
				result = Resolutions.fromVCID(VCID_MPEG1LAYER2);
			} else {
				result = Resolutions.fromVCID(VCID_PCM);
			}
		} else if(domain == 268435458) {
			result = Resolutions.fromVCID(VCID_AIFC);
		} else {
			throw new IllegalArgumentException("Unknown audio quality " + ummdAudioQualityDescriptor.getDescription(0x800000));
		}
		if (LOG.isLoggable(Level.FINEST))
			LOG.log(Level.FINEST, "Mapped audio quality with domain " + domain + " and flags " + ummdAudioQualityDescriptor.getFlags() + " to resolution " + result.getDisplayName());
		return result;
	}
	
	
	/**
	 * Only the domain decides: one value maps to VBC, and every other domain, including the one
	 * tested first, maps to ANC.
	 */
	private Resolution getDataResolution(UMMDDataQualityDescriptor ummdDataQualityDescriptor, long domain) {
		Resolution result;
		if(domain == 536870913) {
			result = Resolutions.fromVCID(VCID_DATA_ANC);
		} else if (domain == 536870912) {
			result = Resolutions.fromVCID(VCID_DATA_VBC);
		} else {
			result = Resolutions.fromVCID(VCID_DATA_ANC);
		}
		return result;
	}

	/**
	 * Example: flags 3 has bit 2 set and counts as compressed; flags 4 does not.
	 */
	private static boolean isCompressed(UMMDAudioQualityDescriptor ummdAudioQualityDescriptor) {
		return (ummdAudioQualityDescriptor.getFlags() & 2) != 0;
	}

	/**
	 * Any constant other than these three raises AssertionError, so the indexer must report only
	 * these three.
	 */
	private MediaCoverage convertCoverage(Coverage coverage) {
		switch (coverage) {
		case NEARLINE: return MediaCoverage.NEARLINE;
		case ONLINE: return MediaCoverage.ONLINE;
		case PARTIAL: return MediaCoverage.PARTIAL;
		default: throw new AssertionError("Unknown coverage " + coverage);
		}
	}

	/**
	 * Resolution ids the audio mapper passes to Resolutions.fromVCID, in the same way as video
	 * VCIDs.
	 */
	private static final int VCID_MPEG1LAYER2 = -5;
	private static final int VCID_WAVE = -3;
	private static final int VCID_PCM = -4;
	private static final int VCID_AIFC = -2;
	
	/**
	 * Resolution ids the data mapper passes to Resolutions.fromVCID.
	 */
	private static final int VCID_DATA_ANC = -51;
	private static final int VCID_DATA_VBC = -50;

	@Override
	public Map<UMID, FileMobStatusEx> getFileMobStatusEx(
			ResponseHandler handler, Node masterClip)
			throws CommandFailedException, OperationVetoException {
		// Throws ClassCastException if the connection is another MediaIndexerConnection
		// implementation.
		final DefaultMediaIndexerConnection connection = (DefaultMediaIndexerConnection) getConnection();
		masterClip = StatusLookupUtilities.checkAndResolveMasterMob(masterClip);
		final PropertyMap pmap = masterClip.properties()
		.direct()
		.getAll(MASTER_MOB_PROP_LIST);
		
		MasterClipInfo clipInfo;
		try {
			// The end event fires only if the call in between returns; an exception skips it.
			handler.fireOperationEvent(masterClip, "DataSourceLookup.GetTracksChannels", true);
			clipInfo = createMasterClipInfo(masterClip, pmap);
			handler.fireOperationEvent(masterClip, "DataSourceLookup.GetTracksChannels", false);
		} catch (NonstandardRateException e1) {
			throw new CommandFailedException(e1);
		}
		
		if (clipInfo == null) {
			LOG.info("no info found for master clip " + masterClip.getName());
			return Collections.emptyMap();
		}
		final TrackID[] trackIDs = clipInfo.getTrackIDs();
		final UMMDChannel[] channels = clipInfo.getChannels();
		// Track ids and channels are paired by index, so their counts must match.
		if (trackIDs.length != channels.length) {
			throw new IllegalStateException("invalid track channal for master clip trackIDs " + trackIDs + " channels " + channels);
		}
		// Channels returned by getChannelsFromId are looked up here; one without an entry is
		// skipped with a warning.
		Map<UMMDChannel, TrackID> channelTrackIDs = new HashMap<UMMDChannel, TrackID>();
		for (int i = 0; i < trackIDs.length; ++i) {
			channelTrackIDs.put(channels[i], trackIDs[i]);
		}
		
		
		try {
			handler.fireOperationEvent(masterClip, "DataSourceLookup.GetFilemobsResolutions", true);
			// Reuses the full master mob query, so file mobs known only from the database are
			// included too.
			MasterMobStatus masterStatus = queryMasterMobStatus(clipInfo, pmap, handler, masterClip);
			handler.fireOperationEvent(masterClip, "DataSourceLookup.GetFilemobsResolutions", false);
			if (masterStatus.getFileMobStatus().size() == 0) {
				LOG.info("no file mob found for master mob " + masterClip.getName());
				return Collections.emptyMap();
			}
			// Keyed by id, so a second status for the same id replaces the first.
			Map<UMID, FileMobStatus> statuses = new HashMap<UMID, FileMobStatus>();
			for (FileMobStatus status : masterStatus.getFileMobStatus()) {
				statuses.put(status.getFileMobId(), status);
			}
			Set<UMID> filemobIds = statuses.keySet();
			LOG.finest("found file mobs " + filemobIds);

			handler.fireOperationEvent(masterClip, "DataSourceLookup.GetDatasources", true);
			// One list per file mob; only the first data source in each list is used, and empty or
			// null lists are skipped.
			List<?>[] dataSources = connection.getDataSrouceByUMID(new ArrayList<UMID>(filemobIds));
			handler.fireOperationEvent(masterClip, "DataSourceLookup.GetDatasources", false);
			
			if (dataSources == null || dataSources.length == 0) {
				throw new IllegalStateException("no data source found for file mobs " + filemobIds);
			}
			LOG.finest("found data sources " + dataSources);
			String sourceid = pmap.getString(AvPropertyKeys.QM_SOURCE_MOBID);
			Map<UMID, FileMobStatusEx> results = new HashMap<UMID, FileMobStatusEx>();
			for (List<?> list : dataSources) {
				if (list == null || list.size() <= 0) {
					continue;
				}
				UMMDDataSource dsrc = (UMMDDataSource) list.get(0);
				UMID fmobid = dsrc.m_fmobid;
				IUMMDQualityDescriptor qual = Global.getQualityDescriptor(dsrc.m_qid);
				if (qual == null) {
					throw new IllegalStateException("no quality descriptor found for qid: " + dsrc.m_qid);
				}
				FileMobStatus status = statuses.get(fmobid);
				if (status == null) {
					throw new IllegalStateException("no status for fmobid of data source: " + fmobid);
				}
				Collection<?>[] collection = connection.getChannelsFromId(Collections.singletonList(fmobid));
				if (collection.length == 0 || collection[0].size() == 0) {
					throw new IllegalStateException("no channel found for fmobid " + fmobid);
				}
				UMMDChannel channel = (UMMDChannel) collection[0].iterator().next();
				String channelid = channel.getId().toString();
				TrackID trackID = channelTrackIDs.get(channel);
				if (trackID == null) {
					LOG.warning("no trackid found for channel: " + channel + ", fmobid: " + fmobid.toString());
					continue;
				}
				// Audio track numbers are raised by one and others are left as read. Example:
				// physical number 0 on an audio track gives 1.
				String track = getTrack(trackID);
				int trackNum = getTrackNum(trackID);
				if (track.equals("A")) {
					++trackNum;
				}
				// For audio, offset, start and duration are converted from samples to video
				// frames; for other types they pass through.
				long offset = getSample(qual, dsrc.m_offset);
				long start = getSample(qual, dsrc.m_start);
				long duration = getSample(qual, dsrc.m_duration);
				float fps = getFps(qual);
				String qualityid = dsrc.m_qid.toString();
				boolean dropframe = 0L != (dsrc.m_planes & 0x2000000L);
				UMID originalFmobid = dsrc.m_originalFMobID;
				FileMobStatusEx statusEx = new FileMobStatusEx(sourceid, status, track, trackNum, channelid, fps, offset, start, duration, dropframe, qualityid, originalFmobid);
				results.put(fmobid, statusEx);
			}
			// Fills in a null value for every file mob that got no extended status, so the key set
			// always equals the master status ids.
			for (UMID filemobid : filemobIds) {
				if (!results.containsKey(filemobid)) {
					results.put(filemobid, null);
				}
			}
			return results;
		} catch (RemoteException e) {
			throw new CommandFailedException(e);
		} catch (UMMDException e) {
			throw new CommandFailedException(e);
		}
	}

	private int getTrackNum(TrackID trackID) {
		// Reads the private field physTrkNum and unboxes it; a missing field or refused access
		// raises AssertionError.
		try {
			Field datadefField = TrackID.class.getDeclaredField("physTrkNum");
			datadefField.setAccessible(true);
			return (Integer) datadefField.get(trackID);
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private String getTrack(TrackID track) {
		// PICTURE maps to "V", SOUND to "A", and every other definition to "D".
		DataDefinition definition = track.getDataDefinition();
		if (definition == DataDefinition.PICTURE) return "V";
		if (definition == DataDefinition.SOUND) return "A";
		return "D";
	}
	
	private float getFps(IUMMDQualityDescriptor qual) throws UMMDException {
		// Audio descriptors (type 2) report their video frame rate; all other types report their
		// sample rate. Example: audio at 48000 Hz with a 25 fps video rate gives 25.
		Rate rate = null;
		rate = qual.getSampleRate();
		if (2 == qual.getType()) {
			UMMDAudioQualityDescriptor aqual = (UMMDAudioQualityDescriptor) qual;
			Rate vrate = aqual.getVideoFrameRate();
			rate = vrate;
		}
		
		return rate.floatValue();
	}

	private long getSample(IUMMDQualityDescriptor qual, long sample) throws UMMDException {
		// For audio, converts a sample count to video frames as sample × video rate ÷ sample rate.
		// Example: 96000 samples at 48000 Hz and 25 fps give 50. Other types return the value
		// unchanged.
		Rate rate = qual.getSampleRate();
		if (2 == qual.getType()) {
			UMMDAudioQualityDescriptor aqual = (UMMDAudioQualityDescriptor) qual;
			Rate vrate = aqual.getVideoFrameRate();
			double sample2 = sample;
			sample2 *= vrate.doubleValue();
			sample2 /= rate.doubleValue();
			// Adding 0.5 before truncation rounds halves up for non-negative values, so 12.5
			// frames becomes 13.
			sample = (long) (sample2 + 0.5); // rounding
		}
		
		return sample;
	}
}

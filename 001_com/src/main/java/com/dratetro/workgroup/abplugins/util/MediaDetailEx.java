/*
 * Collects media counts and sizes for each profile from a selection of nodes. filterItems is the
 * entry point: processMediaDetail walks the selection with MoveMediaVisitor, gets master clips and
 * rendered effects through SequenceBulkWalker, drops offline file mobs while acceptOnlyOnline is
 * set, and then fills the caller's profile map in place. For each master clip, a finder chosen
 * from the profile's resolution picks file mobs. Each picked file mob that passes the workspace
 * check and has not been counted yet adds to a MediaDetailsItem keyed by resolution UID. Rendered
 * effects are totalled in one item of the first profile's list, and file assets in one NAV item.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobUsage;
import com.dratetro.workgroup.abplugins.commands.SequenceBulkWalker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

public class MediaDetailEx {
	private static final Logger LOG = Logger.getLogger(MediaDetailEx.class.getName());
	protected static final String AUDIO_LABEL = "Audio";
	/**
	 * Serves as the VCID of the item that totals rendered effects; getMediaDetailsItem matches on
	 * VCID, so a real resolution UID equal to this value would share that item.
	 */
	protected static final String EFFECTSID = "-9";
	/**
	 * Serves as the VCID of the item that totals file assets, with the same sharing rule as
	 * EFFECTSID.
	 */
	protected static final String NAVID = "0";
	
	protected final List<Node> selectedNodes;
	/**
	 * These properties are resolved on each file mob collection before they are read, so the
	 * format, size, resolution UID and locator reads later in this class work on loaded values.
	 */
	protected Collection<PropertyKey> propertyKeys;
	
	
	protected NodeFilter nodeFilter;
	
	/**
	 * While true, both verifyOnline and verifyOnlineEx skip any file mob entry that reports itself
	 * offline.
	 */
	protected boolean acceptOnlyOnline = true;
	
 	public MediaDetailEx(List<Node> selectedNodes, NodeFilter nodeFilter) {
		super();
		this.selectedNodes = selectedNodes;
		this.propertyKeys = Arrays.asList(new PropertyKey[] { 
				AvPropertyKeys.FILEMOBFORMATDIRECT, 
				AvPropertyKeys.FILEMOBSIZEDIRECT, 
				AvPropertyKeys.TRACKTYPEDIRCT,
				AvPropertyKeys.RESOLUTIONUIDDIRECT,
				AvPropertyKeys.FILEMOBAFFINITYDIRECT,
				AvPropertyKeys.FILE_MOB_LOCATORDIRECT
		});
		this.nodeFilter = nodeFilter;
	}

	
	
	
	/**
	 * A missing locator defaults to "", which splits into one segment and so falls through to
	 * false in the static overload.
	 */
	protected boolean matchWorkspace(ProfileKey profile, Node filemob) throws CommandFailedException {
		String locator = filemob.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "");
		
		return matchWorkspace(profile.workspace, locator);
	}
	
	// True when the locator does not lie on the given workspace (compared as UNC path or as workspace name)
	protected static boolean matchWorkspace(String profileWS, String locator) {
		// Backslashes become slashes on both sides, so "\\srv\ws\a.mxf" splits into "", "", "srv",
		// "ws", "a.mxf": five items, server at index 2 and workspace at index 3. A profile
		// workspace that starts with a slash is compared with "//srv/ws", and any other value is
		// compared with "ws", ignoring case. Locators with four or fewer segments return false.
		String forwardSlashedPath = profileWS.replace("\\", "/");
		String forwardSlashedLocator = locator.replace("\\", "/");
		String [] itemArray = forwardSlashedLocator.split("/");
		if (itemArray.length > 4) {
			if (forwardSlashedPath.startsWith("/")) {
				String uncFromLocator = "//" + itemArray[2] + "/" + itemArray [3];
				return !forwardSlashedPath.toLowerCase().equals(uncFromLocator.toLowerCase());
			} else {
				String wsFromLocator = itemArray [3];
				return !forwardSlashedPath.toLowerCase().equals(wsFromLocator.toLowerCase());
			}
		}
		
		return false;
	}
		
	
	/**
	 * Any resolution other than the three keywords, which are matched ignoring case, is treated as
	 * a display name that video file mobs must equal.
	 */
	protected MediaDetailUtil.MediaDetailFinder getFinder(ProfileKey profileKey) {
		MediaDetailUtil.MediaDetailFinder result;
		
		if ("Highest".equalsIgnoreCase(profileKey.resolution)) {
			result =  new MediaDetailUtil.FinderForHighest(profileKey.audioIncluded);
		} else if ("Lowest".equalsIgnoreCase(profileKey.resolution)) {
			result = new MediaDetailUtil.FinderForLowest(profileKey.audioIncluded);
		} else if ("All".equalsIgnoreCase(profileKey.resolution)) {
			result = new MediaDetailUtil.FinderForALL(profileKey.audioIncluded);
		} else {
			result = new MediaDetailUtil.MediaDetailFinder(profileKey.resolution, profileKey.audioIncluded);
		}
		
		return result;
	}
	/**
	 * Runs every profile's finder over one master clip's file mobs and returns the accepted count
	 * from the last profile iterated, which is 0 when profiles is empty. A file mob is counted
	 * only when matchWorkspace returns true and it is still present in masterFileMobMap.
	 */
	protected int matchClipsByProfile(
			Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles, 
			List<DbNode> filemob, 
			Map<String, DbNode> masterFileMobMap) throws CommandFailedException {
		int numberOfClipsAccepted = 0;
		
		
		
		for (Map.Entry<ProfileKey, ArrayList<MediaDetailsItem>> entry: profiles.entrySet()) {
			// A new finder is built per profile and per call because getResult accumulates
			// numberOfVideo and audioOnly in the finder.
			MediaDetailUtil.MediaDetailFinder finder = getFinder(entry.getKey()); 
			List<DbNode> resultList = finder.getResult(filemob);
			// An audio-only clip counts every returned node, while a clip with video counts only
			// the matched videos; for example, no matching video gives 0.
			numberOfClipsAccepted = finder.isAudioOnly() ? resultList.size() : finder.numberOfVideo;
			
			for (DbNode fileMob : resultList) {
				if (matchWorkspace(entry.getKey(), fileMob)) {
					String VCID = fileMob.properties().getString(AvPropertyKeys.RESOLUTIONUIDDIRECT);
					String format = fileMob.properties().getString(AvPropertyKeys.FILEMOBFORMATDIRECT, "");
					String fileMobID = fileMob.getName(); 
					// Removing the entry makes each file mob count at most once across all
					// profiles and master clips, and a file mob already counted by an earlier
					// profile is skipped.
					DbNode theFileMob = masterFileMobMap.remove(fileMobID);
					if (theFileMob != null) {
						MediaDetailsItem mediaDetailsItem = getMediaDetailsItem (entry.getValue(), VCID, format);
						updateMediaDetail(mediaDetailsItem, fileMob);
					}
				}
			}
		}
		return numberOfClipsAccepted;
	}
	
	/**
	 * Keeps the order of idList and silently drops IDs with no resolved node, such as offline file
	 * mobs that verifyOnlineEx left out.
	 */
	protected List<DbNode> getFileMobsByIDs(Map<String, DbNode> fileMobMaps, List<String> idList) {
		List<DbNode> result = new ArrayList<DbNode>(idList.size());
		for (String id:idList) {
			DbNode fileMob = fileMobMaps.get(id);
			if (fileMob != null) {
				result.add(fileMob);
			}
		}
		return result;
	}
	protected void populateMasterClips(
		ResponseHandler responseHandler, 
		Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles, 
		Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterClipsList, 
		Map<String, DbNode> fileMobMaps) throws CommandFailedException, OperationVetoException {
		
		Collection<MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterInfoList = 
				masterClipsList.values();
		
		for (MasterMobInfoBulkResultGet.MasterMobInfoResultGet masterMobInfoResultGet:masterInfoList) {
			List<String> fileMobIDList = masterMobInfoResultGet.getFileMobs();
			
			List<DbNode> fileMobs = getFileMobsByIDs(fileMobMaps, fileMobIDList);
			// A master clip with no resolved file mobs is skipped without calling
			// triggerMasterClipNotMatchError.
			if (fileMobs.size() == 0) {
				continue;
			}
			
			// Only a zero accepted count from matchClipsByProfile is reported.
			if (0 == matchClipsByProfile(profiles, fileMobs, fileMobMaps)) {
				triggerMasterClipNotMatchError(masterMobInfoResultGet);
			}
		}
		
	}
	
	/**
	 * Protected hook that only logs at FINE here; subclasses can override it to report unmatched
	 * master clips differently.
	 */
	protected void triggerMasterClipNotMatchError(MasterMobInfoBulkResultGet.MasterMobInfoResultGet masterMobInfoResultGet) {
		LOG.log(Level.FINE, "master clip not match=" + masterMobInfoResultGet.getMobId());
	}
	
	protected void populateNAV(
		Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles, int totalFileAsset, long totalFileAssetSize) 
			throws CommandFailedException{
		
		// With no file assets, no NAV item is created in any profile.
		if (totalFileAsset == 0) {
			return;
		}
		
		for (Map.Entry<ProfileKey, ArrayList<MediaDetailsItem>> entry: profiles.entrySet()) {
			// Only the first profile in map iteration order with fileAssetIncluded set receives
			// the totals; the return stops later profiles from being filled.
			if (entry.getKey().fileAssetIncluded) {
				MediaDetailsItem navMediaItem = getMediaDetailsItem(
						entry.getValue(), 
							NAVID, 
							AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
				// The totals are assigned rather than added, so a NAV item that already exists is
				// overwritten.
				navMediaItem.totalFile = totalFileAsset;
				navMediaItem.totalMediaSize = totalFileAssetSize;
				
				return;
			}
		}
	}
	
	/**
	 * Returns the fourth slash-separated segment, so "\\srv\ws\clip" gives "ws", or null when the
	 * path has four or fewer segments.
	 */
	protected String getWSName(String unc) {
		String path = unc.replace("\\", "/");
		
		String [] itemArray = path.split("/");
		if (itemArray.length > 4) {
			return itemArray [3]; 
		}
		
		return null;
	}
	
	/**
	 * The order matters. The visitor fills clipList and the file asset totals, getMasters then
	 * fills masterClipSet, and the master clips' file mobs are filtered and resolved before
	 * populateMasterClips reads them. After that, rendered effects and file assets are added.
	 */
	protected void processMediaDetail(
			ResponseHandler responseHandler, 
			List<Node> selectedNodes, 
			Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles) 
		throws CommandFailedException, OperationVetoException {
		
		// The project is taken from the first selected node, so the selection must not be empty.
		ProjectNode project = JXDKUtilities.getProjectNode(selectedNodes.get(0));
		ArrayList<Node> clipList = new ArrayList<Node> (selectedNodes.size());
		ArrayList<Node> NAVList = new ArrayList<Node> ();
		MediaDetailUtil.MoveMediaVisitor moveMediaVisitor = new MediaDetailUtil.MoveMediaVisitor(nodeFilter, clipList, NAVList);
		
		
		LOG.fine("MediaDetail::masterClipSet selectedNodes=" + selectedNodes.size());
		Algorithms.fromCollection(selectedNodes).foreach(responseHandler, moveMediaVisitor);
		LOG.fine("MediaDetail::masterClipSet selectedNodes visitor done");
		
		SequenceBulkWalker.SequenceBulkWalkerResultGet masterClipSet = getSequenceBulkWalkerResultGet();
		
		SequenceBulkWalker sequenceBulkWalker = new SequenceBulkWalker();
		
		sequenceBulkWalker.getMasters(responseHandler, clipList, masterClipSet);
		
		Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterclips = masterClipSet.getResultMap(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP);
		
		LOG.fine("MediaDetail::masterClipSet master clip=" + masterclips.size());
		
		List<MasterMobUsage.FileMobEntry> fileMobsEntry = sequenceBulkWalker.getFiles(responseHandler, project, masterclips);

		Map<String, DbNode> masterClipsFileMobList = new HashMap<String, DbNode> ();
		
		// Fills masterClipsFileMobList with online, resolved file mobs keyed by name;
		// populateMasterClips removes entries from it as they are counted.
		verifyOnlineEx(responseHandler, masterClipsFileMobList, fileMobsEntry);
		LOG.fine("MediaDetail::masterClipSet verifyOnline master clip in=" + fileMobsEntry.size() + " out=" + masterClipsFileMobList.size());
		populateMasterClips(responseHandler, profiles, masterclips, masterClipsFileMobList);
		
		Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> rendereffects = masterClipSet.getResultMap(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
		LOG.fine("masterClipSet renderedeffects=" + rendereffects.size());
		populateRenderedEffectsEx(responseHandler, profiles, 
			sequenceBulkWalker.getFiles(responseHandler, project, rendereffects));
		
		// Integer division by 1024 truncates, so a total of 3000 becomes 2.
		populateNAV(profiles, moveMediaVisitor.totalFileAsset, moveMediaVisitor.totalFileAssetSize/1024);
		
	}
	
	protected SequenceBulkWalker.SequenceBulkWalkerResultGet getSequenceBulkWalkerResultGet() {
		return new SequenceBulkWalker.SequenceBulkWalkerResultGet();
	}
	
	/**
	 * Adds file mobs without resolving their properties; the caller resolves them afterwards.
	 */
	protected void verifyOnline(ArrayList<DbNode> fileMobList, List<MasterMobUsage.FileMobEntry> fileMobsEntry) {
		for(MasterMobUsage.FileMobEntry fileMobEntry:fileMobsEntry) {
			if (acceptOnlyOnline && !fileMobEntry.isOnline()) {
				continue;
			}
			
			fileMobList.add(fileMobEntry.getFileMob());
		}
	}
	
	protected void verifyOnlineEx(
			ResponseHandler responseHandler, 
			final Map<String, DbNode> fileMobList, 
			List<MasterMobUsage.FileMobEntry> fileMobsEntry) 
				throws CommandFailedException, OperationVetoException {
		ArrayList<DbNode> nodelist = new ArrayList<DbNode> ();

		for(MasterMobUsage.FileMobEntry fileMobEntry:fileMobsEntry) {
			if (acceptOnlyOnline && !fileMobEntry.isOnline()) {
				continue;
			}
			
			nodelist.add(fileMobEntry.getFileMob());
		}
		
		// Resolving the property keys loads them in bulk before the nodes are stored in the map.
		NodeCollection masterCollection = 
				new NodeListNodeCollection(nodelist).resolve(
					this.propertyKeys
				);		
		
		masterCollection.foreach(responseHandler, new Command<Void>() {

			@Override
			public Void execute(ResponseHandler handler, Node filemob)
					throws CommandFailedException, OperationVetoException {
				// Nodes are keyed by name, so two file mobs with the same name leave only the last
				// one visited.
				fileMobList.put(filemob.getName(), (DbNode)filemob);
				return null;
			}
		});
	}
	
	/**
	 * Settings for one output profile. No equals or hashCode is defined, so a map of profiles
	 * matches keys by instance identity.
	 */
	public static class ProfileKey {
		protected final String workspace;
		protected final String resolution;
		protected final boolean audioIncluded;
		protected boolean fileAssetIncluded = false;
		protected String destinationServer;
		
		public ProfileKey(String resolution, String workspace, boolean audioIncluded) {
			super();
			this.workspace = workspace;
			this.resolution = resolution;
			this.audioIncluded = audioIncluded;
		}
		
		public String getResolution() {
			return resolution;
		}

		public String getWorkspace() {
			return workspace;
		}

		public boolean isAudioIncluded() {
			return audioIncluded;
		}

		public boolean isFileAssetIncluded() {
			return fileAssetIncluded;
		}
		
		public String getDestinationServer() {
			return destinationServer;
		}

		public void setDestinationServer(String destinationServer) {
			this.destinationServer = destinationServer;
		}

		public void setFileAssetIncluded(boolean fileAssetIncluded) {
			this.fileAssetIncluded = fileAssetIncluded;
		}
		
	}
	
	 /**
	  * Running totals for one resolution UID within a profile. This is an inner class, so
	  * instances need an enclosing MediaDetailEx, and its totals are changed directly by
	  * updateMediaDetail and populateNAV.
	  */
	 public class MediaDetailsItem {
		 	public long totalMediaSize = 0;
		 	public int totalFile = 0;

		 	public final String VCID;
		 	public final String resolution;
		 	private ArrayList<String> affinityIDList = new ArrayList<String>();
		 	protected ArrayList<Node> fileMobList = new ArrayList<Node>();
		
	        public MediaDetailsItem(String VCID, String resolution) {
	        	this.VCID = VCID;
	        	this.resolution = resolution;
	        }
	        
	        /**
	         * contains makes this a linear scan, which keeps the list free of duplicates.
	         */
	        public void addFileMob(Node fileMob) {
	        	if (!this.fileMobList.contains(fileMob)) {
	        		this.fileMobList.add(fileMob);
	        	}
	        }
	        
	        public List<Node> getFileMobsList() {
	        	return this.fileMobList;
	        }
	        
	        public void addAffinityID(String affinityID) {
	        	if (!this.affinityIDList.contains(affinityID)) {
	        		this.affinityIDList.add(affinityID);
	        	}
	        }
	        
	        public String getDisplayName() {
	        	return resolution;
	        }
	        
	        public ArrayList<String> getIDList() {
	        	return this.affinityIDList;
	        }
	        
	    }
	 
	 public NodeFilter getNodeFilter() {
		 return this.nodeFilter;
	 }
	 
	 public void setNodeFilter(NodeFilter nodeFilter) {
		 this.nodeFilter = nodeFilter;
	 }

	 /**
	  * Runs the whole collection over the selected nodes with a new ResponseHandler; a null map is
	  * rejected before any work starts.
	  */
	 public void filterItems (Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles)
		throws CommandFailedException, OperationVetoException {
		 if (profiles == null) {
			 throw new IllegalArgumentException();
		 }
		 
		 processMediaDetail(new ResponseHandler(), this.selectedNodes, profiles);
	 }
	 
	 /**
	  * Finds the item by VCID, ignoring case, with a linear scan. If none exists, it creates and
	  * appends one whose display name is the given format, so later calls with the same VCID reuse
	  * it.
	  */
	 protected MediaDetailsItem getMediaDetailsItem (
	    		ArrayList<MediaDetailsItem> itemList, String VCID, String format) {
	    	
	    	Iterator<MediaDetailsItem> iter = itemList.iterator();
	    	while(iter.hasNext()) {
	    		MediaDetailsItem element = iter.next();
	    		if (element.VCID.equalsIgnoreCase(VCID)) {
	    			return element;
	    		}
	    	}
	    	
	    	MediaDetailsItem newItem = new MediaDetailsItem(VCID, format);
	    	itemList.add(newItem);
	    	
	    	return newItem;
	    }
	 
	 /**
	  * A missing size property adds 0, but the file count still rises by one.
	  */
	 protected void updateMediaDetail(MediaDetailsItem newItem, Node filemob) throws CommandFailedException {
      	long mediaSize = filemob.properties().getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, 0);
      	
      	newItem.totalFile++;
      	newItem.totalMediaSize += mediaSize;
    }
	 
	 /**
	  * Every online rendered effect file mob is totalled in a single EFFECTSID item in the first
	  * profile's list, in map iteration order, without any workspace check or finder.
	  */
	 protected void populateRenderedEffectsEx(
	 	ResponseHandler responseHandler, 
			Map<ProfileKey, ArrayList<MediaDetailsItem>> profiles, List<MasterMobUsage.FileMobEntry> reffectFileMobsEntry) 
	 	throws CommandFailedException, OperationVetoException{
	
		ArrayList<DbNode> rEffectsFileMobList = new ArrayList<DbNode>();	
		
		verifyOnline(rEffectsFileMobList, reffectFileMobsEntry);
		
		LOG.fine("MediaDetail::masterClipSet verifyOnline renderedeffects in=" + reffectFileMobsEntry.size() + " out=" + rEffectsFileMobList.size());
		NodeCollection renderCollection = new NodeListNodeCollection(rEffectsFileMobList).resolve(propertyKeys);
		
		// With an empty profile map there is nowhere to put the totals, so nothing is recorded.
		if (!profiles.values().iterator().hasNext()) {
			return;
		}				
		
		final MediaDetailsItem newItem = getMediaDetailsItem(
	    			profiles.values().iterator().next(), 
	    			EFFECTSID, AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
		
		renderCollection.foreach(responseHandler, 
			new Command <Void> () {
				@Override
				public Void execute(ResponseHandler handler, Node filemob)
						throws CommandFailedException, OperationVetoException {
					updateMediaDetail(newItem, filemob);
					
					return null;
				}
			});
			
		}
}

/*
 * Chooses which file mobs of a master clip count toward a profile, and walks a node tree to gather
 * the clips to inspect. MediaDetailFinder and its subclasses classify each file mob as video,
 * ancillary or other by its resolution UID, and keep counters across a single getResult call.
 * MoveMediaVisitor recurses through folders, collects accepted files and links for master clip
 * lookup, and totals accepted version-controlled files.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.filters.NodeFilter;

public class MediaDetailUtil {
	 
	/**
	 * Starting bounds for ranking searches: FinderForHighest starts at the upper value and
	 * FinderForLowest at the lower one, so a ranking equal to or beyond the starting bound is
	 * never accepted.
	 */
	protected static final int lowestRankingItem =   999999;
	protected static final int highestRankingItem = -999999;

	private MediaDetailUtil()
	{
	 // Class without instance
	}
	
	/**
	 * getResult changes numberOfVideo and audioOnly, so one instance should serve one getResult
	 * call.
	 */
	public static class MediaDetailFinder {
	    	private String resolution;
	    	
	    	public int numberOfVideo = 0;
	    	public boolean audioIncluded;
	    	public boolean ancillaryIncluded;
	    	public boolean audioOnly = true;
	    	
	    	public MediaDetailFinder(String resolution, boolean audioIncluded) {
	    		this.audioIncluded = audioIncluded;
	    		this.resolution = resolution;
	    		this.ancillaryIncluded = true;
	    	}
	    	
	    	public MediaDetailFinder(String resolution, boolean audioIncluded, boolean ancillaryIncluded) {
	    		this.audioIncluded = audioIncluded;
	    		this.resolution = resolution;
	    		this.ancillaryIncluded = ancillaryIncluded;
	    	}
	    	
	    	public int getNumberOfVideo() {
	    		return this.numberOfVideo;
	    	}
	    	
	    	/**
	    	 * Videos are added only when their display name equals the resolution, ignoring case.
	    	 * Example: videos A and B plus one audio mob, with the finder set to A, give A and the
	    	 * audio. With the finder set to C, no video matches, so audioOnly is false and
	    	 * numberOfVideo is 0, and the result is empty.
	    	 */
	    	public List<DbNode> getResult(List<DbNode> filemobList) throws CommandFailedException {
	    		ArrayList<DbNode> result = new ArrayList<DbNode>();
	    		ArrayList<DbNode> audioList = new ArrayList<DbNode>(); 
	    		ArrayList<DbNode> ancillaryList = new ArrayList<DbNode> ();
	    		for (DbNode filemob : filemobList) {
	    			if (isVideo(filemob)) {
		    			this.audioOnly = false;
		    			int VCID = filemob.properties().getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT);
		    			Resolution item = Resolutions.fromVCID(VCID);
		    			
		    			addVideo(result, filemob, item);
	    			} else if (isAncillary(filemob)) {
	    				
	    				if (this.ancillaryIncluded) {
	    					ancillaryList.add(filemob);
	    				}
	    			} else if (this.audioIncluded){
	    				audioList.add(filemob);
	    			} 
	    		}
	    		
	    		
				// Audio and ancillary mobs are kept only when a video matched or the clip has no
				// video at all.
				if (this.numberOfVideo > 0 || this.audioOnly) {
	    			result.addAll(audioList);
	    		}
	    		
				if (this.numberOfVideo > 0 || this.audioOnly) {
					result.addAll(ancillaryList);
				}
	    		return result;
	    	}
	    	
	    	public boolean isAudioOnly() {
	    		return this.audioOnly;
	    	}
	    	
	    	protected void addVideo(ArrayList<DbNode> result, DbNode filemob, Resolution item) {
	    		if (item.getDisplayName().equalsIgnoreCase(this.resolution)) {
	    			this.numberOfVideo++;
		    		result.add(filemob);
	    		}
	    	}
	    	
	    	protected boolean isVideo(DbNode filemob) throws CommandFailedException {
	    		int VCID = filemob.properties().getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, 0);
	    		Resolution item = Resolutions.fromVCID(VCID);
	    		
	    		return Resolutions.IS_VIDEO.evaluate(item);
	    	}
	    	
	    	protected boolean isAncillary(DbNode filemob) throws CommandFailedException {
	    		int VCID = filemob.properties().getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, 0);
	    		Resolution item = Resolutions.fromVCID(VCID);
	    		
	    		return Resolutions.IS_ANCILLARY.evaluate(item);
	    	}
	    	
	    	protected boolean isAudio(DbNode filemob) throws CommandFailedException {
	    		int VCID = filemob.properties().getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT, 0);
	    		Resolution item = Resolutions.fromVCID(VCID);
	    		
	    		return Resolutions.IS_AUDIO.evaluate(item);
	    	}
	    }
	    
	    /**
	     * Keeps every video, plus ancillary mobs and other mobs according to the flags, with no
	     * condition on whether any video was found.
	     */
	    public static class FinderForALL extends MediaDetailFinder {
	    	public FinderForALL(boolean audioIncluded) {
	    		super("", audioIncluded);
	    	}
	    	
	    	public List<DbNode> getResult(List<DbNode> filemobList) throws CommandFailedException {
	    		ArrayList<DbNode> result = new ArrayList<DbNode>();
	    		
	    		for (DbNode filemob : filemobList) {
	    			
	    			if (isVideo(filemob)) {
	    				this.audioOnly = false;
	    				this.numberOfVideo++;
	    				result.add(filemob);
	    			} else if (isAncillary(filemob)) {
	    				if (ancillaryIncluded) {
	    					result.add(filemob);
	    				}
	    			} else if (audioIncluded) {
	    				result.add(filemob);
	    			} 
	    				
	    		}
	    		
	    		return result;
	    	}
	    }
	    
	    /**
	     * Starts at the low bound and accepts only larger rankings, so rankings 5, 2 and 7 keep
	     * the mob ranked 7.
	     */
	    public static class FinderForLowest extends FinderForHighest {
	    	public FinderForLowest(boolean audioIncluded) {
	    		super(audioIncluded);
	    		this.currentRanking = highestRankingItem;
	    	}
	    	
	    	@Override
	    	protected boolean accept(int itemRanking) {
	    		return this.currentRanking < itemRanking;
	    	}

	    }

	    /**
	     * Keeps one video, the one with the smallest ranking: rankings 5, 2 and 7 keep 2. On a
	     * tie, the first mob stays because accept uses a strict comparison.
	     */
	    public static class FinderForHighest extends  MediaDetailFinder {
	    	protected int currentRanking = MediaDetailUtil.lowestRankingItem;
	    	
	    	public FinderForHighest(boolean audioIncluded) {
	    		super("", audioIncluded);
	    	}
	    	protected void addVideo(ArrayList<DbNode> result, DbNode filemob, Resolution item) {
	    		int itemRanking = item.getRanking();
	    		
	    		if (accept (itemRanking)) {
	    			this.currentRanking = itemRanking;
	    			// Clearing removes only earlier videos, because audio and ancillary mobs are
	    			// appended after the loop in getResult.
	    			result.clear();
	    			result.add(filemob);
	    			this.numberOfVideo = 1;
	    		}
	    	}
	    	
	    	protected boolean accept(int itemRanking) {
	    		return this.currentRanking > itemRanking;
	    	}
	    }
	    
	    
	    /**
	     * Collects the clips to look up into clipList and totals file assets. Nodes that fail
	     * nodeFilter are ignored, and counts keep growing if the visitor is reused.
	     */
	    public static class MoveMediaVisitor extends AbstractVisitorCommand<Void> {
			private final NodeFilter nodeFilter;
			private final List<Node> clipList;
			private final List<Node> NAVList;

			public int totalFileAsset = 0;
			public long totalFileAssetSize = 0;
			
			public MoveMediaVisitor(NodeFilter nodeFilter, List<Node> clipList, List<Node> NAVList) {
				this.nodeFilter = nodeFilter;
				this.clipList = clipList;
				this.NAVList = NAVList;
			}
			
			@Override
			public void visitAbstractAssetFolder(AbstractAssetFolderNode node)
					throws CommandFailedException, OperationVetoException {
				visitVersionControlFolder(node);
			}
	
			@Override
			public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException,
					OperationVetoException {
				getHandler().fireOperationEvent(node, "", true);
				
				// The filter's keys are resolved together with the name, MIME type and size that
				// the visit methods and filter read, before the children are visited with this
				// same visitor.
				HashSet<PropertyKey> c = new HashSet<PropertyKey>(nodeFilter.getKeys());
				c.add(PropertyKey.DISPLAY_NAME_FORWARD);
				c.add(PropertyKey.MIMETYPE_FORWARD);
				c.add(PropertyKey.SFSZ_DIRECT);
		
				// Only direct children are loaded here, and deeper levels are reached when the
				// visitor meets each child folder.
				node.children().direct().resolve(c).foreach(getHandler(), this);
			}
	
			@Override
			public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException,
					OperationVetoException {
				if(nodeFilter.accept(node)) {
					clipList.add(node);
				}
			}
			
			/**
			 * Version-controlled files add only to the totals and never to clipList; a missing
			 * size adds 0.
			 */
			@Override
			public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException,
					OperationVetoException {
				if(nodeFilter.accept(node)) {
					this.totalFileAsset++;
					// The size is read as a long and accumulated into a long.
					this.totalFileAssetSize += node.properties().getLong(PropertyKey.SFSZ_DIRECT, 0L);
				}
			}
			
			@Override
			public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
				if(!nodeFilter.accept(node)) {
					return;
				}
				
				clipList.add(node);
			}
		}
}

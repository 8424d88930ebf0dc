/*
 * Computes a media status for a set of mobs and stores it on each mob as attributes.
 * computeMediaStatus first gives every mob a status collection filled from its locators, and
 * gathers the distinct formats in resolutionSet. It then walks the dependency tree depth first
 * from the primary mob. For each mob, the per-format statuses and the overall status are merged
 * with values from its database node, found in mmobInfoMap by AAFID string, and the result is
 * stored under MEDIASTATUS. The collection subclasses set the overall-status rule for each kind of
 * clip.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Log;

    public class MediaStatusUtil
{
	/**
	 * updateStatus stores its property map on each mob under this attribute name. MOBSTATUS names
	 * the mob's MediaStatusCollection, which initClips sets and the walk reads.
	 */
	public static final String MEDIASTATUS = "_MEDIASTATUS";    //$NON-NLS-1$
	private static final String MOBSTATUS = "_MOBSTATUS";    //$NON-NLS-1$
	// Distinct resolution formats seen across the locators of all processed clips.
    protected ArrayList resolutionSet = new ArrayList();

	public MediaStatusUtil()
	{
	}

	/**
	 * Every mob must be initialised before the walk, because walkList reads each dependant's
	 * MOBSTATUS and updateStatus iterates the full resolutionSet. If several mobs have primary
	 * "1", the last one becomes the root. If none does, no MEDIASTATUS attribute is written.
	 */
	public void computeMediaStatus(ArrayList mobList, Map mmobInfoMap) throws CommandFailedException
	{
		mob primary = null;
		Iterator iter = mobList.iterator();
		while (iter.hasNext())
		{
			mob element = (mob) iter.next();
			if ("1".equals((String) element.getInternalAttr("primary")))
				primary = element;
			initClips(element, mmobInfoMap);
		}
		walkList(primary, mmobInfoMap);
	}

	private void initClips(mob clip, Map mmobInfoMap) throws CommandFailedException
	{
		MediaStatusCollection resolutions = getStatusCollection(clip, mmobInfoMap);
		clip.addAttribute('I', MOBSTATUS, resolutions);

		Iterator itor = clip.locatorIterator();
		while (itor.hasNext())
		{
			locator loc = (locator) itor.next();
			// A locator status of 1 maps to OFF and any other value maps to ON.
			MediaStatus mediastatus = new MediaStatus(loc.getFormat(), loc.getType(), (loc.getStatus() == 1 ? MediaStatus.OFF : MediaStatus.ON), loc.isRemote());
			// In a master clip collection the first status of a format becomes that format's
			// accumulator. The same object can therefore also be the entry placed in resolutionSet
			// and keep collecting counts.
			resolutions.add(mediastatus);

			// contains relies on MediaStatus.equals, which compares format only. The list is kept
			// across calls on the same instance.
			if (!resolutionSet.contains(mediastatus))
				resolutionSet.add(mediastatus);
		}
	}


	private MediaStatusCollection getStatusCollection(mob clip, Map mmobInfoMap) throws CommandFailedException
	{
		// Only "clip" and "renderedeffect" mobs get a rule-based collection, checked in order:
		// EWC, no locators (EDL), audio only, then ordinary master clip. Any other mob type gets
		// the base collection, which aggregates its dependants' overall statuses.
		if (isMasterMobNotStereoscopic(clip))
		{
			if (isEWC(clip, mmobInfoMap)) 
			{
				return new EWCMediaStatusCollection();
			}

			Iterator itor = clip.locatorIterator();
			if (!itor.hasNext())
				return new EDLMediaStatusCollection();
			String audioOnly = (String) clip.getSysAttr("audioonly");
			if ("yes".equals(audioOnly))
				return new AudioOnlyMediaStatusCollection();
			return new MasterClipMediaStatusCollection();
		}
		else
			return new MediaStatusCollection();
	}

	private boolean isEWC(mob clip, Map mmobInfoMap) throws CommandFailedException
	{
        String ewcClip = (String) clip.getSysAttr("_OMM_MOB_COMPLETE");
		// A mob counts as EWC only when its own flag is "0" and its database node, if there is
		// one, also has MOB_COMPLETE_FORWARD "0", which defaults to "1" when absent. Example: flag
		// "0" with no node gives true, and flag "0" with the node property absent gives false.
		boolean isEWC = "0".equals(ewcClip);
		
		if(isEWC)
		{
	    	// Convert AAFID to String for look up in Map
	    	String id = clip.getID().toAAFIDString();
	    	// mmobInfoMap must hold an entry for this AAFID string. The target node on that entry
	    	// may be null.
	    	MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = (MasterMobInfoBulkResultGet.MasterMobInfoResultGet) mmobInfoMap.get(id);
	        Node node  = mmobInfo.getTargetNode();
	        
	        if(node == null)
	        	return isEWC;
	        	
	        String ewcString = node.properties().getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1");
	        return "0".equals(ewcString);
		}
		
		return false;
	}
	
	private boolean isMasterMobNotStereoscopic(mob parent)
	{
        String mobType = (String) parent.getSysAttr("type");
        return (mobType.equals("clip") || mobType.equals("renderedeffect")) ? true : false;
	}

	//walks list of all dependants and updates mob status with combination of dependant status
	private void walkList(mob parent, Map mmobInfoMap) throws CommandFailedException
	{
		if (parent == null)
			return;
			
		// For a non-master mob, each dependant is walked first so that its collection holds its
		// final overall status before the parent counts it. Example: dependants that are online
		// and offline give the parent "partial".
		if (!isMasterMobNotStereoscopic(parent))
		{
			MediaStatusCollection parentResolution = (MediaStatusCollection) parent.getAttribute('I', MOBSTATUS);

			Iterator iter = parent.getDependencyList().iterator();
			while (iter.hasNext())
			{
				mob child = (mob) iter.next();
				walkList(child, mmobInfoMap);
				MediaStatusCollection childStatus = (MediaStatusCollection) child.getAttribute('I', MOBSTATUS);
				parentResolution.add(childStatus);
			}
		}
		
		// Master clips reach this step without their dependency lists being visited.
		updateStatus(parent, mmobInfoMap);
	}

	/**
	 * The per-format key is "com.dratetro.workgroup.ResolutionList." plus the format, so format "X"
	 * gives "com.dratetro.workgroup.ResolutionList.X".
	 */
	private void updateStatus(mob clip, Map mmobInfoMap) throws CommandFailedException
	{
		PropertyMap propetyMap = new PropertyList();
		MediaStatusCollection resolutions = (MediaStatusCollection) clip.getAttribute('I', MOBSTATUS);

    	// Convert AAFID to String for look up in Map
    	String id = clip.getID().toAAFIDString();
    	MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = (MasterMobInfoBulkResultGet.MasterMobInfoResultGet) mmobInfoMap.get(id);
        Node node  = mmobInfo.getTargetNode();

		// Each format seen across all clips is evaluated against this clip. Evaluating also sets
		// the video, audio and remote tallies that getOverAllStatus reads, so this loop must run
		// before the overall status is taken.
		if (isMasterMobNotStereoscopic(clip))
		{
			Iterator iter = resolutionSet.iterator();
			while (iter.hasNext())
			{
				MediaStatus key = (MediaStatus) iter.next();
				String status = resolutions.evaluateIndividualStatus(key);
				if(status != null)
					propetyMap.put(PropertyKey.get("com.dratetro.workgroup.ResolutionList." + key.format, 16),status);
				else {
	                Log.writeDebug("MediaStatusUtil::updateStatus trying to get com.dratetro.workgroup.ResolutionList." + key.format);
                    // When this clip has no locator of the format, the stored value on the
                    // database node is used instead. It is not written to propetyMap but added to
                    // the collection, where it joins the map counted by getOverAllStatus.
                    String dbStatus = node != null ? node.properties().getString(PropertyKey.get("com.dratetro.workgroup.ResolutionList."
                            + key.format, 16), null) : null;
                    if (dbStatus != null) {
                    	// dbStatus is non-null here, which the string constructor requires because
                    	// it calls equals on it.
                    	MediaStatus ms = new MediaStatus(key.format,key.track, dbStatus);
           				resolutions.add(ms);
                	}
				}
			}
		}


        // Note that the media status (db) can be in the form of online, offline, partial, or nearonline
		String overallStatusInDb = node == null ? null : node.properties().getString(AvPropertyKeys.MEDIA_STATUS, null);
		// The computed overall status replaces the database status only through statusLookup. A
		// null result leaves MEDIA_STATUS out of the map.
		String finalStatus = evaluateOverAllStatus(overallStatusInDb, resolutions.getOverAllStatus());
		if(finalStatus != null)
			propetyMap.put(AvPropertyKeys.MEDIA_STATUS, finalStatus);
		
		// The map is stored even when it holds no entries.
		clip.addAttribute('I', MEDIASTATUS, propetyMap);
	}

	/**
	 * With no database status the computed one is used. Otherwise a matching triple gives its
	 * third entry, and any other pair keeps the database value. Example: db "offline" with
	 * computed "partial" gives "partial", while db "online" with computed "offline" gives
	 * "online".
	 */
	private String evaluateOverAllStatus(String overallStatusInDb, String overallStatus)
	{
		if(overallStatusInDb == null)
			return overallStatus;
		
		for (int i = 0; i < statusLookup.length; i+=3)
		{
			if( statusLookup[i].equals(overallStatusInDb) &&
				statusLookup[i+1].equals(overallStatus) )
				return statusLookup[i+2];
		}
		return overallStatusInDb;
	}

	/**
	 * The first MediaStatus of a format becomes the accumulator. OneVideo and AllAudio start at ON.
	 * OneVideo is overwritten by each evaluated video format; AllAudio combines all evaluated audio
	 * formats, becoming PARTIAL when they differ.
	 */
	private static class MasterClipMediaStatusCollection extends MediaStatusCollection
	{
		/**
		 * Maps each format to a list holding that format's accumulated MediaStatus.
		 */
		protected HashMap map = new HashMap();
		protected int OneVideo = 1;
		protected int AllAudio = 1;
		/**
		 * audioSeen lets the first evaluated audio format set AllAudio directly instead of
		 * combining it with the initial ON.
		 */
		protected boolean audioSeen = false;

		/**
		 * Meaningful only after evaluateIndividualStatus has run for each format. If none was
		 * evaluated, both flags stay ON and the result is "online". Example: video online with one
		 * audio format offline sets AllAudio to OFF and gives "partial".
		 */
		public String getOverAllStatus()
		{
			// Online when the video and all audio are online. When both are offline,
			// the clip is nearonline if every format is available only remotely.
			if (OneVideo == 1 && AllAudio == 1)
				return "online";
			else if (OneVideo == 0 && AllAudio == 0)
				return (totalRemote > 0 && totalRemote == map.size()) ? "nearonline" : "offline";
			else
				return "partial";
		}

		/**
		 * The copy of key starts with zero counts and no remote flag. Key is the
		 * first-seen entry of the format in resolutionSet, possibly from another clip.
		 */
		public String evaluateIndividualStatus(MediaStatus key)
		{
			// Returns null when this clip has no locator of the format, so updateStatus falls back
			// to the database value.
			List list = (List) map.get(key.format);
			if (list == null)
				return null;
			MediaStatus ms = new MediaStatus(key);
			ms.remote = false;
			Iterator iter = list.iterator();
			while (iter.hasNext())
			{
				ms.add((MediaStatus) iter.next());
			}

			String result;
			// Example: online 2 and offline 1 out of a total of 3 gives PARTIAL, which maps to
			// "partial". All offline with any remote locator gives "nearonline".
			int resultCode = ms.toStatus();
			if (resultCode == MediaStatus.ON)
				result = "online";
			else if (resultCode == MediaStatus.OFF) 
			{
				result =  ms.remote ? "nearonline" : "offline";
			}
			else
				result = "partial";


			// A track starting with "V" sets the video flag; every other track, including null,
			// is combined into the audio flag.
			if (ms.track != null && ms.track.startsWith("V"))
				OneVideo = resultCode;
			else
			{
				// Example: audio format A1 online, then A2 offline. AllAudio first becomes ON,
				// then PARTIAL because the two codes differ.
				AllAudio = (!audioSeen || AllAudio == resultCode) ? resultCode : MediaStatus.PARTIAL;
				audioSeen = true;
			}

			// totalRemote counts the formats evaluated as nearonline, and getOverAllStatus
			// compares it with the number of formats in map.
			if("nearonline".equals(result))
				totalRemote++;
				
			return result;
		}

		public void add(MediaStatusCollection mediaStatusCollection)
		{
			// Should not be called
		}

		private List getList(MediaStatus key)
		{
			List list = (List) map.get(key.format);
			if (list == null)
			{
				list = new ArrayList();
				map.put(key.format, list);
			}
			return list;
		}

		public void add(MediaStatus mediaStatus)
		{
			List list = getList(mediaStatus);
			// The list never grows past one element, because later statuses of the format are
			// merged into the first.
			if (list.size() > 0)
			{
				MediaStatus current = (MediaStatus) list.get(0);
				current.add(mediaStatus);
			}
			else
				list.add(mediaStatus);
		}
	}

	private static class AudioOnlyMediaStatusCollection extends MasterClipMediaStatusCollection 
	{
		public String getOverAllStatus()
		{
			// Only the audio flag decides the result, and OneVideo is ignored.
			if (AllAudio == 1) 
			{
				return "online";
			}
			else if (AllAudio == 0)
			{
				return (totalRemote > 0 && totalRemote == map.size()) ? "nearonline" : "offline";
			}
			else
				return "partial";
		}
	}

	private static class EDLMediaStatusCollection extends MediaStatusCollection
	{
		/**
		 * Chosen for master clips without locators, so both the overall and the per-format status
		 * are always "offline".
		 */
		public String getOverAllStatus()
		{
			return "offline";
		}

		public String evaluateIndividualStatus(MediaStatus key)
		{
			return "offline";
		}
	}

	private static class EWCMediaStatusCollection extends MediaStatusCollection
	{
		/**
		 * Chosen for mobs that isEWC accepts, so both the overall and the per-format status are
		 * always "online".
		 */
		public String getOverAllStatus()
		{
			return "online";
		}

		public String evaluateIndividualStatus(MediaStatus key)
		{
			return "online";
		}
	}

	// Triples of (status in db, computed status, resulting status).
	private static final String[] statusLookup = new String[]{
            "partial", "online", "online",
            "offline", "online", "online",
            "offline", "partial", "partial",
            "nearonline", "online", "online",
            "nearonline", "partial", "partial"};

	/**
	 * Holds counts of online, offline and partial entries for one format and track, plus whether
	 * any entry was remote.
	 */
	private static class MediaStatus
	{
		public static final int ON = 1;
		public static final int OFF = 0;
		public static final int PARTIAL = 2;

		public String format;
		public String track = "";          //$NON-NLS-1$
		public boolean remote = false;
		public int total = 0;
		public int totalOnline = 0;
		public int totalOffline = 0;
		public int totaPartial = 0;

		public MediaStatus(MediaStatus ms)
		{
			this.format = ms.format;
			this.track = ms.track;
			this.remote = ms.remote;
		}

		/**
		 * "nearonline" becomes OFF with remote set, and any unrecognised string becomes PARTIAL
		 * with remote set.
		 */
		public MediaStatus(String format, String track, String dbStatus)
		{
			if (dbStatus.equals("online"))
				init(format, track, ON, false);
			else if (dbStatus.equals("offline"))
				init(format, track, OFF, false);
			else if (dbStatus.equals("nearonline"))
				init(format, track, OFF, true);
			else if (dbStatus.equals("partial"))
				init(format, track, PARTIAL, false);
			else 
				init(format, track, PARTIAL, true);
		}

		public MediaStatus(String format, String track, int status, boolean remote)
		{
			init(format, track, status, remote);
		}

		public void init(String format, String track, int status, boolean remote)
		{
			this.format = format;
			this.track = track;
			// total is set to 1 rather than incremented, so each initialised status stands for
			// exactly one entry.
			total = 1;
			this.remote = remote;
			if (status == ON)
				totalOnline++;
			else if (status == OFF)
				totalOffline++;
			else
				totaPartial++;
		}
		/**
		 * Because equality uses the format only, resolutionSet keeps one entry per format whatever
		 * its track or status.
		 */
		public boolean equals(Object other)
		{
			return this.format.equals(((MediaStatus) other).format);
		}

		/**
		 * Counts add up, and once remote is set it stays set.
		 */
		public void add(MediaStatus item)
		{
			total += item.total;
			totalOnline += item.totalOnline;
			totalOffline += item.totalOffline;
			totaPartial += item.totaPartial;
			if (item.remote)
				remote = true;
		}

		public int toStatus()
		{
			// Example: total 2 with online 2 gives ON. Online 1 and offline 1 gives PARTIAL.
			if (totalOnline == total)
				return MediaStatus.ON;
			else if (totalOffline == total)
				return MediaStatus.OFF;
			return MediaStatus.PARTIAL;
		}
	}

	private static class MediaStatusCollection
	{
		protected int total = 0;
		protected int totalOnline = 0;
		protected int totalOffline = 0;
		protected int totalPartial = 0;
		protected int totalRemote = 0;

		public MediaStatusCollection()
		{ }

		/**
		 * Counts one dependant by its overall status. "nearonline" goes to totalRemote, and any
		 * string other than the three named ones goes to totalPartial.
		 */
		public void add(MediaStatusCollection mediaStatusCollection)
		{
			String status = mediaStatusCollection.getOverAllStatus();
			if ("online".equals(status))
				totalOnline++;
			else if ("offline".equals(status))
				totalOffline++;
			else if ("nearonline".equals(status))
				totalRemote++;
			else
				totalPartial++;
			total++;
		}

		/**
		 * With no dependants, total is 0 and the first test returns "online". Example: two
		 * nearonline dependants give "nearonline", while one online and one nearonline give
		 * "partial".
		 */
		public String getOverAllStatus()
		{
			if (totalOnline == total)
				return "online";
			if (totalOffline == total)
				return "offline";
			if (totalRemote == total)
				return "nearonline";
			return "partial";
		}

		/**
		 * The base collection has no per-format statuses, so updateStatus falls back to the
		 * database for it.
		 */
		public String evaluateIndividualStatus(MediaStatus key)
		{
			return null;
		}

		/**
		 * Ignored, so a non-master mob's status comes only from its dependants.
		 */
		public void add(MediaStatus mediaStatus)
		{ }
	}
}

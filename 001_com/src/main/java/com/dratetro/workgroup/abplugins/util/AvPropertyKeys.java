package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;

/**
 * This class contains property keys
 */
public class AvPropertyKeys {
    /**
     * This class only holds constants. The private constructor stops instances from being created,
     * so all access goes through the static fields.
     */
    private AvPropertyKeys() {}
	
    /** Expected duration used to detect incomplete effect media */
    public static final PropertyKey EWC_EXPECTED_DUR = 
		PropertyKey.get(systemPrefix() + '.' + "_EWC_EXPECTED_DUR", 16);

    /** Indicates whether the effect media has valid duration stored. Used to detect incomplete effect media */
    public static final PropertyKey EWC_KNOWN_MEDIA_DUR = 
		PropertyKey.get(systemPrefix() + '.' + "_EWC_KNOWN_MEDIA_DUR", 16);

    /** Records whether auto archive process should be prevented for the parent project and children. */    
	public static final PropertyKey PREVENTAUTOARCHIVEFORWARD = 
		PropertyKey.get("com.dratetro.workgroup.Property.User.PreventAutoArchive", 16);
	
	/** Records whether auto archive is enabled. */
	public static final PropertyKey AUTOARCHIVEDIRECT = PropertyKey.get("autoArchive", 0);
    
	/** Records the catalog list that should be auto archived. */
	public static final PropertyKey AUTOARCHIVELISTDIRECT = PropertyKey.get("autoArchiveCatalogList", 0);

	/** Records the host to which media should be copied to when auto archiving. */
	public static final PropertyKey ARCHIVEHOSTNAMEDIRECT = PropertyKey.get("archiveHostname", 0);

	/** Records the new quality to transcode media files to when auto archiving. */
	public static final PropertyKey AUTOARCHIVEQUALITYDIRECT = PropertyKey.get("autoArchiveQuality", 0);

    /** Records the last time the OMMRefinfo fragment of a MOB has finished being processed fully */
	public static final PropertyKey MOB_COMPLETE_FORWARD = 
		PropertyKey.get(systemPrefix() + '.' + "_OMM_MOB_COMPLETE", 16);    

	/**
	 *  Records the operation that created a destination MOB.
	 */
	public static final PropertyKey TRANSFER_TYPE_FORWARD = 
		PropertyKey.get("com.dratetro.workgroup.Property.User._WG_TRANSFER_TYPE", 16);

	/** Used to specify the quality to transcode a file after an autotransfer has completed. */
	public static final PropertyKey AUTOTRANSCODEDIRECT = PropertyKey.get("autotranscode", 0);

	/** Records whether to perform a Auto Transfer operation upon user editing in a remote host. */
	public static final PropertyKey AUTOTRANSFERDIRECT = PropertyKey.get("autotransfer", 0);
	
	/** Set to true when auto transfer is completed successfully */
	public static final PropertyKey AUTOTRANSFESUCCESSDIRECT = PropertyKey.get("autotransfersuccess", 0);
	
	/** Records the auto transfer errors upon failure. */
	public static final PropertyKey AUTOTRANSFEERRORDIRECT = PropertyKey.get("autotransferError", 0);
	
	/** Records the result folders for auto transfer and transcode,
	 * in the format ResultFolderNo:ResultFolderName:ResultKey, separated by ';' */
	public static final PropertyKey AUTORESULTFOLDERS = PropertyKey.get("PreventAutoArchive", 0);
	
	/** Records whether to perform an auto copy media operation. */
	public static final PropertyKey AUTOCOPYMEDIADIRECT = PropertyKey.get("autocopymedia", 0);
	
	/** Records the auto copy media results e.g., *.wav;/AVID/foo.avx/Audio;0x123001 format separated by ; */
	public static final PropertyKey AUTOCOPYMEDIARESULTFOLDERS = PropertyKey.get("AutocopyMediaresultfolder", 0);
	
	/**
	 * Records the number of times we unsuccessfully try to archive media
	 */
	public static final PropertyKey AUTOARCHIVEFAILEDCOUNTFORWARD = PropertyKey.get("archiveFailedCount", 16);

	/**
	 * Records the device on which the file mob resides.
	 */
	public static final PropertyKey FILEMOBDEVICEDIRECT = PropertyKey.get("device", 0);

	/**
	 * OriginalPath used to record original path of the file.
	 */
    public static final PropertyKey FILE_MOB_ORIGINAL_FILENAME =
        PropertyKey.get("OriginalPath", 0);

	/** Used to record the archive ID for a file, WG v4 only */
	public static final PropertyKey WG4ARCHIVEIDFORWARD = PropertyKey.get("WG4ArchiveID", 16);
	
	/** Used to record the archive tape ID for a file, WG v4 only */
	public static final PropertyKey WG4ARCHIVETAPEIDFORWARD = PropertyKey.get("WG4ArchivetapeID", 16);
	
	/** Used to record the archive date for a file, WG v4 only */
	public static final PropertyKey WG4ARCHIVEDDATEFORWARD = PropertyKey.get(systemPrefix() + '.' + "WG4Archiveddate", 16);
	
	/** Used to record the id of the archive tape group used to back-up a file, WG v4 only */
	public static final PropertyKey WG4ARCHIVETAPEGROUPFORWARD = PropertyKey.get(systemPrefix() + '.' + "WG4ArchiveTapeGroup", 16);
	
	/** Used to record the date a file was last restored by an archive restoration operation */
	public static final PropertyKey LASTRESTOREDDATEFORWARD = PropertyKey.get(systemPrefix() + '.' + "LastRestoredDate", 16);
	
	/** Records the type of file to which the essence is stored. */
	public static final PropertyKey FILEMOBTYPEDIRECT = PropertyKey.get("FileMobType", 0);
	
	/** Used to store the segment that a Media Management XML substream represents */
	public static final PropertyKey FILE_MOB_SEGMENT_DIRECT = PropertyKey.get("StreamedProperty_Segment", 0);
	
	/** Used to store the frame index that a Media Management XML substream represents */
	public static final PropertyKey FILE_MOB_FRAME_INDEX_DIRECT = PropertyKey.get("StreamedProperty_FrameIndex", 0);
	
	/** Records whether the workgroup instance is an Archive Manager for this project */
	public static final PropertyKey IS_ARCHIVE_MANAGER_DIRECT = PropertyKey.get("com.dratetro.workgroup.isArchiveManagerProject", 0);
	
    /** A property that equals the property-encoded version of an interplay client ID */
	public static final PropertyKey FILEMOBAFFINITYDIRECT = PropertyKey.get("affinityID", 0);
	
	/** Stores the size of the files created by the archive server. */
	public static final PropertyKey ARCHIVE_SEGMENT_SIZE = PropertyKey.get("archiveSegmentSize", 0);
	
	/** Used to prevent the archive/restore server from re-attempting to archive/restore media */
	public static final PropertyKey ARCHIVE_BEST_EFFORT_RESTORE = PropertyKey.get("archiveBestEffortRestore", 0);
	
	/** Used to prevent the archive server from re-attempting to archive the same media */
	public static final PropertyKey ARCHIVE_DUP_DIRECT = PropertyKey.get("archiveDuplicate", 0);
	
	/** Used to prevent the archive server from re-attempting to restore the same file */
	public static final PropertyKey RESTORE_DUP_DIRECT = PropertyKey.get("restoreDuplicate", 0);
	
	/** Used to record if a mob should be treated as having embedded metadata */
	public static final PropertyKey ARCHIVE_METADATA = PropertyKey.get("archiveMetadata", 0);

    /**
     * This key is used to determine the ToolkitProject name to be
     * used for MediaLocator.readMob.
     */
    public static final PropertyKey WORKGROUPNAMEDIRECT = PropertyKey.get("com.dratetro.workgroup.settings.WorkgroupName", 0);
    
    /** Stores the MediaIndexer's hostname/IP address. */
    public static final PropertyKey MIHOSTNAMEDIRECTKEY = PropertyKey.get("com.dratetro.workgroup.settings.MediaIndexer", 0);	

    /**
     * This key stores the essence status of a file mob.
     */
    public static final PropertyKey FILEMOBSTATUS = PropertyKey.get("EssenceIsOffline", 0);

    /**
     * This key stores whether a file is remote or local.
     */
    public static final PropertyKey REMOTEDIRECT = PropertyKey.get("isRemote", 0);
    
    // System properties used for remote file support
    // --------------------------------------------------------
    /** Records the name/IP address of the DMS broker host. */
    public final static PropertyKey DMSBROKERHOSTDIRECT = PropertyKey.get("DMSBrokerHost", 0);
	
	// Records the format of the file mob
    public static final PropertyKey FILEMOBFORMATDIRECT = PropertyKey.get("format", 0);
    
    // Indicates AMA associated File Asset is online.
    public static final PropertyKey FILEMOBARCHIVEFILEASSETRESOLUTIONDIRECT = PropertyKey.get("FileAsset", 0);
    
    /**
     * This is the file mob size, stored under the plain name "size" with flag 0, like the other
     * file mob keys whose constant names end in DIRECT. It is distinct from MEDIA_SIZE_FORWARD,
     * which uses "MediaSize" with flag 16.
     */
    public static final PropertyKey FILEMOBSIZEDIRECT = PropertyKey.get("size", 0);
    
    /** Property Key used to record the track type of a track descriptor */
    public static final PropertyKey TRACKTYPEDIRCT = PropertyKey.get("track type", 0);
    
    /** Property Key used to specify the number of audio channels */
    public static final PropertyKey NUM_CHANNELS_DIRECT = PropertyKey.get("numChannels", 0);

    /** Records the resolution uid of the file mob */
    public static final PropertyKey RESOLUTIONUIDDIRECT = PropertyKey.get(AvConstants.AB_PROPERTY_FILE_MOB_RESOLUTION_UID, 0);

    /** The sample rate of PCM audio essence in Hz */
    public static final PropertyKey SAMPLE_RATE_DIRECT = PropertyKey.get("sampleRate", 0);

    /** The size of PCM audio samples, in bits */
    public static final PropertyKey SAMPLE_SIZE_DIRECT = PropertyKey.get("sampleSize", 0);
    
    /**
     * This property reserves notation of property inheritance to an object's target
     */
    public final static PropertyKey RESERVED_PROPERTY_INHERIT = PropertyKey.RESERVED_PROPERTY_INHERIT;
    
    /**
     * This key is used to determine the property usage type.
     */
    public static final PropertyKey NxNServer_PropUsageType = PropertyKey.get("NxNServer_PropUsageType", 0);
    
    /**
     * This key is used to retrieve property "com.dratetro.workgroup.isArchiveManagerProject"
     */
     public static final PropertyKey IS_ARCHIVE_MANAGER_PROJECT_PROPERTY = 
         PropertyKey.get("com.dratetro.workgroup.isArchiveManagerProject", 0);
    
	/** Forwards the comments to annotations */
	public static final PropertyKey COMMENT_FORWARD_TO_TARGET = PropertyKey.get(AvConstants.AB_PROPERTY_COMMENT, 16);

	/** Frame locator annotation property keys. */
    public static final PropertyKey FRAMELOCATOR_FRAME_NUM = AnnotationUtilities.FRAMELOCATOR_FRAME_NUM;
    /**
     * These constants are the key objects held by AnnotationUtilities, assigned by reference
     * rather than rebuilt from a name. They always refer to the same keys that AnnotationUtilities
     * uses. Loading this class also initializes AnnotationUtilities.
     */
    public static final PropertyKey FRAMELOCATOR_TIMECODE = AnnotationUtilities.FRAMELOCATOR_TIMECODE;
    public static final PropertyKey FRAMELOCATOR_COMMENT = AnnotationUtilities.FRAMELOCATOR_COMMENT;
    public static final PropertyKey FRAMELOCATOR_COLOR = AnnotationUtilities.FRAMELOCATOR_COLOR;
    public static final PropertyKey FRAMELOCATOR_USERNAME = AnnotationUtilities.FRAMELOCATOR_USERNAME;
    
    /**
     * Track, track type and UID come from AnnotationUtilities as well. Values stored through these
     * keys and through the AnnotationUtilities fields are therefore the same property.
     */
    public static final PropertyKey FRAMELOCATOR_TRACK = AnnotationUtilities.FRAMELOCATOR_TRACK;
    public static final PropertyKey FRAMELOCATOR_TRACK_TYPE = AnnotationUtilities.FRAMELOCATOR_TRACK_TYPE;
    public static final PropertyKey FRAMELOCATOR_UID = AnnotationUtilities.FRAMELOCATOR_UID;

    /** Indicates if the mob is video or audio */
    public static final PropertyKey FILE_MOB_TYPEDIRECT = PropertyKey.get("track type", 0);

    /** Records the location of media previously associated with this description (enclosure). */
    public static final PropertyKey FILE_MOB_LOCATORDIRECT = PropertyKey.get("locator", 0);

    /**
     * This key is used to determine the status is available for the workgroup
     * or not.
     */
    public static final PropertyKey STATUSNAMEDIRECT = PropertyKey.get("NXN_Workgroup_Status", 0);
    
    /**
     * This key is used to determine the status of the workgroup shared object.
     */
    public static final PropertyKey MEDIA_STATUS = PropertyKey.get("NXN_Workgroup_Status", 16);

    /** Records the size of the file mobs referenced by a sequence (or other mob). */
    public static final PropertyKey MEDIA_SIZE_FORWARD = PropertyKey.get("MediaSize", 16);

    /** Indicates that the media associated with a mob is (at least partially) present in the archive host. */
    public static final PropertyKey ARCHIVEDDIRECT = PropertyKey.get("isArchived", 0);

    /**
     * This key is used to determine whether additional processing
     * should be discontinued for the object.
     */
    public static final PropertyKey OVERRIDE_METADATA_DIRECT = PropertyKey.get("overrideMetadata", 0);

    /**
     * This key is used to determine whether additional processing
     * should be discontinued for contained objects.
     */
    public static final PropertyKey OVERRIDE_METADATA_INHERIT = 
        PropertyKey.get("overrideMetadata", 1);
    
	/** Enables System properties to be grouped under a common name. */
	public static final PropertyKey AVID_CONFIGURATION_SYSTEM_PROPERTY_LIST_DIRECT = 
		PropertyKey.get("com.dratetro.workgroup.PropertyGroup.System", 0);
	
    /** Records the workspace of the file mob */
    public static final PropertyKey WORKSPACE = PropertyKey.get(systemPrefix() + '.' + "workspace", 16);

    /** Records the Tape ID and name of the file mob */
    public static final PropertyKey TAPE_ID = PropertyKey.get(systemPrefix() + '.' + "TapeID", 16);
    /**
     * The name is stored under "com.dratetro.workgroup.Property.System.Tape", not under a "TapeName"
     * suffix. The constant name and the stored name differ, so look-ups by string must use "Tape".
     */
    public static final PropertyKey TAPE_NAME = PropertyKey.get(systemPrefix() + '.' + "Tape", 16);

    /** Records the duration of a mob */
    public static final PropertyKey DURATION = PropertyKey.DURATION;

    /**
     * Records the tracks of the mob.  The value of this property is not useful directly.  It is used to create
     * a track column with multiple icons(one icon for each track) in bin view.
     */
    public static final PropertyKey TRACKS = PropertyKey.get(systemPrefix() + '.' + "Tracks", 16);

    /** Records the MediaFileFormat of the file mob */
    public static final PropertyKey MEDIA_FILE_FORMAT = PropertyKey.get(systemPrefix() + '.' + "MediaFileFormat", 16);

    /** Records the CreationDate of the file mob */
    public static final PropertyKey CREATION_DATE = PropertyKey.get(systemPrefix() + '.' + "CreationDate", 16);

    /** Records the ModifiedDate of the file mob */
    public static final PropertyKey MODIFIED_DATE = PropertyKey.get(systemPrefix() + '.' + "ModifiedDate", 16);

    /** Records the Video of the file mob */
    public static final PropertyKey VIDEO = PropertyKey.get(systemPrefix() + '.' + "Video", 16);

    /** Records the AudioFormat of the file mob */
    public static final PropertyKey AUDIO_FORMAT = PropertyKey.get(systemPrefix() + '.' + "AudioFormat", 16);

    /** Records whether a mob has only audio tracks or not */
    public static final PropertyKey AUDIOONLY = PropertyKey.AUDIOONLY;

	/** Property identifying the DRM status of the mob */
	public static final PropertyKey DRM_STATUS = PropertyKey.get("NxNServer_WG_DRMStatus", 16);
	
	/** String property describing the UID of the DRM mob */
	public static final PropertyKey DRM_UID = DRMUtilities.DRM_UID;

	/** Numeric property describing the Frame Number of the DRM mob */
	public static final PropertyKey DRM_FRAME_NUM = DRMUtilities.DRM_FRAME_NUM;
	
	/** Numeric property describing the Length of the DRM mob */
	public static final PropertyKey DRM_DURATION = DRMUtilities.DRM_LENGTH;
	
	/** String property containing the Comment of the DRM mob */
	public static final PropertyKey DRM_COMMENT = DRMUtilities.DRM_COMMENT;

	/** Property describing whether the DRM mob has been deleted or not */
	public static final PropertyKey DRM_DELETED = DRMUtilities.DRM_DELETED;	
		
	/** Property describing the Date Modified of the DRM mob */
	public static final PropertyKey DRM_MODIFICATION_TIME = DRMUtilities.DRM_MOD_DATE;
	
	/** Property describing the Color of the DRM mob */
	public static final PropertyKey DRM_COLOR = DRMUtilities.DRM_COLOR;

	/** String property describing the Username of the DRM mob */
	public static final PropertyKey DRM_USERNAME = DRMUtilities.DRM_USERNAME;

	/**
	 * Property marking whether the mob has DRM mobs in the tree somewhere.
	 */
	public final static PropertyKey DRM_CONTAINS_STATUS = PropertyKey.get("NxNServer_WG_ContainsDRMClip", 16);	

    /** Property used to record whether a mob represents playable content */
    public static final PropertyKey ISPLAYABLE = PropertyKey.get("NxNServer_WG_IsPlayable", 16);
    /**
     * This is a separate name ("NxNServer_WG_IsPlayable_Direct"), not ISPLAYABLE's name with
     * another flag. Despite the DIRECTLY suffix it is created with flag 16, the same as
     * ISPLAYABLE, so code that needs both values must read both keys.
     */
    public static final PropertyKey ISPLAYABLE_DIRECTLY = PropertyKey.get("NxNServer_WG_IsPlayable_Direct", 16);

    /** Property used to record whether a mob represents a shotlist */
    public static final PropertyKey ISSHOTLIST = PropertyKey.get("com.dratetro.workgroup.Property.System.isShotlist", 16);

    /** Records in and out of a mob */
    public static final PropertyKey IN_OUT = PropertyKey.get(systemPrefix() + '.' + "IN-OUT", 16);
 
    /** String property used to record AFD of a video clip */
    public static final PropertyKey AFD = PropertyKey.get(systemPrefix() + '.' + "AFD", 16);

    /** String property used to record Audio sample rate of a mob */
    public static final PropertyKey AUDIO_SR = PropertyKey.get(systemPrefix() + '.' + "AudioSR", 16);

    /** String property used to record Audio bit depth of a mob */
    public static final PropertyKey AUDIO_BIT_DEPTH = PropertyKey.get(systemPrefix() + '.' + "AudioBitDepth", 16);

    /** String property used to record Auxiliary InkDur of a mob */
    public static final PropertyKey AUXINK_DUR = PropertyKey.get(systemPrefix() + '.' + "AuxInkDur", 16);

    /** String property used to record Auxiliary InkEnd of a mob */
    public static final PropertyKey AUXINK_END = PropertyKey.get(systemPrefix() + '.' + "AuxInkEnd", 16);

	/** String property used to record Auxiliary Timecodes TC1-TC5 */
	public static final PropertyKey AUXILIARY_TC1 = PropertyKey.get(systemPrefix() + '.' + "AuxiliaryTC1", 16);
	/**
	 * TC2 to TC5 follow the TC1 pattern, differing only in the trailing digit of "AuxiliaryTC".
	 * AUX_TC_24 below uses the different name "AuxTC24" and is not part of this numbered series. A
	 * further timecode would need its own constant.
	 */
	public static final PropertyKey AUXILIARY_TC2 = PropertyKey.get(systemPrefix() + '.' + "AuxiliaryTC2", 16);
	public static final PropertyKey AUXILIARY_TC3 = PropertyKey.get(systemPrefix() + '.' + "AuxiliaryTC3", 16);
	public static final PropertyKey AUXILIARY_TC4 = PropertyKey.get(systemPrefix() + '.' + "AuxiliaryTC4", 16);
	public static final PropertyKey AUXILIARY_TC5 = PropertyKey.get(systemPrefix() + '.' + "AuxiliaryTC5", 16);

    /** String property used to record Auxiliary TC24 of a mob */
    public static final PropertyKey AUX_TC_24 = PropertyKey.get(systemPrefix() + '.' + "AuxTC24", 16);

    /** String property used to record CFPS of a mob */
    public static final PropertyKey CFPS = PropertyKey.get(systemPrefix() + '.' + "CFPS", 16);
    
    /** String property used to record cadence of a mob */
    public static final PropertyKey CADENCE = PropertyKey.get(systemPrefix() + "." + "Cadence", 16);

    /** String property used to record end of a mob */
    public static final PropertyKey END = PropertyKey.get(systemPrefix() + '.' + "End", 16);

    /** String property used to record frames per second of a mob */
    public static final PropertyKey FPS = PropertyKey.FPS;

    /** String property used to record mark in of a mob */
    public static final PropertyKey MARK_IN = PropertyKey.MARK_IN;

    /** String property used to record mark out of a mob */
    public static final PropertyKey MARK_OUT = PropertyKey.MARK_OUT;

    /** String property used to record filmtc of a mob */    
    public static final PropertyKey FILM_TC = PropertyKey.get(systemPrefix() + '.' + "FilmTC", 16);

    /** String property used to record InkDur of a mob */
    public static final PropertyKey INK_DUR = PropertyKey.get(systemPrefix() + '.' + "InkDur", 16);

    /** String property used to record InkEnd of a mob */
    public static final PropertyKey INK_END = PropertyKey.get(systemPrefix() + '.' + "InkEnd", 16);

    /** String property used to record KNDur of a mob */
    public static final PropertyKey KN_DUR = PropertyKey.get(systemPrefix() + '.' + "KNDur", 16);

    /** String property used to record KNEnd of a mob */
    public static final PropertyKey KN_END = PropertyKey.get(systemPrefix() + '.' + "KNEnd", 16);

    /** String property used to record KNMarkIN of a mob */
    public static final PropertyKey KN_MARK_IN = PropertyKey.get(systemPrefix() + '.' + "KNMarkIN", 16);

    /** String property used to record KNMarkOUT of a mob */
    public static final PropertyKey KN_MARK_OUT = PropertyKey.get(systemPrefix() + '.' + "KNMarkOUT", 16);

    /** String property used to record KNStart of a mob */
    public static final PropertyKey KN_START = PropertyKey.get(systemPrefix() + '.' + "KNStart", 16);

    /** String property used to record masterDur of a mob */
    public static final PropertyKey MASTER_DUR = PropertyKey.get(systemPrefix() + '.' + "MasterDur", 16);

    /** String property used to record masterEnd of a mob */
    public static final PropertyKey MASTER_END = PropertyKey.get(systemPrefix() + '.' + "MasterEnd", 16);

    /** String property used to record masterStart of a mob */
    public static final PropertyKey MASTER_START = PropertyKey.get(systemPrefix() + '.' + "MasterStart", 16);

    /** String property used to record SoundTC of a mob */
    public static final PropertyKey SOUND_TC = PropertyKey.get(systemPrefix() + '.' + "SoundTC", 16);

    /** String property used to record start of a mob */
    public static final PropertyKey START = PropertyKey.START;

	/** String property used to record TC24 of a mob */
	public final static PropertyKey TC24 = PropertyKey.get(systemPrefix() + '.' + "TC24", 16);

	/** String property used to record TC25 of a mob */
	public final static PropertyKey TC25 = PropertyKey.get(systemPrefix() + '.' + "TC25", 16);

	/** String property used to record TC25P of a mob */
	public final static PropertyKey TC25P = PropertyKey.get(systemPrefix() + '.' + "TC25P", 16);

	/** String property used to record TC30 of a mob */
	public final static PropertyKey TC30 = PropertyKey.get(systemPrefix() + '.' + "TC30", 16);

	/** String property used to record TC30NP of a mob */
	public final static PropertyKey TC30NP = PropertyKey.get(systemPrefix() + '.' + "TC30NP", 16);

	/** String property used to record TC60 of a mob */
	public final static PropertyKey TC60 = PropertyKey.get(systemPrefix() + '.' + "TC60", 16);
	
	/** Strings containing the KEYs of the resolutions */
    public final static PropertyKey RESOLUTIONLIST =
        PropertyKey.get("com.dratetro.workgroup.ResolutionList", 0);
    
    /** String list containing the KEYs of the proxy resolutions the WG instance can load */
    public final static PropertyKey ENABLED_RESOLUTIONS =
        PropertyKey.get("com.dratetro.workgroup.EnabledResolutionst", 1);

    /** String value stored in root mob that determines whether new resolutions are set to be added automatically or not */
    public final static PropertyKey SETTING_NEW_RESOLUTIONS_AUTOMATICALLY =
    	PropertyKey.get("com.dratetro.workgroup.settings.NewResolutionsAutomatically", 1);

    /** Records the user's current proxy resolution. */
	public final static PropertyKey WORKINGRESOLUTION = PropertyKey.get("com.dratetro.workgroup.usersettings.WorkingResolution", 16);
	
	/** Stores the folder owner. */
	public final static PropertyKey FOLDER_OWNER = PropertyKey.get("Created By",  16);
	
	/** Stores the metadata type of the mob. */
	public final static PropertyKey META_DATA_TYPE = PropertyKey.get(systemPrefix() + "." + "MetadataType",  16);
	
	/** Stores the ClassName used when decompressing a StreamedProperty_AAFBinary property. */
	public final static PropertyKey AAFBINARY_DECOMPRESSION_CLASS = PropertyKey.get(systemPrefix() + "." + "AAFBinary_Decompression_Class", 16);

	/** Stores a list of potential remote-hosts associated with the destination WG instance. */
	public final static PropertyKey AVID_REMOTE_HOST_LIST = 
		PropertyKey.get("com.dratetro.workgroup.Property.RemoteHostValues", 0);

    /** Substream containing the AAF binary of a mob */
    public static final PropertyKey AAFBINARY_FORWARD_TO_TARGET = 
    	PropertyKey.get("StreamedProperty_AAFBinary", 16);

	/** Substream containing the head frame screenshot. */
	public final static PropertyKey HEADFRAME_FORWARD_TO_TARGET = 
		PropertyKey.get("StreamedProperty_Screenshot", 16);
    
    /**
     * The ResyncInProgress property is used to support a handshake between Resync and ResyncCallBack requests - 
     * it is used simply to communicate status (TRUE/FALSE) 
     * between tasks, since no Property needs to persist.
     */
    public static final PropertyKey RESYNCINPROGRESS =
    	PropertyKey.get("com.dratetro.workgroup.ResyncInProgress", 0);

    /** Provides a property value containing the configured category list */
    public static final PropertyKey CONFIGURATION_CATEGORY_LIST = 
    	PropertyKey.get("com.dratetro.workgroup.Property.CategoryValues", 0);

    /** Provides a property value for defining the list of categories */
    public static final PropertyKey USER_DEFINED_CATEGORIES = 
    	PropertyKey.get("com.dratetro.workgroup.Property.Category", 16);

    /** Direct property containing the user assigned property layout */
    public static final PropertyKey PROPERTY_LAYOUT_DIRECT = 
    	PropertyKey.get("com.dratetro.workgroup.Property.PropertyLayout", 0);

    /** Direct property containing the name of a reference file id */
    public static final PropertyKey REFERENCED_ASSET = 
    	PropertyKey.get("com.dratetro.workgroup.Property.System.ReferencedAsset", 0);

    /** Propertykey for retrieving true or false if the object is in use */
    public static final PropertyKey IN_USE = 
    	PropertyKey.get("InUse", 16);

    /** Records the name of the shared storage server */
    public static final PropertyKey SHARED_STORAGE_SERVER_NAME = 
    	PropertyKey.get("com.dratetro.workgroup.SharedStorageServerName", 0);

    /** Property key to record the project in which the object was added */
    public static final PropertyKey CREATED_IN_PROJECT = 
    	PropertyKey.get("NxNServer_WG_CreatedIn", 16);
    /** Property key to record the projects that an object resided in */
    public static final PropertyKey PROJECTS_LIST =
        PropertyKey.get("NxNServer_WG_Projects", 16);
	/** Stores the name of the project to which a Shotlist was last shared. */		
	public static final PropertyKey ORIGINAL_PROJECT = 
		PropertyKey.get(AvPropertyKeys.systemPrefix() + '.' + "OriginalProject", 16);
	
	/** Stores the current resolution setting applied on the sequence mob. */		
	public static final PropertyKey CURRENT_VIDEO_RES = 
		PropertyKey.get(AvPropertyKeys.systemPrefix() + '.' + "CurrentVideoResolution", 16);
	
	/** Stores the name of the machine from which a shotlist excerpt was made. */		
	public static final PropertyKey ORIGINAL_HOST = 
		PropertyKey.get(AvPropertyKeys.systemPrefix() + '.' + "OriginalMachineName", 16);
	
	/** Stores the date and time at which a mob was initially checked into the server */
	public static final PropertyKey INITIAL_CHECKIN_DATE = 
		PropertyKey.get("SIMT", 16);
	
	/** Used to retrieve the date and time at which a mob was last checked into the server. */
	public static final PropertyKey LAST_CHECKIN_DATE = 
		PropertyKey.get("SCIT", 16);
	
	/** we store our deletion time in a property regardless of the deletion mechanism */
	public static final PropertyKey DELETION_TIME = 
		PropertyKey.get("NxNServer_DeletionTime", 0);

	/** we store our deletion user in a property regardless of the deletion mechanism */
	public static final PropertyKey DELETION_USER = 
		PropertyKey.get("NxNServer_DeletionUser", 0);

	/** we store our deletion original path in a property regardless of the deletion mechanism */
	public static final PropertyKey DELETION_ORIGINAL_PATH = 
		PropertyKey.get("NxNServer_DeletionOriginalPath", 0);

	/** Records the type of sequence mob (e.g. Normal, Wrapped, etc.) */
	public static final PropertyKey AVID_SEQU_TYPE = 
		PropertyKey.get("avid_sequencetype", 16);
	
	/** Records the tracking state of a mob */
	public static final PropertyKey TRACKING_STATE = 
		PropertyKey.get(systemPrefix() + '.' + "TrackingState",  16);

    /**
     * The _QM_OFFSET_TO_SOURCE is used by the WG Quick Mark service to
     * indicate the offset of this mob to the source mob. For instance,
     * if a clip A is dragged and dropped to sequence B resulting in a new
     * clip C, _QM_OFFSET_TO_SOURCE of C indicates the offset of C to A
     * (not to B) so that when the targeted checked out mob is checked back
     * in to the source StorageEngine, the _QM_OFFSET_TO_SOURCE can be used
     * to quickly locate the source.
     */
    public final static PropertyKey QM_OFFSET_TO_SOURCE =
            PropertyKey.get(systemPrefix() + '.' + "_QM_OFFSET_TO_SOURCE", 16);

    /**
     * The _QM_SOURCE_MOBID is used by the WG Quick Mark service to
     * indicate the mob ID of the source mob.
     */
    public final static PropertyKey QM_SOURCE_MOBID =
            PropertyKey.get(systemPrefix() + '.' + "_QM_SOURCE_MOBID", 16);
	
	/** Stores the substream associated with a Custom Values definition file */
	public static final PropertyKey STREAMED_PROPERTY_CUSTOM_VALUES = 
		PropertyKey.get("StreamedProperty_CustomAttributeValues", 0);

	/** Stores the name of a Custom Values definition file */
	public static final PropertyKey CUSTOM_VALUES_FILE = 
		PropertyKey.get("CustomAttributeValues_ImportFile", 0);

	/** Contains the target workspace of a voice-over clip. */
	public static final PropertyKey VOICE_OVER_TARGET_WORKSPACE = PropertyKey.get(
		"com.dratetro.workgroup.settings.VoiceOver.TargetWorkspace", 17);

    /**
     * Used by the WG Quick Mark service to store the track
     * information of a locator mob, in the following string format:
     * <name>=<Type>, <name>=<Type>, ... <name>=<Type>. The value
     * is separated by semicolon. For instance, if a QuickMark locator
     * mob's name is myMark, and it has two tracks, Video and Audio,
     * the string will be: myMark=Video;myMark=Audio.
     * If a mob has multiple tracks that has the same name, only one
     * track entry is required. For example, a mob has two video tracks,
     * both of which have the same name "video", the locator mob only
     * has one track entry: video=0x00. One situation missing the Type
     * is that when the WG Quick Mark service "expanded" a locator
     * from the client AAF file, it sets the _QM_TRACK_INFO to "*-".
     */
    public final static PropertyKey QM_TRACK_INFO =
            PropertyKey.get(systemPrefix() + '.' + "_QM_TRACK_INFO", 16);
   
    /** The Phonetic result score of the current mob */
    public final static PropertyKey PHONETIC_RESULT_SCORE_DIRECT = 
    	PropertyKey.get("NxNServer_PhoneticResultScore", 0);
   
    /** The Phonetic result hits (this should be a text type MOB)
     * for the current mob. 
     */
    public final static PropertyKey PHONETIC_RESULT_HITS_DIRECT = 
    	PropertyKey.get("NxNServer_PhoneticResultHits", 0);
    
	/**
	 * Returns the shared prefix for system property names. Callers append '.' and a short name, so
	 * "TapeID" becomes "com.dratetro.workgroup.Property.System.TapeID". It is a static method rather
	 * than a field, so the static initializers above may call it even though it is declared after
	 * them. A field used by its simple name before its declaration would not compile. Some keys,
	 * such as ISSHOTLIST, spell the same prefix out in full, so changing the string here does not
	 * rename those keys.
	 */
	private static String systemPrefix() {
		return "com.dratetro.workgroup.Property.System";
	}

	/**
	 * This is an AMA setting stored under the "com.dratetro.workgroup.settings." namespace with flag
	 * 0, like WORKGROUPNAMEDIRECT and MIHOSTNAMEDIRECTKEY.
	 */
	public static final PropertyKey AMASHAREDSTORAGE = 
		PropertyKey.get("com.dratetro.workgroup.settings.AMASharedStorage", 0);
	
	/**
	 * AMA status uses the "NxNServer_WG_" name family with flag 16, as DRM_STATUS and
	 * DRM_CONTAINS_STATUS do. It does not use the system prefix.
	 */
	public static final PropertyKey AMA_STATUS = PropertyKey.get("NxNServer_WG_AMAStatus",
		    16);	
	
	/**
	 * Calls systemPrefix() through the class name, which is the same call as the unqualified form
	 * used elsewhere. The leading underscore is part of the stored name, giving
	 * "com.dratetro.workgroup.Property.System._SPANNED_CLIP_FILLER_REMOVED", in the same style as the
	 * _QM_ and _EWC_ keys.
	 */
	public static final PropertyKey AMA_SPANNING = PropertyKey.get(AvPropertyKeys.systemPrefix() + '.' + "_SPANNED_CLIP_FILLER_REMOVED", 
	    16);
	
	/**
	 * This connection URL is a separate setting from MIHOSTNAMEDIRECTKEY, which keeps its own
	 * value under "com.dratetro.workgroup.settings.MediaIndexer". Reading one does not yield the
	 * other.
	 */
	public static final PropertyKey SERVER_MI_CONNECTION_URL =
		PropertyKey.get("com.dratetro.workgroup.settings.MIConnectionURL", 0);
	
	/**
	 * The server list sits beside the connection URL in the same settings namespace with flag 0.
	 * The two are separate properties, and this class does not tie one to the other.
	 */
	public static final PropertyKey SERVER_MI_CONNECTION_SERVERS =
		PropertyKey.get("com.dratetro.workgroup.settings.MIConnectionServers", 0);

}

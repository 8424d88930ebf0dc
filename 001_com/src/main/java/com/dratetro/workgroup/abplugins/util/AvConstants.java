/*
 * Gathers the string keys, default node names, configuration keys and attribute names that the
 * rest of the plugin passes around, so callers share one value instead of retyping literals. Most
 * entries are literal constants, but the MIME types and a few property names are read from the
 * library's InterplayMimeType and PropertyKey enums when the class is first initialized. The
 * nested EditorSettingsRole enum turns its constant names into user-settings keys and can check
 * whether a string names one of them. Two static methods pass MIME type lists straight through
 * from InterplayUtil. getTimeCodePropertyKeys builds a read-only list of time code keys on first
 * use and returns that same list afterwards.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;

import org.jetbrains.annotations.NonNls;

/**
 * Constants used by the Interplay Access plugin.
 */
@NonNls
public class AvConstants {

    /**
     * Constructor (is private in order to prevent instances of this class, all elements are static).
     */
    private AvConstants() {}

    /**
     * Stays null until the first call to getTimeCodePropertyKeys, which fills it once. It is not
     * final because it is set lazily, and it is read and written only inside that synchronized
     * method, so all threads see one list.
     */
    private static List<PropertyKey> TIME_CODE_PROPERTY_LIST;

    /**
     * Shares the "NxNLinkTargeted" prefix with AB_PROPERTY_LINK_TARGETED_BY further down, so a
     * startsWith test on that prefix matches both keys; they differ only in the suffix, Count
     * versus By.
     */
    public static final String AB_PROPERTY_LINK_COUNT = "NxNLinkTargetedCount";
    /**
     * Property, where headframe is stored.
     */
    public static final String AB_PROPERTY_HEADFRAME       = "StreamedProperty_Screenshot";
    /**
     * This key and the two after it share the "StreamedProperty_" prefix with
     * AB_PROPERTY_HEADFRAME, so startsWith("StreamedProperty_") selects exactly these four
     * streamed keys among the constants here.
     */
    public static final String AB_PROPERTY_AAFBINARY       = "StreamedProperty_AAFBinary";
    public static final String AB_PROPERTY_FRAME_INDEX     = "StreamedProperty_FrameIndex";
    public static final String AB_PROPERTY_FILE_MOB_SEGMENT= "StreamedProperty_Segment";
    /**
     * Taken from the PropertyKey enum when the class initializes, so this is not a compile-time
     * constant: other classes read it at run time instead of inlining it, and it cannot be a case
     * label in a switch on strings. The same holds for every constant below that is built from
     * PropertyKey or InterplayMimeType.
     */
    public static final String AB_PROPERTY_COMMENT         = PropertyKey.COMMENT_FORWARD_TO_TARGET.getPropertyName();
    /**
     * The values in the trailing note are the literals of AB_PROPERTY_STATUS_ONLINE,
     * AB_PROPERTY_STATUS_OFFLINE and AB_PROPERTY_STATUS_PARTIAL_ONLINE_OFFLINE below; that status
     * group also declares nearonline, unknown and upconverted.
     */
    public static final String AB_PROPERTY_MEDIA_STATUS    = "NXN_Workgroup_Status";  /* online/offline/partial */
    /**
     * A different key from SYSTEM_ATTRNAME_MEDIA_SIZE ("_OMM_MEDIASIZE_KB") and
     * AB_PROPERTY_FILE_MOB_SIZE ("size"). The three strings differ, so a value stored under one is
     * not found under another.
     */
    public static final String AB_PROPERTY_SIZE            = "MediaSize";
    public static final String AB_PROPERTY_AAFBINARY_DECOMPRESSION_CLASS= "AAFBinary_Decompression_Class";
    public static final String AB_PROPERTY_METADATA_TYPE   = "MetadataType";  /* aaf/exc */
    /**
     * The key contains a space and capitals; String.equals treats "Created By", "created by" and
     * "CreatedBy" as three different keys, so use the constant.
     */
    public static final String AB_PROPERTY_FOLDER_OWNER    = "Created By";
    public static final String AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA    = InterplayMimeType.AVID_DISASSOCIATEDMEDIA.toString();
    /**
     * Starts with AB_DEFAULT_NODES_AVID_PREFIX_SYSTEM_PROPERTY plus a dot, so a startsWith test on
     * the System prefix, or on AB_PROPERTY_BASE_PREFIX, includes this key.
     */
    public static final String AB_PROPERTY_REFERENCED_ASSET = "com.dratetro.workgroup.Property.System.ReferencedAsset";
    /**
     * These four time keys are short fixed codes with no shared prefix, so no prefix search finds
     * them as a group; refer to each one through its constant.
     */
    public static final String AB_PROPERTY_CREATION_TIME = "SCRT";
    public static final String AB_PROPERTY_MODIFICATION_TIME = "SMOT";
    public static final String AB_PROPERTY_LAST_CHECKIN_TIME = "SCIT";
    public static final String AB_PROPERTY_INITIAL_CHECKIN_TIME = "SIMT";
    /**
     * Key for deletion time attribute
     */
    public static final String AB_PROPERTY_DELETION_TIME       = "NxNServer_DeletionTime";
    /**
     * Key for deletion user attribute
     */
    public static final String AB_PROPERTY_DELETION_USER       = "NxNServer_DeletionUser";
    /**
     * Key for deletion original path attribute
     */
    public static final String AB_PROPERTY_DELETION_ORIGINAL_PATH       = "NxNServer_DeletionOriginalPath";

    /**
     * Key for delink targeted by
     */
    public static final String AB_PROPERTY_LINK_TARGETED_BY = "NxNLinkTargetedBy";

    /**
     * Name of the parameter which contains the folder,
     * which should be created in Interplay Access during an outsourcing operation.
     */
    public static final String AVID_CREATE_PARAM                 ="Avid Container";

    /* Hierarchies */

    /**
     * Name of the folder in the file system containing the projects. This folder
     * should only have AvidESM as parent folder.
     */
    public static final String AB_DEFAULT_NODES_PROJECTS          = "Projects";

    /**
     * Name of the folder in the file system containing the catalogs. This folder
     * should only have AvidESM as parent folder.
     */
    public static final String AB_DEFAULT_NODES_CATALOGS          = "Catalogs";

    /**
     * Name of the folder in the file system containing the workspaces. This folder should
     * only have AvidESM as parent folder.
     */
    public static final String AB_DEFAULT_NODES_WORKSPACES        = "Incoming Media";

    /**
     * Name of the folder in the file system containing the playback devices.
     * This folder should only have AvidESM as parent folder.
     */
    public static final String AB_DEFAULT_NODES_PBDEVICES         = "Sent to Playback";

    public static final String AB_DEFAULT_NODES_ASSETS            = "Assets";

    /**
     * Like the node names above, these hold spaces and capitals, for example "Orphan Clips", and
     * String.equals needs the exact spelling, case and spacing included.
     */
    public static final String AB_DEFAULT_NODES_AVID_DISASSOCIATEDMEDIA      = "Orphan Clips";
    public static final String AB_DEFAULT_NODES_LOCAL_BIN         = "Unchecked-in Avid Assets";
    /**
     * A second, separate name for the local bin node. A test against AB_DEFAULT_NODES_LOCAL_BIN
     * alone does not match a node named "Local Bins", so code that must find either name needs
     * both constants.
     */
    public static final String AB_DEFAULT_NODES_LOCAL_BIN_OLD_NAME         = "Local Bins";
    /**
     * "Auto Archive" here, AB_PROPERTY_AUTO_ARCHIVE ("autoArchive") and
     * AB_PROPERTY_AUTO_ARCHIVE_FOLDER ("autoarchive") differ only in case or spacing.
     * String.equals tells all three apart; equalsIgnoreCase still separates this node name by its
     * space but merges the other two.
     */
    public static final String AB_DEFAULT_NODES_AUTO_ARCHIVE = "Auto Archive";

    /**
     * Value for project name returned when the configuration is not set of it there is
     * a configuration error.
     */
    public static final String AB_DEFAULT_PROJECT_NAME            = "AvidWG";

    /**
     * Name of the default project to be used for Archive Manager projects
     */
    public static final String AB_DEFAULT_ARCHIVE_MANAGER_PROJECT_NAME = "AvidAM";

    /* Configuration */

    /**
     * Name of the property that stores the project name which should be used
     * for checkin from/checkout to the playback.
     */
    public static final String AB_CONFIGURATION_PROJECT_NAME      = "com.dratetro.workgroup.AvGetABProjectNameCmd.ProjectName";

    /**
     * Name of the property that stores if the temporary files on the network storage (offline mode)
     * have to be renamed after checkin to name from version or deleted.
     */
    public static final String AB_CONFIGURATION_KEEP_TEMP_FILES = "com.dratetro.workgroup.AvCheckinCmd.KeepTempFiles";

    /**
     * Name of the property that stores if the source files on the network storage (online mode)
     * have to be renamed after checkin to name from version or deleted.
     */
    public static final String AB_CONFIGURATION_KEEP_SOURCE_FILES = "com.dratetro.workgroup.AvCheckinCmd.KeepSourceFiles";

    /**
     * Name of the property that stores if the source files on the network storage (online mode)
     * will be copied or moved during check-in operation.
     */
    public static final String AB_CONFIGURATION_COPY_SOURCE_FILES = "com.dratetro.workgroup.AvCheckinCmd.CopySourceFiles";

    /**
     * This key sits under "com.dratetro.workgroup.DET", not under the AvCheckinCmd prefix used by the
     * checkin settings around it.
     */
    public static final String AB_CONFIGURATION_DET_MEDIA_DESTINATION = "com.dratetro.workgroup.DET.MediaDestination";

    /**
     * name of the property that stores the path for resulting(split) files of non-segmentable media checkin
     */
    public static final String AB_CONFIGURATION_AMA_AAF_DESTINATION = "com.dratetro.workgroup.AvCheckinCmd.AMAAAFDestination";
    /**
     * These AMA AAF settings share the AvCheckinCmd prefix with the destination key above. A
     * prefix search on "com.dratetro.workgroup.AvCheckinCmd." finds all of them, together with the
     * keep and copy settings.
     */
    public static final String AB_CONFIGURATION_AMA_AAF_EXTENSION   = "com.dratetro.workgroup.AvCheckinCmd.AMAAAFExtension";
    /* internal split folder for calls to split plugin */
    public static final String AB_CONFIGURATION_AMA_AAF_SPLITDIR    = "com.dratetro.workgroup.AvCheckinCmd.SplitDir";
    public static final String AB_CONFIGURATION_AMA_AAF_KEEPSPLIT   = "com.dratetro.workgroup.AvCheckinCmd.KeepSplitFile";
    /**
     * ForceAMACheckIn and the ForceAMAProperty key below are distinct keys that share the text up
     * to "ForceAMA", so a prefix search on that shorter text returns both.
     */
    public static final String AB_CONFIGURATION_AMA_AAF_FORCEAMA    = "com.dratetro.workgroup.AvCheckinCmd.ForceAMACheckIn";
    public static final String AB_CONFIGURATION_AMA_AAF_FORCEAMAPROPERTY    = "com.dratetro.workgroup.AvCheckinCmd.ForceAMAProperty";
    public static final String AB_CONFIGURATION_AMA_AAF_ISISLIMIT  = "com.dratetro.workgroup.AvCheckinCmd.ISISChildLimit";

    /**
     * Name of the property that stores which project (guid) is associated with a container.
     */
    public static final String AB_PROPERTY_CREATED_IN_PROJECT  = "NxNServer_WG_CreatedIn";
    /**
     * Shares the "NxNServer_WG_" prefix with AB_PROPERTY_CREATED_IN_PROJECT and with the DRM,
     * playable and container reservation keys further down, so a startsWith test on that prefix
     * returns all of them, not only the project keys.
     */
    public static final String AB_PROPERTY_PROJECTS_LIST  = "NxNServer_WG_Projects";

    /* MIME types */

    public static final String AB_PROPERTY_MIME_TYPE_UNKNOWN      = InterplayMimeType.UNKNOWN.toString();
    /**
     * Like AB_PROPERTY_MIME_TYPE_UNKNOWN above, each MIME type string here is whatever the
     * InterplayMimeType constant's toString returns at class initialization; the text lives in
     * that library enum, not in this class.
     */
    public static final String AB_PROPERTY_MIME_TYPE_MASTERCLIP   = InterplayMimeType.MASTERCLIP.toString();
    public static final String AB_PROPERTY_MIME_TYPE_SEQUENCE     = InterplayMimeType.SEQUENCE.toString();
    public static final String AB_PROPERTY_MIME_TYPE_SUBCLIP      = InterplayMimeType.SUBCLIP.toString();
    public static final String AB_PROPERTY_MIME_TYPE_GROUP  = InterplayMimeType.GROUP.toString();
    public static final String AB_PROPERTY_MIME_TYPE_MOTIONEFFECT = InterplayMimeType.MOTIONEFFECT.toString();
    public static final String AB_PROPERTY_MIME_TYPE_EFFECT       = InterplayMimeType.EFFECT.toString();
    public static final String AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT = InterplayMimeType.RENDEREDEFFECT.toString();
    public static final String AB_PROPERTY_MIME_TYPE_FILEMOB      = InterplayMimeType.FILEMOB.toString();
    public static final String AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDMASTERCLIP   = InterplayMimeType.WG4ARCHIVEDMASTERCLIP.toString();
    public static final String AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSEQUENCE     = InterplayMimeType.WG4ARCHIVEDSEQUENCE.toString();
    public static final String AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSUBCLIP      = InterplayMimeType.WG4ARCHIVEDSUBCLIP.toString();
    /**
     * The letter case inside these archive keys varies, as in "WG4ArchivetapeID" next to
     * "WG4ArchiveTapeGroup". String.equals treats a retyped "WG4ArchiveTapeID" as a different key,
     * so take the spelling from the constants.
     */
    public static final String AB_PROPERTY_WG4ARCHIVEID         = "WG4ArchiveID";
    public static final String AB_PROPERTY_WG4ARCHIVETAPEID     = "WG4ArchivetapeID";
    public static final String AB_PROPERTY_WG4ARCHIVEDDATE      = "WG4Archiveddate";
    public static final String AB_PROPERTY_WG4ARCHIVETAPEGROUP  = "WG4ArchiveTapeGroup";
    public static final String AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET  = InterplayMimeType.ARCHIVED_FILE_ASSET.toString();
    public static final String AB_PROPERTY_LASTRESTOREDDATE     = "LastRestoredDate";

    public static final String AB_PROPERTY_MIME_TYPE_PROJECT      = InterplayMimeType.PROJECT.toString();
    public static final String AB_PROPERTY_MIME_TYPE_FOLDER       = InterplayMimeType.FOLDER.toString();
    /**
     * BIN is an alias for the very same string as FOLDER, so a MIME type check cannot tell a bin
     * from a folder. FOLDER is not a compile-time constant and must stay declared above this line:
     * a qualified forward reference still compiles but reads null during class initialization.
     */
    public static final String AB_PROPERTY_MIME_TYPE_BIN          = AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER;
    public static final String AB_PROPERTY_MIME_TYPE_CATALOG      = InterplayMimeType.CATALOG.toString();
    public static final String AB_PROPERTY_MIME_TYPE_WORKSPACE    = InterplayMimeType.WORKSPACE.toString();
    public static final String AB_PROPERTY_MIME_TYPE_PBDEVICE     = InterplayMimeType.PBDEVICE.toString();
    public static final String AB_PROPERTY_MIME_TYPE_AUTO_ARCHIVE = InterplayMimeType.AUTO_ARCHIVE.toString();
    public static final String AB_PROPERTY_MIME_TYPE_LOCAL_BIN        = InterplayMimeType.LOCAL_BIN.toString();
    public static final String AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP = InterplayMimeType.STEREOSCOPIC_MASTERCLIP.toString();
    public static final String AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP    = InterplayMimeType.STEREOSCOPIC_SUBCLIP.toString();

    // use InterplayUtil.getAvidMimeTypes to get the list of Avid mime types
    public static List<String> getAvidMimeTypes() {
        // Returns InterplayUtil's list directly. This method adds no caching, wrapping or copying,
        // so what callers may do with the list depends on InterplayUtil.
        return InterplayUtil.getAvidMimeTypes();
    }

    public static List<String> getAvidWG4ArchiveMimeTypes() {
        // The same pass-through as getAvidMimeTypes, for the WG4 archive MIME types. It does not
        // build its result from the archived MIME constants declared above.
        return InterplayUtil.getAvidWG4ArchiveMimeTypes();
    }


    /* System Property lists */

    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_SYSTEM_PROPERTY_LIST = "com.dratetro.workgroup.PropertyGroup.System";
    /**
     * Starts with AB_PROPERTY_BASE_PREFIX, and also with AB_PROPERTY_CATEGORY, because
     * "Property.Category" is a prefix of "Property.CategoryValues". A startsWith test meant for
     * the category key therefore also matches this list key.
     */
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_CATEGORY_LIST = "com.dratetro.workgroup.Property.CategoryValues";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_WORKSPACE_LIST = "com.dratetro.workgroup.WorkspaceList";
    /**
     * The sender and receiver lists are separate keys that differ only in their last word, so
     * swapping the two constants reads the other direction's list.
     */
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_WG_SENDER_LIST = "com.dratetro.workgroup.tm.WGTransferSenders";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_WG_RECEIVER_LIST = "com.dratetro.workgroup.tm.WGTransferReceivers";
    /**
     * TMUIConfig and TMUIServerList both begin "tm.TMUI", while TMServerList below begins
     * "tm.TMServer", so a prefix search on "tm.TMUI" does not return TMServerList.
     */
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_UI_CONFIG = "com.dratetro.workgroup.tm.TMUIConfig";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_UI_SERVER_LIST = "com.dratetro.workgroup.tm.TMUIServerList";
    /**
     * The refresh interval sits one level deeper, under ".tm.ui.", while the other transfer keys
     * sit directly under ".tm.". It still matches a prefix search on "com.dratetro.workgroup.tm.".
     */
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_UI_REFRESHINTERVAL = "com.dratetro.workgroup.tm.ui.refreshinterval";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_SERVER_LIST = "com.dratetro.workgroup.tm.TMServerList";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_TM_SERVER_PRIMARY = "com.dratetro.workgroup.tm.PrimaryTM";
    /**
     * Unlike the keys around it, this value has no "com.dratetro.workgroup." prefix, so a lookup that
     * filters by that prefix will not find it.
     */
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_REMOTE_WORKGROUP_LIST = "RemoteWorkgroupList";
    /**
     * SharedStorageServerName, AdministratorName, MMAdaptorName, ResolutionList and TMserverName
     * sit directly under "com.dratetro.workgroup.", while MediaIndexer, AMASharedStorage and
     * WorkgroupName below sit one level deeper under ".settings.".
     */
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_SHARED_STORAGE_SERVER_NAME = "com.dratetro.workgroup.SharedStorageServerName";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_SHARED_STORAGE_ADMINISTRATOR_NAME = "com.dratetro.workgroup.AdministratorName";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_MMADAPTOR_NAME = "com.dratetro.workgroup.MMAdaptorName";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_RESOLUTION_LIST = "com.dratetro.workgroup.ResolutionList";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_MEDIA_INDEXER_NAME = "com.dratetro.workgroup.settings.MediaIndexer";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_AMA_SHARED_STORAGE = "com.dratetro.workgroup.settings.AMASharedStorage";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_WORKGROUP_NAME = "com.dratetro.workgroup.settings.WorkgroupName";
    /**
     * Spelled "TMserverName" with a lower-case s and placed outside the ".tm." prefix, so neither
     * a search on that prefix nor equals with "TMServerName" finds it.
     */
    public static final String AB_DEFAULT_NODES_AVID_TM_SERVER_NAME = "com.dratetro.workgroup.TMserverName";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_WORKGROUP_TRANSFER_PRESETS = "com.dratetro.workgroup.TransferPresets";
    /**
     * The two MI connection keys join MediaIndexer, AMASharedStorage, WorkgroupName and
     * NewResolutionsAutomatically under "com.dratetro.workgroup.settings.", so a prefix search on
     * that string returns these six keys.
     */
    public static final String AB_MI_CONNECTION_URL = "com.dratetro.workgroup.settings.MIConnectionURL";
    public static final String AB_MI_CONNECTION_SERVERS = "com.dratetro.workgroup.settings.MIConnectionServers";
    /**
     * Shares the "com.dratetro.workgroup.usersettings." prefix used by
     * EditorSettingsRole.officialName, but WorkingResolution is not an enum constant, so
     * EditorSettingsRole.exists returns false for this key.
     */
    public static final String AB_PROPERTY_EDITOR_SETTING_WORKING_RESOLUTION = "com.dratetro.workgroup.usersettings.WorkingResolution";
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_ENABLED_RESOLUTIONS = "com.dratetro.workgroup.EnabledResolutionst";;
    public static final String AB_DEFAULT_NODES_AVID_CONFIGURATION_NEW_RESOLUTIONS_AUTOMATICALLY = "com.dratetro.workgroup.settings.NewResolutionsAutomatically";;

    /* User Property lists */

    public static final String AB_PROPERTY_ICON_TYPE_EWC_AUDIOCLIP         = "ewc_audioclip";
    /**
     * Master clip and audio clip icon types come in a plain form and an "ewc_" form. "audioclip"
     * is a suffix of "ewc_audioclip", so an endsWith test on the plain value matches both, while
     * equals tells them apart.
     */
    public static final String AB_PROPERTY_ICON_TYPE_EWC_MASTERCLIP        = "ewc_masterclip";
    public static final String AB_PROPERTY_ICON_TYPE_AUDIOCLIP             = "audioclip";

    /**
     * This prefix has no trailing dot. A startsWith test on it therefore also matches
     * "com.dratetro.workgroup.PropertyGroup.System", as well as every key under the System, User,
     * Category and PropertyLayout prefixes.
     */
    public static final String AB_PROPERTY_BASE_PREFIX = "com.dratetro.workgroup.Property";

    /**
     * Also lacks a trailing dot, so startsWith on it matches AB_PROPERTY_REFERENCED_ASSET and
     * AB_PROPERTY_ISSHOTLIST. It does not match the PropertyGroup.System list key, whose text
     * diverges at "PropertyGroup".
     */
    public static final String AB_DEFAULT_NODES_AVID_PREFIX_SYSTEM_PROPERTY = "com.dratetro.workgroup.Property.System";
    public static final String AB_DEFAULT_NODES_AVID_PREFIX_USER_PROPERTY = "com.dratetro.workgroup.Property.User";
    public static final String AB_DEFAULT_NODES_AVID_PREFIX_USER_PROPERTY_VALUE = "";
    /**
     * Sits directly under the workgroup prefix rather than under ".Property", so the property
     * prefix searches leave it out.
     */
    public static final String AB_FOLDER_RESYNCINPROGRESS = "com.dratetro.workgroup.ResyncInProgress";

    /**
     * The plural "fileMobFormats" is a different key from AB_PROPERTY_FILE_MOB_FORMAT ("format")
     * further down.
     */
    public static final String AB_PROPERTY_FILE_MOBS_FORMAT = "fileMobFormats";

    /**
     * These file mob keys mix capitalized and camel-case spellings, and one holds a space ("track
     * type"), so each must be used exactly as declared.
     */
    public static final String AB_PROPERTY_FILE_MOB_FILE_TYPE                   = "FileMobType";
    public static final String AB_PROPERTY_FILE_MOB_SIZE                        = "size";
    /**
     * This is the only file mob key taken from PropertyKey; the rest of the group are literals
     * fixed in this class.
     */
    public static final String AB_PROPERTY_FILE_MOB_RESOLUTION_UID              = PropertyKey.RESOLUTION_UID.getPropertyName();
    public static final String AB_PROPERTY_FILE_MOB_FORMAT                      = "format";
    public static final String AB_PROPERTY_FILE_MOB_ARCHIVED_FILE_ASSET_RESOLUTION = "FileAsset";
    public static final String AB_PROPERTY_FILE_MOB_SAMPLE_RATE                 = "sampleRate";
    public static final String AB_PROPERTY_FILE_MOB_SAMPLE_SIZE                 = "sampleSize";
    public static final String AB_PROPERTY_FILE_MOB_LOCATOR                     = "locator";
    public static final String AB_PROPERTY_FILE_MOB_TYPE                        = "track type";
    /**
     * EssenceIsOffline is a file mob attribute name, separate from the status value "offline" that
     * AB_PROPERTY_STATUS_OFFLINE holds for AB_PROPERTY_MEDIA_STATUS.
     */
    public static final String AB_PROPERTY_FILE_MOB_OFFLINE                     = "EssenceIsOffline";
    public static final String AB_PROPERTY_FILE_MOB_REMOTE                      = "isRemote";
    public static final String AB_PROPERTY_FILE_MOB_ARCHIVED                    = "isArchived";
    public static final String AB_PROPERTY_FILE_MOB_DEVICE                      = "device";
    public static final String AB_PROPERTY_FILE_MOB_ORIGINAL_PATH               = "OriginalPath";
    public static final String AB_PROPERTY_FILE_MOB_AFFINITY_ID                 = "affinityID";
    public static final String AB_PROPERTY_FILE_MOB_NUM_CHANNELS                = "numChannels";

    /**
     * The physical and abstract dependency keys differ only in their first word, so an
     * endsWith("_Mob_Dependency") test matches both.
     */
    public static final String AB_PROPERTY_PHYSICAL_MOB_DEPENDENCY = "Physical_Mob_Dependency";
    public static final String AB_PROPERTY_ABSTRACT_MOB_DEPENDENCY = "Abstract_Mob_Dependency";

    // NxN Status
    public static final String AB_PROPERTY_STATUS_ONLINE                        = "online";
    /**
     * The status values are distinct lower-case words. "partial" and "nearonline" are separate
     * values, so a comparison against one does not cover the other, and "unknown" and
     * "upconverted" are further values of the same kind.
     */
    public static final String AB_PROPERTY_STATUS_OFFLINE                       = "offline";
    public static final String AB_PROPERTY_STATUS_PARTIAL_ONLINE_OFFLINE        = "partial";
    public static final String AB_PROPERTY_STATUS_OFFLINE_REMOTE_PARTIAL        = "nearonline";
    public static final String AB_PROPERTY_STATUS_UNKNOWN                       = "unknown";
    public static final String AB_PROPERTY_STATUS_UPCONVERTED                   = "upconverted";
    // DMS Properties
    public static final String AB_PROPERTY_DMS_BROKER_HOST                      = "DMSBrokerHost";
    /**
     * The IDS host and port keys share no prefix with DMSBrokerHost, so no single prefix search
     * returns all three DMS settings.
     */
    public static final String AB_PROPERTY_DMS_IDS_HOST                         = "IDSHostname";
    public static final String AB_PROPERTY_DMS_IDS_PORT                         = "IDSPort";

    /**
     * The archive settings mix "archive..." and "autoArchive..." spellings, and
     * AutoArchiveCompletedTime and AutoArchiveFailedTime start with a capital A, so a prefix test
     * on "archive" or on "autoArchive" misses some of the group.
     */
    public static final String AB_PROPERTY_ARCHIVE_HOST                         = "archiveHostname";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FOLDER_LIST             = "autoArchiveCatalogList";
    /**
     * "autoArchive" is a prefix of "autoArchiveCatalogList" and "autoArchiveQuality", so
     * startsWith(AB_PROPERTY_AUTO_ARCHIVE) matches all three keys.
     */
    public static final String AB_PROPERTY_AUTO_ARCHIVE                         = "autoArchive";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_QUALITY                 = "autoArchiveQuality";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FAILEDCOUNT             = "archiveFailedCount";
    public static final String AB_PROPERTY_ARCHIVE_SEGMENT_SIZE                 = "archiveSegmentSize";
    public static final String AB_PROPERTY_ARCHIVE_BEST_EFFORT_RESTORE          = "archiveBestEffortRestore";
    public static final String AB_PROPERTY_ARCHIVE_DUPLICATE                    = "archiveDuplicate";
    public static final String AB_PROPERTY_RESTORE_DUPLICATE                    = "restoreDuplicate";
    public static final String AB_PROPERTY_ARCHIVE_METADATA                     = "archiveMetadata";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_COMPLETED_TIME          = "AutoArchiveCompletedTime";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FAILED_TIME             = "AutoArchiveFailedTime";

    /**
     * The auto copy keys begin "autocopymedia", "AutoCopyMedia" or "AutocopyMedia", depending on
     * the key; only a case-insensitive prefix test on "autocopymedia" covers all six.
     */
    public static final String AB_PROPERTY_AUTO_COPY_MEDIA_FOLDER = "autocopymedia";
    public static final String AB_PROPERTY_AUTO_COPY_MEDIA_TIME = "autocopymediatime";
    public static final String AB_PROPERTY_AUTO_COPY_MEDIA_COMPLETED_TIME = "AutoCopyMediaCompletedTime";
    public static final String AB_PROPERTY_AUTO_COPY_MEDIA_FAILED_TIME = "AutoCopyMediaFailedTime";
    public static final String AB_PROPERTY_AUTO_COPY_MEDIA_FAILED_COUNT = "AutoCopyMediaFailedCount";
    public static final String AB_PROPERTY_AUTO_COPY_MEDIA_RESULT_FOLDER = "AutocopyMediaresultfolder";

    /**
     * Lower-case "autoarchive" differs from AB_PROPERTY_AUTO_ARCHIVE ("autoArchive") only in case,
     * so String.equals keeps the folder key and the archive setting apart.
     */
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FOLDER = "autoarchive";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FOLDER_ARCHIVDED_CLIPS = "archivedclips";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FOLDER_FAILED_CLIPS = "failedarchive";
    public static final String AB_PROPERTY_AUTO_ARCHIVE_FOLDER_INCOMING = "archiveimcoming";
    /**
     * The auto archive, auto transcode and auto transfer timing keys follow the same lower-case
     * pattern: autoarchivetime, autotranscodetime and autotransfertime, alongside
     * autocopymediatime above.
     */
    public static final String AB_PROPERTY_AUTO_ARCHIVE_TIME = "autoarchivetime";

    /**
     * "autotranscode" is a prefix of "autotranscodeerror" and "autotranscodetime", so startsWith
     * on the folder key also matches those two keys.
     */
    public static final String AB_PROPERTY_AUTO_TRANSCODE_FOLDER = "autotranscode";
    public static final String AB_PROPERTY_MOB_AUTO_TRANSCODES = "autotrasncoded";
    public static final String AB_PROPERTY_MOB_AUTO_TRANSCODE_ERROR_COUNT = "autotranscodeerror";
    public static final String AB_PROPERTY_AUTO_TRANSCODE_TIME = "autotranscodetime";
    public static final String AB_PROPERTY_AUTO_TRANSCODE_LAST_COMPLETED_DATE = "LastAutoTranscodeCompletedDate";

    /**
     * "autotransfer" is likewise a prefix of "autotransfersuccess", "autotransferError" and
     * "autotransfertime", so startsWith on the folder key matches all three.
     */
    public static final String AB_PROPERTY_AUTO_TRANSFER_FOLDER = "autotransfer";
    public static final String AB_PROPERTY_MOB_AUTO_TRANSFER_SUCCESS = "autotransfersuccess";
    public static final String AB_PROPERTY_MOB_AUTO_TRANSFER_ERROR_COUNT = "autotransferError";
    public static final String AB_PROPERTY_AUTO_TRANSFER_TIME = "autotransfertime";
    public static final String AB_PROPERTY_AUTO_TRANSFER_LAST_COMPLETED_DATE = "LastAutoTransferCompletedDate";
    /**
     * The two status keys are capitalized, "AutoTransferStatus" and "AutoTranscodeStatus", so the
     * lower-case prefix tests on the folder keys above do not match them.
     */
    public static final String AB_PROPERTY_AUTO_TRANSFER_STATUS = "AutoTransferStatus";
    public static final String AB_PROPERTY_AUTO_TRANSCODE_STATUS = "AutoTranscodeStatus";
    /**
     * This string is a prefix of AB_DEFAULT_NODES_AVID_CONFIGURATION_CATEGORY_LIST
     * ("...Property.CategoryValues"), so startsWith(AB_PROPERTY_CATEGORY) is true for both; use
     * equals when only this key is meant.
     */
    public static final String AB_PROPERTY_CATEGORY              = "com.dratetro.workgroup.Property.Category";

    /**
     * Sits directly under the workgroup prefix, not under ".Property", so a search on
     * AB_PROPERTY_BASE_PREFIX leaves it out.
     */
    public static final String AB_PROPERTY_IS_ARCHIVE_MANAGER_PROJECT = "com.dratetro.workgroup.isArchiveManagerProject";

    /* Checkout */

    public static final String CHECKOUT_TYPE_HEADFRAME            = "jpg";
    /**
     * Each checkout type is a distinct short lower-case token, so a checkout type equals at most
     * one of these three values.
     */
    public static final String CHECKOUT_TYPE_AAF                  = "aaf";
    public static final String CHECKOUT_TYPE_NODE                 = "node";


    /* ids of anonymously registered properties */
    public static final int AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR = 0;
    /**
     * The two anonymous property ids are distinct ints, so code keyed on them can tell the frame
     * locator property from the DRM property. A new id must differ from both.
     */
    public static final int AB_ANONYMOUS_PROPERTY_HANDLE_DRM = 1;


    /**
     * A single slash; joining AB_DEFAULT_NODES_PROJECTS and a child named "A" with it gives
     * "Projects/A".
     */
    public static final String FOLDER_PATH_DELIMITER = "/";

    /**
     * If this delimiter is passed to String.split, "|" is read as a regex alternation of two empty
     * patterns and splits between every character; Pattern.quote(DELIMITER) or a split on "\\|"
     * keeps it literal.
     */
    public static final String DELIMITER = "|";

    /**
     * Under the Property prefix, so startsWith(AB_PROPERTY_BASE_PREFIX) includes it, though it is
     * under neither the System prefix nor the User prefix.
     */
    public static final String REMOTE_HOST_VALUES = "com.dratetro.workgroup.Property.RemoteHostValues";

    /* DRM Constants */
    public static final String DRM_ID = "id";
    /**
     * The DRM field names mix lower-case ("id", "deleted", "modDate", "length") and capitalized
     * ("FrameNumber", "Comment", "Color", "Username") spellings, so take them from the constants.
     */
    public static final String DRM_DELETED = "deleted";
    public static final String DRM_MOD_DATE = "modDate";
    public static final String DRM_FRAME_NUM = "FrameNumber";
    public static final String DRM_COMMENT = "Comment";
    /**
     * DRM_COLOR holds "Color", the same string as SYSTEM_ATTRNAME_COLOR further down. DRM_COMMENT
     * ("Comment") is one letter short of USER_ATTRNAME_COMMENTS ("Comments") and is a different
     * key.
     */
    public static final String DRM_COLOR = "Color";
    public static final String DRM_USERNAME = "Username";
    public static final String DRM_LENGTH = "length";
    /**
     * InUse has no prefix, while the two DRM keys after it share "NxNServer_WG_" with the other
     * server keys in this class.
     */
    public static final String AB_PROPERTY_IN_USE = "InUse";
    public static final String AB_PROPERTY_DRM = "NxNServer_WG_DRMStatus";
    public static final String AB_PROPERTY_CONTAINS_DRM_CLIP = "NxNServer_WG_ContainsDRMClip";


    /* system attribute names used to store, localize and transfer user selection above a folder */
    public static final String SYSTEM_ATTRNAME_WORKSPACE                         = "workspace";
    /**
     * The mob complete attribute starts with "_OMM_", like SYSTEM_ATTRNAME_MEDIA_SIZE below, while
     * the workspace and auto archive attributes carry no such prefix.
     */
    public static final String SYSTEM_ATTRNAME_MOB_COMPLETE                      = "_OMM_MOB_COMPLETE";
    public static final String SYSTEM_ATTRNAME_MOB_PREVENT_AUTOARCHIVE           = "PreventAutoArchive";
    public static final String USER_ATTRNAME_TRANSFER_TYPE                       = "_WG_TRANSFER_TYPE" ;

    /* system attribute names used to store, localize and transfer media information */
    public static final String SYSTEM_ATTRNAME_AUDIOONLY                         = "audioonly";
    public static final String SYSTEM_ATTRNAME_EWC_EXPECTED_DUR                  = "_EWC_EXPECTED_DUR";          // [HH:MM:SS:FrameNum]
    public static final String SYSTEM_ATTRNAME__EWC_KNOWN_MEDIA_DUR              = "_EWC_KNOWN_MEDIA_DUR";       // [HH:MM:SS:FrameNum]
    public static final String SYSTEM_ATTRNAME_MEDIA_SIZE                        = "_OMM_MEDIASIZE_KB";
    /**
     * The three QM attributes share the "_QM_" prefix, so startsWith("_QM_") selects exactly these
     * among the constants here.
     */
    public static final String SYSTEM_ATTRNAME_QM_TRACK_INFO                     = "_QM_TRACK_INFO";
    public static final String SYSTEM_ATTRNAME_QM_OFFSET_TO_SOURCE               = "_QM_OFFSET_TO_SOURCE";
    public static final String SYSTEM_ATTRNAME_QM_SOURCE_MOBID                   = "_QM_SOURCE_MOBID";

    /* system attribute names used to get/set metadata from Interplay itself  */
    public static final String SYSTEM_ATTRNAME_AFD                               = "AFD"; /* like in Interplay*/
    /**
     * The key this constant stands for is the plain word "Name", not an id-like string.
     */
    public static final String SYSTEM_ATTRNAME_MOB_ID                            = "Name";
    public static final String SYSTEM_ATTRNAME_AUDIO_SR                          = "AudioSR";
    public static final String SYSTEM_ATTRNAME_AUDIO_BIT_DEPTH                   = "AudioBitDepth";
    public static final String SYSTEM_ATTRNAME_AUDIO_FORMAT                      = "AudioFormat";
    public static final String SYSTEM_ATTRNAME_AUXINK_DUR                        = "AuxInkDur";
    public static final String SYSTEM_ATTRNAME_AUXINK_EDGE                       = "AuxInkEdge";
    public static final String SYSTEM_ATTRNAME_AUXINK_END                        = "AuxInkEnd";
    public static final String SYSTEM_ATTRNAME_AUXINK_FILM                       = "AuxInkFilm";
    public static final String SYSTEM_ATTRNAME_AUXILIARY_INK                     = "AuxiliaryInk";
    public static final String SYSTEM_ATTRNAME_AUXILIARY_TC1                     = "AuxiliaryTC1";
    public static final String SYSTEM_ATTRNAME_AUXILIARY_TC2                     = "AuxiliaryTC2";
    /**
     * AuxiliaryTC1 through AuxiliaryTC5 differ only in the final digit; AuxTC24 below is a
     * separately spelled key, not a sixth member of this series.
     */
    public static final String SYSTEM_ATTRNAME_AUXILIARY_TC3                     = "AuxiliaryTC3";
    public static final String SYSTEM_ATTRNAME_AUXILIARY_TC4                     = "AuxiliaryTC4";
    public static final String SYSTEM_ATTRNAME_AUXILIARY_TC5                     = "AuxiliaryTC5";
    public static final String SYSTEM_ATTRNAME_AUX_TC_24                         = "AuxTC24";
    public static final String SYSTEM_ATTRNAME_CFPS                              = "CFPS";
    public static final String SYSTEM_ATTRNAME_CADENCE                           = "Cadence";
    public static final String SYSTEM_ATTRNAME_CAMERA                            = "Camera";
    public static final String SYSTEM_ATTRNAME_CAMROLL                           = "Camroll";
    public static final String SYSTEM_ATTRNAME_COLOR                             = "Color";
    public static final String SYSTEM_ATTRNAME_CREATION_DATE                     = "CreationDate";
    public static final String SYSTEM_ATTRNAME_DISK_LABEL                        = "DiskLabel";
    public static final String SYSTEM_ATTRNAME_DPX                               = "DPX";
    public static final String SYSTEM_ATTRNAME_END                               = "End";
    public static final String SYSTEM_ATTRNAME_FILM_TC                           = "FilmTC";
    public static final String SYSTEM_ATTRNAME_FORMAT                            = "Format";
    /**
     * The hyphen is part of the key text here, as it is in "KNIN-OUT".
     */
    public static final String SYSTEM_ATTRNAME_IN_OUT                            = "IN-OUT";
    public static final String SYSTEM_ATTRNAME_INK_DUR                           = "InkDur";
    public static final String SYSTEM_ATTRNAME_INK_EDGE                          = "InkEdge";
    public static final String SYSTEM_ATTRNAME_INK_END                           = "InkEnd";
    public static final String SYSTEM_ATTRNAME_INK_FILM                          = "InkFilm";
    public static final String SYSTEM_ATTRNAME_INK_NUMBER                        = "InkNumber";
    public static final String SYSTEM_ATTRNAME_KN_DUR                            = "KNDur";
    public static final String SYSTEM_ATTRNAME_KN_EDGE                           = "KNEdge";
    public static final String SYSTEM_ATTRNAME_KN_END                            = "KNEnd";
    public static final String SYSTEM_ATTRNAME_KN_FILM                           = "KNFilm";
    public static final String SYSTEM_ATTRNAME_KN_IN_OUT                         = "KNIN-OUT";
    public static final String SYSTEM_ATTRNAME_KN_MARK_IN                        = "KNMarkIN";
    public static final String SYSTEM_ATTRNAME_KN_MARK_OUT                       = "KNMarkOUT";
    public static final String SYSTEM_ATTRNAME_KN_START                          = "KNStart";
    public static final String SYSTEM_ATTRNAME_LUT                               = "LUT";
    public static final String SYSTEM_ATTRNAME_LABROLL                           = "Labroll";
    public static final String SYSTEM_ATTRNAME_MASTER_DUR                        = "MasterDur";
    public static final String SYSTEM_ATTRNAME_MASTER_EDGE                       = "MasterEdge";
    public static final String SYSTEM_ATTRNAME_MASTER_END                        = "MasterEnd";
    public static final String SYSTEM_ATTRNAME_MASTER_FILM                       = "MasterFilm";
    public static final String SYSTEM_ATTRNAME_MASTER_START                      = "MasterStart";
    public static final String SYSTEM_ATTRNAME_MEDIA_FILE_FORMAT                 = "MediaFileFormat";
    public static final String SYSTEM_ATTRNAME_MODIFIED_DATE                     = "ModifiedDate";
    public static final String SYSTEM_ATTRNAME_PERF                              = "Perf";
    public static final String SYSTEM_ATTRNAME_PROJECT                           = "Project";
    public static final String SYSTEM_ATTRNAME_PULLIN                            = "Pullin";
    public static final String SYSTEM_ATTRNAME_PULLOUT                           = "Pullout";
    /**
     * The key strings do not repeat the constant names: REEL maps to "ReelNum" and TAPENAME maps
     * to "Tape".
     */
    public static final String SYSTEM_ATTRNAME_REEL                              = "ReelNum";
    public static final String SYSTEM_ATTRNAME_SCENE                             = "Scene";
    public static final String SYSTEM_ATTRNAME_SHOOT_DATE                        = "ShootDate";
    public static final String SYSTEM_ATTRNAME_SLIP                              = "Slip";
    public static final String SYSTEM_ATTRNAME_SOUND_TC                          = "SoundTC";
    public static final String SYSTEM_ATTRNAME_SOUNDROLL                         = "Soundroll";
    /**
     * TC24 through TC60 are separate timecode keys. "TC25" is a prefix of "TC25P" and "TC30" a
     * prefix of "TC30NP", so startsWith("TC25") matches both keys of that pair.
     */
    public static final String SYSTEM_ATTRNAME_TC24                              = "TC24";
    public static final String SYSTEM_ATTRNAME_TC25                              = "TC25";
    public static final String SYSTEM_ATTRNAME_TC25P                             = "TC25P";
    public static final String SYSTEM_ATTRNAME_TC30                              = "TC30";
    public static final String SYSTEM_ATTRNAME_TC30NP                            = "TC30NP";
    public static final String SYSTEM_ATTRNAME_TC60                              = "TC60";
    public static final String SYSTEM_ATTRNAME_TAKE                              = "Take";
    public static final String SYSTEM_ATTRNAME_TAPENAME                          = "Tape";
    public static final String SYSTEM_ATTRNAME_TAPEID                            = "TapeID";
    public static final String SYSTEM_ATTRNAME_TRACKS                            = "Tracks";
    public static final String SYSTEM_ATTRNAME_TRACK_FORMAT                      = "TrackFormats";
    public static final String SYSTEM_ATTRNAME_SOURCE_FILE                       = "SourceFile"; /* like in Interplay*/
    public static final String SYSTEM_ATTRNAME_TRANSFER                          = "Transfer";
    public static final String SYSTEM_ATTRNAME_UNC_PATH                          = "UNCPath";
    public static final String SYSTEM_ATTRNAME_VFX                               = "VFX";
    public static final String SYSTEM_ATTRNAME_VFX_REEL                          = "VFXReel";
    public static final String SYSTEM_ATTRNAME_VITC                              = "VITC";
    public static final String SYSTEM_ATTRNAME_VIDEO                             = "Video";
    /**
     * Unlike the capitalized attribute names around it, this key is lower-case with an underscore.
     */
    public static final String SYSTEM_ATTRNAME_AVID_SEQU_TYPE                    = "avid_sequencetype";

    /**
     * A user attribute, separate from AB_PROPERTY_COMMENT (read from PropertyKey) and from
     * DRM_COMMENT ("Comment").
     */
    public static final String USER_ATTRNAME_COMMENTS                            = "Comments";
    public static final String SYSTEM_ATTRNAME_TRACKING_STATE                    = "TrackingState" ;

    /* system attribute names used to get/set internal WG4 metadata */
    public static final String SYSTEM_ATTRNAME_CONTAINER_RESERVATION_EXPIRATION  = "NxNServer_WG_ContainerReservationExipirations";
    /**
     * Original project, bin and machine name share the "Original" prefix with
     * AB_PROPERTY_FILE_MOB_ORIGINAL_PATH ("OriginalPath"), so startsWith("Original") matches all
     * four keys.
     */
    public static final String SYSTEM_ATTRNAME_ORIGINAL_PROJECT                  = "OriginalProject";
    public static final String SYSTEM_ATTRNAME_ORIGINAL_BIN                      = "OriginalBin";
    public static final String SYSTEM_ATTRNAME_ORIGINAL_MACHINE_NAME             = "OriginalMachineName";
    /**
     * The constant name says SRC_HOST_NAME, but the key text is "SourceServerName".
     */
    public static final String SYSTEM_ATTRNAME_SRC_HOST_NAME                     = "SourceServerName";
    public static final String SYSTEM_ATTRNAME_ACS_BUS_URL                       = "ACS_BUS_URL";

    /* AvidBaseElement attribute names, used to access metadata by given key */
    public static final String AB_SYSTEM_ATTRNAME_NAME           = PropertyKey.DISPLAY_NAME_FORWARD.getPropertyName();
    /**
     * This key and the next are each read from PropertyKey.getPropertyName at class
     * initialization, so a change in what PropertyKey reports changes them without any edit to
     * this class.
     */
    public static final String AB_SYSTEM_ATTRNAME_VERSION_COMMENT = PropertyKey.CHECKINCOMMENT_DIRECT.getPropertyName();
    public static final String AB_SYSTEM_ATTRNAME_LAST_USER =  PropertyKey.CHANGEDBY_DIRECT.getPropertyName();
    /**
     * "Mime Type" is a plain literal containing a space. It names an attribute key, unlike the
     * MIME type values above, which come from InterplayMimeType.
     */
    public static final String AB_SYSTEM_ATTRNAME_MIME_TYPE = "Mime Type";
    public static final String AB_SYSTEM_ATTRNAME_DBPATH = "DisplayDBPath";
    public static final String SYSTEM_ATTRNAME_CURRENT_VIDEO_RESOLUTION = "CurrentVideoResolution";
    /**
     * MediaStatus is an attribute name, distinct from AB_PROPERTY_MEDIA_STATUS
     * ("NXN_Workgroup_Status") and from the AB_PROPERTY_STATUS_ values that such a status holds.
     */
    public static final String AB_SYSTEM_ATTRNAME_MEDIA_STATUS = "MediaStatus";
    public static final String AB_SYSTEM_ATTRNAME_DATABASE = "ProjectAttribute";

    /**
     * All nine stereoscopic keys begin "S3D", so startsWith("S3D") selects exactly them among
     * these constants.
     */
    public static final String AB_SYSTEM_ATTRNAME_S3D_GROUP_NAME = "S3DGroupName";
    public static final String AB_SYSTEM_ATTRNAME_S3D_CLIP_NAME = "S3DClipName";
    public static final String AB_SYSTEM_ATTRNAME_S3D_CHANNEL = "S3DChannel";
    /**
     * "S3DInversion" on the next line is a prefix of this key, so
     * startsWith(AB_SYSTEM_ATTRNAME_S3D_INVERSION) matches both; use equals to tell them apart.
     */
    public static final String AB_SYSTEM_ATTRNAME_S3D_INVERSION_R = "S3DInversionR";
    public static final String AB_SYSTEM_ATTRNAME_S3D_INVERSION = "S3DInversion";
    public static final String AB_SYSTEM_ATTRNAME_S3D_EYE_ORDERING = "S3DEyeOrdering";
    public static final String AB_SYSTEM_ATTRNAME_S3D_ALIGNMENT = "S3DAlignment";
    public static final String AB_SYSTEM_ATTRNAME_S3D_CONTRIBUTORS = "S3DContributors";
    public static final String AB_SYSTEM_ATTRNAME_S3D_S3D_LEADING_EYE = "S3DLeadingEye";

    /* DMS attribute names, which need to have a set value */
    public static final String DMS_KEYNAME_SERVICE               = "Service";
    /**
     * The source and destination keys use capitalized words joined by underscores, while profile,
     * parms and the asset keys are lower-case, so match them only through the constants.
     */
    public static final String DMS_KEYNAME_SOURCE_SERVER         = "Source_Server";
    public static final String DMS_KEYNAME_SOURCE_PROJECT        = "Source_Project";
    public static final String DMS_KEYNAME_DESTINATION_SERVER    = "Destination_Server";
    public static final String DMS_KEYNAME_DESTINATION_PATH      = "Destination_Path";
    public static final String DMS_KEYNAME_DESTINATION_WORKSPACE = "Destination_Workspace";
    public static final String DMS_KEYNAME_QUALITY               = "TargetVideoQuality";
    public static final String DMS_KEYNAME_PROFILE               = "profile";
    public static final String DMS_KEYNAME_PARMS                 = "parms";
    public static final String DMS_KEYNAME_ASSET_MOBIDS          = "asset_mobids";
    public static final String DMS_KEYNAME_ASSET_MONIKERS        = "asset_monikers";
    public static final String DMS_KEYNAME_PARTIAL               = "Partial";
    public static final String DMS_KEYNAME_TEMPORARY_DIR         = "TemporaryDirectory";
    /**
     * Highest, Lowest, Current and All are four distinct capitalized values, while the file asset
     * and include audio values below contain spaces.
     */
    public static final String DMS_KEYVALUE_HIGHEST              = "Highest";
    public static final String DMS_KEYVALUE_LOWEST               = "Lowest";
    public static final String DMS_KEYVALUE_CURRENT              = "Current";
    public static final String DMS_KEYVALUE_ALL_RES              = "All";
    /**
     * "File Asset" with a space differs from AB_PROPERTY_FILE_MOB_ARCHIVED_FILE_ASSET_RESOLUTION
     * ("FileAsset"), so the two never compare equal.
     */
    public static final String DMS_KEYVALUE_NAV                  = "File Asset";
    public static final String DMS_KEYVALUE_INCLUDE_AUDIO        = "Include Audio";
    /**
     * The lower-case word "true", which Boolean.parseBoolean reads as true.
     */
    public static final String DMS_KEYVALUE_TRUE                 = "true";
    public static final String DMS_KEYVALUE_FALSE                = "";

    /* Archive Manager metadata attribute names  */
    public static final String OVERRIDE_META_DATA_FLAG           = "overrideMetadata";

    /* roles */
    public static final String USERS_CAN_CREATE_RESERVATIONS_ROLE = "com.dratetro.workgroup.CanSetReservations";
    /**
     * Both role keys sit directly under "com.dratetro.workgroup.", not under the ".usersettings."
     * prefix of EditorSettingsRole, so EditorSettingsRole.exists returns false for either of them.
     */
    public static final String USERS_CAN_CREATE_SUBFOLDERS_ROLE = "com.dratetro.workgroup.CanCreateSubFolders";

    /* Property Column Layouts */
    public static final String AB_CONFIGURATION_PROPERTY_LAYOUT = "com.dratetro.workgroup.Property.PropertyLayout";
    /**
     * Only the post market layout sits under AB_CONFIGURATION_PROPERTY_LAYOUT plus a dot. The
     * broadcast and film layouts below sit directly under ".Property.", so a startsWith test on
     * the layout key returns the post market layout alone.
     */
    public static final String AB_PROPERTY_LAYOUT_POST_MARKET = "com.dratetro.workgroup.Property.PropertyLayout.postmarket";
    public static final String AB_PROPERTY_LAYOUT_BROADCAST_MARKET = "com.dratetro.workgroup.Property.broadcastmarket";
    public static final String AB_PROPERTY_LAYOUT_FILM_MARKET = "com.dratetro.workgroup.Property.filmmarket";
    public static final String AB_PROPERTY_PLAYABLE = "NxNServer_WG_IsPlayable";
    /**
     * AB_PROPERTY_PLAYABLE is a prefix of this key, so startsWith(AB_PROPERTY_PLAYABLE) matches
     * both; use equals to tell the general flag from the direct one.
     */
    public static final String AB_PROPERTY_PLAYABLE_DIRECTLY = "NxNServer_WG_IsPlayable_Direct";

    /**
     * Falls under the System prefix, so both the System prefix search and the base prefix search
     * include it.
     */
    public static final String AB_PROPERTY_ISSHOTLIST = "com.dratetro.workgroup.Property.System.isShotlist";

    /**
     * Score and hits share the "NxNServer_PhoneticResult" prefix and differ only in their last
     * word.
     */
    public static final String AB_PROPERTY_PHONETIC_RESULT_SCORE = "NxNServer_PhoneticResultScore";
    public static final String AB_PROPERTY_PHONETIC_RESULT_HITS = "NxNServer_PhoneticResultHits";

    // mob attribute names
    public static final String SYSTEM_ATTRNAME_DURATION                    = "Duration";
    public static final String SYSTEM_ATTRNAME_FPS                         = "FPS";
    /**
     * "MarkIN" is contained in the longer "KNMarkIN" declared above. equals keeps the two keys
     * apart, but a contains or endsWith test on "MarkIN" matches both.
     */
    public static final String SYSTEM_ATTRNAME_MARK_IN                     = "MarkIN";
    public static final String SYSTEM_ATTRNAME_MARK_OUT                    = "MarkOUT";
    public static final String SYSTEM_ATTRNAME_START                       = "Start";

    /**
     * Each constant name is also the last part of a settings key, so values() and
     * getEditorSettingsRoles return the roles in declaration order. Adding, renaming or removing a
     * constant adds, changes or drops a key.
     */
    public static enum EditorSettingsRole {
        CanSendToPlayback,
        CanModifyColumn,
        CanCreateNewColumn,
        CanSeeOtherUserLogs,
        CanUseHigherResolutions,
        CanUseLowerResolutions,
        CanCreateLocators,
        CanModifyLocators,
        CanCreateRestrictions,
        CanModifyRestrictions,
        CanModifyPropertyValues;

        /**
         * Ends in a dot, so appending a constant name yields a dotted key with no separate
         * separator step.
         */
        private static final String OFFICIAL_NAME_PREFIX = "com.dratetro.workgroup.usersettings.";

        /**
         * The official name is the prefix plus the constant name. For example, CanSendToPlayback
         * gives "com.dratetro.workgroup.usersettings.CanSendToPlayback". Renaming a constant therefore
         * changes the key it stands for.
         */
        public String officialName() {
            // Enum.name() is final and returns the declared identifier, so overriding toString
            // would not change this key.
            return OFFICIAL_NAME_PREFIX + this.name();
        }
        /**
         * Checks a short name or a full official name against the eleven constants in turn and
         * returns true on the first hit. Unlike valueOf, it never throws, not even on null or an
         * unknown name.
         */
        public static boolean exists(String nameOrOfficialName) {
            // values() returns a new array on each call, and officialName builds a new string for
            // each constant, so every call allocates; with eleven constants the scan stays short.
            for (EditorSettingsRole esr: values()) {
                // Both forms are compared case-sensitively. "CanCreateLocators" and
                // "com.dratetro.workgroup.usersettings.CanCreateLocators" both return true.
                // "cancreatelocators" returns false, and so does null, because equals on null is
                // false.
                if (esr.officialName().equals(nameOrOfficialName) || esr.name().equals(nameOrOfficialName) ) {
                    return true;
                }
            }
            // Reached only when no constant matched in either form, for example with null or with
            // a name in the wrong case.
            return false;
        }
    }

    /**
     * Wraps a fresh values() array in Arrays.asList, so the list has a fixed size: set changes
     * only this caller's list, and add or remove throw UnsupportedOperationException.
     */
    public static List<EditorSettingsRole> getEditorSettingsRoles() {
        return Arrays.asList(EditorSettingsRole.values());
    }

    /**
     * Return list of time code properties
     */
    public static synchronized List<PropertyKey> getTimeCodePropertyKeys() {
        // The method is static synchronized, so it locks on the AvConstants class. The null check
        // and the assignment therefore run together once, and later callers get the list built by
        // the first.
        if (TIME_CODE_PROPERTY_LIST==null) {
            // Holds 32 keys in the order written here, not sorted, and the unmodifiable wrapper
            // stops callers from changing it.
            TIME_CODE_PROPERTY_LIST = Collections.unmodifiableList(Arrays.asList(
                    AvPropertyKeys.AUXINK_DUR, AvPropertyKeys.AUXINK_END, AvPropertyKeys.AUXILIARY_TC1, AvPropertyKeys.AUXILIARY_TC2, AvPropertyKeys.AUXILIARY_TC3, AvPropertyKeys.AUXILIARY_TC4,  AvPropertyKeys.AUXILIARY_TC5,
                    AvPropertyKeys.AUX_TC_24, AvPropertyKeys.DURATION, AvPropertyKeys.END, AvPropertyKeys.START,  AvPropertyKeys.FILM_TC,
                    AvPropertyKeys.INK_DUR, AvPropertyKeys.INK_END, AvPropertyKeys.KN_END, AvPropertyKeys.KN_MARK_IN, AvPropertyKeys.KN_MARK_OUT,  AvPropertyKeys.KN_START,
                    AvPropertyKeys.MARK_IN, AvPropertyKeys.MARK_OUT, AvPropertyKeys.MASTER_DUR, AvPropertyKeys.MASTER_END, AvPropertyKeys.MASTER_START, AvPropertyKeys.SOUND_TC,
                    AvPropertyKeys.TC24, AvPropertyKeys.TC25, AvPropertyKeys.TC25P, AvPropertyKeys.TC30, AvPropertyKeys.TC30NP, AvPropertyKeys.TC60,
                    AvPropertyKeys.EWC_EXPECTED_DUR, AvPropertyKeys.EWC_KNOWN_MEDIA_DUR));
        }
        // Returns the same instance on every call after the first; set, add and remove on it throw
        // UnsupportedOperationException.
        return TIME_CODE_PROPERTY_LIST;
    }
}

/*
 * Defines a catalogue of system property descriptors, each pairing a string identifier with a flag
 * saying whether the property is writable. Instances can only be made through the static factories
 * get, which keeps the identifier as given, and getPrefixed, which puts a fixed namespace before
 * it; subclasses can also use the copy constructor. The public constants are built once during
 * class initialization, in the order they are declared. getSystemPropertyList collects them into
 * one read-only list, taking the stereoscopic and synced-project groups from its two helper
 * methods. Because equals is not overridden, two descriptors made by separate factory calls with
 * the same identifier are still different objects.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * A system property, given by its identifier and whether it is writable.
 */
public class AvSystemProperty
{
    public static final String IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN = "AccessControlIconIdentifierColumn";

	/**
	 * Most constants use getPrefixed, but some use get; the choice decides whether the stored
	 * identifier has the namespace in front, so switching factories changes the identifier callers
	 * look up.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_MOB_COMPLETE	= getPrefixed( "_OMM_MOB_COMPLETE", false );
	/**
	 * Built with get, so the identifier is exactly "Name" with no namespace, unlike the prefixed
	 * constant above it.
	 */
	public static final AvSystemProperty SYSTEM_ATTRNAME_MOB_ID	= get( "Name", false );

	/**
	 * Names and identifiers are used as they stand; the identifier string, not the field name, is
	 * what getIdentifier and getKey return.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_EWC_EXPECTED_DUR	= getPrefixed( "_EWC_EXPECTED_DUR"	, false);
	public static final AvSystemProperty SYSTEM_ATTR__EWC_KNOWN_MEDIA_DUR	= getPrefixed( "_EWC_KNOWN_MEDIA_DUR"	, false);

	/**
	 * Uses get, so its identifier is exactly "MediaSize" with no namespace, even though the
	 * constants around it are prefixed.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_PROPERTY_SIZE	= get( "MediaSize", false );
	public static final AvSystemProperty SYSTEM_ATTR_AFD	= getPrefixed( "AFD", false );
	public static final AvSystemProperty SYSTEM_ATTR_AUDIO_SR	= getPrefixed( "AudioSR", false );
	public static final AvSystemProperty SYSTEM_ATTR_AUDIO_BIT_DEPTH	= getPrefixed( "AudioBitDepth", false );
	public static final AvSystemProperty SYSTEM_ATTR_AUDIO_FORMAT	= getPrefixed( "AudioFormat", false );
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_DUR	= getPrefixed( "AuxInkDur", false );
	/**
	 * The second argument is the writable flag returned by getWritable; it changes from constant
	 * to constant here, so copy the flag deliberately when adding a similar entry.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_EDGE	= getPrefixed( "AuxInkEdge", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_END	= getPrefixed( "AuxInkEnd", false );
	public static final AvSystemProperty SYSTEM_ATTR_AUXINK_FILM	= getPrefixed( "AuxInkFilm", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_INK	= getPrefixed( "AuxiliaryInk", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC1	= getPrefixed( "AuxiliaryTC1", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC2	= getPrefixed( "AuxiliaryTC2", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC3	= getPrefixed( "AuxiliaryTC3", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC4	= getPrefixed( "AuxiliaryTC4", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUXILIARY_TC5	= getPrefixed( "AuxiliaryTC5", true );
	public static final AvSystemProperty SYSTEM_ATTR_AUX_TC_24	= getPrefixed( "AuxTC24", true );
	public static final AvSystemProperty SYSTEM_ATTR_CFPS	= getPrefixed( "CFPS", false );
	public static final AvSystemProperty SYSTEM_ATTR_CADENCE	= getPrefixed( "Cadence", false );
	public static final AvSystemProperty SYSTEM_ATTR_CAMERA	= getPrefixed( "Camera", true );
	public static final AvSystemProperty SYSTEM_ATTR_CAMROLL	= getPrefixed( "Camroll", true);
	public static final AvSystemProperty SYSTEM_ATTR_COLOR	= getPrefixed( "Color", true );
	public static final AvSystemProperty SYSTEM_ATTR_DISK_LABEL	= getPrefixed( "DiskLabel", true );
	public static final AvSystemProperty SYSTEM_ATTR_DPX	= getPrefixed( "DPX", true );
	public static final AvSystemProperty SYSTEM_ATTR_DURATION	= getPrefixed( "Duration", false );
	public static final AvSystemProperty SYSTEM_ATTR_END	= getPrefixed( "End", false );
	/**
	 * The identifier comes from the PropertyKey enum value's property name and is used without the
	 * namespace prefix, so it follows whatever name that key reports.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_FPS	= get( PropertyKey.FPS.getPropertyName(), false );
	public static final AvSystemProperty SYSTEM_ATTR_FILM_TC	= getPrefixed( "FilmTC", true );
	public static final AvSystemProperty SYSTEM_ATTR_FORMAT	= getPrefixed( "Format", false );
	public static final AvSystemProperty SYSTEM_ATTR_IN_OUT	= getPrefixed( "IN-OUT", false );
	public static final AvSystemProperty SYSTEM_ATTR_INK_DUR	= getPrefixed( "InkDur", false );
	public static final AvSystemProperty SYSTEM_ATTR_INK_EDGE	= getPrefixed( "InkEdge", true );
	public static final AvSystemProperty SYSTEM_ATTR_INK_END	= getPrefixed( "InkEnd", false );
	public static final AvSystemProperty SYSTEM_ATTR_INK_FILM	= getPrefixed( "InkFilm", true );
	public static final AvSystemProperty SYSTEM_ATTR_INK_NUMBER	= getPrefixed( "InkNumber", true );
	public static final AvSystemProperty SYSTEM_ATTR_KN_DUR	= getPrefixed( "KNDur", false );
	public static final AvSystemProperty SYSTEM_ATTR_KN_END	= getPrefixed( "KNEnd", true );
	public static final AvSystemProperty SYSTEM_ATTR_KN_FILM	= getPrefixed( "KNFilm", true );
	public static final AvSystemProperty SYSTEM_ATTR_KN_IN_OUT	= getPrefixed( "KNIN-OUT", false );
	public static final AvSystemProperty SYSTEM_ATTR_KN_MARK_IN	= getPrefixed( "KNMarkIN", false );
	public static final AvSystemProperty SYSTEM_ATTR_KN_MARK_OUT	= getPrefixed( "KNMarkOUT", false );
	public static final AvSystemProperty SYSTEM_ATTR_KN_START	= getPrefixed( "KNStart", true );
	public static final AvSystemProperty SYSTEM_ATTR_LUT	= getPrefixed( "LUT", true );
	public static final AvSystemProperty SYSTEM_ATTR_LABROLL	= getPrefixed( "Labroll", true );
	public static final AvSystemProperty SYSTEM_ATTR_MARK_IN	= getPrefixed( "MarkIN", false );
	public static final AvSystemProperty SYSTEM_ATTR_MARK_OUT	= getPrefixed( "MarkOUT", false );
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_DUR	= getPrefixed( "MasterDur", false );
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_EDGE	= getPrefixed( "MasterEdge", true );
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_END	= getPrefixed( "MasterEnd", false );
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_FILM	= getPrefixed( "MasterFilm", true );
	public static final AvSystemProperty SYSTEM_ATTR_MASTER_START	= getPrefixed( "MasterStart", true );
	public static final AvSystemProperty SYSTEM_ATTR_MEDIA_FILE_FORMAT	= getPrefixed( "MediaFileFormat", false );
	public static final AvSystemProperty SYSTEM_ATTR_PERF	= getPrefixed( "Perf", true );
	public static final AvSystemProperty SYSTEM_ATTR_PULLIN	= getPrefixed( "Pullin", true );
	public static final AvSystemProperty SYSTEM_ATTR_PULLOUT	= getPrefixed( "Pullout", false );
	public static final AvSystemProperty SYSTEM_ATTR_REEL	= getPrefixed( "ReelNum", true );
	public static final AvSystemProperty SYSTEM_ATTR_SCENE	= getPrefixed( "Scene", true );
	public static final AvSystemProperty SYSTEM_ATTR_SHOOT_DATE	= getPrefixed( "ShootDate", false );
	public static final AvSystemProperty SYSTEM_ATTR_SLIP	= getPrefixed( "Slip", false );
	public static final AvSystemProperty SYSTEM_ATTR_SOUND_TC	= getPrefixed( "SoundTC", true );
	public static final AvSystemProperty SYSTEM_ATTR_SOUNDROLL	= getPrefixed( "Soundroll", true );
	/**
	 * Like FPS above, this takes its unprefixed identifier from a PropertyKey, not from a literal.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_START	= get( PropertyKey.START.getPropertyName(), false );
	public static final AvSystemProperty SYSTEM_ATTR_TC24	= getPrefixed( "TC24", true );
	public static final AvSystemProperty SYSTEM_ATTR_TC25	= getPrefixed( "TC25", true );
	public static final AvSystemProperty SYSTEM_ATTR_TC25P	= getPrefixed( "TC25P", true );
	public static final AvSystemProperty SYSTEM_ATTR_TC30	= getPrefixed( "TC30", true );
	public static final AvSystemProperty SYSTEM_ATTR_TC30NP	= getPrefixed( "TC30NP", true );
	public static final AvSystemProperty SYSTEM_ATTR_TC60	= getPrefixed( "TC60", true );
	public static final AvSystemProperty SYSTEM_ATTR_TAKE	= getPrefixed( "Take", true );
	public static final AvSystemProperty SYSTEM_ATTR_TAPENAME	= getPrefixed( "Tape", false );
	public static final AvSystemProperty SYSTEM_ATTR_TAPEID	= getPrefixed( "TapeID", true );
	public static final AvSystemProperty SYSTEM_ATTR_TRACKS	= getPrefixed( "Tracks", false );
	public static final AvSystemProperty SYSTEM_ATTR_TRANSFER	= getPrefixed( "Transfer", true );
	public static final AvSystemProperty SYSTEM_ATTR_UNC_PATH	= getPrefixed( "UNCPath", true );
	public static final AvSystemProperty SYSTEM_ATTR_VFX	= getPrefixed( "VFX", true );
	public static final AvSystemProperty SYSTEM_ATTR_VFX_REEL	= getPrefixed( "VFXReel", true );
	public static final AvSystemProperty SYSTEM_ATTR_VITC	= getPrefixed( "VITC", true );
	public static final AvSystemProperty SYSTEM_ATTR_ORIGINAL_PROJECT	= getPrefixed( "OriginalProject", false );
	public static final AvSystemProperty SYSTEM_ATTR_ORIGINAL_BIN	= getPrefixed( "OriginalBin", false );
	public static final AvSystemProperty SYSTEM_ATTR_ORIGINAL_MACHINE_NAME	= getPrefixed( "OriginalMachineName", false );
	public static final AvSystemProperty SYSTEM_ATTR_SRC_HOST_NAME	= getPrefixed( "SourceServerName", false );

	/**
	 * Identifiers are joined to the prefix exactly as written, letter case included, so editing
	 * the spelling here changes the identifier that is produced.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_WG4ARCHIVEDDATE = getPrefixed("WG4Archiveddate", false);
	public static final AvSystemProperty SYSTEM_ATTR_LASTRESTOREDDATE = getPrefixed("LastRestoredDate", false);
	public static final AvSystemProperty SYSTEM_ATTR_WG4ARCHIVETAPEGROUP = getPrefixed("WG4ArchiveTapeGroup", false);
	public static final AvSystemProperty SYSTEM_ATTR_CURRENT_VIDEO_RESOLUTION	= getPrefixed( "CurrentVideoResolution", false );

	public static final AvSystemProperty SYSTEM_ATTR_AUTO_TRANSFER_STATUS	= getPrefixed( "AutoTransferStatus", false );
	public static final AvSystemProperty SYSTEM_ATTR_AUTO_TRANSCODE_STATUS	= getPrefixed( "AutoTranscodeStatus", false );
	public static final AvSystemProperty SYSTEM_ATTR_WORKSPACE	= getPrefixed( "workspace",false);

	/**
	 * These three use get, so their identifiers are the literals as written, with no namespace
	 * prefix.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_DRM						= get( "NxNServer_WG_DRMStatus", false );
	public static final AvSystemProperty SYSTEM_ATTR_MEDIA_STATUS				= get( "NXN_Workgroup_Status", false );
	public static final AvSystemProperty SYSTEM_ATTR_FOLDER_OWNER				= get( "Created By", false );
	public static final AvSystemProperty SYSTEM_ATTR_CREATION_DATE				= getPrefixed( "CreationDate", false );
	public static final AvSystemProperty SYSTEM_ATTR_MODIFIED_DATE				= getPrefixed( "ModifiedDate", false );
	/**
	 * One of the few unprefixed constants marked writable; its identifier comes from
	 * AvPropertyKeys, not from a literal.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_COMMENT_FORWARD_TO_TARGET	= get( AvPropertyKeys.COMMENT_FORWARD_TO_TARGET.getPropertyName(), true );
	/**
	 * These four short identifiers go through get unchanged; do not switch them to getPrefixed,
	 * because that would change the stored identifier.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_CREATION_TIME				= get( "SCRT", false );
	public static final AvSystemProperty SYSTEM_ATTR_MODIFICATION_TIME			= get( "SMOT", false );
	public static final AvSystemProperty SYSTEM_ATTR_LAST_CHECKIN_TIME	 		= get( "SCIT", false );
	public static final AvSystemProperty SYSTEM_ATTR_INITIAL_CHECKIN_TIME		= get( "SIMT", false );
	public static final AvSystemProperty SYSTEM_ATTR_MIME_TYPE					= get( "Mime Type", false );
	public static final AvSystemProperty SYSTEM_ATTR_METADATA_TYPE				= getPrefixed( "MetadataType", false );
	/**
	 * The identifier is taken from a shared constant in AvConstants, so code elsewhere that uses
	 * that constant and this descriptor sees the same name.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_VERSION_COMMENT			= get( AvConstants.AB_SYSTEM_ATTRNAME_VERSION_COMMENT, false );
	public static final AvSystemProperty SYSTEM_ATTR_CHANGEDBY_DIRECT			= get( PropertyKey.CHANGEDBY_DIRECT.getPropertyName(), false );
	public static final AvSystemProperty SYSTEM_ATTR_DBPATH = get("DisplayDBPath", false);
	public static final AvSystemProperty SYSTEM_ATTR_CONTAINER_RESERVATION_EXPIRATIONS_AGGREGATE = get(PropertyKey.RESERVATION_EXPIRATION_AGGREGATE.getPropertyName(), false);
	public static final AvSystemProperty SYSTEM_ATTR_DATABASE = get("ProjectAttribute", false);
	public static final AvSystemProperty SYSTEM_ATTR_IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN = get(IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN, false);
	public static final AvSystemProperty SYSTEM_ATTR_TRACKING_STATE = get("TrackingState", false);

	/**
	 * The playable and playable_direct system properties
	 */
	public static final AvSystemProperty SYSTEM_ATTR_PLAYABLE = get("NxNServer_WG_IsPlayable", false);
	public static final AvSystemProperty SYSTEM_ATTR_PLAYABLE_DIRECT = get("NxNServer_WG_IsPlayable_Direct", false);
	
	/**
	 * The format descriptor of the media's tracks.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_TRACK_FORMAT = getPrefixed( "TrackFormats", false );
	
	/**
	 * The path of the media's source file.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_SOURCE_FILE = getPrefixed( "SourceFile", false );
	
	/**
	 * Deletion time, user and original path of a deleted Workgroup media.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_DELETION_TIME		  	 = get( "NxNServer_DeletionTime", false );
	public static final AvSystemProperty SYSTEM_ATTR_DELETION_USER	     	 = get( "NxNServer_DeletionUser", false );
	public static final AvSystemProperty SYSTEM_ATTR_DELETION_ORIGINAL_PATH	 = get( "NxNServer_DeletionOriginalPath", false );

	/**
	 * The S3D constants are not added one by one in getSystemPropertyList but through
	 * getStereoscopicRelatedProperties, so a new stereoscopic constant must be added to that
	 * helper to appear in the full list.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_S3D_GROUP_NAME = getPrefixed("S3DGroupName", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_CLIP_NAME = getPrefixed("S3DClipName", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_CHANNEL = getPrefixed("S3DChannel", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_INVERSION_R = getPrefixed("S3DInversionR", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_INVERSION = getPrefixed("S3DInversion", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_EYE_ORDERING = getPrefixed("S3DEyeOrdering", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_ALIGNMENT = getPrefixed("S3DAlignment", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_CONTRIBUTORS = getPrefixed("S3DContributors", false);

	public static final AvSystemProperty SYSTEM_ATTR_S3D_S3D_LEADING_EYE = getPrefixed("S3DLeadingEye", false);

	/**
	 * The type of the synced project.
	 */
	public final static AvSystemProperty SYSTEM_ATTR_SYNCED_PROJECT_TYPE = get( PropertyKey.SYNCED_PROJECT_TYPE.getPropertyName(), false );
	/**
	 * The GUID of the synced project.
	 */
	public final static AvSystemProperty SYSTEM_ATTR_SYNCED_PROJECT_GUID = get( PropertyKey.SYNCED_PROJECT_GUID.getPropertyName(), false );

	/**
	 * Declared last but added to the main list before the stereoscopic and synced-project groups,
	 * so its place in the list does not follow declaration order.
	 */
	public static final AvSystemProperty SYSTEM_ATTR_AMA_STATUS	= get( AvPropertyKeys.AMA_STATUS.getPropertyName(), false );

    /**
     * Gets the list of system properties.
     * @return List of system properties.
     */
    public static List<AvSystemProperty> getSystemPropertyList()
    {
		// The list follows the order of the add calls, not declaration order; for example
		// TRACK_FORMAT and SOURCE_FILE come right after SRC_HOST_NAME. The two helper groups are
		// appended at the end. A newly declared constant is not included until an add call for it
		// is written here.
		List<AvSystemProperty>		list = new ListBuilder()
			.add( SYSTEM_ATTR_MOB_COMPLETE )
			.add( SYSTEM_ATTR_EWC_EXPECTED_DUR )
			.add( SYSTEM_ATTR__EWC_KNOWN_MEDIA_DUR )
			.add( SYSTEM_ATTR_PROPERTY_SIZE )
			.add( SYSTEM_ATTR_AFD )
			.add( SYSTEM_ATTR_AUDIO_SR )
			.add( SYSTEM_ATTR_AUDIO_BIT_DEPTH )
			.add( SYSTEM_ATTR_AUDIO_FORMAT )
			.add( SYSTEM_ATTR_AUXINK_DUR )
			.add( SYSTEM_ATTR_AUXINK_EDGE )
			.add( SYSTEM_ATTR_AUXINK_END )
			.add( SYSTEM_ATTR_AUXINK_FILM )
			.add( SYSTEM_ATTR_AUXILIARY_INK )
			.add( SYSTEM_ATTR_AUXILIARY_TC1 )
			.add( SYSTEM_ATTR_AUXILIARY_TC2 )
			.add( SYSTEM_ATTR_AUXILIARY_TC3 )
			.add( SYSTEM_ATTR_AUXILIARY_TC4 )
			.add( SYSTEM_ATTR_AUXILIARY_TC5 )
			.add( SYSTEM_ATTR_AUX_TC_24 )
			.add( SYSTEM_ATTR_CFPS )
			.add( SYSTEM_ATTR_CADENCE )
			.add( SYSTEM_ATTR_CAMERA )
			.add( SYSTEM_ATTR_CAMROLL )
			.add( SYSTEM_ATTR_COLOR )
			.add( SYSTEM_ATTR_DISK_LABEL )
			.add( SYSTEM_ATTR_DPX )
			.add( SYSTEM_ATTR_DURATION )
			.add( SYSTEM_ATTR_END )
			.add( SYSTEM_ATTR_FPS )
			.add( SYSTEM_ATTR_FILM_TC )
			.add( SYSTEM_ATTR_FORMAT )
			.add( SYSTEM_ATTR_IN_OUT )
			.add( SYSTEM_ATTR_INK_DUR )
			.add( SYSTEM_ATTR_INK_EDGE )
			.add( SYSTEM_ATTR_INK_END )
			.add( SYSTEM_ATTR_INK_FILM )
			.add( SYSTEM_ATTR_INK_NUMBER )
			.add( SYSTEM_ATTR_KN_DUR )
			.add( SYSTEM_ATTR_KN_END )
			.add( SYSTEM_ATTR_KN_FILM )
			.add( SYSTEM_ATTR_KN_IN_OUT )
			.add( SYSTEM_ATTR_KN_MARK_IN )
			.add( SYSTEM_ATTR_KN_MARK_OUT )
			.add( SYSTEM_ATTR_KN_START )
			.add( SYSTEM_ATTR_LUT )
			.add( SYSTEM_ATTR_LABROLL )
			.add( SYSTEM_ATTR_MARK_IN )
			.add( SYSTEM_ATTR_MARK_OUT )
			.add( SYSTEM_ATTR_MASTER_DUR )
			.add( SYSTEM_ATTR_MASTER_EDGE )
			.add( SYSTEM_ATTR_MASTER_END )
			.add( SYSTEM_ATTR_MASTER_FILM )
			.add( SYSTEM_ATTR_MASTER_START )
			.add( SYSTEM_ATTR_MEDIA_FILE_FORMAT )
			.add( SYSTEM_ATTR_PERF )
			.add( SYSTEM_ATTR_PULLIN )
			.add( SYSTEM_ATTR_PULLOUT )
			.add( SYSTEM_ATTR_REEL )
			.add( SYSTEM_ATTR_SCENE )
			.add( SYSTEM_ATTR_SHOOT_DATE )
			.add( SYSTEM_ATTR_SLIP )
			.add( SYSTEM_ATTR_SOUND_TC )
			.add( SYSTEM_ATTR_SOUNDROLL )
			.add( SYSTEM_ATTR_START )
			.add( SYSTEM_ATTR_TC24 )
			.add( SYSTEM_ATTR_TC25 )
			.add( SYSTEM_ATTR_TC25P )
			.add( SYSTEM_ATTR_TC30 )
			.add( SYSTEM_ATTR_TC30NP )
			.add( SYSTEM_ATTR_TC60 )
			.add( SYSTEM_ATTR_TAKE )
			.add( SYSTEM_ATTR_TAPENAME )
			.add( SYSTEM_ATTR_TAPEID )
			.add( SYSTEM_ATTR_TRACKS )
			.add( SYSTEM_ATTR_TRANSFER )
			.add( SYSTEM_ATTR_UNC_PATH )
			.add( SYSTEM_ATTR_VFX )
			.add( SYSTEM_ATTR_VFX_REEL )
			.add( SYSTEM_ATTR_VITC )
			.add( SYSTEM_ATTR_ORIGINAL_PROJECT )
			.add( SYSTEM_ATTR_ORIGINAL_BIN )
			.add( SYSTEM_ATTR_ORIGINAL_MACHINE_NAME )
			.add( SYSTEM_ATTR_SRC_HOST_NAME )
			.add( SYSTEM_ATTR_TRACK_FORMAT )
			.add( SYSTEM_ATTR_SOURCE_FILE )
			.add( SYSTEM_ATTR_WG4ARCHIVEDDATE )
			.add( SYSTEM_ATTR_LASTRESTOREDDATE )
			.add( SYSTEM_ATTR_WG4ARCHIVETAPEGROUP)
			.add( SYSTEM_ATTR_CURRENT_VIDEO_RESOLUTION )
			.add( SYSTEM_ATTR_AUTO_TRANSFER_STATUS)
			.add( SYSTEM_ATTR_AUTO_TRANSCODE_STATUS)
			.add( SYSTEM_ATTRNAME_MOB_ID)
			.add( SYSTEM_ATTR_WORKSPACE)
			.add( SYSTEM_ATTR_DRM )				
			.add( SYSTEM_ATTR_MEDIA_STATUS)
			.add( SYSTEM_ATTR_FOLDER_OWNER)
			.add( SYSTEM_ATTR_CREATION_DATE )
			.add( SYSTEM_ATTR_MODIFIED_DATE )
			.add( SYSTEM_ATTR_COMMENT_FORWARD_TO_TARGET )
			.add( SYSTEM_ATTR_CREATION_TIME )
			.add( SYSTEM_ATTR_MODIFICATION_TIME )
			.add( SYSTEM_ATTR_LAST_CHECKIN_TIME )
			.add( SYSTEM_ATTR_INITIAL_CHECKIN_TIME )
			.add( SYSTEM_ATTR_MIME_TYPE )
			.add( SYSTEM_ATTR_METADATA_TYPE )
			.add( SYSTEM_ATTR_VERSION_COMMENT )
			.add( SYSTEM_ATTR_CHANGEDBY_DIRECT )
			.add( SYSTEM_ATTR_DBPATH )
			.add( SYSTEM_ATTR_CONTAINER_RESERVATION_EXPIRATIONS_AGGREGATE )
			.add( SYSTEM_ATTR_DATABASE)
			.add( SYSTEM_ATTR_IDENTIFIER_ACCESS_CONTROL_ICON_COLUMN)
			.add( SYSTEM_ATTR_TRACKING_STATE )
			.add(SYSTEM_ATTR_PLAYABLE)
			.add(SYSTEM_ATTR_PLAYABLE_DIRECT)
			.add( SYSTEM_ATTR_DELETION_TIME )
			.add( SYSTEM_ATTR_DELETION_USER )
			.add( SYSTEM_ATTR_DELETION_ORIGINAL_PATH )
			.add( SYSTEM_ATTR_AMA_STATUS )
			.addAll( getStereoscopicRelatedProperties() )
			.addAll( getSyncedProjectRelatedProperties() )
			.create();
		// A new list is built on every call, so callers never share a list, but its elements are
		// the same constant instances. The wrapper makes add, remove and set throw
		// UnsupportedOperationException.
		return Collections.unmodifiableList( list );
    }

	/**
	 * Returns a new collection of the nine stereoscopic constants in a fixed order on each call.
	 * The result is passed on as ListBuilder creates it, without the unmodifiable wrapper that
	 * getSystemPropertyList adds around the combined list.
	 */
	public static Collection<AvSystemProperty> getStereoscopicRelatedProperties()
	{
		// The S3D constants are fully initialized before this runs, because class initialization
		// finishes before any static method can be called from outside.
		return new ListBuilder()
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_GROUP_NAME )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_CLIP_NAME )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_CHANNEL )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_INVERSION_R )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_INVERSION )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_EYE_ORDERING )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_ALIGNMENT )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_CONTRIBUTORS )
			.add( AvSystemProperty.SYSTEM_ATTR_S3D_S3D_LEADING_EYE )
			.create();
	}

	/**
	 * Groups the two synced-project constants; getSystemPropertyList appends this group last,
	 * after the stereoscopic group.
	 */
	public static Collection<AvSystemProperty> getSyncedProjectRelatedProperties()
	{
		return new ListBuilder()
				.add( AvSystemProperty.SYSTEM_ATTR_SYNCED_PROJECT_TYPE )
				.add( AvSystemProperty.SYSTEM_ATTR_SYNCED_PROJECT_GUID )
				.create();
	}

	/***
     * Instantiate.
     */
	private AvSystemProperty( @NonNls String identifier, boolean writable )
	{
		// The identifier and flag are assigned only here and in the copy constructor, and nothing
		// in this class changes them later. A null identifier is stored without any check.
		this.identifier = identifier;
		this.writable = writable;
	}
	
    /***
     * Instantiate a copy of the given AvSystemProperty.
     */
    protected AvSystemProperty( AvSystemProperty systemProperty  )
    {
        // Reads through the getters, not the fields, so a subclass that overrides getIdentifier or
        // getWritable changes what gets copied. A null argument fails with NullPointerException on
        // the first getter call.
        this.identifier = systemProperty.getIdentifier();
        this.writable = systemProperty.getWritable();
    }

    /**
     * Gets a specified system property.
     * @param identifier
     * @return the property defined by the identifier.
     */
    public static AvSystemProperty get( @NonNls String identifier, boolean writable )
    {
		// Nothing is cached: each call makes a new object, so two calls with the same identifier
		// give objects that are not equal under the inherited equals. Compare identifiers or use
		// the shared constants instead.
		return new AvSystemProperty( identifier, writable );
    }
    
    /**
     * Adds the namespace in front of any input without checking, so passing an identifier that
     * already has the prefix gives it twice.
     */
    public static AvSystemProperty getPrefixed( @NonNls String identifier, boolean writable )
    {
            // For example, getPrefixed("AFD", false) yields the identifier
            // "com.dratetro.workgroup.Property.System.AFD". A null identifier becomes the text "null"
            // after the prefix rather than failing.
            return new AvSystemProperty( "com.dratetro.workgroup.Property.System." + identifier, writable );
    }
	
	/**
	 * Returns the same field as getIdentifier, so the two methods can be used interchangeably.
	 */
	public String getKey()
	{
        return identifier;
	}

    public String getIdentifier()
    {
        return identifier;
    }
    
    /**
     * Only reports the flag chosen at construction; nothing in this class checks it before a value
     * is written.
     */
    public boolean getWritable()
    {
        return writable;
    }
    
	/**
	 * The text is built by ToStringHelper, which is given this object both as the subject and as
	 * the source of the properties it appends.
	 */
	@Override
	public String toString()
	{
        return new ToStringHelper( this )
                .appendProperties( this )
                .toString();
	}

    /**
     * The JetBrains NonNls annotation marks the identifier as text that is not meant to be
     * localized.
     */
    @NonNls
    private String identifier;
    /**
     * Fixed at construction, together with identifier; there is no setter.
     */
    private boolean writable;
}

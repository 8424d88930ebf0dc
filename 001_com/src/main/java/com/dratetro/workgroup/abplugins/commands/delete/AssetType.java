/*
 * Lists the kinds of asset the delete operation tells apart, and turns a mime-type string into one
 * of them. Each constant overrides getLocalizedName to look up its own resource key in
 * InterplayLegacyLocalization, so display names come from the localization bundle rather than from
 * the constant names. A static map, filled once when the class initializes, links mime types from
 * AvConstants to constants, and fromMimeType reads only that map. Several archived and file mob
 * mime types all map to REGULAR_ASSET, while BROKEN_LINK and FOLDER_ASSET have no mime type, so
 * fromMimeType never returns them.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.Map;

import net.lorrerel.common.MapBuilder;

/**
 * Enumeration of the types of assets known by the delete operation. Also holds the mapping from the asset mime type to the correct asset type.
 */
public enum AssetType {

    /**
     * A Sequence is a composite of one or more other Masterclips and Subclips.
     **/
    SEQUENCE {

        @Override
        public String getLocalizedName() {
           // The name is fetched from the localization singleton on each call; nothing is cached
           // in the constant.
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.sequence" );
        }
    },
    /**
     * A Subclip. Part of a Masterclip.
     **/
    SUBCLIP {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.subclip" );
        }
    },
    /**
     * An Effect.
     **/
    EFFECT {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.effect" );
        }
    },
    /**
     * A MotionEffect is a type of Effect.
     **/
    MOTIONEFFECT {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.motioneffect" );
        }
    },
    /**
     * A Group.
     **/
    GROUP {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.group" );
        }
    },
    /**
     * A Masterclip.
     **/
    MASTERCLIP {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.masterclip" );
        }
    },
    /**
     * A rendered effect.
     **/
    RENDEREDEFFECT {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.renderedeffect" );
        }
    },
    /**
     * Stereoscopic Masterclip.
     **/
    STEREOSCOPIC_MASTERCLIP {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.stereomasterclip" );
        }
    },
    /**
     * Stereoscopic subclip.
     **/
    STEREOSCOPIC_SUBCLIP {

        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.stereosubclip" );
        }
    },
    /**
     * Any asset that is not an Avid AssetType.
     **/
    REGULAR_ASSET {

        @Override
        public String getLocalizedName() {
           // REGULAR_ASSET is also what fromMimeType returns for the four archived-clip and file
           // mob mime types, so those assets share this display name.
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.nonavidasset" );
        }
    },
    /**
     * A broken link.
     */
    BROKEN_LINK {
        @Override
        public String getLocalizedName() {
           // No mime type maps to BROKEN_LINK, so this constant is only reached by code that names
           // it directly.
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.brokenlink" );
        }
    },
    /**
     * An archived file asset.
     */
    ARCHIVED_FILE_ASSET {
        @Override
        public String getLocalizedName() {
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.archivedfileasset" );
        }
    },
    /**
     * A folder asset.
     */
    FOLDER_ASSET {
        @Override
        public String getLocalizedName() {
           // Like BROKEN_LINK, FOLDER_ASSET has no entry in MIME_TYPE_MAPPING.
           return InterplayLegacyLocalization.getInstance().getString( "com.dratetro.workgroup.abplugins.delete.MediaType.folderasset" );
        }
    };

    /**
     * Declared abstract so that every constant must supply its own localized name; adding a
     * constant without a body fails to compile.
     */
    public abstract String getLocalizedName();
    
    /**
     * Static fields of an enum are initialized after all constants are created, so the constants
     * can be put here; the map is built once and shared by all lookups.
     */
    private static final Map<String, AssetType> MIME_TYPE_MAPPING = new MapBuilder<String, AssetType>()
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE, SEQUENCE ).put( AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP, SUBCLIP )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT, EFFECT ).put( AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT, MOTIONEFFECT )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_GROUP, GROUP ).put( AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP, MASTERCLIP )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT, RENDEREDEFFECT )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET, ARCHIVED_FILE_ASSET)
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDMASTERCLIP, REGULAR_ASSET )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSEQUENCE, REGULAR_ASSET )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_WG4ARCHIVEDSUBCLIP, REGULAR_ASSET ).put( AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB, REGULAR_ASSET )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP, STEREOSCOPIC_MASTERCLIP )
            .put( AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP, STEREOSCOPIC_SUBCLIP ).create();

    /**
     * Package-private, so only code in this package converts mime types, and the lookup goes
     * through MIME_TYPE_MAPPING alone.
     */
    static AssetType fromMimeType( String mimeType ) {
        AssetType type = MIME_TYPE_MAPPING.get( mimeType );
        // An unmapped mime type is not folded into REGULAR_ASSET but raises
        // IllegalArgumentException naming the value, so callers must check or catch it before
        // asking for a type.
        if ( type == null ) {
            String msg = "Unsupported mime type " + mimeType;
            throw new IllegalArgumentException( msg );
        } else {
            return type;
        }
    }
}

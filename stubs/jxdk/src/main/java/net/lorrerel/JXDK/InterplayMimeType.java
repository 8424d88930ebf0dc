/* Stand-in for the client SDK's asset MIME types. */
package net.lorrerel.JXDK;

public enum InterplayMimeType {
    UNKNOWN, PROJECT, FOLDER, CATALOG, WORKSPACE, PBDEVICE, AUTO_ARCHIVE, LOCAL_BIN, AVID_DISASSOCIATEDMEDIA,
    MASTERCLIP, SEQUENCE, SUBCLIP, GROUP, MOTIONEFFECT, EFFECT, RENDEREDEFFECT, FILEMOB, STEREOSCOPIC_MASTERCLIP,
    STEREOSCOPIC_SUBCLIP, WG4ARCHIVEDMASTERCLIP, WG4ARCHIVEDSEQUENCE, WG4ARCHIVEDSUBCLIP, ARCHIVED_FILE_ASSET;

    private final String mimeType = "application/x-wg-" + name().toLowerCase().replace('_', '-');

    /** The type of a MIME type string, UNKNOWN when none matches. */
    public static InterplayMimeType get(String mimeType) {
        for (InterplayMimeType t : values()) {
            if (t.mimeType.equals(mimeType)) {
                return t;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}

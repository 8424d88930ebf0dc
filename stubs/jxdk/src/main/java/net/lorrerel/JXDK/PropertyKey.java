/*
 * Stand-in for the client SDK's property key: a property name and the way it is resolved (direct on the node,
 * forwarded to a link's target, inherited from the ancestors, aggregated).
 */
package net.lorrerel.JXDK;

import java.util.concurrent.ConcurrentHashMap;

public final class PropertyKey {
    public static final int DIRECT = 0;
    public static final int FORWARD = 1;
    public static final int INHERIT = 2;
    public static final int AGGREGATE = 4;

    private static final ConcurrentHashMap<String, PropertyKey> KEYS = new ConcurrentHashMap<String, PropertyKey>();

    public static final PropertyKey NAME_DIRECT = get("Name", DIRECT);
    public static final PropertyKey DISPLAY_NAME_FORWARD = get("DisplayName", FORWARD);
    public static final PropertyKey MIMETYPE_DIRECT = get("MimeType", DIRECT);
    public static final PropertyKey MIMETYPE_FORWARD = get("MimeType", FORWARD);
    public static final PropertyKey MIMETYPE_INHERIT = get("MimeType", INHERIT);
    public static final PropertyKey DBPATH_DIRECT = get("DbPath", DIRECT);
    public static final PropertyKey HANDLE_DIRECT = get("Handle", DIRECT);
    public static final PropertyKey PARENTHANDLE_DIRECT = get("ParentHandle", DIRECT);
    public static final PropertyKey LINKTARGET_DIRECT = get("LinkTarget", DIRECT);
    public static final PropertyKey FLAGS_DIRECT = get("Flags", DIRECT);
    public static final PropertyKey VERSIONNUM_DIRECT = get("VersionNum", DIRECT);
    public static final PropertyKey CHANGEDBY_DIRECT = get("ChangedBy", DIRECT);
    public static final PropertyKey CREATEDBY_DIRECT = get("CreatedBy", DIRECT);
    public static final PropertyKey CHECKINCOMMENT_DIRECT = get("CheckInComment", DIRECT);
    public static final PropertyKey COMMENT_FORWARD_TO_TARGET = get("Comment", FORWARD);
    public static final PropertyKey SFSZ_DIRECT = get("Sfsz", DIRECT);
    public static final PropertyKey SMOT_DIRECT = get("Smot", DIRECT);
    public static final PropertyKey AUDIOONLY = get("AudioOnly", FORWARD);
    public static final PropertyKey DURATION = get("Duration", FORWARD);
    public static final PropertyKey FPS = get("Fps", FORWARD);
    public static final PropertyKey START = get("Start", FORWARD);
    public static final PropertyKey MARK_IN = get("MarkIn", FORWARD);
    public static final PropertyKey MARK_OUT = get("MarkOut", FORWARD);
    public static final PropertyKey RESOLUTION_UID = get("ResolutionUID", FORWARD);
    public static final PropertyKey EFFECTIVE_ROLE = get("EffectiveRole", DIRECT);
    public static final PropertyKey ROLE_ID = get("RoleId", DIRECT);
    public static final PropertyKey RESERVATION_EXPIRATION_AGGREGATE = get("ReservationExpiration", AGGREGATE);
    public static final PropertyKey RESERVED_PROPERTY_INHERIT = get("Reserved", INHERIT);
    public static final PropertyKey SYNCED_PROJECT_GUID = get("SyncedProjectGuid", DIRECT);
    public static final PropertyKey SYNCED_PROJECT_TYPE = get("SyncedProjectType", DIRECT);

    private final String name;
    private final int flags;

    private PropertyKey(String name, int flags) {
        this.name = name;
        this.flags = flags;
    }

    public static PropertyKey get(String name) {
        return get(name, DIRECT);
    }

    public static PropertyKey get(String name, int flags) {
        String id = name + "#" + flags;
        PropertyKey k = KEYS.get(id);
        if (k == null) {
            KEYS.putIfAbsent(id, new PropertyKey(name, flags));
            k = KEYS.get(id);
        }
        return k;
    }

    /** The key of the same property with the flags added and removed. */
    public PropertyKey deriveKey(int addFlags, int removeFlags) {
        return get(getPropertyName(), (getFlags() | addFlags) & ~removeFlags);
    }

    public String getPropertyName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    /** Forwarded to a link's target: FORWARD, or 16 (forward to target) as the asset keys use it. */
    public boolean isForward() {
        return (flags & (FORWARD | 16)) != 0;
    }

    public boolean isInherit() {
        return (flags & INHERIT) != 0;
    }

    @Override
    public String toString() {
        return name;
    }
}

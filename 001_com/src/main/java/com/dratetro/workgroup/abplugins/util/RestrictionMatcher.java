package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.metadata.Restriction;
import com.dratetro.workgroup.abplugins.metadata.mob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.common.Pair;

/**
 * Computes which HIERARCHY entries to add, update or delete so they agree with a mob's
 * restrictions. Per-call state lives in unsynchronized fields.
 */
public class RestrictionMatcher {
    private static final String DEFAULT_COLOR = "White";
    private static final String DEFAULT_USER = "unknown";

    /** Algorithm's output, i.e. a HIERARCHY update plan. */
    public static class Result {
        public final AnonymousPropertyList addList = new AnonymousPropertyList();
        public final AnonymousPropertyList updateList = new AnonymousPropertyList();
        public final AnonymousPropertyList removeList = new AnonymousPropertyList();

        public void addNew(Restriction restriction) {
            // New entries are numbered 1, 2, 3 in the order added, independent of the existing
            // keys.
            addList.put(AnonymousPropertyKey.get(addList.size() + 1, 1), restriction.toString());
        }

        public void addUpdate(AnonymousPropertyKey key, Restriction restriction) {
            updateList.put(key, restriction.toString());
        }

        public void addDelete(AnonymousPropertyKey key) {
            removeList.putKey(key);
        }
    }

    private String username = null;

    private Result result;

    /** Keys of HIERARCHY entries still not processed in the current call. */
    private final List<AnonymousPropertyKey> obsoleteKeys = new ArrayList<>();

    /** Mapping from UID to the index of the HIERARCHY it describes. */
    private final Map<String, Integer> uidToKey = new HashMap<>();

    /**
     * Defaults to true in both constructors.
     */
    private boolean removeRestrictionsWithoutUID;

    public RestrictionMatcher() {
        removeRestrictionsWithoutUID = true;
    }

    /**
     * The username fills new restrictions that have none; without it they get "unknown".
     */
    public RestrictionMatcher(String username) {
        this.username = username;
        this.removeRestrictionsWithoutUID = true;
    }

    public RestrictionMatcher removeRestrictionsWithoutUID(boolean removeDRMsWithoutUID) {
        this.removeRestrictionsWithoutUID = removeDRMsWithoutUID;
        return this;
    }

    public boolean removeRestrictionsWithoutUID() {
        return removeRestrictionsWithoutUID;
    }

    /**
     * Attempts to match all restrictions on a MOB with the ones in the corresponding
     * METADATA HIERARCHY.
     * <p/>
     * @return  The output in the form of a diff between the HIERARCHY and the MOB's restrictions, which
     *          the caller can upload so that they're aligned.
     * @throws CommandFailedException    Bad UID or client UMID generation failed.
     */
    public RestrictionMatcher.Result matchAllRestrictions(mob mobToMatch, AnonymousPropertyList database)             // HIERARCHY in anonymous fmt
            throws CommandFailedException {
        result = new RestrictionMatcher.Result();
        obsoleteKeys.clear();
        uidToKey.clear();
        // Must run before pass 1, because matching looks up keys and marks entries as used in the
        // indexes built here.
        indexExistingRestrictions(database);

        // Pass 1: match every restriction in the mob against the existing ones.
        for (Restriction rstInMob : mobToMatch.getRestrictionList()) {
            String uid = getRestrictionUID(rstInMob);
            if (DRMUtilities.isValidUMID(uid)) {
                matchRestrictionWithUID(database, uid, rstInMob);
            } else {
                matchRestrictionWithoutUID(database, rstInMob);
            }
        }

        boolean isSequence = "sequence".equals(mobToMatch.getSysAttr("type"));
        // Pass 2: delete obsolete restrictions (for non-sequences only those without a valid UID).
        for (Map.Entry<AnonymousPropertyKey, Object> existingEntry : database.entrySet()) {
            // Only handle-1 entries are restrictions. The same test is used when indexing, so the
            // keys line up.
            if (AnonymousPropertyKey.HANDLE_1.getHandle() == existingEntry.getKey().getHandle()) {
                // Entries still listed here were matched by no restriction in the mob.
                if (obsoleteKeys.contains(existingEntry.getKey())) {
                    // Sequences drop every unmatched entry. Other mobs drop an unmatched entry
                    // only when it lacks a valid UID and removal is enabled, so entries with a UID
                    // survive.
                    if (isSequence) {
                        result.addDelete(existingEntry.getKey());
                    } else if (removeRestrictionsWithoutUID) {
                        Restriction existingRst = new Restriction((String) existingEntry.getValue());
                        String uid = getRestrictionUID(existingRst);
                        if (!DRMUtilities.isValidUMID(uid)) {
                            result.addDelete(existingEntry.getKey());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Common code handling restrictions with a UID.
     *
     * @throws CommandFailedException    Anonymous property conversion failed
     */
    private void matchRestrictionWithUID(AnonymousPropertyList database, String uid, Restriction rstInMob)
            throws CommandFailedException {
        // Returns null if no entry has this UID, or if that entry was already merged with an
        // earlier restriction.
        AnonymousPropertyKey existingKey = getKeyByUID(DRMUtilities.parseUid(uid).toString());    // Use a cached mapping
        if (existingKey != null) {
            // OK, an existing restriction has the same UID
            mergeRestrictions(existingKey,
                    new Restriction(database.getString(existingKey)),
                    rstInMob);
        } else {
            // Try to find an existing restriction with no UID and the same attributes as rstInMob.
            Pair<AnonymousPropertyKey, Restriction> existingRst = getMatchingRestriction(database, rstInMob, true);
            // The lookup above passes skipWithUID true, so an entry already owned by another UID
            // is never taken over.
            if (existingRst != null) {
                mergeRestrictions(existingRst.getFirst(), existingRst.getSecond(), rstInMob);
            } else {
                addRestriction(rstInMob);
            }
        }
    }

    /**
     * Common code handling restrictions without a UID.
     *
     * @throws CommandFailedException    Anonymous property conversion failed
     */
    private void matchRestrictionWithoutUID(AnonymousPropertyList database, Restriction rstInMob)
            throws CommandFailedException {
        // Unlike the UID case, entries that already carry a UID can match here.
        Pair<AnonymousPropertyKey, Restriction> existingRst = getMatchingRestriction(database, rstInMob, false);
        if (existingRst != null) {
            // Reuse the current UID, if any.
            String uid = getRestrictionUID(existingRst.getSecond());
            if (!DRMUtilities.isValidUMID(uid)) {
                uid = randomUid();
            }
            // Mutates the mob's restriction, so the stored copy carries the reused or new UID.
            setRestrictionUID(rstInMob, uid);
            mergeRestrictions(existingRst.getFirst(), existingRst.getSecond(), rstInMob);
        } else {
            setRestrictionUID(rstInMob, randomUid());
            addRestriction(rstInMob);
        }
    }

    /**
     * Scans through the HIERARCHY to build internal indexes/datastructures.
     */
    private void indexExistingRestrictions(AnonymousPropertyList database)
            throws CommandFailedException {
        // keyIndex counts only handle-1 entries, so it is the position in obsoleteKeys of the
        // entry added in the same step.
        int keyIndex = 0;
        for (Map.Entry<AnonymousPropertyKey, Object> existingEntry : database.entrySet()) {
            if (AnonymousPropertyKey.HANDLE_1.getHandle() == existingEntry.getKey().getHandle()) {
                Restriction existingRst = new Restriction((String) existingEntry.getValue());
                String uid = getRestrictionUID(existingRst);
                // Stored under the parsed, re-printed form of the UID.
                uidToKey.put(DRMUtilities.parseUid(uid).toString(), keyIndex);

                obsoleteKeys.add(existingEntry.getKey());
                keyIndex++;
            }
        }
    }

    /**
     * The restriction described by the HIERARCHY pointed by this key isn't obsolete, despite what
     * we used to think when scanning the METADATA.
     */
    private void unObsolete(AnonymousPropertyKey key) {
        int i = obsoleteKeys.indexOf(key);
        // Set to null rather than removed so the positions held in uidToKey stay valid.
        if (i >= 0) obsoleteKeys.set(i, null);
    }

    private AnonymousPropertyKey getKeyByUID(String uid) {
        Integer idx = uidToKey.get(uid);
        return idx == null ? null : obsoleteKeys.get(idx);
    }

    /**
     * Scans the restrictions in the MOB's METADATA HIERARCHY for one having exactly the same
     * attributes as the one under investigation and not merged yet, optionally skipping those with
     * a valid UID.
     *
     * @return  The anonymous property key of the matching restriction and the restriction itself,
     *          <tt>null</tt> if no restrictions satisfy the criteria.
     *
     * @throws CommandFailedException  Anonymous conversion failed.
     */
    private Pair<AnonymousPropertyKey, Restriction> getMatchingRestriction(AnonymousPropertyList database,
            Restriction rstInMob, boolean skipWithUID) throws CommandFailedException {
        for (Map.Entry<AnonymousPropertyKey, Object> existingEntry : database.entrySet()) {
            if (AnonymousPropertyKey.HANDLE_1.getHandle() == existingEntry.getKey().getHandle()
                    && obsoleteKeys.contains(existingEntry.getKey())) {
                Restriction existingRst = new Restriction((String) existingEntry.getValue());
                if (skipWithUID && DRMUtilities.isValidUMID(getRestrictionUID(existingRst))) continue;
                if (existingRst.equals(rstInMob)) {
                    return Pair.valueOf(existingEntry.getKey(), existingRst);
                }
            }
        }
        return null;
    }

    /**
     * Integrate an existing restriction with the corresponding one in a MOB, modifying
     * internal bookkeeping objects appropriately; an update is planned only if the
     * one in the MOB is newer.
     */
    private void mergeRestrictions(AnonymousPropertyKey existingKey,
            Restriction existingRst, Restriction incomingRst) {
        // Updates only when the incoming date is strictly newer; equal dates keep the stored
        // entry. A missing date counts as 0.
        if (getRestrictionModDate(existingRst) < getRestrictionModDate(incomingRst)) {
            // An empty color is filled from the stored entry, or White if that is empty too.
            if ("".equals(getRestrictionColor(incomingRst))) {
                if (!"".equals(getRestrictionColor(existingRst))) {
                    setRestrictionColor(incomingRst, getRestrictionColor(existingRst));
                } else {
                    setRestrictionColor(incomingRst, DEFAULT_COLOR);
                }
            }

            if ("".equals(getRestrictionUsername(incomingRst))) {
                // The stored username is copied even when it is empty as well.
                setRestrictionUsername(incomingRst, getRestrictionUsername(existingRst));
            }
            result.addUpdate(existingKey, incomingRst);
            // Marked as used in both branches so pass 2 never deletes a merged entry.
            unObsolete(existingKey);
        } else {
            unObsolete(existingKey);
        }
    }

    private void addRestriction(Restriction incomingRst) {
        // New entries get White and the matcher's username, or "unknown" when none was given.
        if ("".equals(getRestrictionColor(incomingRst))) {
            setRestrictionColor(incomingRst, DEFAULT_COLOR);
        }
        if ("".equals(getRestrictionUsername(incomingRst))) {
            setRestrictionUsername(incomingRst, username == null ? DEFAULT_USER : username);
        }
        result.addNew(incomingRst);
    }

/*
 * Trivial helpers to get/set attributes from restriction instances.
 */

    static String getRestrictionUID(Restriction rst) {
        return rst.getProperties().getString(DRMUtilities.DRM_UID, "");
    }

    static void setRestrictionUID(Restriction rst, String uid) {
        rst.getProperties().put(DRMUtilities.DRM_UID, uid);
    }

    static long getRestrictionModDate(Restriction rst) {
        // Date text that is not numeric throws NumberFormatException.
        return Long.parseLong(rst.getProperties().getString(DRMUtilities.DRM_MOD_DATE, "0"));
    }

    static String getRestrictionUsername(Restriction rst) {
        return rst.getProperties().getString(DRMUtilities.DRM_USERNAME, "");
    }

    static void setRestrictionUsername(Restriction rst, String username) {
        rst.getProperties().put(DRMUtilities.DRM_USERNAME, username);
    }

    static String getRestrictionColor(Restriction rst) {
        return rst.getProperties().getString(DRMUtilities.DRM_COLOR, "");
    }

    static void setRestrictionColor(Restriction rst, String color) {
        rst.getProperties().put(DRMUtilities.DRM_COLOR, color);
    }

    static String randomUid() {
        return JXDKUtilities.randomUMID().toString();
    }
}

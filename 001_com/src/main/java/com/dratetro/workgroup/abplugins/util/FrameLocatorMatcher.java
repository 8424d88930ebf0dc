/*
 * Reconciles the frame locators on a mob with those already stored in a property list and reports
 * what to add, update and delete. matchAllLocators first indexes the stored locators, then matches
 * each mob locator by UID or by exact equality, and finally marks the stored locators nobody
 * claimed for deletion. A mob locator without a valid UID gets one, either reused from the stored
 * locator it matches or freshly generated, so the strings written back carry UIDs. Per-call state
 * lives in fields that each call resets, so one instance must not run two matches at once.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.metadata.mob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.common.Pair;

/**
 * @see FrameLocator
 */
public class FrameLocatorMatcher {
    /**
     * Result of the frame locator(s) matching
     */
    public static class Result {
        @Nonnull
        public final AnonymousPropertyList addList;
        @Nonnull
        public final AnonymousPropertyList updateList;
        @Nonnull
        public final AnonymousPropertyList removeList;

        public Result() {
            addList = new AnonymousPropertyList();
            updateList = new AnonymousPropertyList();
            removeList = new AnonymousPropertyList();
        }

        /**
         * marks a given locator as "new"
         * @param locator not persisted so far
         */
        public void addNew(@Nonnull FrameLocator locator) {
            // New keys are numbered from the list's current size plus one: the first new locator
            // gets 1, the second 2, and so on, each with second argument 0.
            addList.put(AnonymousPropertyKey.get(addList.size() + 1, 0), locator.toString());
        }

        /**
         * marks a given locator as "changed"
         * @param locator already persisted
         */
        public void addUpdate(@Nonnull AnonymousPropertyKey key, @Nonnull FrameLocator locator) {
            updateList.put(key, locator.toString());
        }

        /**
         * marks a given locator as "should be deleted"
         * @param key existing key
         */
        public void addDelete(@Nonnull AnonymousPropertyKey key) {
            removeList.putKey(key);
        }
    }

    /**
     * Stored locator keys in database iteration order; a key is replaced by null once a mob
     * locator claims it, which keeps the positions held in uidToKey valid.
     */
    private final List<AnonymousPropertyKey> obsoleteKeys;
    /**
     * Maps a stored locator's UID to its position in obsoleteKeys.
     */
    private final Map<String, Integer> uidToKey;

    @Nullable
    private Result result;

    /**
     * Applies only to non-sequence mobs; sequences always drop unclaimed locators.
     */
    private boolean removeClipLocatorsWithoutUID;


    public FrameLocatorMatcher() {
        obsoleteKeys = new ArrayList<AnonymousPropertyKey>();
        uidToKey = new HashMap<String, Integer>();
        removeClipLocatorsWithoutUID = true;
    }

    public FrameLocatorMatcher removeClipLocatorsWithoutUID(boolean removeClipLocatorsWithoutUID) {
        this.removeClipLocatorsWithoutUID = removeClipLocatorsWithoutUID;
        return this;
    }

    public boolean removeClipLocatorsWithoutUID() {
        return removeClipLocatorsWithoutUID;
    }

    @Nonnull
    public Result matchAllLocators(@Nonnull mob m, @Nonnull AnonymousPropertyList database) throws CommandFailedException {
        // Clearing both collections is required because they still hold the previous call's data.
        result = new Result();
        obsoleteKeys.clear();
        uidToKey.clear();

        indexExistingLocators(database);

        for (FrameLocator flInMob : m.getPositionedCommentList()) {
            String uid = getLocatorUID(flInMob);

            if (AnnotationUtilities.isValidUMID(uid)) {
                matchLocatorWithUID(database, uid, flInMob);
            }
            else {
                matchLocatorWithoutUID(database, flInMob);
            }
        }

        boolean isSequence = "sequence".equals(m.getSysAttr("type"));
        // Any key still non-null in obsoleteKeys was not claimed by a mob locator.
        for (Entry<AnonymousPropertyKey, Object> existingEntry : database.entrySet()) {
            if (AnonymousPropertyKey.HANDLE_0.getHandle() == existingEntry.getKey().getHandle() &&
                    obsoleteKeys.contains(existingEntry.getKey())) {

                if (isSequence) {
                    // Remove disused locators from the sequence
                    result.addDelete(existingEntry.getKey());
                }
                else if (removeClipLocatorsWithoutUID) {
                    // Remove disused locators from bins/clips/groups
                    // However, if the locator has UID, leave it
                    FrameLocator existingLocator = new FrameLocator((String) existingEntry.getValue());
                    String uid = getLocatorUID(existingLocator);
                    if (!AnnotationUtilities.isValidUMID(uid)) {
                        result.addDelete(existingEntry.getKey());
                    }
                }
            }
        }

        return result;
    }

    private void matchLocatorWithUID(@Nonnull AnonymousPropertyList database, @Nonnull String uid, @Nonnull FrameLocator flInMob) throws CommandFailedException {
        // Returns null both when the UID is unknown and when its stored key was already claimed,
        // so a second mob locator with the same UID falls back to exact matching.
        AnonymousPropertyKey existingKey = getKeyByUID(uid);

        if (existingKey != null) {
            // Found an existing locator and update
            result.addUpdate(existingKey, flInMob);
            unObsolete(existingKey);
        }
        else {
            // Find or add a locator by exact match
            Pair<AnonymousPropertyKey, FrameLocator> existingLocator = getMatchingLocator(database, flInMob, true);
            // Only stored locators without a valid UID are candidates here, so this locator cannot
            // take over a stored locator that belongs to another UID.
            if (existingLocator != null) {
                result.addUpdate(existingLocator.getFirst(), flInMob);
                unObsolete(existingLocator.getFirst());
            }
            else {
                // Added as it is, keeping its own UID.
                result.addNew(flInMob);
            }
        }
    }

    private void matchLocatorWithoutUID(AnonymousPropertyList database, FrameLocator flInMob) throws CommandFailedException {
        // Find a locator without UID by exact match
        Pair<AnonymousPropertyKey, FrameLocator> existingLocator = getMatchingLocator(database, flInMob, false);
        // Here stored locators both with and without a UID are candidates, because skipWithUID is
        // false.
        if (existingLocator != null) {
            // If an old locator is matched, keep it GUID unchanged
            String uid = getLocatorUID(existingLocator.getSecond());
            if (!AnnotationUtilities.isValidUMID(uid)) {
                // Just in case it does not exist for some reason
                uid = randomUid();
            }
            // This changes the mob's FrameLocator object and must come before addUpdate, because
            // the result stores the locator's string form at the time of the call.
            setLocatorUID(flInMob, uid);
            result.addUpdate(existingLocator.getFirst(), flInMob);
            unObsolete(existingLocator.getFirst());
        }
        else {
            // Add a new locator with UID
            setLocatorUID(flInMob, randomUid());
            // Added after the random UID was set, so the stored string includes it.
            result.addNew(flInMob);
        }
    }

    private void indexExistingLocators(AnonymousPropertyList database) throws CommandFailedException {
        // Counts only handle-0 entries, so it equals each key's position in obsoleteKeys.
        int keyIndex = 0;
        for (Entry<AnonymousPropertyKey, Object> existingEntry : database.entrySet()) {
            // Only entries whose handle equals that of HANDLE_0 are treated as locators; other
            // entries are never indexed, matched or deleted.
            if (AnonymousPropertyKey.HANDLE_0.getHandle() == existingEntry.getKey().getHandle()) {
                FrameLocator existingLocator = new FrameLocator((String) existingEntry.getValue());
                String uid = getLocatorUID(existingLocator);
                if (AnnotationUtilities.isValidUMID(uid)) {
                    // If two stored locators share a UID, the later one wins this mapping, leaving
                    // the earlier one to exact matching or deletion.
                    uidToKey.put(uid, keyIndex);
                }
                obsoleteKeys.add(existingEntry.getKey());
                keyIndex++;
            }
        }
    }

    private void unObsolete(AnonymousPropertyKey key) {
        // Setting null instead of removing keeps later positions unchanged; a key not in the list
        // gives -1 and is ignored.
        int i = obsoleteKeys.indexOf(key);
        if (i >= 0){
            obsoleteKeys.set(i, null);
        }
    }

    private AnonymousPropertyKey getKeyByUID(String uid) {
        Integer idx = uidToKey.get(uid);
        return idx == null ? null : obsoleteKeys.get(idx);
    }

    /**
     * @param skipWithUID if true, locators with UID are ignored
     */
    private Pair<AnonymousPropertyKey, FrameLocator> getMatchingLocator(AnonymousPropertyList database, FrameLocator flInMob, boolean skipWithUID) throws CommandFailedException {
        for (Entry<AnonymousPropertyKey, Object> existingEntry : database.entrySet()) {
            // Only unclaimed keys are considered, so a stored locator is matched by at most one
            // mob locator; each contains call scans the whole list.
            if (AnonymousPropertyKey.HANDLE_0.getHandle() == existingEntry.getKey().getHandle()
                    && obsoleteKeys.contains(existingEntry.getKey())) {
                FrameLocator existingLocator = new FrameLocator((String) existingEntry.getValue());
                // The first stored entry in iteration order that passes this test wins.
                if (!(skipWithUID && AnnotationUtilities.isValidUMID(getLocatorUID(existingLocator)))
                        && existingLocator.equals(flInMob)) {
                    return Pair.valueOf(existingEntry.getKey(), existingLocator);
                }
            }
        }
        return null;
    }

    static String getLocatorUID(FrameLocator locator) {
        // Nonnull for non-null key
        return locator.getProperties().getString(AnnotationUtilities.FRAMELOCATOR_UID, "");
    }

    static void setLocatorUID(FrameLocator locator, @Nonnull String uid) {
        locator.getProperties().put(AnnotationUtilities.FRAMELOCATOR_UID, uid);
    }

    /**
     * Each call generates a new UMID from FrameAnnotation and returns it as a string.
     */
    static String randomUid() {
        return FrameAnnotation.randomUmid().toString();
    }
}

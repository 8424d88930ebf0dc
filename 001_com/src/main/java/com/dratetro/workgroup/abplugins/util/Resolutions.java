/*
 * Builds the list of resolutions reported by MetaDataExtractor, and subsets of it for each
 * project. all() builds one sorted, unmodifiable list on first use and fills the property-name
 * index as it goes; fromVCID, video and the enabled variants all start from that list. enabled()
 * asks the project which display names are on, keeps the matching entries and caches them in the
 * node's LocalPropertyCache. The Predicate constants plug into filter() to narrow any list by
 * kind.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.interfaces.AvGetEnabledResolutionsCommand;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.cache.LocalPropertyCache;
import net.lorrerel.common.Configuration;

import org.apache.commons.collections15.Predicate;

public class Resolutions {
    private static final Logger LOG = Logger.getLogger(Resolution.class.getName());
    /**
     * Ready-made filters for filter(); each one only forwards to the matching Resolution flag.
     */
    public static final Predicate<Resolution> IS_VIDEO = new Predicate<Resolution>() {
        public boolean evaluate(Resolution resolutionItem) {
            return resolutionItem.isVideo();
        }
    };
    public static final Predicate<Resolution> IS_PROXY = new Predicate<Resolution>() {
        public boolean evaluate(Resolution resolutionItem) {
            return resolutionItem.isProxy();
        }
    };
    public static final Predicate<Resolution> IS_STREAMABLE = new Predicate<Resolution>() {
        public boolean evaluate(Resolution resolutionItem) {
            return resolutionItem.isStreamable();
        }
    };
    public static final Predicate<Resolution> IS_AUDIO = new Predicate<Resolution>() {
        public boolean evaluate(Resolution resolutionItem) {
            return resolutionItem.isAudio();
        }
    };
    public static final Predicate<Resolution> IS_ANCILLARY = new Predicate<Resolution>() {
        public boolean evaluate(Resolution resolutionItem) {
            return resolutionItem.isAncillary();
        }
    };
    /**
     * Cache key for the list enabled() builds; the cache itself is fetched per project node.
     */
    private static final String FILTERED_RESOLUTIONS_CACHE_KEY = "FILTERED_RESOLUTIONS_CACHE_KEY";
    public static final String ENABLED_RESOLUTION_LIST_CACHE_TIMEOUT =
        "com.dratetro.workgroup.abplugins.util.ResolutionItem.EnabledResolutionListCache.Timeout";
    /**
     * Read once when the class loads, defaulting to 5000, and passed as the timeout of every
     * cached enabled list.
     */
    private static final long TIME_OUT =
        Configuration.getInstance().getLong(ENABLED_RESOLUTION_LIST_CACHE_TIMEOUT, 5000L);
    /**
     * Null until the first all() call; after that it holds an unmodifiable sorted list that is
     * never rebuilt.
     */
    private static List<Resolution> ALL_RESOLUTIONS = null;
    /**
     * Filled only inside all(), so lookups find nothing until all() has run at least once.
     */
    private static final Map<String, Resolution> RESOLUTION_PROPERTY_TO_ITEM_MAP = new HashMap<>();

    private Resolutions() {
    }

    private static List<Resolution> createFilteredList(List<Resolution> input, Collection<String> enabledResolutions) {
        // Output keeps the order of input, so a sorted input gives a sorted result. Enabled names
        // {X, Z} against [X, Y, Z] give [X, Z], and enabled names with no matching resolution are
        // ignored.
        List<Resolution> output = new ArrayList<>(enabledResolutions.size());
        for (Resolution item : input) {
            if (enabledResolutions.contains(item.getDisplayName())) {
                output.add(item);
            }
        }
        return Collections.unmodifiableList(output);
    }

    /**
     * Returns null for an unknown property name, and for every name before all() has filled the
     * map.
     */
    public static synchronized Resolution fromPropertyName(String resProperty) {
        return RESOLUTION_PROPERTY_TO_ITEM_MAP.get(resProperty);
    }

    public static synchronized List<Resolution> all() {
        if (ALL_RESOLUTIONS == null) {
            List<MetaDataExtractor.GHResolution> resList = MetaDataExtractor.getResolutions();
            List<Resolution> resultList = new ArrayList<>();
            for (MetaDataExtractor.GHResolution resolution : resList) {
                Resolution resolutionItem =
                    new Resolution(resolution.getName(), resolution.getVCID(), resolution.getRank(),
                        resolution.getAspectRatio());
                resultList.add(resolutionItem);
                RESOLUTION_PROPERTY_TO_ITEM_MAP.put(resolutionItem.getProperty().getPropertyName(), resolutionItem);
            }
            Collections.sort(resultList);
            ALL_RESOLUTIONS = Collections.unmodifiableList(resultList);
        }
        return ALL_RESOLUTIONS;
    }

    public static List<Resolution> enabledVideo(ProjectNode projectNode) throws CommandFailedException {
        return filter(enabled(projectNode), IS_VIDEO);
    }

    public static List<Resolution> video() {
        return filter(all(), IS_VIDEO);
    }

    /**
     * Keeps the order of items and returns a new unmodifiable list; an empty input, or one with no
     * matches, gives an empty list.
     */
    public static List<Resolution> filter(List<Resolution> items, Predicate<Resolution> filter) {
        List<Resolution> result = new ArrayList<>(items.size());
        for (Resolution resolution : items) {
            if (filter.evaluate(resolution)) {
                result.add(resolution);
            }
        }
        return Collections.unmodifiableList(result);
    }

    public static List<Resolution> enabledAudio(ProjectNode projectNode) throws CommandFailedException {
        return filter(enabled(projectNode), IS_AUDIO);
    }

    /**
     * Synchronized, so callers that arrive while the cache is empty send the command only once;
     * the later caller finds the list the first one stored.
     */
    public static synchronized List<Resolution> enabled(ProjectNode projectNode) throws CommandFailedException {
        if (projectNode == null) {
            throw new NullPointerException("projectNode");
        }
        try {
            final LocalPropertyCache cache = LocalPropertyCache.get(projectNode);
            // Null means the list was never cached or its entry timed out.
            List<Resolution> filteredList = (List<Resolution>) cache.get(FILTERED_RESOLUTIONS_CACHE_KEY);
            if (filteredList == null) {
                LOG.fine("Not cached - Requesting enabled filtered resolutions...");
                final Set<String> enabledResolutions = AvGetEnabledResolutionsCommand.create()
                    .execute(new ResponseHandler(), projectNode);
                filteredList = createFilteredList(all(), enabledResolutions);
                cache.put(FILTERED_RESOLUTIONS_CACHE_KEY, filteredList, TIME_OUT);
            }
            return filteredList;
        } catch (OperationVetoException e) {
            // A veto is rethrown as an AssertionError, so CommandFailedException is the only
            // checked exception callers handle.
            throw new AssertionError(e);
        }
    }

    /**
     * Linear scan of the sorted list that returns the first match; unlike fromPropertyName, it
     * throws IllegalArgumentException instead of returning null.
     */
    public static Resolution fromVCID(int vcid) {
        for (Resolution item : all()) {
            if (item.getVCID() == vcid) {
                return item;
            }
        }
        throw new IllegalArgumentException("No resolution item found for VCID " + vcid);
    }
}

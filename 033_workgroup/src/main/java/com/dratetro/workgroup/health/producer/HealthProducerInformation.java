package com.dratetro.workgroup.health.producer;

import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.CloneableItem;
import com.dratetro.workgroup.health.common.CompleteMarker;
import com.dratetro.workgroup.health.common.HealthLevelItem;
import com.dratetro.workgroup.health.common.IItem;
import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.health.common.ServiceIDItem;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

/**
 * Class for managing health producer's health information
 */
class HealthProducerInformation {

    private static Logger s_logger = Logger.getLogger(HealthProducerInformation.class.getPackage().getName());
    /**
     * One shared marker instance is placed second in every complete set, right after the service
     * ID. It is the only difference between what getCompleteSet and getHealthStatusItems return.
     */
    private static final CompleteMarker s_completeMarker = new CompleteMarker();

    /**
     * Holds clones, not the caller's objects. Order matters: getProviderIdForItem assigns each
     * item to the nearest preceding CategoryItem, so entries must keep their positions.
     */
    @GuardedBy("m_synch")
    private final List<Object> m_statusItems = new ArrayList<>();
    /**
     * Maps an item key to its index in m_statusItems. Only a complete set rebuilds it. Updates
     * replace entries in place, so the indices stay valid between complete sets.
     */
    @GuardedBy("m_synch")
    private final Map<String, Integer> m_itemMap = new HashMap<>();
    @GuardedBy("m_synch")
    private int m_healthLevel = 0;
    @GuardedBy("m_synch")
    private int m_minorHealthLevel = 0;
    /**
     * Keys that the last getSummary reported as warning or error. The next summary uses them to
     * report, once more, any item that has since left those states.
     */
    @GuardedBy("m_synch")
    private Set<String> m_previousSummaryItems = new HashSet<>();
    private final Object m_synch = new Object();
    private final HealthSuppressionPersister m_persister = new HealthSuppressionPersister();

    /**
     * Retrieves HealthProducer's health level
     *
     * @return 0 - Okay
     *         1 - Warning
     *         2 - Error
     */
    public int getHealthLevel() {
        synchronized (m_synch) {
            return m_healthLevel;
        }
    }

    /**
     * Retrieves HealthProducer's minor health level
     *
     * @return the highest minor status among the items at the current health level
     *
     */

    public int getMinorHealthLevel() {
        synchronized (m_synch) {
            return m_minorHealthLevel;
        }
    }

    /**
     * Retrieves a single StatusItem based on a string key
     *
     * @param key String representation of the key to search for
     * @return Object representing the given StatusItem - null if not found
     */
    public @CheckForNull Object getItem(String key) {
        synchronized (m_synch) {
            Integer nLocation = m_itemMap.get(key);
            if (null != nLocation) {
                return m_statusItems.get(nLocation);
            }
            return null;
        }
    }

    /**
     * Retrieves a vector representing the entire current status of this Health Producer
     * @param svcIdItem Object containing the producer's unique Service ID item
     * @return Vector containing all the status information registered with this HealthProducer
     */
    public @NonNull Vector<Object> getCompleteSet(@NonNull ServiceIDItem svcIdItem) {
        // The service ID always comes first and the marker second, then the clones. Cloning under
        // the lock gives the caller a snapshot that later updates cannot change.
        Vector <Object> returnVec = new Vector<>();
        returnVec.add(svcIdItem);
        returnVec.add(s_completeMarker);
        synchronized (m_synch) {
            deepCopy(m_statusItems, returnVec);
        }
        return returnVec;
    }

    /**
     * Retrieves a vector representing the entire current status of this Health Producer
     * @param svcIdItem Object containing the producer's unique Service ID item
     * @return Vector containing all the status information registered with this HealthProducer
     */
    public @NonNull Vector<Object> getHealthStatusItems(@NonNull ServiceIDItem svcIdItem) {
        Vector <Object> returnVec = new Vector<>();
        returnVec.add(svcIdItem);
        synchronized (m_synch) {
            deepCopy(m_statusItems, returnVec);
        }
        return returnVec;
    }

    /**
     * Takes a list of Health Item objects and processes them as a complete set of the producer's current status.
     *
     * @param statusItems the Health Items making up the complete status
     */
    public void processCompleteSet(@NonNull List <Object> statusItems) {

        synchronized (m_synch) {
            // Order matters here. resuppressItems needs the new list in place, because provider
            // IDs are found by scanning it. computeIndices must precede any keyed lookup.
            // computeHealthLevel runs last, so it sees the restored suppression flags.
            m_statusItems.clear();
            m_itemMap.clear();
            deepCopy(statusItems, m_statusItems);
            resuppressItems();
            computeIndices();
            computeHealthLevel();
        }
    }

    /**
     * Takes a list of Health Items and processes them as updates to an existing Health Producer's current status
     * information.
     *
     * @param updatedStatusItems New or replacement Health Items
     */
    public void processUpdates(List <Object> updatedStatusItems) {

        synchronized (m_synch) {
            // Updates are ignored until a complete set has arrived. With an empty list there are
            // no indices, so every key would be unknown.
            if (m_statusItems.size() > 0) {
                for (Object item : updatedStatusItems) {
                    if (!(item instanceof ServiceIDItem)) {
                        // Updates only replace entries whose key is already indexed. Unknown keys
                        // are logged and dropped, so an update never adds an entry or moves one.
                        processItem(item);
                    }
                }
                computeHealthLevel();
            }
        }
    }

    /**
     * Retrieves a summary vector containing all the warning and error status items registered with this health
     * producer.
     *
     * @return Vector containing all Health Items marked with warning or error status
     */
    public Vector <Object> getSummary() {
        Vector <Object> summaryVector = new Vector<>();
        Set <String> newItemSet = new HashSet<>();

        synchronized (m_synch) {
            // The summary always starts with the level item, even when no item is at warning or
            // error.
            HealthLevelItem he = new HealthLevelItem();
            he.setHealthLevel(m_healthLevel, m_minorHealthLevel);
            summaryVector.add(he);
            String keyCurrent;
            for (Object obj : m_statusItems) {
                if (obj instanceof IStatusItem) {
                    IStatusItem eItem = (IStatusItem) obj;
                    int status = eItem.getStatus();
                    // 1 - warning, 2 - error
                    if ((status == 1) || (status == 2)) {
                        // Removing every current warning or error key leaves only keys that were
                        // in the last summary but are now at another status.
                        m_previousSummaryItems.remove(eItem.getKey());
                        try {
                            // If the item is not a CloneableItem or its clone fails, it is logged
                            // and left out of both the summary and newItemSet.
                            Object copyItem = ((CloneableItem) eItem).clone();
                            keyCurrent = eItem.getKey();
                            newItemSet.add(keyCurrent);
                            summaryVector.add(copyItem);
                        } catch (Exception e) {
                            s_logger.warning("Unable to clone item for summary! " + e.toString());
                        }
                    }
                }
            }

            // Example: summary 1 reports A as an error. A then drops to status 0. Summary 2
            // includes A once more with its current status, and after that A is no longer tracked.
            for (String previousItemKey : m_previousSummaryItems) {
                // getItem re-enters m_synch, which the same thread already holds. A key that is no
                // longer indexed yields null and is skipped.
                Object currentItem = getItem(previousItemKey);
                if (currentItem instanceof IStatusItem) {
                    IStatusItem currentStatusItem = (IStatusItem) currentItem;
                    try {
                        summaryVector.add(((CloneableItem) currentStatusItem).clone());
                    } catch (Exception e) {
                        s_logger.warning("Unable to clone item for summary! " + e.toString());
                    }
                }
            }

            // Replaced rather than merged, so each recovered item is reported in exactly one extra
            // summary.
            m_previousSummaryItems = newItemSet;
        }

        return summaryVector;
    }

    /**
     * @param strKey key of the item to check
     * @return true if this item can be found and is currently suppressed, false if not
     */
    public boolean isItemSuppressed(String strKey) {
        synchronized (m_synch) {
            // An unknown key, or a key that maps to a non-status item, gives false.
            Object objFound = getItem(strKey);
            if (objFound instanceof IStatusItem) {
                return ((IStatusItem) objFound).isSuppressed();
            }
        }
        return false;
    }

    /**
     * @param strKey key of the item to suppress or un-suppress
     * @param bSuppress true to suppress the item, false to un-suppress it
     */
    public void suppressHealthStatusForItem(String strKey, boolean bSuppress) {
        synchronized (m_synch) {
            IStatusItem suspressedItem = suppressHealthStatusForItemImpl(strKey, bSuppress);
            if (null != suspressedItem) {
                // The provider lookup works here because the impl returns the stored instance
                // itself, and that instance is still in m_statusItems.
                m_persister.persist(getProviderIdForItem(suspressedItem), suspressedItem);
            }
        }
    }

    @GuardedBy("m_synch")
    private void resuppressItems() {
        for (Object obj : m_statusItems) {
            if (obj instanceof IStatusItem) {
                IStatusItem item = (IStatusItem)obj;
                // Items from a complete set are fresh clones. This sets each one's flag from the
                // persisted store, which also clears the flag for any key that is not stored.
                m_persister.update(getProviderIdForItem(item), item);
            }
        }
    }

    /**
     * Rebuilds the indexes into the status items vector for fast retrieval of a single item by key.
     */
    @GuardedBy("m_synch")
    private void computeIndices() {
        Object obj;
        String key;

        m_itemMap.clear();
        int nLength = m_statusItems.size();
        for (int idx = 0; idx < nLength; idx++) {
            obj = m_statusItems.get(idx);
            key = null;
            // An entry that is neither type, or has a null key, is not indexed and cannot be
            // looked up or updated. If two entries share a key, the later index wins.
            if (obj instanceof CategoryItem) {
                key = ((CategoryItem) obj).getKey();
            } else if (obj instanceof IItem) {
                key = ((IItem) obj).getKey();
            }

            if (key != null) {
                m_itemMap.put(key, idx);
            }
        }
    }

    /**
     * Iterates through the list of currently registered status items, determines the greatest error level, and sets
     * m_healthLevel to that status.
     */
    @GuardedBy("m_synch")
    private void computeHealthLevel() {
        // The reset means an empty list, or one with no status items, yields level 0 and minor 0.
        m_healthLevel = 0;
        m_minorHealthLevel = 0;
        for (Object obj : m_statusItems) {
            if (obj instanceof IStatusItem) {
                IStatusItem eObj = (IStatusItem)obj;
                int status = eObj.getStatus();
                int minorStatus = eObj.getMinorStatus();
                // The minor level comes only from items at the highest status. Example: items (1,
                // minor 5), (2, minor 1) and (2, minor 3) give level 2, minor 3. The minor 5 of
                // the warning is ignored.
                if (status > m_healthLevel) {
                    m_healthLevel = status;
                    m_minorHealthLevel = minorStatus;
                } else if (status == m_healthLevel && minorStatus > m_minorHealthLevel) {
                    m_minorHealthLevel = minorStatus;
                }
            }
        }
        s_logger.finest("Producer's Health Level determined to be " + m_healthLevel + ", minor " + m_minorHealthLevel);
    }

    /**
     * Takes in an individual object from a vector of updated health items and updates the m_statusItems vector with this
     * object based on a string index key.
     * @param item the new health item to be processed (should be inheriting from IItem)
     */
    @GuardedBy("m_synch")
    private void processItem(Object item) {
        String strItemKey = null;
        if (item instanceof IItem) {
            strItemKey = ((IItem) item).getKey();
        } else if (item instanceof CategoryItem) {
            strItemKey = ((CategoryItem) item).getKey();
        }

        try {
            setItem(strItemKey, ((CloneableItem) item).clone());
        } catch (Exception e) {
            s_logger.warning("Unable to clone item: " + e.toString());
        }
    }

    @GuardedBy("m_synch")
    private void setItem(String strItemKey, Object newItem) {
        Integer nLocation = m_itemMap.get(strItemKey);
        if (nLocation == null) {
            s_logger.warning("Unable to find key " + strItemKey + " in hashtable!");
        } else {
            // The entry is replaced at the same position, so the index map and the grouping by
            // preceding CategoryItem still hold.
            Object replacedItem = m_statusItems.set(nLocation, newItem);

            // Reinstate suppression settings of old suppressed items
            if (newItem instanceof IStatusItem) {
                // A suppressed predecessor with the same key passes its suppression on. Otherwise
                // the new item keeps whatever flag it arrived with.
                if (replacedItem instanceof IStatusItem) {
                    if (((IStatusItem) replacedItem).isSuppressed()) {
                        ((IStatusItem) newItem).suppress(true);
                    }
                } else {
                    // if we didn't replace a IStatusItem then we want the item to be checked against the cache of suppressed items.
                    m_persister.update(getProviderIdForItem(newItem), (IStatusItem)newItem);
                }
            }
        }
    }

    /**
     * Finds the health status provider id of a health item.
     * The owning category is the last CategoryItem that precedes the item in the list.
     * This assumes that an item with a 'ProviderID' is followed by all items owned by the provider
     * up to the next item with 'ProviderID'.
     * @param item The health item of interest.
     * @return The 'ProviderID' for the item or null if the item could not be found.
     */
    @GuardedBy("m_synch")
    private String getProviderIdForItem(Object item) {
        // remember the last provider id
        String previousProviderId = null;
        // The comparison is by identity, so the argument must be the stored instance, not an equal
        // copy. An item before any CategoryItem gets null.
        for (Object element : m_statusItems) {
            if (element == item) {
                // found our item return the provider id for it
                return previousProviderId;
            }
            if (element instanceof CategoryItem) {
                // found a category item, update the provider id
                previousProviderId = ((CategoryItem) element).getStatusProviderID();
            }
        }
        // item is not a health item
        return null;
    }

    @GuardedBy("m_synch")
    private IStatusItem suppressHealthStatusForItemImpl(String strKey, boolean bSuppress) {
        Integer nLocation = m_itemMap.get(strKey);
        if (nLocation == null) {
            return null;
        }
        int index = nLocation;
        if (index >= 0 && index <= m_statusItems.size()) {
            Object objFound = m_statusItems.get(index);
            if (objFound instanceof IStatusItem) {
                IStatusItem eItem = (IStatusItem) objFound;
                // The stored object is changed in place, and the level is then recomputed from the
                // current items.
                eItem.suppress(bSuppress);
                if (bSuppress) {
                    s_logger.finest("suppress item: " + eItem.getName());
                } else {
                    s_logger.finest("do not suppress item: " + eItem.getName());
                }
                computeHealthLevel();
                return eItem;
            }
        }
        return null;
    }

    /**
     * Creates a deep copy of list of status item objects
     *
     * @param sourceVector Objects to be copied
     * @param destVector Cloned objects from sourcevector
     */
    private static void deepCopy(List <Object> sourceVector, List <Object> destVector) {
        Object newObj;

        for (Object obj : sourceVector) {
            try {
                // Entries that are not CloneableItem, or whose clone fails, are left out silently.
                // The destination can end up shorter than the source, and the missing entries are
                // never indexed.
                newObj = ((CloneableItem) obj).clone();
                destVector.add(newObj);
            } catch (RuntimeException | CloneNotSupportedException e) {

            }
        }
    }

}

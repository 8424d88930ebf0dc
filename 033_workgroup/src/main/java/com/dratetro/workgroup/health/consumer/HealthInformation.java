package com.dratetro.workgroup.health.consumer;

import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.CloneableItem;
import com.dratetro.workgroup.health.common.CompleteMarker;
import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.IItem;
import com.dratetro.workgroup.health.common.ILimitStatusItem;
import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.health.common.IValueStatusLimitUpdate;
import com.dratetro.workgroup.health.common.IValueStatusUpdate;
import com.dratetro.workgroup.health.common.IValueUpdate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
*  Class for storing information related to a specific health producer.
*/
class HealthInformation 
{
    /**
     * Shared by every instance and named after the package, so its level and handlers are set per
     * package.
     */
    private static Logger s_logger = Logger.getLogger(HealthInformation.class.getPackage().getName());
	/**
	 * List of status items (ie ValueItems and any updates applied to them).  
	 */
	private final  Vector<Object> m_statusItems = new Vector<Object>();
	
	/**
	 * Map of keys to index into the statusItems vector.
	 */	
	private final Map<String,Integer> m_itemMap = new HashMap<String,Integer>(); 
	
	/**
	 * Synchronization object used to protect access to the m_statusItems and
	 * m_itemMap fields.  
	 */
	private final Object m_synch = new Object();

    /**
     * Indicates whether or not we have a complete set without any
     * additional changes applied since it was received.
     */
    private boolean m_hasFreshCompleteSet = false;

	/**
	 * @return a copy of all status items.
	 */
	public Vector<Object> getStatusItems()
	{
		synchronized (m_synch)
		{
            // Any read of the full list clears the fresh flag. Only this call and clear() reset
            // it; applying partial updates leaves it set.
            this.m_hasFreshCompleteSet = false;
			Vector<Object> returnVector = new Vector<Object>();
			// Callers get clones, so changes they make never reach the stored items.
			deepCopy(m_statusItems, returnVector);
			return returnVector;
		}
	}
	
	
	/**
	 * Deep copies items using CloneableItem.clone().
     * This implementation assumes all objects in the source are CloneableItems
     * @param source a vector of items to be copied.
     * @param target where the items are to be copied to.
	 */
	private void deepCopy(Vector<Object> source, Vector<Object> target)
	{
		synchronized (m_synch)
		{
			for (Object o : source)
			{
			    try 
			    {
		            // Elements that are not CloneableItem, or whose clone() throws, are silently
		            // dropped. The target can therefore be shorter than the source, and positions
		            // can shift.
		            target.add(((CloneableItem)o).clone());
			    }
			    catch (Exception ignored)
			    {
			    	// nothing to do if it's not clonable - just ignore it!
			    }
			}
		}
	}
	
	/**
	 * Gets a specific health item based on the registered name.
	 * @param sName the registered name of the item.
	 * @return a copy of the item with the given name.  <code>null</code>
	 * if no entry exists with the given name.
	 */
	public Object getItem(String sName)
	{
		synchronized (m_synch)
		{
			Integer nIndex;
			nIndex = m_itemMap.get(sName);
			if (nIndex != null)
			{
				Object o = m_statusItems.get(nIndex);
				if (o != null)
				{
                    
				    try 
				    {
				        // Returns a clone, so the stored item cannot be changed through the
				        // result. If cloning fails the exception is logged and null is returned,
				        // the same result as an unknown name.
				        return ((CloneableItem)o).clone();
				    }
				    catch (Exception e)
				    {
				        s_logger.log(Level.SEVERE, "Exception in getItem: " + e, e);
				    }
				}
			}

			return null;
		}
	}
	
	/**
	 * Updates the stored health information.
	 * @param vData an object vector containing a set of updates to be applied to 
	 * our stored data.  Alternatively this can be an entire, complete set of 
	 * information.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void update(Vector<Object> vData) throws HealthException
	{
		synchronized (m_synch)
		{
			// A null vector is ignored and the stored state stays unchanged.
			if (vData == null)
			{
				return;
			}
			else if (isCompleteSet(vData))
            {
			    // A complete set replaces everything, so items missing from it are removed.
			    processCompleteSet(vData);
            }
			else
			{
                // Partial updates only touch keys already indexed by the last complete set;
                // unknown keys never add new entries.
                processUpdates(vData);
            }
		}
	}
	
	/**
	 * Updates the stored data with a complete set.
     * @param vData vector of data representing a complete set (ie first
     * item is a ServiceIDItem and second is a CompleteMarker).
	 */	
	private void processCompleteSet(Vector<Object> vData)
	{
		synchronized (m_synch)
		{
			// Both collections are emptied first so that nothing from the previous set survives.
			m_itemMap.clear();
			m_statusItems.clear();
			
			deepCopy(vData, m_statusItems);
			// Indices are rebuilt after copying because deepCopy may have dropped elements and
			// shifted positions.
			computeIndices();
            m_hasFreshCompleteSet = true;
		}
	}

    /**
     * Helper method for determining whether or not this vector
     * contains a complete set of data.
     * @param data Data to check.
     * @return true if the data contains a complete set, false if it does not.
     */
    private boolean isCompleteSet(List<Object> data)
    {
        synchronized (m_synch)
        {
            // Is the second item a CompleteMarker
            if (data.size() > 1 && data.get(1) instanceof CompleteMarker)
            {
                return true;
            }
            
            return false;
            
        }
    }
	
	/**
	 * Updates the indices by using the status item names to index into the
	 * data.  Index information is stored in this class's itemMap field.
	 */ 
	private synchronized void computeIndices() 
	{
		// Called only while m_synch is held, from processCompleteSet.
		if (m_itemMap.size() != 0)
		{
			m_itemMap.clear();
		}
		
		int nStatusItemsCount = m_statusItems.size();
		
		for (int nIter = 0; nIter < nStatusItemsCount; nIter++)
		{
			String sItemName = null;
			Object entryVal = m_statusItems.get(nIter);
			
			// CategoryItem is tested before IItem. Elements that are neither stay in the list but
			// can't be reached by key.
			if (entryVal instanceof CategoryItem)
			{
				CategoryItem entry = (CategoryItem) entryVal;
				sItemName = entry.getKey();
			}
			else if (entryVal instanceof IItem)
			{
				IItem entry = (IItem)entryVal;
				sItemName = entry.getKey();
			}
			
			if (sItemName != null)
			{
				// With duplicate keys the later position wins, so earlier duplicates become
				// unreachable.
				m_itemMap.put(sItemName, nIter);
			}
		}
	}

    /**
     * Clears any information stored in this instance of 
     * HealthInformation.
     */
    public void clear()
    {
        synchronized (m_synch)
        {
            m_statusItems.clear();
            m_itemMap.clear();
            m_hasFreshCompleteSet = false;
        }
    }

	
	/** Process an update to the health information.  Currently only WG objects
	 * are supported.
	 * @param data - the data to be processed
	 */
    private void processUpdates(List<Object> data)
    {
        synchronized (m_synch)
        {
            for (Object event : data)
            {
                // The first matching type decides how an event is handled, so an event
                // implementing several of these interfaces takes the first branch.
                if (event instanceof IValueStatusLimitUpdate)
                {
                    processValueStatusLimitUpdate((IValueStatusLimitUpdate)event);
                }
                else if (event instanceof IValueStatusUpdate)
                {
                    processValueStatusUpdate((IValueStatusUpdate)event);
                }
                else if (event instanceof IValueUpdate)
                {
                    processValueUpdate((IValueUpdate)event);
                }
                else
                {
                    // Any other event is treated as a whole replacement item for an existing key.
                    processItem(event);
                }
            }
        }     
    }

    /**
     * Clones a non-value change, sets it in our internal collection.
     * @param item the update we're processing.
     */
    private void processItem(Object item)
    {
        synchronized (m_synch)
        {
            try 
            {
                // Cloning happens before the type check. Events that are neither IItem nor
                // CategoryItem are cloned and then discarded, and non-cloneable ones are ignored.
                Object clone = ((CloneableItem)item).clone();
                if (item instanceof IItem)
                {
                    setItem(((IItem) item).getKey(), clone);
                }
                else if (item instanceof CategoryItem)
                {
                    setItem(((CategoryItem) item).getKey(), clone);
                }
            }
            catch (Exception ignored)
            {
                // nothing to do if it's not clonable
            }
        }
        
    }

    /**
     * Sets an item in our internal collection for a given key.
     * @param key the key associated with the item to set.
     * @param item the item to set.
     */
    private void setItem(String key, Object item)
    {
        synchronized (m_synch)
        {
            Integer itemIndex = m_itemMap.get(key);
            if (itemIndex != null)
            {
                // Replacing in place keeps every index in m_itemMap valid.
                m_statusItems.set(itemIndex, item);    
            }
            else
            {
                // Nothing to do except write this out to the error log
                s_logger.warning("Unable to find key " + key + " in hashtable!");
            }
        }
        
    }

    /**
     * Processes an update to an IValueStatusLimitItem.  Sets
     * the value, status, warning and critical limits.
     * @param itemToUpdate
     */
    private void processValueStatusLimitUpdate(IValueStatusLimitUpdate itemToUpdate)
    {
        synchronized (m_synch)
        {
            // Get the item from the item map
            Integer itemIndexVal = m_itemMap.get(itemToUpdate.getKey());
            // An unknown key is skipped without logging, unlike setItem.
            if (itemIndexVal != null)
            {
                int itemIndex = itemIndexVal.intValue();
                Object updatedItem = m_statusItems.get(itemIndex);
                
                // Now set the summary bits and apply the new value.
                if (updatedItem instanceof ILimitStatusItem)
                {
                    // Changes the stored object in place. If the stored item is not an
                    // ILimitStatusItem, the update is ignored.
                    ILimitStatusItem statusLimitItem = (ILimitStatusItem)updatedItem;
                    statusLimitItem.setCriticalLimit(itemToUpdate.getCriticalLimit())
                    .setWarningLimit(itemToUpdate.getWarningLimit())
                    .setStatus(itemToUpdate.getStatus())
                    .setValue(itemToUpdate.getValue());
                    statusLimitItem.suppress(itemToUpdate.isSuppressed());
                }
            }
        }
    }

    /**
     * Processes the update to an IValueStatusItem.  Sets the value
     * and status bits.
     * @param itemToUpdate
     */
    @SuppressWarnings("deprecation")
	private void processValueStatusUpdate(IValueStatusUpdate itemToUpdate)
    {
        synchronized (m_synch)
        {
            // Get the original item for the update from the item map
            Integer itemIndexVal = m_itemMap.get(itemToUpdate.getKey());
            if (itemIndexVal != null)
            {
                int itemIndex = itemIndexVal.intValue();
                Object updatedItem = m_statusItems.get(itemIndex);
                
                // Same rule as above: a type mismatch is ignored rather than replacing the item.
                if (updatedItem instanceof IStatusItem)
                {
                    // Now set the status bits and apply the new value!
                    IStatusItem statusItem = (IStatusItem)updatedItem;
                    statusItem.setStatus(itemToUpdate.getStatus()).setValue(itemToUpdate.getValue());
                    statusItem.suppress(itemToUpdate.isSuppressed());
                }
            }
        }
    }

    /**
     * Processes the update to an IValueItem.  Sets the value
     * of the original item.
     * @param itemToUpdate
     */
    private void processValueUpdate(IValueUpdate itemToUpdate)
    {
        synchronized (m_synch)
        {
            // Get the original item for the update from the item map
            Integer itemIndexVal = m_itemMap.get(itemToUpdate.getKey());
            if (itemIndexVal != null)
            {
                int itemIndex = itemIndexVal.intValue();
                Object updatedItem = m_statusItems.get(itemIndex);
                
                // Now apply the new value
                if (updatedItem instanceof IItem)
                {
                    ((IItem)updatedItem).setValue(itemToUpdate.getValue());
                }
            }
        }
    }

    /**
     * True from a complete set until the next getStatusItems() or clear() call.
     */
    public boolean hasFreshCompleteSet()
    {
        synchronized (m_synch)
        {
            return m_hasFreshCompleteSet;
        }
    }

}

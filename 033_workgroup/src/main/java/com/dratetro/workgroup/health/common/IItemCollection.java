package com.dratetro.workgroup.health.common;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A collection of items including category items.
 * 
 * <p>There are methods to insert items into the collection at various points, to obtain a vector of
 *    all items in the collection and to obtain a vector of all items that are flagged as changed.
 */
@SuppressWarnings("deprecation")
public class IItemCollection extends AbstractCollection<Object>
{
	private static final Logger s_logger = Logger.getLogger(IItemCollection.class.getPackage().getName());

	private LinkedHashMap<String, Object> m_items = new LinkedHashMap<String, Object>();   // Key to item, ordered by insertion.
	
	/**
	 * Every access to m_items holds this lock, including the map swap at the end of insertHelper.
	 */
	private final Object m_objSync = new Object();
	
	/**
	 * Get the size of the collection.
	 */
	public int size()
	{
		synchronized (m_objSync) 
		{
			return m_items.size();
		}
	}

	/**
	 * Get an iterator over the collection.
	 */
	public Iterator<Object> iterator()
	{
		synchronized (m_objSync) 
		{
			// The iterator walks a copy of the entries taken at the time of the call. Later changes
			// are not seen by it; its remove takes the key out of the current map under the lock.
			return new Iterator<Object>()
			{
				private final Iterator<Map.Entry<String, Object>> m_it = new ArrayList<Map.Entry<String, Object>>(m_items.entrySet()).iterator();
				private Map.Entry<String, Object> m_current;

				public boolean hasNext()
				{
					return m_it.hasNext();
				}

				public Object next()
				{
					m_current = m_it.next();
					return m_current.getValue();
				}

				public void remove()
				{
					if(m_current == null) throw new IllegalStateException();
					synchronized (m_objSync)
					{
						m_items.remove(m_current.getKey());
					}
					m_current = null;
				}
			};
		}
	}

	/**
	 * Add an item to the collection.  Use only if the the ordering of the collection is of no importance.
	 */
	public void add(IItem item)
	{
		synchronized (m_objSync) 
		{
			// Null is ignored. An existing key has its object replaced but keeps its original
			// position.
			if(item != null) m_items.put(item.getKey(), item);
		}
	}

	public void add(CategoryItem item)
	{
		synchronized (m_objSync) 
		{
			if(item != null) m_items.put(item.getKey(), item);
		}
	}

	/**
	 * Implementation helper for all the insert methods.
	 */
	private void insertHelper(CategoryItem newCategory, IItem newItem, CategoryItem anchorCategory, IItem anchorItem, boolean fInsertBefore)
	{
		// If the new key is already present, whichever put comes first fixes its position, since a
		// LinkedHashMap put on an existing key keeps the old place. If no anchor key matches,
		// nothing is inserted.
		assert(newCategory != null || newItem != null);
		// These run only with assertions enabled. The public insert methods check for null before
		// calling.
		assert(anchorCategory != null || anchorItem != null);

		// The new order is built in a fresh map and swapped in at the end, so m_items is never
		// modified while it is being iterated.
		LinkedHashMap items = new LinkedHashMap();
		boolean fInsertAtEnd = false;
		Object obj;
		
		// Items that follow a category, up to the next category, belong to it. That grouping is
		// what the start and end of a category mean here.
		for(Iterator i = m_items.values().iterator(); i.hasNext();)
		{
			obj = i.next();
			
			if(obj instanceof CategoryItem)
			{
				CategoryItem category = (CategoryItem)obj;
				
				// Check if the current category is the anchor point.
				
				if(anchorCategory != null && category.getKey().equals(anchorCategory.getKey()))
				{
					// If there is a new item then the category goes into the list regardless of the value of the fInsertBefore flag.
					// The insertion point is determined by the value of the flag.
					
					if(newItem != null)
					{
						if(fInsertBefore)
						{
                            // Insert the category and then the new item.

							items.put(category.getKey(), obj);
							items.put(newItem.getKey(), newItem);
							                            // Don't want category put back into list now.
							obj = null;
						}
						else
						{
							// The new item must be inserted at the end of the list of items that belong to the current category.  It will be
							// inserted when we get to the next category.
							
							fInsertAtEnd = true;
						}		
					}
					else
					{
						// Otherwise this is inserting (sub) categories.
						
						if(fInsertBefore)
						{
							// Insert the new category before the current category.
							
							items.put(newCategory.getKey(), newCategory);
						}
						else
						{
							// The new category must be inserted at the end of the current category.  It will be inserted when we get to the
							// next category.
							
							fInsertAtEnd = true;
						}		
					}
				}
				else if(fInsertAtEnd)
				{
					// Non-anchor category reached having found anchor item (inserting at end).
					
					// Place the new item before the current category.
					
					if(newItem != null)
					{
						// The next category marks the end of the anchor's group, so the pending
						// entry goes just before it. For A, a1, B with anchor A the result is A,
						// a1, new, B.
						items.put(newItem.getKey(), newItem);
					}
					else
					{
						items.put(newCategory.getKey(), newCategory);
					}

					// Cleared so the new entry is placed only once.
					fInsertAtEnd = false;
				}
				
				// obj is null only when the anchor category was already put above together with
				// the new item.
				if(obj != null)
				{
					items.put(category.getKey(), category);
				}
			}
			else if(anchorItem != null && ((IItem)obj).getKey().equals(anchorItem.getKey()))
			{
				// See if the item inserted before or after the given anchor.
				
				if(fInsertBefore)
				{
					// Only the item overloads pass anchorItem, and they always pass newItem, so
					// newItem is non-null here. The anchor argument, not the stored object with
					// that key, is what goes into the new map.
					items.put(newItem.getKey(), newItem);
					items.put(anchorItem.getKey(), anchorItem);
				}
				else
				{
					items.put(anchorItem.getKey(), anchorItem);
					items.put(newItem.getKey(), newItem);
				}
			}
			else
			{
				// Put this item in the collection.
				
				items.put(((IItem)obj).getKey(), obj);
			}
		}
		
		// Still pending means the anchor category was the last group, so the entry is appended.
		if(fInsertAtEnd)
		{
			// Place the new item at the end of the map.
			
			if(newCategory != null)
			{
				items.put(newCategory.getKey(), newCategory);
			}
			else
			{
				items.put(newItem.getKey(), newItem);
			}
		}

		m_items = items;
	}

	/**
	 * Insert an item before the given anchor.
	 */
	public void insertBefore(IItem item, IItem anchor)
	{
		synchronized (m_objSync) 
		{
			if(item != null && anchor != null)
			{
				// Put the item in the list before the anchor.
				
				insertHelper(null, item, null, anchor, true);
			}
		}
	}

	/**
	 * Insert an item after the given anchor.
	 */
	public void insertAfter(IItem item, IItem anchor)
	{
		synchronized (m_objSync) 
		{
			if(item != null && anchor != null)
			{
				// Put the item in the list after the anchor.
				
				insertHelper(null, item, null, anchor, false);
			}
		}
	}

	/**
	 * Insert an item at the end of the given category.
	 */
	public void insertAtEnd(IItem item, CategoryItem anchor)
	{
		synchronized (m_objSync) 
		{
			if(item != null && anchor != null)
			{
				// Put the item in the list at the end of the given category.
				
				insertHelper(null, item, anchor, null, false);
			}
		}
	}

	/**
	 * Insert an item at the start of the given category.
	 */
	public void insertAtStart(IItem item, CategoryItem anchor)
	{
		synchronized (m_objSync) 
		{
			if(item != null && anchor != null)
			{
				// Put the item in the list at the start of the given category.
				
				insertHelper(null, item, anchor, null, true);
			}
		}
	}

	/**
	 * Insert a category before the given anchor.
	 */
	public void insertBefore(CategoryItem item, CategoryItem anchor)
	{
		synchronized (m_objSync) 
		{
			if(item != null && anchor != null)
			{
				// Put the item in the list before the anchor.
				
				insertHelper(item, null, anchor, null, true);
			}
		}
	}

	/**
	 * Insert a category after the given anchor.
	 */
	public void insertAfter(CategoryItem item, CategoryItem anchor)
	{
		synchronized (m_objSync) 
		{
			if(item != null && anchor != null)
			{
				// Put the item in the list after the anchor.
				
				insertHelper(item, null, anchor, null, false);
			}
		}
	}

	/**
	 * Get an item from the collection using its key.
	 */
	public Object get(String key)
	{
		synchronized (m_objSync) 
		{
			return m_items.get(key);
		}
	}

	/**
	 * Interface conformance, use overloaded method for specific types (IItem, CategoryItem etc).
	 */
	public boolean add(Object o)
	{
		// Overloads are chosen by static type, so an IItem passed as Object ends up here.
		// AbstractCollection.addAll also calls this and throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * Remove the given IItem from the collection.
	 */
	public void remove(IItem item)
	{
		synchronized (m_objSync) 
		{
			if (item != null)
			{
				m_items.remove(item.getKey());
			}			
		}
	}

	/**
	 * Remove the given category from the collection.
	 */
	public void remove(CategoryItem item)
	{
		synchronized (m_objSync) 
		{
			if (item != null)
			{
				m_items.remove(item.getKey());
			}			
		}
	}

	/**
	 * Interface conformance, use overloaded method for specific types (IItem, CategoryItem etc).
	 */
	public boolean remove(Object o)
	{
		// A reference typed as Object reaches this overload and throws, even when it holds an
		// IItem or CategoryItem.
		throw new UnsupportedOperationException();
	}


	/**
	 * Get a vector of all items that are flagged as changed.
	 */
	public Vector<Object> getChanged()
	{
		Vector<Object> itemsChanged = new Vector<Object>();
		
		synchronized (m_objSync) 
		{
			for(Iterator i = m_items.values().iterator(); i.hasNext();)
			{
				Object obj = i.next();
				IItem item = null;

				if(obj instanceof IItem)
				{
					// Get copy in original state and leave item in current state.
					
					try
					{
						item = (IItem)obj;
						// Inclusion rests only on cloneAndSetUnmodified(0) returning non-null.
						// Categories are never returned. getItemsVector passes 1 instead.
						obj = item.cloneAndSetUnmodified(0);
					}
					catch (CloneNotSupportedException cnse)
					{
						// A clone failure drops just this item, and the scan continues.
						s_logger.log(Level.WARNING, "Item can not be cloned", cnse);
						obj = null;
					}

					if(obj != null)
					{
						itemsChanged.add(obj);								
					}
				}
			}
		}
		
		return itemsChanged;
	}
	
	/**
	 * Get a vector of all items in this collection.  All returned items are cloned.
	 */
	public Vector<Object> getItemsVector()
	{
		Vector<Object> allItems = new Vector<Object>();
		
		synchronized (m_objSync) 
		{
			Object obj;
			IItem item;
			
			for(Iterator i = m_items.values().iterator(); i.hasNext();)
			{
				obj = null;
				
				try
				{
					item = null;
					obj = i.next();
					
					// IItem is checked before CloneableItem so that IItems are cloned and reset.
					if(obj instanceof IItem)
					{
						// Get copy in original state and leave item in current state.
						
						item = (IItem)obj;
						obj = item.cloneAndSetUnmodified(1);
					}
					else if(obj instanceof CloneableItem)
					{
						CloneableItem cItem = (CloneableItem)obj;
						obj = cItem.clone();	
					}
					else
					{
						// Objects that are neither IItem nor CloneableItem are left out of the
						// result.
						obj = null;
					}
				}
				catch (CloneNotSupportedException cnse)
				{
					s_logger.log(Level.WARNING, "Item can not be cloned", cnse);
					obj = null;
				}

				// Add all items types handled above ...
				
				if(obj != null)
				{
					// Add to list of items.
					
					allItems.add(obj);								
				}

			}
		}
		
		return allItems;		
	}

	/**
	 * Get the worst health level of any of the AbstractStatusItems in the collection.  Returns zero if there
	 * are no health items in the collection.
	 */
	public int getItemsWorstHealthLevel()
	{
		int worstHealthLevel = 0;

		synchronized(m_objSync)
		{
			for(Object o : m_items.values())
			{
				// Check for status item descendant.

				if(o instanceof AbstractStatusItem)
				{
					AbstractStatusItem si = (AbstractStatusItem)o;
					int status = si.getStatus();

					// Check valid status levels.

					if(status <= 2 && status > 0)
					{
						if(status > worstHealthLevel)
						{
							worstHealthLevel = status;
						}
					}
				}
			}
		}

		return worstHealthLevel;
	}
}

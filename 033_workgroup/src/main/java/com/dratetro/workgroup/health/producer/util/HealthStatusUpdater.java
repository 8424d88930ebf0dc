package com.dratetro.workgroup.health.producer.util;

import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IItem;
import com.dratetro.workgroup.health.common.IItemCollection;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IStatusItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

/**
 * <p>
 * An implementation of {@link IMutableHealthStatusProvider}, {@link IHealthStatusUpdater} that populates and refreshes a IItemCollection
 * when getHealthStatusItems is invoked. The set of {@link IItem}s is managed via a key into the IItemCollection offered.
 * </p>
 * <p>
 * If a {@link Runnable} is supplied in the constructor then getMutableHealthUpdates() will invoke its run() method before
 * proceeding. Otherwise the getMutableHealthUpdates() method will operate as expected.
 *
 */
public final class HealthStatusUpdater implements IMutableHealthStatusProvider, IHealthStatusUpdater {
	private final IItemCollection m_healthItems = new IItemCollection();
	@GuardedBy("this")
	private final Set<DelayedRemove> m_delays = new HashSet<DelayedRemove>();
	/**
	 * Set by every add, insert and immediate removal, including removals fired by the delay
	 * countdown. It is cleared only by getHealthStatusItems, and while it is set
	 * getMutableHealthUpdates returns null instead of the changed items.
	 */
	private boolean m_itemSetChanged = false;
	private static final Logger s_logger = Logger.getLogger(HealthStatusUpdater.class.getPackage().getName());

	/**
	 * One pending removal. Equality and hash use only the key, so the set holds at most one entry
	 * per key, and a throwaway instance with zero beats is enough to find and drop it.
	 */
	private static final class DelayedRemove {
		private final String m_key;
		private final Object m_item;
		private int m_beats;

		/**
		 * Construct a delayed remove object
		 *
		 * @param item
		 *            - (IItem or CategoryItem)
		 * @param beats
		 *            - the number of beats to wait
		 */
		public DelayedRemove(Object item, int beats) {
			// IItem is tested before CategoryItem. Anything else, including null from an unknown
			// key, is rejected.
			if (item instanceof IItem) {
				m_key = ((IItem) item).getKey();
			} else if (item instanceof CategoryItem) {
				m_key = ((CategoryItem) item).getKey();
			} else {
				throw new IllegalArgumentException("Item is neither an IItem nor a CategoryItem");
			}
			m_item = item;
			m_beats = beats;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (null == m_key ? 0 : m_key.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final DelayedRemove other = (DelayedRemove) obj;
			if (null == m_key) {
				if (null != other.m_key)
					return false;
			} else if (!m_key.equals(other.m_key))
				return false;
			return true;
		}
	}

	/**
	 * Construct a basic HealthStatusUpdater
	 */
	public HealthStatusUpdater() {
		this(null);
	}

	/**
	 * Construct a HealthStatusUpdater with a Runnable that will be invoked by getMutableHealthUpdates() before generating the collection of
	 * updated items
	 *
	 * @param updater
	 *            - the Runnable
	 */
	public HealthStatusUpdater(Runnable updater) {
		m_updater = updater;
	}

	private final Runnable m_updater;

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.workgroup.health.common.IMutableHealthStatusProvider#getMutableHealthUpdates()
	 */
	@Override
	public Vector<Object> getMutableHealthUpdates() {
		// The Runnable runs before the lock is taken, so other threads using this updater are not
		// held up while it runs.
		if (null != m_updater) {
			m_updater.run();
		}

		synchronized (this) {
			// Due removals go first. Each one sets m_itemSetChanged, so a call that fires a removal
			// returns null.
			checkDelayedRemoves();

			return m_itemSetChanged ? null : m_healthItems.getChanged();
		}
	}

	@Override
	public Vector<Object> getHealthUpdates() {
		// Always null; changes are reported only through getMutableHealthUpdates.
		return null;
	}

	/**
	 * Add the supplied IItem to this IItemCollection.
	 *
	 * @param item
	 *            - the IItem
	 */
	@Override
	public synchronized void add(IItem item) {
		// Cancels any pending delayed removal for the same key, so re-adding or inserting an item
		// that was scheduled to go keeps it.
		resetDelayedRemove(item);
		m_healthItems.add(item);
		m_itemSetChanged = true;
		s_logger.finer("Added " + item + " to set of managed items.");
	}

	/**
	 * Add the supplied CategoryItem to this IItemCollection.
	 *
	 * @param item
	 *            - the CategoryItem
	 */
	@Override
	public synchronized void add(CategoryItem item) {
		resetDelayedRemove(item);
		m_healthItems.add(item);
		m_itemSetChanged = true;
	}

	/**
	 * Insert an IItem before the supplied reference IItem in this IItemCollection
	 *
	 * @param item
	 *            - the IItem
	 * @param refItem
	 *            - the reference IItem
	 */
	@Override
	public synchronized void insertBefore(IItem item, IItem refItem) {
		resetDelayedRemove(item);
		m_healthItems.insertBefore(item, refItem);
		m_itemSetChanged = true;
	}

	/**
	 * Insert an IItem after the supplied reference IItem in this IItemCollection
	 *
	 * @param item
	 *            - the IItem
	 * @param refItem
	 *            - the reference IItem
	 */
	@Override
	public synchronized void insertAfter(IItem item, IItem refItem) {
		resetDelayedRemove(item);
		m_healthItems.insertAfter(item, refItem);
		m_itemSetChanged = true;
	}

	/**
	 * Insert an IItem at the end of the supplied CategoryItem
	 *
	 * @param item
	 *            - the IItem
	 * @param catItem
	 *            - the CategoryItem
	 */
	@Override
	public synchronized void insertAtEnd(IItem item, CategoryItem catItem) {
		resetDelayedRemove(item);
		m_healthItems.insertAtEnd(item, catItem);
		m_itemSetChanged = true;
	}

	/**
	 * Insert an IItem at the start of the supplied CategoryItem
	 *
	 * @param item
	 *            - the IItem
	 * @param catItem
	 *            - the CategoryItem
	 */
	@Override
	public synchronized void insertAtStart(IItem item, CategoryItem catItem) {
		resetDelayedRemove(item);
		m_healthItems.insertAtStart(item, catItem);
		m_itemSetChanged = true;
	}

	/**
	 * Insert a CategoryItem before the supplied reference CategoryItem in this IItemCollection
	 *
	 * @param item
	 *            - the CategoryItem
	 * @param refItem
	 *            - the reference CategoryItem
	 */
	@Override
	public synchronized void insertBefore(CategoryItem item, CategoryItem refItem) {
		resetDelayedRemove(item);
		m_healthItems.insertBefore(item, refItem);
		m_itemSetChanged = true;
	}

	/**
	 * Insert a CategoryItem after the supplied reference CategoryItem in this IItemCollection
	 *
	 * @param item
	 *            - the CategoryItem
	 * @param refItem
	 *            - the reference CategoryItem
	 */
	@Override
	public synchronized void insertAfter(CategoryItem item, CategoryItem refItem) {
		resetDelayedRemove(item);
		m_healthItems.insertAfter(item, refItem);
		m_itemSetChanged = true;
	}

	/**
	 * Remove any entry in this collection with the given key.
	 *
	 * @param key
	 *            - the key
	 */
	@Override
	public synchronized void remove(String key) {
		// An unknown key does nothing and leaves m_itemSetChanged unchanged.
		Object item = m_healthItems.get(key);
		if (null != item) {
			resetDelayedRemove(item);
			if (item instanceof IItem) {
				m_healthItems.remove((IItem) item);
			} else if (item instanceof CategoryItem) {
				m_healthItems.remove((CategoryItem) item);
			}
			m_itemSetChanged = true;
		}
	}

	/**
	 * Remove the supplied IItem
	 *
	 * @param item
	 *            - the IItem
	 */
	@Override
	public synchronized void remove(IItem item) {
		resetDelayedRemove(item);

		m_healthItems.remove(item);
		m_itemSetChanged = true;
	}

	/**
	 * Remove the supplied CategoryItem
	 *
	 * @param item
	 *            - the CategoryItem
	 */
	@Override
	public synchronized void remove(CategoryItem item) {
		resetDelayedRemove(item);

		m_healthItems.remove(item);
		m_itemSetChanged = true;
	}

	/**
	 * Schedule for removal the item with the given key in the provided seconds
	 *
	 * @param key
	 *            - the key
	 * @param delay
	 *            - the time delay in seconds
	 */
	@Override
	public synchronized void remove(String key, int delay) {
		// The key must name an existing item; a null lookup makes DelayedRemove throw
		// IllegalArgumentException.
		addDelayedRemove(m_healthItems.get(key), delay);
	}

	/**
	 * Schedule for removal the supplied item in the provided seconds
	 *
	 * @param item
	 *            - the IItem
	 * @param delay
	 *            - the time delay in seconds
	 */
	@Override
	public synchronized void remove(IItem item, int delay) {
		addDelayedRemove(item, delay);
	}

	/**
	 * Schedule for removal the CategoryItem collection in the provided seconds
	 *
	 * @param item
	 *            - the CategoryItem
	 * @param delay
	 *            - the time delay in seconds
	 */
	@Override
	public synchronized void remove(CategoryItem item, int delay) {
		addDelayedRemove(item, delay);
	}

	/**
	 * Update the value string for the item with the given key
	 *
	 * @param key
	 *            - the item key
	 * @param value
	 *            - the value string
	 */
	@Override
	public void setValue(String key, String value) {
		IItem item = (IItem) m_healthItems.get(key);
		if (null != item) {
			item.setValue(value);
		}
	}

	/**
	 * Update the value string for the item with the given key and it's status
	 *
	 * @param key
	 *            - the item key
	 * @param value
	 *            - the value string
	 * @param status
	 *            - the status
	 */
	@Override
	public void setValueAndStatus(String key, String value, int status) {
		IItem item = (IItem) m_healthItems.get(key);
		// Items that are not IStatusItem are skipped without error.
		if ((null != item) && (item instanceof IStatusItem)) {
			((IStatusItem) item).setValueAndStatus(value, status);
		}
	}

	/**
	 * Update the status for the item with the given key
	 *
	 * @param key
	 *            - the item key
	 * @param status
	 *            - the status
	 */
	@Override
	public void setStatus(String key, int status) {
		IItem item = (IItem) m_healthItems.get(key);
		if ((null != item) && (item instanceof IStatusItem)) {
			((IStatusItem) item).setStatus(status);
		}
	}

	/**
	 * Get the item with the given key
	 *
	 * @param key
	 *            - the item key
	 * @return the item
	 */
	@Override
	public Object get(String key) {
		return m_healthItems.get(key);
	}

	/**
	 * Beats are 1 plus whole 5-second steps, counted down once per checkDelayedRemoves call. For
	 * example, delay 12 gives 1 + 12000 / 5000 = 3 beats, and delays 0 to 4 give 1 beat, so the
	 * item goes on the next check. A delay of -5 or below gives 0 or fewer beats, which the
	 * countdown never reaches. 1000 * delay overflows int above 2,147,483.
	 */
	@GuardedBy("this")
	private void addDelayedRemove(Object item, int delay) {
		// convert the delay in seconds into a number of 5000 ms beats
		int delayBeats = 1 + (1000 * delay / 5000);
		// If the key is already scheduled, HashSet.add keeps the existing entry and its remaining
		// count, and the new delay is dropped.
		m_delays.add(new DelayedRemove(item, delayBeats));
	}

	@GuardedBy("this")
	private void resetDelayedRemove(Object item) {
		// The zero beat count plays no part, because matching is by key only.
		m_delays.remove(new DelayedRemove(item, 0));
	}

	@GuardedBy("this")
	private void checkDelayedRemoves() {
		// Due items are gathered first and removed after the loop. remove() takes entries out of
		// m_delays, and doing that during the iteration would throw
		// ConcurrentModificationException.
		List toRemove = new LinkedList();

		for (DelayedRemove delay : m_delays) {
			if (null != delay.m_item) {
				// Each call ticks every pending entry once. An entry leaves the set when remove()
				// below clears it.
				--delay.m_beats;
				if (0 == delay.m_beats) {
					toRemove.add(delay.m_item);
				}
			}
		}
		for (Object item : toRemove) {
			if (item instanceof CategoryItem) {
				remove((CategoryItem) item);
			} else if (item instanceof IItem) {
				remove((IItem) item);
			}
		}
	}

	/**
	 * processes due delayed removals and returns all managed items
	 */
	@Override
	public synchronized Vector<Object> getHealthStatusItems() {
		// Due removals run before the flag is cleared, so their changes appear in this full list
		// rather than making the next partial update return null.
		checkDelayedRemoves();
		m_itemSetChanged = false;
		return m_healthItems.getItemsVector();
	}

	/**
	 * get the worst health level of the items
	 **/
	public synchronized int getItemsWorstHealthLevel() {
		return this.m_healthItems.getItemsWorstHealthLevel();
	}
}

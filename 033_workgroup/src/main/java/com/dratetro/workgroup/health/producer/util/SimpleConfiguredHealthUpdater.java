package com.dratetro.workgroup.health.producer.util;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;
import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.FloatHealthStatusItem;
import com.dratetro.workgroup.health.common.FloatRangeHealthStatusItem;
import com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IItem;
import com.dratetro.workgroup.health.common.ILimitStatusItem;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IntHealthStatusItem;
import com.dratetro.workgroup.health.common.IntRangeHealthStatusItem;
import com.dratetro.workgroup.health.common.LongHealthStatusItem;
import com.dratetro.workgroup.health.common.LongRangeHealthStatusItem;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;

/**
 * <p>
 * An implementation of {@link IMutableHealthStatusProvider}, {@link IHealthStatusUpdater} that populates and refreshes a IItemCollection
 * when getHealthStatusItems is invoked. The set of {@link IItem}s is managed via a key into the IItemCollection offered.
 * </p>
 * <p>
 * If a {@link Runnable} is supplied in the constructor then getMutableHealthUpdates() will invoke its run() method before proceeding.
 * Otherwise the getMutableHealthUpdates() method will operate as expected.
 * <p>
 * When adding an {@link ILimitStatusItem}, its limits are taken from the {@link ConfigurationObject}; missing limits are written
 * to it from the item.
 * </p>
 * <p>
 * When removing an {@link ILimitStatusItem}, if an item exists with the same key, both the IItem and the ILimitStatusItem
 * configuration registration will be removed.
 * </p>
 * <p>
 * NOTE: the SimpleConfiguredHealthUpdater wraps (using composition) an instance of {@link HealthStatusUpdater}.
 *
 */
public class SimpleConfiguredHealthUpdater implements IHealthStatusUpdater, IMutableHealthStatusProvider, IConfigurableHealthStatusProvider {
	private static final Logger s_logger = java.util.logging.Logger.getLogger(SimpleConfiguredHealthUpdater.class.getPackage().getName());
	private final String m_providerID;

	private final HealthStatusUpdater m_updater;
	/**
	 * This map's monitor also guards m_configObj and m_configFactory. Items are keyed by getKey(),
	 * so a second item with the same key replaces the first registration.
	 */
	@GuardedBy("m_items")
	private final Map<String, ILimitStatusItem> m_items = new HashMap<String, ILimitStatusItem>();
	@GuardedBy("m_items")
	private IConfigurationObject m_configObj;
	@GuardedBy("m_items")
	private IConfigurationFactory m_configFactory;

	/*
	 *
	 * @param providerID: the ID of the provider @param configName: the config name @param store: the configuration store
	 */
	public SimpleConfiguredHealthUpdater(@NonNull final String providerID, @NonNull final String configName,
			@NonNull final ConfigurationStore store) {
		this(providerID, configName, store, null);
	}

	/**
	 * Construct a SimpleConfiguredHealthUpdater
	 *
	 * @param providerID
	 *            - the ID of the provider
	 * @param configName
	 *            - the config name
	 * @param store
	 *            - the configuration store
	 * @param updater
	 *            - the Runnable run before getMutableHealthUpdates
	 */
	public SimpleConfiguredHealthUpdater(@NonNull final String providerID, @NonNull final String configName,
			@NonNull final ConfigurationStore store, @CheckForNull final Runnable updater) {
		// The Runnable, which may be null, goes to the wrapped updater and runs before each
		// getMutableHealthUpdates.
		m_updater = new HealthStatusUpdater(updater);
		m_providerID = providerID;
		m_configObj = new ConfigurationObject(configName, store);
		try {
			// A failed load is logged and construction goes on. Limits then come from the items
			// themselves, and applyConfig writes them into this object.
			m_configObj.autoLoad();
		} catch (final ConfigurationServiceException e) {
			s_logger.log(Level.WARNING, "Failed to autoload config from " + configName, e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider#getConfigurationFactory()
	 */
	@Override
	public IConfigurationFactory getConfigurationFactory() {
		IConfigurationFactory configFactory;
		// Created once under the lock so concurrent callers get the same factory. From then on
		// registerConfigurable logs a warning for each new limit item.
		synchronized (m_items) {
			if (null == m_configFactory) {
				m_configFactory = new SimpleHealthConfigurationFactory(m_providerID, m_configObj);
			}
			configFactory = m_configFactory;
		}
		return configFactory;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider#update(com.dratetro.workgroup.configuration.
	 * IConfigurationFactory)
	 */
	@Override
	public IConfigurationFactory update(final IConfigurationFactory configFactory) {
		synchronized (m_items) {
			m_configFactory = configFactory;
			// The config object is switched to the new factory's before limits are reapplied, so
			// every registered item reads from the new source. configFactory must not be null.
			m_configObj = m_configFactory.getConfigurationObject();
			// Reapplying also writes back any limit the new config lacks.
			for (final ILimitStatusItem item : m_items.values()) {
				applyConfig(item);
			}

			return m_configFactory;
		}
	}

	/**
	 * Apply the current config to the supplied ILimitStatusItem If the config is missing the current configuration for the ILimitStatusItem
	 * is written out.
	 *
	 * @param item
	 *            - the ILimitStatusItem
	 */
	private void applyConfig(@NonNull final ILimitStatusItem item) {
		// Must be called with m_items held, since it reads and writes m_configObj. Keys derive
		// from the property name: for "DiskFree" they are "DiskFree_Warning", "DiskFree_Critical",
		// "DiskFree_Lo" and "DiskFree_Hi".
		final String configProperty = item.getConfigProperty();

		final String warningKey = configProperty + "_Warning";
		final String criticalKey = configProperty + "_Critical";
		final String loKey = configProperty + "_Lo";
		final String hiKey = configProperty + "_Hi";

		// All four are looked up for every item; only the range types use _Lo and _Hi.
		final IConfigurationProperty warningProperty = m_configObj.getProperty(warningKey);
		final IConfigurationProperty criticalProperty = m_configObj.getProperty(criticalKey);
		final IConfigurationProperty loProperty = m_configObj.getProperty(loKey);
		final IConfigurationProperty hiProperty = m_configObj.getProperty(hiKey);

		// The first matching type wins, so a subtype must be tested before any type it extends.
		if (item instanceof FloatHealthStatusItem) {
			final FloatHealthStatusItem floatItem = (FloatHealthStatusItem) item;
			// Each limit stands alone. Any exception while reading or applying the configured
			// value is caught, and the item's current limit is written to the config in its place.
			// One bad property does not stop the others.
			try {
				floatItem.setWarningLimit(warningProperty.floatValue());
			} catch (final Exception e) {
				m_configObj.addProperty(warningKey, floatItem.getWarningLimit());
			}
			try {
				floatItem.setCriticalLimit(criticalProperty.floatValue());
			} catch (final Exception e) {
				m_configObj.addProperty(criticalKey, floatItem.getCriticalLimit());
			}
		} else if (item instanceof FloatRangeHealthStatusItem) {
			final FloatRangeHealthStatusItem floatRangeItem = (FloatRangeHealthStatusItem) item;
			try {
				floatRangeItem.setWarningLimit(warningProperty.floatValue());
			} catch (final Exception e) {
				m_configObj.addProperty(warningKey, floatRangeItem.getWarningLimit());
			}
			try {
				floatRangeItem.setCriticalLimit(criticalProperty.floatValue());
			} catch (final Exception e) {
				m_configObj.addProperty(criticalKey, floatRangeItem.getCriticalLimit());
			}
			try {
				floatRangeItem.setLoLimit(loProperty.floatValue());
			} catch (final Exception e) {
				m_configObj.addProperty(loKey, floatRangeItem.getLoLimit());
			}
			try {
				floatRangeItem.setHiLimit(hiProperty.floatValue());
			} catch (final Exception e) {
				m_configObj.addProperty(hiKey, floatRangeItem.getHiLimit());
			}
		} else if (item instanceof IntHealthStatusItem) {
			final IntHealthStatusItem intItem = (IntHealthStatusItem) item;
			try {
				intItem.setWarningLimit(warningProperty.intValue());
			} catch (final Exception e) {
				m_configObj.addProperty(warningKey, intItem.getWarningLimit());
			}
			try {
				intItem.setCriticalLimit(criticalProperty.intValue());
			} catch (final Exception e) {
				m_configObj.addProperty(criticalKey, intItem.getCriticalLimit());
			}
		} else if (item instanceof IntRangeHealthStatusItem) {
			final IntRangeHealthStatusItem intRangeItem = (IntRangeHealthStatusItem) item;
			try {
				intRangeItem.setWarningLimit(warningProperty.intValue());
			} catch (final Exception e) {
				m_configObj.addProperty(warningKey, intRangeItem.getWarningLimit());
			}
			try {
				intRangeItem.setCriticalLimit(criticalProperty.intValue());
			} catch (final Exception e) {
				m_configObj.addProperty(criticalKey, intRangeItem.getCriticalLimit());
			}
			try {
				intRangeItem.setLoLimit(loProperty.intValue());
			} catch (final Exception e) {
				m_configObj.addProperty(loKey, intRangeItem.getLoLimit());
			}
			try {
				intRangeItem.setHiLimit(hiProperty.intValue());
			} catch (final Exception e) {
				m_configObj.addProperty(hiKey, intRangeItem.getHiLimit());
			}
		} else if (item instanceof LongHealthStatusItem) {
			final LongHealthStatusItem longItem = (LongHealthStatusItem) item;
			try {
				longItem.setWarningLimit(warningProperty.longValue());
			} catch (final Exception e) {
				m_configObj.addProperty(warningKey, longItem.getWarningLimit());
			}
			try {
				longItem.setCriticalLimit(criticalProperty.longValue());
			} catch (final Exception e) {
				m_configObj.addProperty(criticalKey, longItem.getCriticalLimit());
			}
		} else if (item instanceof LongRangeHealthStatusItem) {
			final LongRangeHealthStatusItem longRangeItem = (LongRangeHealthStatusItem) item;
			try {
				longRangeItem.setWarningLimit(warningProperty.longValue());
			} catch (final Exception e) {
				m_configObj.addProperty(warningKey, longRangeItem.getWarningLimit());
			}
			try {
				longRangeItem.setCriticalLimit(criticalProperty.longValue());
			} catch (final Exception e) {
				m_configObj.addProperty(criticalKey, longRangeItem.getCriticalLimit());
			}
			try {
				longRangeItem.setLoLimit(loProperty.longValue());
			} catch (final Exception e) {
				m_configObj.addProperty(loKey, longRangeItem.getLoLimit());
			}
			try {
				longRangeItem.setHiLimit(hiProperty.longValue());
			} catch (final Exception e) {
				m_configObj.addProperty(hiKey, longRangeItem.getHiLimit());
			}
		} else {
			// An unsupported type keeps its own limits, and nothing is written to the config.
			s_logger.severe("Unsupported ILimitStatusItem subclass: " + item.getClass().getName());
		}
	}

	/**
	 * Called during add and insert methods to check if the supplied IItem is an ILimitStatusItem and if so to add it to the known set of
	 * configurable items
	 *
	 * @param item
	 *            - the IItem
	 */
	private void registerConfigurable(final IItem item) {
		if (item instanceof ILimitStatusItem) {
			final ILimitStatusItem limitItem = (ILimitStatusItem) item;
			final String configProperty = limitItem.getConfigProperty();
			synchronized (m_items) {
				// m_configFactory is set once getConfigurationFactory or update has run. A late
				// item is still registered and its limits are still applied below.
				if (null != m_configFactory) {
					s_logger.warning("Configurable health items should be added to the updater before the updater is "
							+ "registered with the health producer!  This item may not be configurable: " + configProperty);
				}

				m_items.put(limitItem.getKey(), limitItem);
				// Limits apply at once from the current config object, and later update calls
				// reapply them.
				applyConfig(limitItem);
			}
		}
	}

	/**
	 * Removes the supplied item from the known set of configurable items (if it was in the set)
	 *
	 * @param item
	 *            - the IItem or CategoryItem
	 */
	private void unregisterConfigurable(final Object item) {
		if (item instanceof ILimitStatusItem) {
			synchronized (m_items) {
				m_items.remove(((ILimitStatusItem) item).getKey());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#add(com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void add(final CategoryItem item) {
		// CategoryItems are never registered for configuration.
		m_updater.add(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#add(com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void add(final IItem item) {
		m_updater.add(item);
		// The item goes into the collection first and only then gets limits from config, so for a
		// moment it is visible with its own limits.
		registerConfigurable(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#get(java.lang.String)
	 */
	@Override
	public Object get(final String key) {
		return m_updater.get(key);
	}

	@Override
	public Vector<Object> getHealthStatusItems() {
		return m_updater.getHealthStatusItems();
	}

	@Override
	public Vector<Object> getHealthUpdates() {
		return m_updater.getHealthUpdates();
	}

	@Override
	public Vector<Object> getMutableHealthUpdates() {
		return m_updater.getMutableHealthUpdates();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAfter(com.dratetro.workgroup.health.common.CategoryItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertAfter(final CategoryItem item, final CategoryItem refItem) {
		m_updater.insertAfter(item, refItem);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAfter(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void insertAfter(final IItem item, final IItem refItem) {
		m_updater.insertAfter(item, refItem);
		registerConfigurable(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAtEnd(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertAtEnd(final IItem item, final CategoryItem category) {
		m_updater.insertAtEnd(item, category);
		registerConfigurable(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAtStart(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertAtStart(final IItem item, final CategoryItem category) {
		m_updater.insertAtStart(item, category);
		registerConfigurable(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertBefore(com.dratetro.workgroup.health.common.CategoryItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertBefore(final CategoryItem item, final CategoryItem refItem) {
		m_updater.insertBefore(item, refItem);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertBefore(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void insertBefore(final IItem item, final IItem refItem) {
		m_updater.insertBefore(item, refItem);
		registerConfigurable(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.CategoryItem, int)
	 */
	@Override
	public void remove(final CategoryItem item, final int delay) {
		m_updater.remove(item, delay);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void remove(final CategoryItem item) {
		m_updater.remove(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.IItem, int)
	 */
	@Override
	public void remove(final IItem item, final int delay) {
		// Unregistered at once, so config updates stop reaching the item while it stays in the
		// collection during the delay.
		unregisterConfigurable(item);
		m_updater.remove(item, delay);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void remove(final IItem item) {
		unregisterConfigurable(item);
		m_updater.remove(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(java.lang.String, int)
	 */
	@Override
	public void remove(final String key, final int delay) {
		// The item is looked up so it can be unregistered. An unknown key gives null, which
		// unregisterConfigurable ignores, but the delayed removal then rejects it with
		// IllegalArgumentException.
		unregisterConfigurable(m_updater.get(key));
		m_updater.remove(key, delay);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(java.lang.String)
	 */
	@Override
	public void remove(final String key) {
		// For an unknown key both steps do nothing.
		unregisterConfigurable(m_updater.get(key));
		m_updater.remove(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#setStatus(java.lang.String, int)
	 */
	@Override
	public void setStatus(final String key, final int status) {
		m_updater.setStatus(key, status);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#setValue(java.lang.String, java.lang.String)
	 */
	@Override
	public void setValue(final String key, final String value) {
		m_updater.setValue(key, value);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#setValueAndStatus(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void setValueAndStatus(final String key, final String value, final int status) {
		m_updater.setValueAndStatus(key, value, status);
	}

}

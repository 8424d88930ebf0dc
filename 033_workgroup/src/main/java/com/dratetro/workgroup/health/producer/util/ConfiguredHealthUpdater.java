package com.dratetro.workgroup.health.producer.util;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigured;
import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider;
import com.dratetro.workgroup.health.common.IItem;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Vector;

import net.jcip.annotations.GuardedBy;

/**
 * <p>This class is an implementation of a Health Status updater backed by a configuration parameter set.</p>
 * <p>Where {@link SimpleConfiguredHealthUpdater} will automatically register any items implementing the {@link ILimitStatusItem}
 * interface in order to provide parameter updates, this class does not track items for configuration; configuration updates are
 * delegated to the supplied {@link IConfigured} object.</p>
 * @see HealthStatusUpdater
 * @see IHealthStatusUpdater
 *
 */
public class ConfiguredHealthUpdater implements IHealthStatusUpdater, IMutableHealthStatusProvider,
		IConfigurableHealthStatusProvider {

	/**
	 * Created without a Runnable, so getMutableHealthUpdates here runs no refresh step before
	 * collecting changes. Every item operation below goes straight to this instance.
	 */
	private final HealthStatusUpdater m_updater = new HealthStatusUpdater();

	/**
	 * Holds the supplied factory until the first update, then whatever m_configured.update
	 * returned.
	 */
	@GuardedBy("this")
	private IConfigurationFactory m_configFactory;
	/**
	 * Never replaced; every configuration update passes through this object.
	 */
	private final IConfigured m_configured;

	/**
	 *
	 * @param configFactory : The configuration factory.
	 * @param configured : The object that updates the configuration.
	 */
	public ConfiguredHealthUpdater(@NonNull final IConfigurationFactory configFactory, @NonNull final IConfigured configured) {
		// The @NonNull marks are static-analysis hints and are not checked at run time; a null
		// configured only surfaces when update is called.
		this.m_configFactory = configFactory;
		this.m_configured = configured;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider#getConfigurationFactory()
	 */
	@Override
	public synchronized IConfigurationFactory getConfigurationFactory() {
		return this.m_configFactory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.common.IConfigurableHealthStatusProvider#update(com.dratetro.workgroup.configuration.
	 * IConfigurationFactory)
	 */
	@Override
	public synchronized IConfigurationFactory update(IConfigurationFactory configFactory) {
		// Stores the factory returned by m_configured, not the argument. The lock is held across
		// the call, so getConfigurationFactory waits until it returns; if it throws, the previous
		// factory stays in place.
		this.m_configFactory = this.m_configured.update(configFactory);
		return this.m_configFactory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#add(com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void add(CategoryItem item) {
		this.m_updater.add(item);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#add(com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void add(IItem item) {
		this.m_updater.add(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#get(java.lang.String)
	 */
	@Override
	public Object get(String key) {
		return this.m_updater.get(key);
	}

	@Override
	public Vector<Object> getHealthStatusItems() {
		return this.m_updater.getHealthStatusItems();
	}

	/**
	 * The wrapped HealthStatusUpdater returns null here on every call.
	 */
	@Override
	public Vector<Object> getHealthUpdates() {
		return this.m_updater.getHealthUpdates();
	}

	/**
	 * Returns null, not the changed items, while any add, insert or immediate removal has happened
	 * since the last getHealthStatusItems; that call clears the state.
	 */
	@Override
	public Vector<Object> getMutableHealthUpdates() {
		return this.m_updater.getMutableHealthUpdates();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAfter(com.dratetro.workgroup.health.common.CategoryItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertAfter(CategoryItem item, CategoryItem refItem) {
		this.m_updater.insertAfter(item, refItem);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAfter(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void insertAfter(IItem item, IItem refItem) {
		this.m_updater.insertAfter(item, refItem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAtEnd(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertAtEnd(IItem item, CategoryItem category) {
		this.m_updater.insertAtEnd(item, category);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertAtStart(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertAtStart(IItem item, CategoryItem category) {
		this.m_updater.insertAtStart(item, category);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertBefore(com.dratetro.workgroup.health.common.CategoryItem,
	 * com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void insertBefore(CategoryItem item, CategoryItem refItem) {
		this.m_updater.insertBefore(item, refItem);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#insertBefore(com.dratetro.workgroup.health.common.IItem,
	 * com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void insertBefore(IItem item, IItem refItem) {
		this.m_updater.insertBefore(item, refItem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.CategoryItem,
	 * int)
	 */
	@Override
	public void remove(CategoryItem item, int delay) {
		// The delay is in seconds and is turned into a countdown of beats by the wrapped updater;
		// see addDelayedRemove there.
		this.m_updater.remove(item, delay);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.CategoryItem)
	 */
	@Override
	public void remove(CategoryItem item) {
		this.m_updater.remove(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.IItem, int)
	 */
	@Override
	public void remove(IItem item, int delay) {
		this.m_updater.remove(item, delay);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(com.dratetro.workgroup.health.common.IItem)
	 */
	@Override
	public void remove(IItem item) {
		this.m_updater.remove(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(java.lang.String, int)
	 */
	@Override
	public void remove(String key, int delay) {
		// The key must name an existing item: an unknown key looks up null, which the
		// delayed-removal entry rejects with IllegalArgumentException.
		this.m_updater.remove(key, delay);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#remove(java.lang.String)
	 */
	@Override
	public void remove(String key) {
		this.m_updater.remove(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#setStatus(java.lang.String, int)
	 */
	@Override
	public void setStatus(String key, int status) {
		// An item that is not an IStatusItem is skipped without error.
		this.m_updater.setStatus(key, status);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#setValue(java.lang.String, java.lang.String)
	 */
	@Override
	public void setValue(String key, String value) {
		this.m_updater.setValue(key, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.workgroup.health.producer.util.IHealthStatusUpdater#setValueAndStatus(java.lang.String,
	 * java.lang.String, int)
	 */
	@Override
	public void setValueAndStatus(String key, String value, int status) {
		this.m_updater.setValueAndStatus(key, value, status);

	}
}

package com.dratetro.workgroup.health.producer.util;

import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IHealthStatusProvider;
import com.dratetro.workgroup.health.common.IItem;

/**
 * An interface to enable exposing just the methods of IItemCollection needed by the clients (show producers). A single namespace is
 * used: no IItems and CategoryItems are the same or have the same key.
 *
 * The caller can then construct a HealthStatusUpdater (which contains an IItemCollection and Runnable) and assign the private copy to the
 * producer.
 *
 */
public interface IHealthStatusUpdater extends IHealthStatusProvider {

	/**
	 * Add the supplied IItem
	 *
	 * @param item
	 *            - the IItem
	 */
	public void add(IItem item);

	/**
	 * Add the supplied CategoryItem
	 *
	 * @param item
	 *            - the CategoryItem
	 */
	public void add(CategoryItem item);

	/**
	 * Insert an IItem before the supplied reference IItem in this IItemCollection
	 *
	 * @param item
	 *            - the IItem
	 * @param refItem
	 *            - the reference IItem
	 */
	public void insertBefore(IItem item, IItem refItem);

	/**
	 * Insert an IItem after the supplied reference IItem in this IItemCollection
	 *
	 * @param item
	 *            - the IItem
	 * @param refItem
	 *            - the reference IItem
	 */
	public void insertAfter(IItem item, IItem refItem);

	/**
	 * Insert an IItem at the end of the supplied CategoryItem
	 *
	 * @param item
	 *            - the IItem
	 * @param catItem
	 *            - the CategoryItem
	 */
	public void insertAtEnd(IItem item, CategoryItem catItem);

	/**
	 * Insert an IItem at the start of the supplied CategoryItem
	 *
	 * @param item
	 *            - the IItem
	 * @param catItem
	 *            - the CategoryItem
	 */
	public void insertAtStart(IItem item, CategoryItem catItem);

	/**
	 * Insert a CategoryItem before the supplied reference CategoryItem in this IItemCollection
	 *
	 * @param item
	 *            - the CategoryItem
	 * @param refItem
	 *            - the reference CategoryItem
	 */
	public void insertBefore(CategoryItem item, CategoryItem refItem);

	/**
	 * Insert a CategoryItem after the supplied reference CategoryItem in this IItemCollection
	 *
	 * @param item
	 *            - the CategoryItem
	 * @param refItem
	 *            - the reference CategoryItem
	 */
	public void insertAfter(CategoryItem item, CategoryItem refItem);

	/**
	 * Remove any entry in this collection with the given key.
	 *
	 * @param key
	 *            - the key
	 */
	public void remove(String key);

	/**
	 * Remove the supplied IItem
	 *
	 * @param item
	 *            - the IItem
	 */
	public void remove(IItem item);

	/**
	 * Remove the supplied CategoryItem
	 *
	 * @param item
	 *            - the CategoryItem
	 */
	public void remove(CategoryItem item);

	/**
	 * Schedule for removal the item with the given key in the provided seconds
	 *
	 * @param key
	 *            - the key
	 * @param delay
	 *            - the time delay in seconds
	 */
	public void remove(String key, int delay);

	/**
	 * Schedule for removal the supplied IItem in the provided seconds
	 *
	 * @param item
	 *            - the IItem
	 * @param delay
	 *            - the time delay in seconds
	 */
	public void remove(IItem item, int delay);

	/**
	 * Schedule for removal the CategoryItem collection in the provided seconds
	 *
	 * @param item
	 *            - the CategoryItem
	 * @param delay
	 *            - the time delay in seconds
	 */
	public void remove(CategoryItem item, int delay);

	/**
	 * Update the value string for the item with the given key
	 *
	 * @param key
	 *            - the item key
	 * @param value
	 *            - the value string
	 */
	public void setValue(String key, String value);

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
	public void setValueAndStatus(String key, String value, int status);

	/**
	 * Update the status for the item with the given key
	 *
	 * @param key
	 *            - the item key
	 * @param status
	 *            - the status
	 */
	public void setStatus(String key, int status);

	/**
	 * Get the item with the given key
	 *
	 * @param key
	 *            - the item key
	 * @return the item
	 */
	public Object get(String key);
}

package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.connection.PropertyList;

/** Abstraction for the file mob info. */
public class FileMobInfo {

	private final String fileMobId;
	/**
	 * Never null after construction. fileMobId, in contrast, is not checked.
	 */
	private PropertyList properties;

	/**
	 * Constructor with an empty property list.
	 * 
	 * @param fileMobId
	 *            - file mob id
	 */
	public FileMobInfo(String fileMobId) {
		this.fileMobId = fileMobId;
		properties = new PropertyList();
	}

	/**
	 * Constructor with the given property list.
	 * 
	 * @param fileMobId
	 *            - file mob id
	 * @param properties
	 *            - property list.
	 */
	public FileMobInfo(String fileMobId, PropertyList properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		this.fileMobId = fileMobId;
		this.properties = properties;
	}

	/**
	 * @return the fileMobId
	 */
	public String getMobId() {
		return fileMobId;
	}

	/**
	 * @return the properties
	 */
	public PropertyList getProperties() {
		return properties;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setPropertyList(PropertyList properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		// The list is replaced rather than copied, so later changes to the given list show
		// through.
		this.properties = properties;
	}
	
}

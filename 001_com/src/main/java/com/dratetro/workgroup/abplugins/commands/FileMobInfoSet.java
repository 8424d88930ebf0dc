package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.connection.PropertyList;

public class FileMobInfoSet extends FileMobInfo {
	
	/**
	 * Only the three-argument constructor sets this. The other constructors leave it null.
	 */
	private String masterMobId;
	
	/**
	 * Constructor with only a file mob ID
	 * @param fileMobId the file mob ID
	 */
	public FileMobInfoSet(String fileMobId) {
		super(fileMobId);
	}
	
	/**
	 * Constructor with a master mob ID
	 * @param masterMobId the ID of the master mob
	 * @param fileMobId the ID of the file mob
	 * @param propertyList the properties set in the file mobs property list
	 */
	public FileMobInfoSet(String masterMobId, String fileMobId, PropertyList propertyList) {
		// The master mob ID is kept here, while the file mob ID and properties go to FileMobInfo.
		super(fileMobId, propertyList);
		this.masterMobId = masterMobId;
	}
	
	/**
	 * Constructor with a file mob ID and properties
	 * @param fileMobId the file mob ID
	 * @param propertyList the properties of the file mob
	 */
	public FileMobInfoSet(String fileMobId, PropertyList propertyList) {
		super(fileMobId, propertyList);
	}
	
	/**
	 * Get the master mob id
	 * @return the master mob id
	 */
	public String getMasterMobId()
	{
		return masterMobId;
	}

}

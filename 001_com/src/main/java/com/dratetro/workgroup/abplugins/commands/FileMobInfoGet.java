package com.dratetro.workgroup.abplugins.commands;

/**
 * Adds no state of its own to FileMobInfo; it marks the file mob for a get request.
 */
public class FileMobInfoGet extends FileMobInfo {

	/**
	 * Constructor for get commands
	 * @param mobId the file mob ID to get file information for
	 */
	public FileMobInfoGet(String mobId) {
		super(mobId);
	}

}

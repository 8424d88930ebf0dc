package com.dratetro.central.rnc.process;

import com.dratetro.central.services.authentication.um.UserInfo;

/**
 * Process manager interface
 */
public interface ProcessManager {
	/**
	 * This method should create an instance of a background process and start it.
	 */
	public String startProcessListener(UserInfo user);
}

package com.dratetro.dms.workgroup.services;

/**
 * Hands out the one logger that the services share.
 */
public class LoggerFactory {
	static private LoggerInterface _Logger = null;

	static public synchronized LoggerInterface GetLogger() {
		if (_Logger == null) {
			_Logger = new WG_Logger(null, null);
		}
		return _Logger;
	}
}

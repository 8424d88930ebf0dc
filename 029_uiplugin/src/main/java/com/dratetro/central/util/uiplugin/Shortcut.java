/*
 * Holds a keyboard shortcut's id and its default key strings: a general default plus Windows and
 * Mac variants. Each is set once in the constructor with no null check.
 */
package com.dratetro.central.util.uiplugin;

public class Shortcut {

	private final String id;
	private final String defaultKeys;
	private final String defaultWin;
	private final String defaultMac;

	public Shortcut(String id, String defaultKeys, String defaultWin,
			String defaultMac) {
		this.id = id;
		this.defaultKeys = defaultKeys;
		this.defaultWin = defaultWin;
		this.defaultMac = defaultMac;
	}

	public String getId() {
		return id;
	}

	public String getDefaultKeys() {
		return defaultKeys;
	}

	public String getDefaultWin() {
		return defaultWin;
	}

	public String getDefaultMac() {
		return defaultMac;
	}
}

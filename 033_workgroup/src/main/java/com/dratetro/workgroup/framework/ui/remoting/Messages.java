/*
 * Looks up localized UI strings for this package in one resource bundle.
 */
package com.dratetro.workgroup.framework.ui.remoting;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.dratetro.workgroup.framework.ui.remoting.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key does not throw: the key comes back wrapped in exclamation marks, so "X"
	 * becomes "!X!" and shows up visibly in the UI.
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

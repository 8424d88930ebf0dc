/*
 * Singleton holder for the resource bundle named after this class's fully qualified name, loaded
 * once when the class initializes.
 */
package com.dratetro.workgroup.activation.resources;

import com.dratetro.workgroup.util.Resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivationResources extends Resources {

	private ActivationResources(ResourceBundle bundle) {

		super(bundle);
	}

	public static final String NAME =
		ActivationResources.class.getName();

	/**
	 * Get the Resources singleton.  The bundle is loaded by the name
	 * of this class.
	 * @return The Resources singleton
	 */
	public static Resources getInstance() {

		return s_instance;
	}

	private static Resources s_instance;

	static {

		// A missing bundle is logged at FINE and the singleton is still built with a null bundle,
		// so getInstance returns an instance either way.
		ResourceBundle bundle = null;

		try {

			bundle = ResourceBundle.getBundle(NAME);

		} catch (MissingResourceException e) {

			Logger l = Logger.getLogger(
				ActivationResources.class.getPackage().getName());
			l.log(Level.FINE, "Could not load resource bundle", e);
		}

		s_instance = new ActivationResources(bundle);
	}
}

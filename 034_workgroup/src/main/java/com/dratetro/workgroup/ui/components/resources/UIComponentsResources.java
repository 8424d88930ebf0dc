package com.dratetro.workgroup.ui.components.resources;

import com.dratetro.workgroup.util.Resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class UIComponentsResources extends Resources {

	public static final String NAME = UIComponentsResources.class.getName();

	private static Resources s_instance;
	static {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(NAME);
		} catch (MissingResourceException e) {
			Logger.getLogger(UIComponentsResources.class.getPackage().getName())
					.log(Level.FINE, "Could not load resource bundle", e);
		}
		// A missing bundle is only logged at FINE. The instance is still built with a null bundle,
		// so getInstance never returns null.
		s_instance = new UIComponentsResources(bundle);
	}

	private UIComponentsResources(
		final ResourceBundle	bundle) {

		super(bundle);
	}

	static public Resources getInstance() {
		return s_instance;
	}
}

/*
 * Describes a layout: an id, a localized name, a model, an optional filter selector, a set of view
 * types and a string property map whose well-known keys are the constants below. UIPluginUtils
 * reads the hidden, embedded and system-only keys as booleans. ViewPropertiesResolver uses the
 * selector and view types to pick views.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.l10n.LocalizedString;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Map;
import java.util.Set;

public interface Layout {

	public static final String ENV_OPT = "layout-env";

	public static final String HIDDEN_OPT = "layout-hidden";

	public static final String EMBEDDED_LAYOUT = "layout-embedded";

	public static final String SYSTEM_ONLY = "layout-system-only";

	public static final String VENDOR_OPT = "vendor";

	/**
	 * Determines if a layout has draggable views.
	 * */
	public static final String VIEWS_DRAGGABLE = "views-draggable";

	/**
	 * When non-null, the selector is parsed as an OSGi filter and matched against each view's
	 * properties. When null, views come only from getViewTypes.
	 */
	@CheckForNull
	public String getSelector();

	public boolean isPrimary();

	@NonNull
	public String getId();

	@NonNull
	public LocalizedString getName();

	@NonNull
	public String getModel();

	@NonNull
	public Set<String> getViewTypes();

	@NonNull
	public Map<String, String> getProperties();

}

/*
 * Holds the resolved result for one layout, as built by ViewPropertiesResolver.resolveProperties:
 * the layout's own property map and one ViewProperties entry per view type. Both collections are
 * stored and returned as given.
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collection;
import java.util.Map;

public final class LayoutProperties {

	private final Map<String, String> properties;
	
	private final Collection<ViewProperties> viewProperties;

	public LayoutProperties(
			@NonNull Map<String, String> properties,
			@NonNull Collection<ViewProperties> viewProperties) {
		this.properties = properties;
		this.viewProperties = viewProperties;
	}


	@NonNull
	public Map<String, String> getLayoutProperties() {
		return properties;
	}

	@NonNull
	public Collection<ViewProperties> getViewProperties() {
		return viewProperties;
	}

}

/*
 * Carries one view type and its resolved, possibly localized, property map inside a
 * LayoutProperties result. The constructor is package-private, so only this package, such as
 * ViewPropertiesResolver, creates instances.
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Map;

public final class ViewProperties {

	private final String type;
	
	private final Map<String, String> properties;

	ViewProperties(@NonNull String type, @NonNull Map<String, String> properties) {
		this.type = type;
		this.properties = properties;
	}

	@NonNull
	public String getType() {
		return type;
	}

	@NonNull
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return "ViewProperties{" +
				"type='" + type + '\'' +
				", properties=" + properties +
				'}';
	}

}

/*
 * Accepts a layout whose named property equals the expected value exactly, letter case included.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

final class PropertyEqualsFilter implements LayoutFilter {

	private final String expectedValue;
	private final String propertyName;

	public PropertyEqualsFilter(final String propertyName, final String expectedValue) {
		if (expectedValue == null) {
			throw new IllegalArgumentException("expectedValue");
		}
		if (propertyName == null) {
			throw new IllegalArgumentException("propertyName");
		}
		this.expectedValue = expectedValue;
		this.propertyName = propertyName;
	}

	@Override
	public boolean accept(final Layout layout) {
		// Calling equals on the non-null expected value means an absent property, seen as null, is
		// rejected without any null check.
		return expectedValue.equals(layout.getProperties().get(propertyName));

	}

}

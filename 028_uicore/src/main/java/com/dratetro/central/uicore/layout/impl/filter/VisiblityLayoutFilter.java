/*
 * Drops layouts whose layout-hidden property reads as true through Boolean.valueOf, in any letter
 * case; a missing or other value keeps the layout.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

final class VisiblityLayoutFilter implements LayoutFilter {

	@Override
	public boolean accept(final Layout layout) {
		final String value = layout.getProperties().get("layout-hidden");
		if (value != null) {
			return !Boolean.valueOf(value);
		}
		return true;
	}

}

/*
 * Gives one fixed answer for every layout; LayoutFilters keeps one instance for accept-all and one
 * for reject-all.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

final class SimpleFilter implements LayoutFilter {

	private boolean accept;

	SimpleFilter(final boolean accept) {
		this.accept = accept;
	}

	@Override
	public boolean accept(final Layout layout) {
		return accept;
	}

}

/*
 * Combines several filters so that a layout passes as soon as any one accepts it; the remaining
 * filters are then not evaluated.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

final class OrFilter implements LayoutFilter {

	private final LayoutFilter[] filterList;
	
	/**
	 * An empty argument list rejects every layout, the opposite of AndFilter; only a null array is
	 * refused.
	 */
	public OrFilter(LayoutFilter ... filterList) {
		if (filterList == null) {
			throw new IllegalArgumentException("filterList");
		}
		this.filterList = filterList;
	}

	@Override
	public boolean accept(final Layout layout) {
		// one acceptance is enough
		for (final LayoutFilter filter : filterList) {
			if (filter.accept(layout)) {
				return true;
			}
		}
		return false;
	}

}

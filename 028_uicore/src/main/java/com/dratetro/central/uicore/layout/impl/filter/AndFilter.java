/*
 * Combines several filters so that a layout passes only when every one of them accepts it,
 * stopping at the first rejection.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

final class AndFilter implements LayoutFilter {

	private final LayoutFilter[] filterList;
	
	/**
	 * An empty argument list makes accept return true for every layout; only a null array is
	 * refused.
	 */
	public AndFilter(LayoutFilter ... filterList) {
		if (filterList == null) {
			throw new IllegalArgumentException("filterList");
		}
		this.filterList = filterList;
	}

	@Override
	public boolean accept(final Layout layout) {
		// all filter have to accept the layout
		for (final LayoutFilter filter : filterList) {
			if(!filter.accept(layout)) {
				return false;
			}
		}
		return true;
	}

}

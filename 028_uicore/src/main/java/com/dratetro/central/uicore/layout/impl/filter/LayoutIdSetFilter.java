/*
 * Accepts exactly the layouts whose id is in the given set; the set is kept by reference, so later
 * changes to it change what passes.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

import java.util.Set;

final class LayoutIdSetFilter implements LayoutFilter {

	private final Set<String> list;
	
	public LayoutIdSetFilter(Set<String> list) {
		if (list == null) {
			throw new IllegalArgumentException("list");
		}
		this.list = list;
	}

	@Override
	public boolean accept(Layout layout) {
		return list.contains(layout.getId());
	}

}

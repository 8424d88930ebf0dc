package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

/**
 * Accepts exactly the layouts the given filter rejects.
 */
final class NotFilter implements LayoutFilter {

	private final LayoutFilter filter;

	public NotFilter(LayoutFilter filter) {
		this.filter = filter;
	}

	@Override
	public boolean accept(final Layout layout) {
		return !filter.accept(layout);
	}
}

/*
 * Accepts a layout unless its "layout-env" property equals "administration" in any letter case; a
 * layout without that property is always accepted.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.uicore.layout.impl.LayoutFilter;
import com.dratetro.central.util.uiplugin.Layout;

final class AdminLayoutFilter implements LayoutFilter {

    @Override
    public boolean accept(final Layout layout) {
        final String value = layout.getProperties().get("layout-env");
        if (value != null) {
            return !value.equalsIgnoreCase("administration");
        }
        return true;
    }

}

package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.util.uiplugin.Layout;

/**
 * A filter for layouts.
 */
public interface LayoutFilter {
    /**
     * Accepts a layout or not.
     * @return<tt>true</tt> if and only if the given layout can be presented to the user. 
     */
    public boolean accept(Layout layout);
}

package com.dratetro.workgroup.ui.components;

/**
 * This interface is used by classes that can be {@link #collapse() collapsed} and {@link #expand() expanded}
 */
public interface ICollapsible
{
    void collapse();
    void expand();
    /**
     * True after collapse() and false after expand().
     */
    boolean isCollapsed();
}

package com.dratetro.workgroup.ui.components;

import edu.umd.cs.findbugs.annotations.NonNull;

import javax.swing.JPopupMenu;

/**
 * Interface implemented by classes that are able to add items to a right-click
 * context menu.
 */
public interface IContextMenuBuilder
{

    /**
     * Add menu items to the pop-up.
     * @param popUp the pop-up to add to.
     */
    public void addMenuItems(@NonNull JPopupMenu popUp);
}

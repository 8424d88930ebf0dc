package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.ui.components.WorkgroupDiscoveryTreePanel;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 *  The providers of this interface manages the layout of the tree
 *  panel and the content panel and can be used to insert a split
 *  pane between the components if wanted
 *
 */
public interface ICMUIPanelLayout {
    
    /**
     * Lay out the tree panel and the content panel inside the container.
     */
    public void addPanes(Container container, WorkgroupDiscoveryTreePanel leftTree, JPanel rightPanel);    
    
    /**
     * Get the split pane which manages the left and the right parts if one is used.
     * 
     * @return split pane managing the left and right part
     */
    public JSplitPane getSplitPane();

}

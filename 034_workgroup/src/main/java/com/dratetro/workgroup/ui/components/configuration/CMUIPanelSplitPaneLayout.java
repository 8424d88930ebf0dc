/*
 * Lays out a container with the discovery tree on the left and the content panel on the right of a
 * single split pane, which it creates once, keeps and hands back to callers through getSplitPane.
 */
package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.ui.components.WorkgroupDiscoveryTreePanel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 *  Default layout implementation.
 *
 */
public class CMUIPanelSplitPaneLayout implements ICMUIPanelLayout {
    
    /**
     *  Split Pane to store in tree panel and content panel
     */
    protected final JSplitPane m_splitPane = new JSplitPane();

    /**
     *  {@inheritDoc}
     */
    public void addPanes(Container container, WorkgroupDiscoveryTreePanel panelDiscoveryTree, JPanel panelContent) {

        // Continuous layout redraws both sides while the divider is dragged, not only when it is
        // released.
        m_splitPane.setContinuousLayout(true);
        m_splitPane.setLeftComponent(panelDiscoveryTree);
        m_splitPane.setRightComponent(panelContent);
        m_splitPane.setAutoscrolls(true);
        
        // Replaces whatever layout the container had, so the split pane alone fills the centre.
        container.setLayout(new BorderLayout());
        container.add(m_splitPane, BorderLayout.CENTER);

    }
    
    
    /**
     * {@inheritDoc}
     */
    public JSplitPane getSplitPane () {

        return m_splitPane;
    
    }

}

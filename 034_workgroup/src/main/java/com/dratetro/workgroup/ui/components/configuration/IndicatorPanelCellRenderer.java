/*
 * Tree cell renderer for the indicator column. Leaf nodes other than the root are drawn as one
 * shared checkbox panel whose tick mirrors the node's indicator selection. Every other node gets a
 * blank transparent panel of the same size, so the rows line up.
 */
package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer for UI indicator column
 *
 */
public class IndicatorPanelCellRenderer extends JPanel implements TreeCellRenderer
{
    private static final long serialVersionUID = 1L;
    private JCheckBox m_checkBox;
    private JPanel m_pnlBlank;
    
    public IndicatorPanelCellRenderer()
    {
        super();
        setOpaque(false);
        
        m_checkBox = new JCheckBox();
        m_checkBox.setOpaque(false);
        m_checkBox.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        add(m_checkBox);
        
        m_pnlBlank = new JPanel();
        m_pnlBlank.setOpaque(false);
        // Runs after the checkbox is added, so the blank panel takes the checkbox's preferred size
        // through the override below.
        m_pnlBlank.setPreferredSize(getPreferredSize());
    }
    
    /**
     * 
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean hasFocus)
    {
        // A root that is itself a leaf, as in an empty tree, also gets the blank panel.
        if (isLeaf && tree.getModel().getRoot() != value) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)value;
            
            if (dmtn.getUserObject() instanceof WorkgroupNode) {
                WorkgroupNode tn = (WorkgroupNode)dmtn.getUserObject();    
                m_checkBox.setSelected(tn.getIndicatorData().getSelected());
            } else {
                // leaf nodes that are not workgroup nodes are never checked
                m_checkBox.setSelected(false);
            }
            
            // The same instance is returned for every row; the tree paints it straight away, so
            // its checkbox state only needs to be right for the current call.
            return this;
        } else {
            // return a blank panel for non-leaf nodes and the root
            return m_pnlBlank;
        }
    }

    /**
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize()
    {
        return m_checkBox.getPreferredSize();
    }
    
}

package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.configuration.IConfigurationService;
import com.dratetro.workgroup.ui.components.discoverytree.DefaultDiscoveryTreeCellRenderer;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceItem;

/**
 * Cell renderer for the Configuration Manager tree.
 * 
 * Displays distinct icons for plain, redundant backup and redundant primary
 * Configuration Service nodes.
 *
 */
public class ConfigurationServiceTreeCellRenderer extends DefaultDiscoveryTreeCellRenderer {
   
    /**
     *  Default Serial Version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Get the icon for a tree node in the discovery tree.
     * @param tree The JTree control where this is called from.
     * @param value The value returned by tree.getLastSelectedPathComponent().  
     * @param selected Set to true is this tree node is selected. 
     * @param expanded Set to true is this node is expanded. 
     * @param leaf Set to true is this node is a leaf node. 
     * @param row Row index. 
     * @param hasFocus Set to true if the tree node currently has focus
     * @return The ImageIcon to render for this tree node.
     */
    @Override
    public ImageIcon getTreeNodeIcon(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        ImageIcon imageIcon = null;

        // Only leaf nodes get a configuration service icon
        if (leaf)
        {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)value;
            if (dmtn.getUserObject() instanceof WorkgroupNode) {
                WorkgroupNode node = (WorkgroupNode)dmtn.getUserObject();                        
                if (node != null)
                {
                    // Determine the icon to use for the service
                    ServiceItem service = node.getServiceItem();
                    if (service != null && service.service instanceof IConfigurationService) {
                        URL urlIcon = CMUIPanel.class.getResource("resources/configurationservice.png"); 
                        if (isServiceRedundant(service)) {
                            urlIcon = CMUIPanel.class.getResource("resources/configurationservicebackup.png");                            
                        }
                        if (isServiceRedundantAndPrimary(service)) {
                            urlIcon = CMUIPanel.class.getResource("resources/configurationserviceprimary.png");                            
                        }

                        if (urlIcon != null) {
                            imageIcon = new ImageIcon(urlIcon, "");
                        }                            
                    }                    
                }
            }
        }

        if (imageIcon == null) {
            imageIcon = super.getTreeNodeIcon(tree, value, selected, expanded, leaf, row, hasFocus);
        }
        
        return imageIcon;
    }

    

}

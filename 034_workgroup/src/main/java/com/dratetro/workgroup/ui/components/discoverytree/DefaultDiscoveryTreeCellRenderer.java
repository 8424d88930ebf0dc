/*
 * Renders nodes of a Swing discovery tree. The model root is replaced by a shared status panel.
 * Every other row is the inherited label, with an icon chosen by leaf state, text and tooltip
 * taken from a WorkgroupNode user object, and a bold font when the text equals the local host
 * name. The last computed text and version are kept in fields, so setShowVersion can relabel the
 * component without a new render call. The static helpers check a ServiceItem's attribute entries
 * for a RedundantProcessEntry.
 */
package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.remoting.entry.RedundantProcessEntry;
import com.dratetro.workgroup.util.HostUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

@SuppressWarnings( { "nls", "unused" } )
public class DefaultDiscoveryTreeCellRenderer extends DefaultTreeCellRenderer
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The icon that represents the workgroup node.
     */
    private ImageIcon m_workgroupIcon;
    
    /**
     * The default icon to use for leaf nodes.
     */
    private ImageIcon m_defaultLeafIcon;
    
    /**
     * The default icon to use for non-leaf nodes.
     */
    private ImageIcon m_defaultNodeIcon;
   
    // When true and the last render found a version, the label shows the display text, a space,
    // then the version.
    private boolean m_showVersion = false;

    /**
     * The normal plain font.
     */
    private Font m_normalFont = null;

    /**
     * The bold font for the localhost node.
     */
    private Font m_boldFont = null;
    
    /**
     * The workgroup status indicator.
     */
    private DiscoveryManagerStatusTreeComponent m_workgroupStatusIndicator;
    
    /**
     * The local host.
     */
    private final String m_localHost;
    // Cached from the last render call; the version is only set for leaf WorkgroupNode rows and is
    // null otherwise.
    private String m_version = null;
    private String m_displayText = null;
    
    // The leaf and non-leaf icons load the same image file. The local host name is lowercased in
    // the English locale to match lowercased host names; if it cannot be resolved, "localhost" is
    // used.
    public DefaultDiscoveryTreeCellRenderer()
    {
        super();
        
        m_workgroupIcon = new ImageIcon( DefaultDiscoveryTreeCellRenderer.class.getResource( "resources/WorkgroupIcon.png" ) );
        m_defaultLeafIcon = new ImageIcon( DefaultDiscoveryTreeCellRenderer.class.getResource( "resources/HostIcon.png" ) );
        m_defaultNodeIcon = new ImageIcon( DefaultDiscoveryTreeCellRenderer.class.getResource( "resources/HostIcon.png" ) );
        
        m_workgroupStatusIndicator = new DiscoveryManagerStatusTreeComponent();
        String localHost = null;
        
        try
        {
            localHost = HostUtil.getNonCanonicalHostName().toLowerCase( Locale.ENGLISH );
        }
        catch ( UnknownHostException e )
        {
            localHost = "localhost";
        }
        
        m_localHost = localHost;
    }
    
    public void setHostView( boolean b )
    {
    }
    
    // Rebuilds the label from the cached text and version, so only the last rendered row is
    // relabelled at once; later renders apply the flag themselves.
    public void setShowVersion(boolean showVersion)
    {
        m_showVersion = showVersion;
        
        if( m_showVersion && null != m_version )
        {
            setText( m_displayText + " " + m_version );
        }
        else
        {
            setText( m_displayText );
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize()
    {
        // Adds a few pixels of space to the text label.
        // This method will be called before the component is displayed.
        Dimension d;
        
        // Works on a new Dimension, so widening it leaves the object returned by the superclass
        // unchanged.
        d = new Dimension( super.getPreferredSize() );
        
        d.width += 5;
        
        return d;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object,
     * boolean, boolean, boolean, int, boolean)
     */
    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
                                                   boolean leaf, int row, boolean hasFocus )
    {
        // The superclass sets colors, default icon and text first; the code below then overrides
        // icon, text, tooltip and font.
        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
        
        TreeModel model = tree.getModel();
        TreeNode root = (TreeNode) model.getRoot();
        
        // Check for workgroup node
        if ( root == value )
        {
            // The status panel stands in for the root, so none of the label state below is touched
            // for that row.
            return m_workgroupStatusIndicator;
        }
        
        Icon nodeIcon = getTreeNodeIcon( tree, value, sel, expanded, leaf, row, hasFocus );
        setIcon( nodeIcon );
        
        String version = null;
        String rendererText = null;
        String tooltipText = null;
        boolean isLocal = false;
        
        // Fonts are captured once, from the renderer's font at the first non-root render, and the
        // bold variant is derived from it; the capture is retried only while getFont returns null.
        if ( m_normalFont == null )
        {
            m_normalFont = getFont();
            
            if ( m_normalFont != null )
            {
                m_boldFont = m_normalFont.deriveFont( Font.BOLD );
            }
        }
        
        if ( value instanceof DefaultMutableTreeNode )
        {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object userObj = node.getUserObject();
            
            if ( userObj != null )
            {
                if ( userObj instanceof WorkgroupNode )
                {
                    final WorkgroupNode wgNode = (WorkgroupNode) userObj;
                    rendererText = wgNode.toString();
                    tooltipText = wgNode.getToolTipString();
                    // Exact, case-sensitive match against the lowercased local host name; a match
                    // selects the bold font below.
                    if ( rendererText.equals( m_localHost ) )
                    {
                        isLocal = true;
                    }
                    
                    // For leaf WorkgroupNode rows, getServiceDetails must return non-null, because
                    // its version is read without a check.
                    if (leaf)
                    {
                        version = wgNode.getServiceDetails().getVersion();
                    }
                }
                else
                {
                    rendererText = userObj.toString();
                }
            }
        }
        
        // Stored for setShowVersion; when the value is not a DefaultMutableTreeNode with a user
        // object, both stay null and the text is set to null.
        m_version = version;
        m_displayText = rendererText;
        
        if( m_showVersion && null != m_version )
        {
            setText( m_displayText + " " + m_version );
        }
        else
        {
            setText( m_displayText );
        }
        setToolTipText( tooltipText );
        
        // Set the font, to make the local host bold
        
        setFont( isLocal ? m_boldFont
                 : m_normalFont );
        return this;
    }
    
    // Leaves get the leaf icon. A non-leaf at row 0 of a tree with a visible root gets the
    // workgroup icon. All other rows get the node icon.
    public ImageIcon getTreeNodeIcon( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                          int row, boolean hasFocus )
    {
        if ( leaf )
        {
            return m_defaultLeafIcon;
        }
        if ( tree.isRootVisible() && row == 0 )
        {
            return m_workgroupIcon;
        }
        
        return m_defaultNodeIcon;
    }
    
    public Component getWorkgroupCellEditor( JTree tree, Object value, boolean isSelected, boolean expanded,
                                                 boolean leaf, int row )
    {
        return m_workgroupStatusIndicator;
    }
    
    // Returns true once any attribute entry is a RedundantProcessEntry; a null item gives false.
    public static boolean isServiceRedundant( ServiceItem item )
    {
        if ( item != null )
        {
            Entry[] entry = item.attributeSets;
            
            for ( Entry e : entry )
            {
                if ( e instanceof RedundantProcessEntry )
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    // Only the first RedundantProcessEntry counts; for example, entries [Name,
    // Redundant(primary=false), Redundant(primary=true)] give false.
    public static boolean isServiceRedundantAndPrimary( ServiceItem item )
    {
        if ( item != null )
        {
            for ( Entry e : item.attributeSets )
            {
                if ( e instanceof RedundantProcessEntry )
                {
                    return ( (RedundantProcessEntry) e ).isPrimary();
                }
            }
        }
        return false;
    }    
    
    
}

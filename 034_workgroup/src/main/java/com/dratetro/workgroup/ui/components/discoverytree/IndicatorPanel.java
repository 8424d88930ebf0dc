package com.dratetro.workgroup.ui.components.discoverytree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A column beside a WorkgroupTree showing one indicator (drawn by the cell renderer) per visible
 * row of the tree. Clicking the indicator of a leaf toggles the leaf's indicator state; listeners
 * hear of each change while event notification is enabled.
 */
public class IndicatorPanel extends JPanel implements TreeExpansionListener
{
    private static final long serialVersionUID = 1L;

    private final EventListenerList m_listeners = new EventListenerList();
    private final CellRendererPane m_rendererPane = new CellRendererPane();
    private TreeModel m_model;
    private TreeCellRenderer m_cellRenderer;
    private int m_rowHeight = 20;
    private boolean m_fNotifyEvents;

    private final TreeModelListener m_modelListener = new TreeModelListener() {
        public void treeNodesChanged( TreeModelEvent e )
        {
            rowsChanged();
        }

        public void treeNodesInserted( TreeModelEvent e )
        {
            rowsChanged();
        }

        public void treeNodesRemoved( TreeModelEvent e )
        {
            rowsChanged();
        }

        public void treeStructureChanged( TreeModelEvent e )
        {
            rowsChanged();
        }
    };

    public IndicatorPanel()
    {
        super( null );
        setOpaque( false );
        add( m_rendererPane );
        addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                JTree tree = getTree();
                if ( !( tree instanceof WorkgroupTree ) )
                {
                    return;
                }
                int row = tree.getClosestRowForLocation( 0, e.getY() );
                Rectangle bounds = tree.getRowBounds( row );
                if ( bounds == null || e.getY() < bounds.y || e.getY() >= bounds.y + bounds.height )
                {
                    return;
                }
                TreePath path = tree.getPathForRow( row );
                if ( path.getLastPathComponent() != m_model.getRoot() && m_model.isLeaf( path.getLastPathComponent() ) )
                {
                    WorkgroupNode node = getWorkgroupNode( path );
                    if ( node != null )
                    {
                        setSelectedState( (WorkgroupTree) tree, path, !node.getIndicatorData().getSelected() );
                    }
                }
            }
        } );
    }

    public void setModel( TreeModel model )
    {
        if ( m_model != null )
        {
            m_model.removeTreeModelListener( m_modelListener );
        }
        m_model = model;
        if ( m_model != null )
        {
            m_model.addTreeModelListener( m_modelListener );
        }
        rowsChanged();
    }

    public void setCellRenderer( TreeCellRenderer cellRenderer )
    {
        m_cellRenderer = cellRenderer;
        rowsChanged();
    }

    public void setRowHeight( int rowHeight )
    {
        m_rowHeight = rowHeight;
        rowsChanged();
    }

    public void addIndicatorStateListener( IIndicatorStateListener listener )
    {
        m_listeners.add( IIndicatorStateListener.class, listener );
    }

    public void removeIndicatorStateListener( IIndicatorStateListener listener )
    {
        m_listeners.remove( IIndicatorStateListener.class, listener );
    }

    public void enableEventNotification()
    {
        m_fNotifyEvents = true;
    }

    public void disableEventNotification()
    {
        m_fNotifyEvents = false;
    }

    /**
     * Sets the indicator state of the node at the path of the tree and, while notification is
     * enabled, tells the listeners. Paths whose node is no WorkgroupNode are ignored.
     */
    public void setSelectedState( WorkgroupTree tree, TreePath path, boolean state )
    {
        WorkgroupNode node = getWorkgroupNode( path );
        if ( node == null )
        {
            return;
        }
        node.getIndicatorData().setSelected( state );
        repaint();
        tree.repaint();
        if ( m_fNotifyEvents )
        {
            IndicatorChangeEvent event = new IndicatorChangeEvent( this, node );
            for ( IIndicatorStateListener listener : m_listeners.getListeners( IIndicatorStateListener.class ) )
            {
                listener.indicatorStateChanged( event );
            }
        }
    }

    public void treeExpanded( TreeExpansionEvent event )
    {
        rowsChanged();
    }

    public void treeCollapsed( TreeExpansionEvent event )
    {
        rowsChanged();
    }

    private static WorkgroupNode getWorkgroupNode( TreePath path )
    {
        Object last = path.getLastPathComponent();
        if ( last instanceof DefaultMutableTreeNode && ( (DefaultMutableTreeNode) last ).getUserObject() instanceof WorkgroupNode )
        {
            return (WorkgroupNode) ( (DefaultMutableTreeNode) last ).getUserObject();
        }
        return null;
    }

    private void rowsChanged()
    {
        revalidate();
        repaint();
    }

    /**
     * The tree beside this panel: the JTree in the same parent that shows this panel's model.
     */
    private JTree getTree()
    {
        Container parent = getParent();
        if ( parent != null )
        {
            for ( Component c : parent.getComponents() )
            {
                if ( c instanceof JTree && ( (JTree) c ).getModel() == m_model )
                {
                    return (JTree) c;
                }
            }
        }
        return null;
    }

    @Override
    public Dimension getPreferredSize()
    {
        JTree tree = getTree();
        int width = 0;
        if ( m_cellRenderer != null && tree != null && m_model != null )
        {
            width = m_cellRenderer.getTreeCellRendererComponent( tree, m_model.getRoot(), false, false, true, 0, false ).getPreferredSize().width;
        }
        return new Dimension( width, tree == null ? 0 : tree.getPreferredSize().height );
    }

    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        JTree tree = getTree();
        if ( tree == null || m_cellRenderer == null )
        {
            return;
        }
        for ( int row = 0; row < tree.getRowCount(); row++ )
        {
            Rectangle bounds = tree.getRowBounds( row );
            TreePath path = tree.getPathForRow( row );
            Object value = path.getLastPathComponent();
            Component c = m_cellRenderer.getTreeCellRendererComponent( tree, value, tree.isRowSelected( row ),
                tree.isExpanded( row ), m_model.isLeaf( value ), row, false );
            m_rendererPane.paintComponent( g, c, this, 0, bounds.y, getWidth(), Math.min( bounds.height, m_rowHeight ), true );
        }
    }
}

package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.ui.components.IContextMenuBuilder;
import com.dratetro.workgroup.ui.components.discoverytree.resources.DiscoveryTreeResources;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Custom tree displaying workgroup nodes, with optional indicators and a context menu
 */
public class WorkgroupTree extends JTree {
    private static final long serialVersionUID = 1L;

    /** This classes log */
    private final static Logger s_logger = Logger.getLogger(WorkgroupTree.class.getPackage().getName());

    /** Optional <code>IndicatorPanel</code> instance providing display of indicators for the specific tree */
    private IndicatorPanel m_indicatorPanel;

    /** Cache for tree paths of selected nodes */
    private TreePath[] m_cachedPaths = new TreePath[0];

    /** Flag of whether or not the notification of tree node state changes is to be made */
    private boolean m_fNotifyEvents;
    
    /** Context menu components contributed to the context menu for this tree */
    private final List<IContextMenuBuilder> m_contextMenuBuilders = new LinkedList<IContextMenuBuilder>();

    /**
     * Constructor.
     */
    public WorkgroupTree() {
        // The custom editor is installed before editing is enabled. isPathEditable limits editing
        // to the root, which shows a status component rather than accepting text.
        setCellRenderer(new DefaultDiscoveryTreeCellRenderer());
        setCellEditor(new ButtonTreeCellEditor());
        setEditable(true);
        setScrollsOnExpand(true);
        setShowsRootHandles(true);
        // This goes through the overridden setRowHeight. No indicator panel exists yet, so only
        // the tree's own height is set here.
        setRowHeight(20);
        // Hover tool tips only appear for components registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);
        addContextMenu();
    }

    @Override
	public void setModel(TreeModel model) {
        super.setModel(model);
        // The indicator panel mirrors the tree row for row, so it must follow every model change.
        if (null != m_indicatorPanel) {
            m_indicatorPanel.setModel(model);
        }
    }

    @Override
	public void setRowHeight(int height){

    	super.setRowHeight(height);
        // Keeps indicator rows the same height as tree rows so the two stay aligned.
        setIndicatorRowHeight(height);
    }

    private void setIndicatorRowHeight(int height){
        if(null != m_indicatorPanel){
            m_indicatorPanel.setRowHeight(height);
        }
    }

    private void initializeIndicatorPanel() {
        if (null == m_indicatorPanel) {
            m_indicatorPanel = new IndicatorPanel();
        }

        // Reapplies the current model and notification flag, so a panel created late matches the
        // tree's present state.
        m_indicatorPanel.setModel(this.getModel());

        if (m_fNotifyEvents) {
            m_indicatorPanel.enableEventNotification();
        } else {
            m_indicatorPanel.disableEventNotification();
        }

        // The panel listens for expansions so its rows track the tree's visible rows.
        addTreeExpansionListener(m_indicatorPanel);
        setIndicatorRowHeight(getRowHeight());
    }

    /**
     * Set's the renderer for the indicators tree
     * @param indicatorCellRenderer
     */
    public void setIndicatorCellRenderer(TreeCellRenderer indicatorCellRenderer) {
        // A null renderer removes the panel entirely. A later non-null renderer creates a fresh
        // panel, and listeners added to the old one are not carried over.
        if (null == indicatorCellRenderer) {
            removeIndicatorPanel();
        } else {
            if (null == m_indicatorPanel) {
                initializeIndicatorPanel();
                assert null != m_indicatorPanel;
            }

            m_indicatorPanel.setCellRenderer(indicatorCellRenderer);
        }
    }

    private void removeIndicatorPanel() {
        if (null != m_indicatorPanel) {
            removeTreeExpansionListener(m_indicatorPanel);
            // Requires the panel to already be inside a container; a null parent here throws.
            m_indicatorPanel.getParent().remove(m_indicatorPanel);
            m_indicatorPanel = null;
        }
    }

    /**
     * Returns the optional parallel indicator panel
     * @return <code>IndicatorPanel</code> if instantiated; null otherwise
     */
    public IndicatorPanel getIndicatorPanel() {
        return m_indicatorPanel;
    }

    /**
     * Without an indicator panel the listener is dropped, not kept for a later panel.
     */
    public void addIndicatorStateListener(IIndicatorStateListener indicatorStateListener) {
        if (null != m_indicatorPanel) {
            m_indicatorPanel.addIndicatorStateListener(indicatorStateListener);
        }
    }

    public void removeIndicatorStateListener(IIndicatorStateListener indicatorStateListener) {
        if (null != m_indicatorPanel) {
            m_indicatorPanel.removeIndicatorStateListener(indicatorStateListener);
        }
    }

    /**
     * Updates the selection cache removing the tree selections of this control, and maintaining their
     * colleciton material to be reset through <code>restoreCachedSelections</code>
     */
    public void updateSelectionCache() {
        // With nothing selected JTree returns null. The cache then holds null, and restoring it
        // clears the selection.
        m_cachedPaths = getSelectionPaths();
        removeSelectionPaths(m_cachedPaths);
    }

    /**
     * Restores the cached selection to the state prior to the last call to <code>updateSelectionCache</code>
     */
    public void restoreCachedSelections() {
        setSelectionPaths(m_cachedPaths);
    }

    public void enableIndicatorEventNotification() {
        m_fNotifyEvents = true;

        if (null != m_indicatorPanel) {
            m_indicatorPanel.enableEventNotification();
        }
    }

    public void disableIndicatorEventNotification() {
        m_fNotifyEvents = false;

        if (null != m_indicatorPanel) {
            m_indicatorPanel.disableEventNotification();
        }
    }

    /**
     * Refresh the remote services underlying this tree.
     */
    public void refresh() {
        // Stale paths are dropped so a later restore does not reselect nodes from before the
        // refresh. The model must be a DiscoveryTreeModel or the cast fails.
        m_cachedPaths = new TreePath[0];
        ((DiscoveryTreeModel) treeModel).handleRefresh();
    }

    /**
     * Called when a node is removed from the WorkGroupTree.  Updates selection cache
     * @param path
     */
    public void treeNodeRemoved(TreePath path) {
        //maintain any selections we currently have
        s_logger.fine("Tree node removed.  Getting new selection cache");
        
        boolean fFinest = s_logger.isLoggable(Level.FINEST);
        if (fFinest) s_logger.finest("Before getting new selection cache is " + Arrays.toString(m_cachedPaths));
        
        // Unlike updateSelectionCache, this re-reads the selection without clearing it.
        m_cachedPaths = getSelectionPaths();

        if (fFinest) s_logger.finest("After getting new selection cache is " + Arrays.toString(m_cachedPaths));
    }

    /**
     * @see javax.swing.JTree#isPathEditable(javax.swing.tree.TreePath)
     */
    @Override
	public boolean isPathEditable(TreePath path) {
        // path is editable if it is the root path and
        // the tree itself is editable
        boolean result = false;
        if (isEditable()) {
            // Only the root is editable, compared by identity. Every other path is refused even
            // when the tree is editable.
            result = path.getLastPathComponent() == getModel().getRoot();
        }
        return result;
    }

    /**
     * Adds a context menu to this tree
     */
    private void addContextMenu() {
        this.addMouseListener(new MouseAdapter() {

            @Override
			public void mouseReleased(MouseEvent e) {
            	// The menu opens only on a release that the platform reports as a popup trigger
            	// and that no other listener has consumed.
            	if (e.isPopupTrigger() && !e.isConsumed()) {
            		TreePath tp = WorkgroupTree.this.getPathForLocation(e.getX(), e.getY());
            		if (null != tp) {
                   		TreeSelectionModel tsm = WorkgroupTree.this.getSelectionModel();
                   		// Right-clicking an already selected row keeps a multi-selection intact.
                   		// Clicking an unselected row replaces the selection with that row.
                   		if (!tsm.isPathSelected(tp)) {
                   			//ensure the selection is on the single item clicked...
                        	tsm.setSelectionPath(tp);
                   		}
            		}
                    // The menu is rebuilt on every trigger, including clicks off any row, so
                    // builders added later are included.
                    JPopupMenu menu = buildContextMenu();
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }
    
    public void addContextMenuBuilder(@NonNull IContextMenuBuilder contextMenuBuilder) {
    	m_contextMenuBuilders.add(contextMenuBuilder);
    }

    /**
     * Creates and returns the context menu for this tree
     * @return the context menu
     */
    private JPopupMenu buildContextMenu() {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem item = new JMenuItem(DiscoveryTreeResources.getInstance().getString("ExpandAll"));
        item.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                expandAll();
            }
        });
        popupMenu.add(item);

        item = new JMenuItem(DiscoveryTreeResources.getInstance().getString("CollapseAll"));
        item.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                collapseAll();
            }
        });
        popupMenu.add(item);
        
        // Contributed items follow the two fixed items, in the order the builders were added.
        for (IContextMenuBuilder builder : m_contextMenuBuilders) {
        	builder.addMenuItems(popupMenu);
        }
        
        return popupMenu;
    }

    /**
     * Loops through each row and expands it.
     */
    public void expandAll() {
        // getRowCount is re-read on each pass. Expanding row i inserts its children after it, so
        // the loop reaches and expands every level. For example, a root with two children grows
        // from 1 row to 3 after the first pass.
        for (int i = 0; i < getRowCount(); ++i) {
            expandRow(i);
        }
    }

    /**
     * Loops through each child of the root and collapses it.
     */
    public void collapseAll() {
        TreePath rootPath = new TreePath(getModel().getRoot());
        collapseAll(this, rootPath);
        // With a hidden root, leaving it collapsed would show nothing, so it is re-expanded to
        // reveal its direct children.
        if (!this.isRootVisible()) {
            expandPath(rootPath);
        }
    }

    /**
     * Loops through each child of the parent path and collapses it.
     * @param tree JTree
     * @param parentPath TreePath
     */
    public void collapseAll(JTree tree, TreePath parentPath) {
        Object parent = parentPath.getLastPathComponent();
        TreeModel model = tree.getModel();
        // Depth first: descendants are collapsed before their parent, so reopening a parent shows
        // only its direct children.
        if (model.isLeaf(parent)) {
            return;
        }
        int childCount = model.getChildCount(parent);
        for (int i = 0; i < childCount; i++) {
            Object obj = model.getChild(parent, i);
            collapseAll(tree, parentPath.pathByAddingChild(obj));
        }
        tree.collapsePath(parentPath);
    }

    /**
     * Only the root gets a real editor component; every other node gets an empty label. Editing
     * never ends through stopCellEditing, and the edited value is always "".
     */
    private class ButtonTreeCellEditor implements TreeCellEditor{
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row) {
            //the root item has a editing component assigned that is dependent on the discovery tree cell
            //renderer.  For any other item, it should supply a blank label editor so it cannot be
            //edited.
            if((TreeNode)(tree.getModel().getRoot()) == value){
            TreeCellRenderer cellRenderer = getCellRenderer();
            if(cellRenderer instanceof DefaultDiscoveryTreeCellRenderer){
                DefaultDiscoveryTreeCellRenderer discoveryManagerCellRenderer =
                    (DefaultDiscoveryTreeCellRenderer)cellRenderer;
                return discoveryManagerCellRenderer.getWorkgroupCellEditor(tree, value,
                    isSelected, expanded, leaf, row);
            }else{
                return new DiscoveryManagerStatusTreeComponent();
            }
            }else{
                return new JLabel("");
            }
        }
        public void cancelCellEditing(){}
        public boolean stopCellEditing(){return false;}
        public Object getCellEditorValue(){return "";}
        public boolean isCellEditable(EventObject evnt){return true;}
        /**
         * Starting an edit on the root does not change the tree selection.
         */
        public boolean shouldSelectCell(EventObject anEvent){return false;}
        public void addCellEditorListener(CellEditorListener l){}
        public void removeCellEditorListener(CellEditorListener l){}
    }
}

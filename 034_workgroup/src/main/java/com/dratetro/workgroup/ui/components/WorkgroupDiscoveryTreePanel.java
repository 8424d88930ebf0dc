/*
 * A Swing panel that shows the services found by one shared discovery object in two trees, a host
 * view and a process view, each on its own tab. The constructor builds the widgets, attaches the
 * tab-switch handler, creates both tree models over the same discovery, and then listens for node
 * inserts and removals. Filters, the attribute template and the required-host flag are pushed into
 * the discovery only when beginDiscovery runs. A synchronized list of service IDs marks services
 * to select as their nodes arrive. Once an indicator renderer is set, indicator changes in either
 * tree are copied into the other tree and into that list.
 */
package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.ui.components.discoverytree.DefaultDiscoveryTreeCellRenderer;
import com.dratetro.workgroup.ui.components.discoverytree.DiscoveryTreeModel;
import com.dratetro.workgroup.ui.components.discoverytree.HostTreeModel;
import com.dratetro.workgroup.ui.components.discoverytree.IIndicatorStateListener;
import com.dratetro.workgroup.ui.components.discoverytree.IWorkgroupDiscovery;
import com.dratetro.workgroup.ui.components.discoverytree.IndicatorChangeEvent;
import com.dratetro.workgroup.ui.components.discoverytree.ProcessTreeModel;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupDiscovery;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupHostNode;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupServiceNode;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupTree;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Displays discovered workgroup services in a host view and a process view
 * and allows selection of several services.
 */
public class WorkgroupDiscoveryTreePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * The logger is named after the package rather than the class, so logging settings for the
     * package apply here.
     */
    private static final Logger s_logger = Logger.getLogger(WorkgroupDiscoveryTreePanel.class.getPackage().getName());
	
	/**
	 * Tab indexes: these match the order in which buildWorkgroupViewPanel adds the tabs (Hosts
	 * first, then Processes), and setSelectedTab accepts only this range.
	 */
	public static final int HOSTS = 0;
	public static final int PROCESSES = 1;
	
	/**
	 * The one discovery source that feeds both tree models; it is created at field initialization
	 * so createTreeModels can pass it in during construction.
	 */
	private IWorkgroupDiscovery m_workgroupDiscovery = new WorkgroupDiscovery();
	/**
	 * Read only in initDiscovery, so a change made after beginDiscovery takes effect only on the
	 * next beginDiscovery.
	 */
	private boolean m_fDisplayRequiredHosts = false;
	private JTabbedPane m_mainTab;
	private JPanel m_pnlHostViewParent;
	private JScrollPane m_hostViewScrollPane;
	private WorkgroupTree m_hostViewTree;
	private HostTreeModel m_hostTreeModel = null;
	private JPanel m_pnlProcessViewParent;
	private JScrollPane m_processViewScrollPane;
	private WorkgroupTree m_processViewTree;
	private ProcessTreeModel m_processTreeModel = null;
	/**
	 * The service-type filter and attribute template are stored as array copies by their setters
	 * and forwarded unchanged, null included, in initDiscovery.
	 */
	private Class<?>[] m_aclsServices = null;
	private Entry[] m_attrSet = null;
	/**
	 * Lets the process tree's root be auto-expanded only after the first insert; the host tree has
	 * no such flag and is re-expanded on any insert that finds its root collapsed.
	 */
	private boolean m_fIsRootExpanded = false;
	/**
	 * Holds the tab that was active before a change until handleTabSwitch has used it to find the
	 * view being left; getSelectedServiceItems, selectAll and setAllIndicatorStates read it
	 * instead of the live tab index.
	 */
	private transient int m_currentTabIndex = HOSTS; // current active tab.
	
	/**
	 * IDs whose nodes are marked selected when they are inserted; every read and write
	 * synchronizes on the list itself.
	 */
	private final List<ServiceID> m_initialSelectedServices = new ArrayList<ServiceID>();
	
	
	
	
	/**
	 * Creates a new WorkgroupDiscoveryTreePanel.
	 */
	public WorkgroupDiscoveryTreePanel() {
		// The order is required: the trees and the tab pane must exist before the listener is
		// attached and before createTreeModels calls setModel, and the models must exist before
		// listeners can be added to them.
		initComponents();

		addTabSelectionListener();
		
		createTreeModels();
		addTreeModelListeners();
	}


	/**
	 * Binds Shift+F5 to refresh() whenever the panel's window has focus; the constructor does not
	 * call this, so callers opt in.
	 */
	public void registerRefreshKeyStroke() {
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("shift F5"), "handleRefresh");
        getActionMap().put("handleRefresh",
                new AbstractAction("handleRefresh") {
                    public void actionPerformed(ActionEvent e) {
                        refresh();
                    }
                });
    }
	
	/**
	 * Refreshes both trees first and only then asks the discovery to refresh.
	 */
	private void refresh() {
        m_hostViewTree.refresh();
        m_processViewTree.refresh();
        m_workgroupDiscovery.refresh();
    }
	
	/**
	 * In both listeners, root expansion on insert is deferred with invokeLater so it runs later on
	 * the event dispatch thread, while the initial-selection check runs at once in the notifying
	 * thread.
	 */
	private void addTreeModelListeners() {
	    m_hostTreeModel.addTreeModelListener(new TreeModelListener() {

            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        expandRoot(m_hostTreeModel, m_hostViewTree);
                    }
                });
                checkForNodeSelection(m_hostViewTree, e);
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                // For a removal event, getTreePath gives the path of the parent the nodes were
                // removed from, which is what each tree is told.
                m_hostViewTree.treeNodeRemoved(e.getTreePath());
            }

            public void treeStructureChanged(TreeModelEvent e) {
            }
        });
        m_processTreeModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The flag is set inside the deferred task, so the process root is
                        // expanded once and a user who collapses it later is not overridden.
                        if (!m_fIsRootExpanded) {
                            expandRoot(m_processTreeModel, m_processViewTree);
                            m_fIsRootExpanded = true;
                        }
                    }
                });
                checkForNodeSelection(m_processViewTree, e);
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                m_processViewTree.treeNodeRemoved(e.getTreePath());
            }

            public void treeStructureChanged(TreeModelEvent e) {
            }
        });
	}

    /**
     * The same builder instance is registered on both trees.
     */
    public void addContextMenuBuilder(final @NonNull IContextMenuBuilder builder) {
        m_hostViewTree.addContextMenuBuilder(builder);
        m_processViewTree.addContextMenuBuilder(builder);
    }
	
	/**
	 * For each inserted child whose user object is a WorkgroupNode with a service item, compares
	 * its service ID with every listed ID; on a match, the child's path is built from the event's
	 * parent path and its indicator is set later on the event thread. Example: parent path [root,
	 * hostA], inserted node n whose ID is listed gives path [root, hostA, n]. Any Throwable, such
	 * as a child that is not a DefaultMutableTreeNode, is logged and the remaining children are
	 * skipped.
	 */
	private void checkForNodeSelection(final WorkgroupTree tree, TreeModelEvent e) {
	    synchronized (m_initialSelectedServices) {
	        try {
	            Object[] os = e.getChildren();
	            for (Object o : os) {
	                DefaultMutableTreeNode node = (DefaultMutableTreeNode)o;
	                Object uo = node.getUserObject();
	                if (uo instanceof WorkgroupNode) {
	                    ServiceItem si = ((WorkgroupNode)uo).getServiceItem();
	                    if (si != null) {
	                        for (ServiceID sid : m_initialSelectedServices) {
	                            if (sid.equals(si.serviceID)) {
                                    // Found an initially selected service among the newly inserted nodes.
	                                final TreePath p = e.getTreePath().pathByAddingChild(o);
	                                SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            tree.getIndicatorPanel().setSelectedState(tree, p, true);
                                        }
                                    });
	                            }
	                        }
	                    }
	                }
	            }
	        } catch(Throwable t) {
	            s_logger.warning("Problem: " + t);
	        }
	    }
	}
	
	
	/**
	 * Called only when the indicator panels are added for the first time (from setIndicatorItemRenderer).
	 */
	private void addIndicatorSynchronizers() {
	    // Copies a host-view indicator change into the process model: it searches that model for a
	    // node whose user object is exactly a WorkgroupHostNode holding an equal service item,
	    // updates the ID list, copies the selected flag and fires nodeChanged so the process tree
	    // repaints. If no node matches, neither the model nor the ID list changes.
	    m_hostViewTree.addIndicatorStateListener(new IIndicatorStateListener() {
            public void indicatorStateChanged(IndicatorChangeEvent inc) {
                WorkgroupNode workgroupNode = inc.getWorkgroupNode();
                ServiceItem serviceItem = workgroupNode.getServiceItem();
                if (null != serviceItem) {
                    // sync the same process node in processTreeModel
                    DefaultMutableTreeNode node = getNodeForService((DefaultMutableTreeNode)m_processTreeModel.getRoot(), serviceItem, WorkgroupHostNode.class);
                    s_logger.log(Level.FINEST, "Updating node in processTreeModel: {0}", node);
                    if (null != node) {
                        // Keeping the ID list in step means that if a node for this service is
                        // inserted again, checkForNodeSelection restores the same selected state.
                        if (workgroupNode.getIndicatorData().getSelected())
                        	addInitiallySelectedServices(serviceItem.serviceID);
                        else
                        	removeInitiallySelectedServices(serviceItem.serviceID);
                        
                        ((WorkgroupNode)node.getUserObject()).getIndicatorData().setSelected(workgroupNode.getIndicatorData().getSelected());
                        m_processTreeModel.nodeChanged(node);
                    }
                }
            }
        });
	    
	    // The mirror of the listener above: a process-view change is copied into the host model,
	    // matching only nodes whose user object is exactly a WorkgroupServiceNode.
	    m_processViewTree.addIndicatorStateListener(new IIndicatorStateListener() {
	    	public void indicatorStateChanged(IndicatorChangeEvent inc) {
	    		WorkgroupNode workgroupNode = inc.getWorkgroupNode();
	    		ServiceItem serviceItem = workgroupNode.getServiceItem();
	    		if ( null != serviceItem )  {
	    			// sync the same service node in hostTreeModel
	    			DefaultMutableTreeNode node = getNodeForService((DefaultMutableTreeNode)m_hostTreeModel.getRoot(), serviceItem, WorkgroupServiceNode.class);
	    			s_logger.log(Level.FINEST, "Updating node in hostTreeModel: {0}", node);
	    			if (null != node) {
                        if (workgroupNode.getIndicatorData().getSelected())
                        	addInitiallySelectedServices(serviceItem.serviceID);
                        else
                        	removeInitiallySelectedServices(serviceItem.serviceID);

	    				((WorkgroupNode)node.getUserObject()).getIndicatorData().setSelected(workgroupNode.getIndicatorData().getSelected());
	    				m_hostTreeModel.nodeChanged(node);
	    			}
	    		}
	    	}
	    });
	}
	
	/**
	 * A depth-first, pre-order search that returns the first node whose user object's runtime
	 * class equals nodeClass exactly, so subclasses do not match, and whose service item equals
	 * the given one. It returns null when nothing matches. Example: for root to hostA to svc1, it
	 * checks root, then hostA, then svc1.
	 */
	private DefaultMutableTreeNode getNodeForService(DefaultMutableTreeNode nodeParent, @NonNull ServiceItem serviceItem, Class<?> nodeClass) {
        Object userObject = nodeParent.getUserObject();
        if (userObject.getClass() == nodeClass
            && serviceItem.equals(((WorkgroupNode)userObject).getServiceItem())) {
            return nodeParent;
        }
        Enumeration children = nodeParent.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
            DefaultMutableTreeNode treeNode = getNodeForService(childNode, serviceItem, nodeClass);
            if (null != treeNode) {
                return treeNode;
            }
        }
        return null;
    }
	
	
	/**
	 * The null checks mean each model is created and set on its tree only once, both over the same
	 * discovery.
	 */
	private void createTreeModels() {
		if ( null == m_hostTreeModel ) { 
			m_hostTreeModel = new HostTreeModel(m_workgroupDiscovery);
			m_hostViewTree.setModel(m_hostTreeModel);
		}
		if ( m_processTreeModel == null ) {
			m_processTreeModel = new ProcessTreeModel(m_workgroupDiscovery);
			m_processViewTree.setModel(m_processTreeModel);
		}
	}
	
	
	private void addTabSelectionListener() {
		// Swing notifies change listeners in reverse order of registration, so listeners added
		// later through addTabChangeListener run before handleTabSwitch and still see
		// m_currentTabIndex holding the previous tab.
		m_mainTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                handleTabSwitch(); 
            }
        });
	}
	
	/**
	 * Adds a listener that is notified when the selected tab changes.
	 */
	public void addTabChangeListener(ChangeListener changeListener) {
	    m_mainTab.addChangeListener(changeListener);
	}
	
    public void removeTabChangeListener(ChangeListener changeListener) {
        m_mainTab.removeChangeListener(changeListener);
    }
	
	/**
	 * Finds the view being left by checking whether the scroll pane at the previous tab index
	 * shows the host parent panel. gaining is the tree of the tab just left: its selection is
	 * cached and its indicator events are turned off. losing is the tree of the newly shown tab:
	 * its renderer's host-view flag is set, its cached selection is restored, and only after that
	 * are its events turned back on. The casts require both trees to use a
	 * DefaultDiscoveryTreeCellRenderer. Example: leaving tab 0 caches the host tree, restores the
	 * process tree and sets m_currentTabIndex to 1.
	 */
	private void handleTabSwitch() {
	    WorkgroupTree gaining;
	    WorkgroupTree losing; 
	    if (((JScrollPane)m_mainTab.getComponentAt(m_currentTabIndex)).getViewport().getView() == m_pnlHostViewParent) {
	        //
	        // We're switching from host-view to process-view.
	        //
	        gaining = m_hostViewTree;
            losing = m_processViewTree;
            ((DefaultDiscoveryTreeCellRenderer)losing.getCellRenderer()).setHostView(false);
	    }
	    else {
	        // We're switching from process-view to host-view.
            gaining = m_processViewTree;
            losing = m_hostViewTree;
            ((DefaultDiscoveryTreeCellRenderer)losing.getCellRenderer()).setHostView(true);
	    }

	    //
	    // 1.) cache the current set selection,
	    // 2.) disable the indicator events,
	    // 3.) restore the *other* tree's cached set (and set its selections)
	    // 4.) enable indicator events.
	    //
	    gaining.updateSelectionCache();
	    gaining.disableIndicatorEventNotification();
	    losing.restoreCachedSelections();
	    losing.enableIndicatorEventNotification();
	    
	    // Remember the current tab.
	    m_currentTabIndex = m_mainTab.getSelectedIndex();
	}

	public void setServiceTypes(Class<?>[] classes) {
		// The array is copied, so later changes to the caller's array do not alter the filter; the
		// elements themselves are shared.
		m_aclsServices = (classes == null ? null : classes.clone());
	}
	public void setAttributeSetTemplate( Entry[] attrSet ) {
		m_attrSet = attrSet == null ? null : attrSet.clone();
	}

	/**
	 * Pushes the current settings into the discovery before starting it; settings changed
	 * afterwards are not applied until the next call.
	 */
	public void beginDiscovery() {
		// proxy to the initDiscovery method.
		initDiscovery();
	}
	public void endDiscovery() {
		// proxy to the terminateDiscovery method.
		terminateDiscovery();
	}
	
	/**
	 * Expands only when the root has children and is not already expanded, so an empty root is
	 * left as it is.
	 */
	private void expandRoot(DiscoveryTreeModel treeModel, JTree tree) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeModel.getRoot();
		TreePath rootPath = new TreePath(node.getPath());
		if ((node.getChildCount() > 0) && (!tree.isExpanded(rootPath))) {
			tree.expandPath(rootPath);
		}
	}
	
	private void initDiscovery() {
		m_workgroupDiscovery.setDiscoverRequiredHosts(m_fDisplayRequiredHosts);
		m_workgroupDiscovery.setServiceFilter(m_aclsServices);
		m_workgroupDiscovery.setAttributeSetTemplate(m_attrSet);
		m_workgroupDiscovery.beginDiscovery();
	}
	
	private void terminateDiscovery() {
		m_workgroupDiscovery.endDiscovery();
	}
	
	public void addTreeSelectionListener(TreeSelectionListener l) {
		m_hostViewTree.addTreeSelectionListener(l);
		m_processViewTree.addTreeSelectionListener(l);
	}
	
	public void setRootVisible(boolean fVisible) {
		m_hostViewTree.setRootVisible(fVisible);
		m_processViewTree.setRootVisible(fVisible);
	}
	
	public boolean isRootVisible() {
		// Reports only the host tree's flag; setRootVisible keeps both trees equal unless the
		// trees are changed directly.
		return m_hostViewTree.isRootVisible();
	}
	
	public void expandAll() {
		m_hostViewTree.expandAll();
		m_processViewTree.expandAll();
	}
	
	public void collapseAll() {
		m_hostViewTree.collapseAll();
		m_processViewTree.collapseAll();
	}
	
	/**
	 * A null renderer is still handed to both trees, but it adds no panels. The indicator panels
	 * go into the WEST slot of each parent only once, detected by whether the host parent already
	 * holds its panel, so the synchronizers are registered once however often this is called.
	 */
	public void setIndicatorItemRenderer(TreeCellRenderer renderer) {
	    m_hostViewTree.setIndicatorCellRenderer(renderer);
	    m_processViewTree.setIndicatorCellRenderer(renderer);
		if ( renderer != null ) {
			if ( !m_pnlHostViewParent.isAncestorOf(m_hostViewTree.getIndicatorPanel()) ) {
				m_pnlHostViewParent.add(m_hostViewTree.getIndicatorPanel(), BorderLayout.WEST);
				m_pnlProcessViewParent.add(m_processViewTree.getIndicatorPanel(), BorderLayout.WEST);
				addIndicatorSynchronizers();
			}
		}
	}
	
	public void addIndicatorStateListener(IIndicatorStateListener listener)
	{
	    // The listener is registered on each tree, so it hears indicator events from both views.
	    m_hostViewTree.addIndicatorStateListener(listener);
		m_processViewTree.addIndicatorStateListener(listener);
	}
	
	public void removeIndicatorStateListener(IIndicatorStateListener listener)
	{
	    m_hostViewTree.removeIndicatorStateListener(listener);
		m_processViewTree.removeIndicatorStateListener(listener);
	}
	
	
	
	/**
	 * All widgets are created here before buildWorkgroupViewPanel lays them out, because it uses
	 * each of them.
	 */
	private void initComponents() {
		m_mainTab = new JTabbedPane();
		m_hostViewScrollPane = new JScrollPane();
		m_processViewScrollPane = new JScrollPane();
		m_hostViewTree = new WorkgroupTree();
		m_processViewTree = new WorkgroupTree();
		m_pnlHostViewParent = new JPanel();
		m_pnlProcessViewParent = new JPanel();

		setLayout(new java.awt.BorderLayout());

		buildWorkgroupViewPanel();
	}
	

	/**
	 * Each tree sits in a BorderLayout parent whose WEST slot is kept for its indicator panel.
	 * That parent, not the tree, is the scroll view, and handleTabSwitch relies on this to
	 * recognise the host tab. The scroll unit equals the tree row height, so one arrow step moves
	 * one row. Indicator events start enabled only on the host tree, since the Hosts tab is shown
	 * first.
	 */
	private void buildWorkgroupViewPanel() {
		m_pnlHostViewParent.setLayout(new java.awt.BorderLayout());
		m_pnlProcessViewParent.setLayout(new java.awt.BorderLayout());

		m_hostViewScrollPane.setViewportView(m_pnlHostViewParent);
		m_hostViewScrollPane.getVerticalScrollBar().setUnitIncrement(m_hostViewTree.getRowHeight());
		m_processViewScrollPane.setViewportView(m_pnlProcessViewParent);
		m_processViewScrollPane.getVerticalScrollBar().setUnitIncrement(m_processViewTree.getRowHeight());
		
		m_mainTab.addTab(
			"Hosts", 
			new javax.swing.ImageIcon(WorkgroupDiscoveryTreePanel.class
				.getResource("discoverytree/resources/HostsButtonIcon.png")),
			m_hostViewScrollPane); 
		
		m_hostViewTree.enableIndicatorEventNotification();
		m_mainTab.addTab(
			"Processes", 
			new javax.swing.ImageIcon(WorkgroupDiscoveryTreePanel.class
				.getResource("discoverytree/resources/ServicesButtonIcon.png")),
			m_processViewScrollPane);
		
		
		m_pnlHostViewParent.add(m_hostViewTree, BorderLayout.CENTER);
		m_pnlProcessViewParent.add(m_processViewTree, BorderLayout.CENTER);
		add(m_mainTab, BorderLayout.CENTER);
	}
	
	/**
	 * Sets a new cell renderer for both trees; null is ignored.
	 */
	public void setTreeCellRenderer(DefaultDiscoveryTreeCellRenderer newRenderer) {
		// Both trees get the same renderer instance, so the host-view flag that handleTabSwitch
		// sets on one tree's renderer applies to both.
		if ( newRenderer != null ) {
			m_processViewTree.setCellRenderer(newRenderer);
			m_hostViewTree.setCellRenderer(newRenderer);
		}
	}
    
    /**
     * Sets an external selection model to be used by both trees.
     */
	public void setSelectionModel(TreeSelectionModel newSelectionModel) {
	    // Both trees share this one model after the call, so a selection change made through
	    // either tree lands in the same model.
	    s_logger.finer("Setting external TreeSelectionModel ["+newSelectionModel+"]");
	    m_hostViewTree.setSelectionModel(newSelectionModel);
		m_processViewTree.setSelectionModel(newSelectionModel);
	}
	
	public void setDisplayRequiredHosts(boolean fDisplayRequiredHosts) {
		m_fDisplayRequiredHosts = fDisplayRequiredHosts;
	}
	
	
	@NonNull
    public ServiceItem[] getSelectedServiceItems() {
        // Follows the tab recorded by the last tab switch rather than the live tab index.
        if (m_currentTabIndex == HOSTS) {
            return getSelectedServiceItems(m_hostViewTree);
        }
        else {
            return getSelectedServiceItems(m_processViewTree);
        }
    }
    
    @NonNull
    private ServiceItem[] getSelectedServiceItems(JTree tree) {
        // Collects the service items of the last node on each selected path, skipping nodes that
        // are not WorkgroupNodes or have no service item. It returns an empty array when nothing
        // is selected, since getSelectionPaths then gives null.
        List itemList = new ArrayList();
        TreePath[] paths = tree.getSelectionPaths();
        if (null != paths) {
            for (int i = 0; i < paths.length; i++) {
                // get selected tree-node
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                Object userObject = node.getUserObject();
                if (userObject instanceof WorkgroupNode) {
                    ServiceItem item = ((WorkgroupNode) userObject).getServiceItem();
                    if (item != null)
                        itemList.add(item);
                }
            }
        }
        return (ServiceItem[]) itemList.toArray(new ServiceItem[itemList.size()]);
    }
	
	/**
	 * Sets the selection mode of the tree view. nViewMode can be :
	 * <ol>
	 *	<li>TreeSelectionModel.SINGLE_TREE_SELECTION</li>
	 *	<li>TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION</li>
	 *	<li>TreeSelectionModel.CONTIGUOUS_TREE_SELECTION</li>
	 * </ol>
	 * @param nViewMode one of the TreeSelectionModel tree selection modes.
	 */
	public void setSelectionMode(int nViewMode) {
		// When a shared selection model has been set, both calls reach the same model.
		m_hostViewTree.getSelectionModel().setSelectionMode(nViewMode);
		m_processViewTree.getSelectionModel().setSelectionMode(nViewMode);
	}
	
	/**
	 * 
	 * @return DefaultMutableTreeNode selected node.
	 */
	public DefaultMutableTreeNode getSelectedNode() {
		// Uses the live tab index and only the lead selection path; it returns null when nothing
		// is selected or no tab is selected.
		TreePath path = null;
		if (m_mainTab.getSelectedIndex() == HOSTS) {
			path = m_hostViewTree.getSelectionPath();
		} else if (m_mainTab.getSelectedIndex() == PROCESSES) {
			path = m_processViewTree.getSelectionPath();
		}
		if (path == null) {
			return null; 
		}
		return (DefaultMutableTreeNode)path.getLastPathComponent();
	}
	
	/**
	 * 
	 * @return integer the selected view
	 */
	public int getSelectedTab() {
		return m_mainTab.getSelectedIndex();
	}
	
	/**
	 * @param index integer with values HOSTS | PROCESSES
	 */
	public void setSelectedTab(int index) {
		// Only HOSTS or PROCESSES is accepted; an actual change fires the internal listener, which
		// swaps the views' indicator state.
		if ((index < HOSTS) || (index > PROCESSES)) {
			throw new IllegalArgumentException("nTab is not valid.");
		}
		if (index != m_mainTab.getSelectedIndex()) {
			m_mainTab.setSelectedIndex(index);
		}
	}
	
	public void selectAll() {
        // Adds the root and every descendant of the current tab's tree to the existing selection,
        // in pre-order, without clearing earlier selections.
        if (m_currentTabIndex == HOSTS) {
            selectPathAndChildren(m_hostViewTree, new TreePath(m_hostViewTree.getModel().getRoot()));
        } else {
            selectPathAndChildren(m_processViewTree, new TreePath(m_processViewTree.getModel().getRoot()));
        }
    }

    private void selectPathAndChildren(JTree tree, TreePath path) {
        tree.addSelectionPath(path);
        TreeNode node = (TreeNode) path.getLastPathComponent();
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            selectPathAndChildren(tree, path.pathByAddingChild((TreeNode) e.nextElement()));
        }
    }

    public void setAllIndicatorStates(boolean state) {
        if (m_currentTabIndex == HOSTS) {
            setRecursiveIndicatorStates(m_hostViewTree, new TreePath(m_hostViewTree.getModel().getRoot()), state);
        } else {
            setRecursiveIndicatorStates(m_processViewTree, new TreePath(m_processViewTree.getModel().getRoot()), state);
        }
    }

    /**
     * Only leaves get the new state; inner nodes are only recursed into, and the starting node
     * itself is never set. repaint runs once for every non-leaf visited. Example: root to hostA to
     * {s1, s2} sets s1 and s2, then repaints for hostA and again for root.
     */
    private void setRecursiveIndicatorStates(WorkgroupTree tree, TreePath path, boolean state) {
        Enumeration e = ((TreeNode) path.getLastPathComponent()).children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
            if (child.isLeaf()) {
                tree.getIndicatorPanel().setSelectedState(tree, path.pathByAddingChild(child), state);
            } else {
                setRecursiveIndicatorStates(tree, path.pathByAddingChild(child), state);
            }
        }
        tree.repaint();
    }
    
    
    /**
     * A null array leaves the list unchanged, unlike the ServiceID overload, which clears it on
     * null.
     */
    public void setInitiallySelectedServices(ServiceItem[] serviceItems) {
        if (null != serviceItems) {
            ServiceID[] selectedServicesUUIDs = new ServiceID[serviceItems.length];
            for (int i = 0; i < serviceItems.length; i++) {
                selectedServicesUUIDs[i] = serviceItems[i].serviceID;
            }
            setInitiallySelectedServices(selectedServicesUUIDs);
        }
    }
    
    public void addInitiallySelectedServices(ServiceItem[] serviceItems) {
        // A null or empty array changes nothing.
        if (null != serviceItems) {
            if (serviceItems.length > 0) {
                ServiceID[] selectedServicesUUIDs = new ServiceID[serviceItems.length];
                for (int i = 0; i < serviceItems.length; i++) {
                    selectedServicesUUIDs[i] = serviceItems[i].serviceID;
                }
                addInitiallySelectedServices(selectedServicesUUIDs);
            }
        }
    }
    
    public void removeInitiallySelectedServices(ServiceItem[] serviceItems) {
        // A null or empty array changes nothing.
        if (null != serviceItems) {
            if (serviceItems.length > 0) {
                ServiceID[] selectedServicesUUIDs = new ServiceID[serviceItems.length];
                for (int i = 0; i < serviceItems.length; i++) {
                    selectedServicesUUIDs[i] = serviceItems[i].serviceID;
                }
                removeInitiallySelectedServices(selectedServicesUUIDs);
            }
        }
    }
    
    /**
     * Replaces the whole list, or clears it on null. Only nodes inserted later are checked against
     * it, so nodes already in the trees are not reselected.
     */
    public void setInitiallySelectedServices(ServiceID... serviceIDs) {
    	synchronized(m_initialSelectedServices) {
    		m_initialSelectedServices.clear();
    		if (serviceIDs != null) {
    			m_initialSelectedServices.addAll(Arrays.asList(serviceIDs));
    		}
    	}
    }
    
    /**
     * Removing before adding means an ID already in the list is not duplicated but moves to the
     * end.
     */
    public void addInitiallySelectedServices(ServiceID... serviceIDs) {
    	synchronized(m_initialSelectedServices) {
    		if (serviceIDs != null) {
    			List additionsList = Arrays.asList(serviceIDs);
    			m_initialSelectedServices.removeAll(additionsList);
    			m_initialSelectedServices.addAll(additionsList);
    		}
    	}
    }
    
    public void removeInitiallySelectedServices(ServiceID... serviceIDs) {
    	synchronized(m_initialSelectedServices) {
    		if (serviceIDs != null) {
    			// removeAll drops every occurrence of each given ID.
    			m_initialSelectedServices.removeAll(Arrays.asList(serviceIDs));
    		}
    	}
    }
    

}

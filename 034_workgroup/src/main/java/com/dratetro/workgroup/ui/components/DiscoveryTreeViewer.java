package com.dratetro.workgroup.ui.components;

import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.ui.LookAndFeelSetup;
import com.dratetro.workgroup.ui.components.discoverytree.IIndicatorStateListener;
import com.dratetro.workgroup.ui.components.discoverytree.IndicatorChangeEvent;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import net.jini.config.ConfigurationException;
import net.jini.lookup.entry.Name;

/**
 * A test rig program to test the discovery tree panel component.
 */
@Deprecated
public class DiscoveryTreeViewer
{
    /**
     * Used to draw the proper renderer in the a panel in the tree. This will
     * display all folder nodes as empty
     */
    private static class IndicatorPanelCellRenderer extends JPanel implements TreeCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private JCheckBox m_checkBox;

        private JPanel m_pnlBlank;

        /**
         * One instance is reused for every leaf row. Each call must therefore reset the check box
         * state.
         */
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
            // Must come after m_checkBox is created, because getPreferredSize() reads it. This
            // gives folder rows the same size as leaf rows.
            m_pnlBlank.setPreferredSize(getPreferredSize());
        }

        /**
         * @see javax.swing.tree.TreeCellRenderer
         *      #getTreeCellRendererComponent(javax.swing.JTree,
         *      java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        public Component getTreeCellRendererComponent(JTree tree, Object val, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus)
        {
            // Only return the JCheckBox if the node is a leaf and not an
            // invisible root, otherwise return the blank JPanel
            if (leaf && tree.getModel().getRoot() != val)
            {
                // See if the object is a WorkgroupNode
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) val;
                // The cast above assumes DefaultMutableTreeNode nodes. A leaf without a
                // WorkgroupNode is cleared explicitly, so it does not keep the previous row's
                // check state.
                if (node.getUserObject() instanceof WorkgroupNode)
                {
                    WorkgroupNode treeNode = (WorkgroupNode) node.getUserObject();
                    m_checkBox.setSelected(treeNode.getIndicatorData().getSelected());
                }
                else
                {
                    m_checkBox.setSelected(false);
                }

                return this;
            }
            else
            {
                // Folders and the root get an empty panel of check box size, so rows still line
                // up.
                return m_pnlBlank;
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
            return m_checkBox.getPreferredSize();
        }
    }

    private Logger m_logger = Logger.getLogger(getClass().getName());

    private JFrame m_mainFrame;

    private JSplitPane m_splitViewPane;

    private JPanel m_mainPanel;

    private CollapsiblePanel m_collapsiblePanel;

    private JPanel m_bottomPanel;

    private WorkgroupDiscoveryTreePanel m_treePanel;

    private static final String PRODUCT_NAME = "Discovery Tree Viewer";

    /**
     * Suppressed because the constructor ends the process on a cancelled login and on setup
     * failure.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_EXIT")
    public DiscoveryTreeViewer()
    {
        // Setup the look and feel, so windows appear as native as possible
        try
        {
            LookAndFeelSetup.getInstance().install();
        }
        catch (PreferencesException pe)
        {
            // Failure is ignored; the default look and feel is used.
        }

        // Display the working group selection dialog
        SelectWorkgroupDialog dialog = SelectWorkgroupDialog.showDialog();
        // Exits with status 0 when no workgroup is chosen; nothing has been set up by then.
        if (!dialog.getWorkgroupSelected())
        {
            m_logger.info("Application shutting down because user did not attempt to Login");
            System.exit(0);
        }

        // The user seems to be running the application, so get the workgroup
        // selected
        String workgroup = dialog.getWorkgroup();

        // Set the codebase directory in remoting properties from the
        // environment variable if it has not been explicitly set in the system
        // properties.
        String remotingCodeBaseDir = System.getProperty("com.dratetro.workgroup.codebase");
        if ((null != remotingCodeBaseDir)
            && (null == System.getProperty("com.dratetro.workgroup.remoting.codebase.dir")))
        {
            System.setProperty("com.dratetro.workgroup.remoting.codebase.dir", remotingCodeBaseDir);
        }

        // Initialize & install the workgroup setup
        try
        {
            WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();

            // Initialize the setup
            setup.addProductEntry(
                    new AvidProductInfoFactory().create(PRODUCT_NAME, DiscoveryTreeViewer.class));
            setup.addProductEntry(new SimpleProductType(null, PRODUCT_NAME,
                    "PlaylistStoreDaemon.ShortDescription"));
            setup.addProductEntry(new Name(PRODUCT_NAME));

            setup.setCapabilities(WorkgroupCapability.APPLICATION);
            // The chosen workgroup has to be set on the remoting setup before install() runs.
            setup.getRemotingSetup().setGroup(workgroup);

            // Install the setup
            setup.install();
        }
        catch (WorkgroupProcessSetup.SetupException se)
        {
            // Every setup failure, including unchecked ones, ends the process with status 1, so
            // the frame is never shown with a partial setup.
            m_logger.log(Level.SEVERE, "Could not setup workgroup process", se);
            System.exit(1);
        }
        catch (ConfigurationException ce)
        {
            m_logger.log(Level.SEVERE, "Could not setup workgroup process", ce);
            System.exit(1);
        }
        catch (RuntimeException re)
        {
            m_logger.log(Level.SEVERE, "Could not setup workgroup process", re);
            System.exit(1);
        }

        m_mainFrame = new JFrame(PRODUCT_NAME);

        // Create and add the discovery tree panel and the empty panel to the
        // divided view
        m_splitViewPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // The renderer and all listeners are attached before beginDiscovery(), so they are in
        // place when the first results arrive.
        m_treePanel = new WorkgroupDiscoveryTreePanel();
        m_treePanel.setIndicatorItemRenderer(new IndicatorPanelCellRenderer());
        m_treePanel.addIndicatorStateListener(new IIndicatorStateListener()
        {
            /* (non-Javadoc)
             * @see com.dratetro.workgroup.ui.components.discoverytree.IIndicatorStateListener
             *      #indicatorStateChanged(
             *      com.dratetro.workgroup.ui.components.discoverytree.IndicatorChangeEvent)
             */
            public void indicatorStateChanged(IndicatorChangeEvent evt)
            {
                // This rig only logs events; it takes no other action on them.
                m_logger.log(Level.INFO, "Indicator state changed: {0}", evt);
            }
        });

        m_treePanel.addTabChangeListener(new ChangeListener()
        {
            /* (non-Javadoc)
             * @see javax.swing.event.ChangeListener
             *      #stateChanged(javax.swing.event.ChangeEvent)
             */
            public void stateChanged(ChangeEvent evt)
            {
                m_logger.log(Level.INFO, "Tab changed: {0}", evt);
            }
        });

        m_treePanel.addTreeSelectionListener(new TreeSelectionListener()
        {
            /* (non-Javadoc)
             * @see javax.swing.event.TreeSelectionListener
             *      #valueChanged(javax.swing.event.TreeSelectionEvent)
             */
            public void valueChanged(TreeSelectionEvent evt)
            {
                m_logger.log(Level.INFO, "Tree selection changed: {0}", evt);
            }
        });

        m_treePanel.beginDiscovery();

        m_collapsiblePanel = new CollapsiblePanel();

        m_bottomPanel = new JPanel();
        m_bottomPanel.setBackground(Color.WHITE);

        m_mainPanel = new JPanel(new BorderLayout());
        m_mainPanel.add(m_collapsiblePanel, BorderLayout.PAGE_START);
        m_mainPanel.add(m_bottomPanel, BorderLayout.CENTER);

        // Setup the main frame
        m_splitViewPane.add(m_treePanel);
        m_splitViewPane.add(m_mainPanel);
        // Puts the divider 275 px from the left. In the 750 px wide frame that leaves roughly 475
        // px for the right side.
        m_splitViewPane.setDividerLocation(275);

        m_mainFrame.setContentPane(m_splitViewPane);
        // Closing the window ends the whole JVM.
        m_mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        m_mainFrame.setSize(750, 500);
        m_mainFrame.setVisible(true);
    }

    /**
     * Suppressed because the instance is created only for the work its constructor does.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ISC_INSTANTIATE_STATIC_CLASS")
    public static void main(String[] args)
    {
        // The constructor does all the work. Once the frame is visible, Swing keeps the program
        // running after main returns.
        new DiscoveryTreeViewer();
    }

}

/*
 * Views a Jini LookupCache: a services table on top and, below it, a horizontal split with the
 * selected service's attribute entries and its interfaces. Every component is built lazily by its
 * getter, and the whole tree comes into being when initialize calls getMainSplitter, which pulls
 * in the table, the detail panel, the details splitter and both lists. A selection listener on the
 * table calls updateDetailPane, which refills both lists from the selected ServiceItem.
 * LookupCachePanelSettings supplies the divider positions when the panel is built, and dispose
 * writes the current positions back and disposes the table.
 */
package com.dratetro.workgroup.framework.ui.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.LookupCache;

/**
 * This class defines a Jini LookupCache viewer.
 */
public class LookupCachePanel extends JPanel
{

    /** Version used for serialization. */
    private static final long serialVersionUID = 2L;

    /** The cache. */
    private final LookupCache m_lookupCache;

    /** The table of services. */
    private JTable m_tableServices = null;

    /** The panel with more detailed status. */
    private JPanel m_panelDetail = null;

    /** The main splitter. */
    private JSplitPane m_mainSplitter = null;

    /** The splitter for details. */
    private JSplitPane m_detailsSplitter = null;

    /** The attribute panel. */
    private JPanel m_attrPanel = null;

    /** The interface panel. */
    private JPanel m_interfacePanel = null;

    /** The list of interfaces. */
    private JList m_listInterfaces = null;

    /** The list of attributes. */
    private JList m_listAttrs = null;

    /** The settings. */
    private final LookupCachePanelSettings m_settings =
            new LookupCachePanelSettings();

    /** The preferred size. */
    static final Dimension PREFERRED_SIZE = new Dimension(800, 650);

    /**
     * Creates a panel without a lookup cache.
     */
    LookupCachePanel()
    {
        // Without a cache, the table is a plain empty JTable and the detail lists stay empty.
        m_lookupCache = null;
        initialize();
    }

    /**
     * Creates a panel displaying the given lookup cache.
     *
     * @param lookupCache
     *            A LookupCache to display.
     */
    public LookupCachePanel(LookupCache lookupCache)
    {
        m_lookupCache = lookupCache;
        initialize();
    }

    /**
     * Clean up all the resources.
     */
    public void dispose()
    {
        // Only a LookupCacheTable is disposed; the plain JTable made without a cache is left
        // alone.
        if ((null != m_tableServices)
                && (m_tableServices instanceof LookupCacheTable))
        {
            ((LookupCacheTable) m_tableServices).dispose();
        }

        // Positions are saved only when both splitters exist, which is the case after initialize.
        // The divider locations are pixel values, and they are applied to the next panel that
        // reads the settings.
        if ((null != m_mainSplitter) && (null != m_detailsSplitter))
        {
            m_settings.setLookupTableDividerPosition(m_mainSplitter
                    .getDividerLocation());
            m_settings.setAttributesListDividerPosition(m_detailsSplitter
                    .getDividerLocation());
            m_settings.write();
        }
    }

    /**
     * Initialize this window.
     */
    private final void initialize()
    {
        // The settings must be read before the splitters are built, because getMainSplitter and
        // getDetailsSplitter apply the stored positions as they create them.
        m_settings.read();

        GridBagConstraints constraints = null;

        // Frame and overall layout settings
        this.setLayout(new GridBagLayout());
        this.setLocation(0, 0);
        this.setSize(PREFERRED_SIZE);
        this.setPreferredSize(PREFERRED_SIZE);

        // Main splitter
        constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The selection listener calls updateDetailPane, which uses both lists without a null
        // check. That works because getMainSplitter builds the lists through getDetailPanel in
        // this same call, before any selection can happen.
        this.add(this.getMainSplitter(), constraints);
    }

    /**
     * Get the jTableServices.
     *
     * @return The table.
     */
    private JTable getServicesTable()
    {
        if (m_tableServices == null)
        {
            if (null == m_lookupCache)
            {
                m_tableServices = new JTable();
            }
            else
            {
                m_tableServices = new LookupCacheTable(m_lookupCache);
            }
            m_tableServices.setName("serviceTable");
            // The listener is attached only if a selection model exists; without it, the detail
            // lists are never refilled.
            if (null != m_tableServices.getSelectionModel())
            {
                m_tableServices.getSelectionModel().addListSelectionListener(
                        new ListSelectionListener()
                        {
                            @SuppressWarnings("synthetic-access")
                            public void valueChanged(ListSelectionEvent e)
                            {
                                // Every selection change, including clearing the selection,
                                // refreshes both detail lists.
                                updateDetailPane();
                            }
                        });
            }
        }
        return m_tableServices;
    }

    /**
     * Get the jDetailPane.
     *
     * @return Gets the detail panel.
     */
    private JPanel getDetailPanel()
    {
        if (m_panelDetail == null)
        {
            m_panelDetail = new JPanel();
            m_panelDetail.setLayout(new GridBagLayout());

            GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
            m_panelDetail.add(getDetailsSplitter(), constraints);
        }
        return m_panelDetail;
    }

    /**
     * This method initializes jMainSplitter.
     *
     * @return javax.swing.JSplitPane
     */
    private JSplitPane getMainSplitter()
    {
        if (m_mainSplitter == null)
        {
            m_mainSplitter =
                    new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                            new JScrollPane(getServicesTable()),
                            getDetailPanel());
            // A stored position of 0 or less (the default is -1) falls back to 150 pixels, so the
            // table always gets an explicit divider.
            m_mainSplitter.setDividerLocation(m_settings
                    .getLookupTableDividerPosition(150));
        }
        return m_mainSplitter;
    }

    /**
     * Update the detail pane.
     */
    private void updateDetailPane()
    {
        ServiceItem serviceItem = null;
        if (m_tableServices instanceof LookupCacheTable)
        {
            // With the plain JTable, serviceItem stays null and both lists are emptied.
            serviceItem =
                    ((LookupCacheTable) m_tableServices).getSelectedServiceItem();
        }

        updateDetailEntries(serviceItem);
        updateDetailInterfaces(serviceItem);
    }

    /**
     * Update the detail interfaces to be shown.
     *
     * @param serviceItem
     *            The service item to show.
     */
    private void updateDetailInterfaces(@CheckForNull
    ServiceItem serviceItem)
    {
        List<String> interfaces = new ArrayList<String>();
        if ((null != serviceItem) && (null != serviceItem.service))
        {
            // Class.getInterfaces lists only the interfaces named directly by the service object's
            // runtime class, not those of its superclasses. java.rmi.Remote is left out, so a
            // proxy implementing Remote and Foo shows just Foo.
            for (Class<?> iface : serviceItem.service.getClass().getInterfaces())
            {
                if (!iface.equals(Remote.class))
                {
                    interfaces.add(iface.getName());
                }
            }
        }

        // A null item or service gives an empty array, which clears the list.
        m_listInterfaces.setListData(interfaces.toArray());
    }

    /**
     * Update the detail entries.
     *
     * @param serviceItem
     *            The service item to show.
     */
    private void updateDetailEntries(@CheckForNull
    ServiceItem serviceItem)
    {
        Object attrs[] = new Object[0];

        if ((null != serviceItem) && (null != serviceItem.attributeSets))
        {
            // clone gives the list its own shallow copy of the array; the Entry objects are still
            // shared with the ServiceItem.
            attrs = serviceItem.attributeSets.clone();
        }

        m_listAttrs.setListData(attrs);
    }

    /**
     * Get the jSplitPane.
     *
     * @return The splitter.
     */
    private JSplitPane getDetailsSplitter()
    {
        if (m_detailsSplitter == null)
        {
            m_detailsSplitter =
                    new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                            getAttrPanel(), getInterfacePanel());
            // A stored value of -1 or any other non-positive value means none was saved. Unlike
            // the main splitter, no divider is then set, and JSplitPane places it on its own.
            int oldPos = m_settings.getAttributesListDividerPosition(-1);
            if (0 < oldPos)
            {
                m_detailsSplitter.setDividerLocation(oldPos);
            }
        }
        return m_detailsSplitter;
    }

    /**
     * Get the attributes panel.
     *
     * @return The attributes panel.
     */
    private JPanel getAttrPanel()
    {
        if (m_attrPanel == null)
        {
            JLabel label = new JLabel();
            GridBagConstraints constraintsAttrLabel =
                    new GridBagConstraints();
            GridBagConstraints constraintsAttr =
                    new GridBagConstraints();

            m_attrPanel = new JPanel();
            m_attrPanel.setLayout(new GridBagLayout());

            label.setText(Messages
                    .getString("LookupCachePanel.Attributes.Label"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            constraintsAttrLabel.gridx = 0;
            constraintsAttrLabel.gridy = 0;
            // The label stays at the top left without growing, while the list below takes all
            // extra space.
            constraintsAttrLabel.anchor = GridBagConstraints.WEST;

            constraintsAttr.weightx = 1.0;
            constraintsAttr.weighty = 1.0;
            constraintsAttr.fill = GridBagConstraints.BOTH;
            constraintsAttr.gridx = 0;
            constraintsAttr.gridy = 1;

            m_attrPanel.add(label, constraintsAttrLabel);
            m_attrPanel.add(new JScrollPane(getAttrList()), constraintsAttr);
        }
        return m_attrPanel;
    }

    /**
     * This method initializes pnlInterfaces.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getInterfacePanel()
    {
        if (m_interfacePanel == null)
        {
            JLabel label = new JLabel();
            m_interfacePanel = new JPanel();
            m_interfacePanel.setLayout(new GridBagLayout());

            label.setText(Messages
                    .getString("LookupCachePanel.Interfaces.Label"));

            label.setHorizontalAlignment(SwingConstants.LEFT);
            GridBagConstraints constraintsInterfaceLabel = new GridBagConstraints();
            constraintsInterfaceLabel.gridx = 0;
            constraintsInterfaceLabel.gridy = 0;
            constraintsInterfaceLabel.anchor = GridBagConstraints.WEST;

            GridBagConstraints constraintsInterfaces = new GridBagConstraints();
            constraintsInterfaces.weightx = 1.0;
            constraintsInterfaces.weighty = 1.0;
            constraintsInterfaces.fill = GridBagConstraints.BOTH;
            constraintsInterfaces.gridx = 0;
            constraintsInterfaces.gridy = 1;

            m_interfacePanel.add(label, constraintsInterfaceLabel);
            // The list is wrapped in a scroll pane so that long interface names and many entries
            // stay reachable in the fixed layout.
            m_interfacePanel.add(new JScrollPane(getInterfacesList()),
                    constraintsInterfaces);
        }
        return m_interfacePanel;
    }

    /**
     * Gets the JList of interfaces.
     *
     * @return The list.
     */
    private JList getInterfacesList()
    {
        if (m_listInterfaces == null)
        {
            // The list is created empty and filled only by updateDetailInterfaces.
            m_listInterfaces = new JList();
            m_listInterfaces.setName("interfaceList"); //$NON-NLS-1$
        }
        return m_listInterfaces;
    }

    /**
     * Get the JList of attributes.
     *
     * @return The list.
     */
    private JList getAttrList()
    {
        if (m_listAttrs == null)
        {
            // The list is created empty and filled only by updateDetailEntries; JList shows each
            // attribute entry through its toString.
            m_listAttrs = new JList();
            m_listAttrs.setName("attributeList"); //$NON-NLS-1$
        }
        return m_listAttrs;
    }

}

/*
 * Modal dialog that runs a discovery tree limited to configuration service UIs of one service
 * type, lets the user tick services, and reports the ticked services with an OK or cancel result.
 * Tick changes arrive through the indicator listener, which keeps the list of ticked nodes and
 * enables OK only while that list is non-empty. Any initial selection is handed to the tree before
 * discovery starts. The owner shows the dialog, waits until OK or Cancel hides and disposes it,
 * then reads the result and the selection.
 */
package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.configuration.IConfigurationServiceUI;
import com.dratetro.workgroup.framework.ui.layout.ParagraphLayout;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.ui.components.WorkgroupDiscoveryTreePanel;
import com.dratetro.workgroup.ui.components.configuration.resources.ConfigurationResources;
import com.dratetro.workgroup.ui.components.discoverytree.IIndicatorStateListener;
import com.dratetro.workgroup.ui.components.discoverytree.IndicatorChangeEvent;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;
import com.dratetro.workgroup.util.Resources;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

class ConfigurationServiceSelectionDialogUI extends JDialog {
    private static final long serialVersionUID = 1L;

    private WorkgroupDiscoveryTreePanel m_discoveryTreePanel;
    /**
     * Stays 0, the cancel value, when the window's close button is used, because only the OK and
     * Cancel buttons assign it.
     */
    private int m_nResult;
    private JButton m_jbtnOk;
    /**
     * Nodes currently ticked, kept up to date by the indicator listener; the returned selection is
     * built from this list.
     */
    private ArrayList<WorkgroupNode> m_alSelected = new ArrayList<WorkgroupNode>();
    /**
     * Holds only the initial selection; createUI reads it once and it is not updated afterwards.
     */
    private ArrayList<ServiceItem> m_alSelectedSvcItems = new ArrayList<ServiceItem>();
    private String m_serviceType = null;

    ConfigurationServiceSelectionDialogUI(Frame owner, String serviceType) {
        // The third argument makes the dialog modal, so setVisible(true) blocks the caller until
        // the dialog is hidden.
        super(owner, ConfigurationResources.getInstance().getString("ConfigurationServiceSelectionDialogUI.Title"), true);

        m_serviceType = serviceType;
        createUI();
        setLocationRelativeTo(owner);
    }

    ConfigurationServiceSelectionDialogUI(Frame owner, String serviceType, @CheckForNull ServiceItem[] initialSelection) {
        super(owner, ConfigurationResources.getInstance().getString("ConfigurationServiceSelectionDialogUI.Title"), true);

        m_serviceType = serviceType;
        // A null initial selection leaves the list empty, and createUI then passes null to the
        // tree.
        if (initialSelection != null) {
            for (int i = 0; i < initialSelection.length; ++i) {
                m_alSelectedSvcItems.add(initialSelection[i]);
            }
        }
        createUI();
        setLocationRelativeTo(owner);
    }

    private void createUI() {
        Resources resources = ConfigurationResources.getInstance();

        // Closing through the window button only disposes the dialog, which leaves the cancel
        // result in place.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel jpnlMain = new JPanel(new GridBagLayout());

        // tree panel
        m_discoveryTreePanel = new WorkgroupDiscoveryTreePanel();
        m_discoveryTreePanel.setPreferredSize(new Dimension(210, 300));
        m_discoveryTreePanel.setIndicatorItemRenderer(new IndicatorPanelCellRenderer());
        m_discoveryTreePanel.addIndicatorStateListener(new IIndicatorStateListener() {

            public void indicatorStateChanged(IndicatorChangeEvent event) {
                WorkgroupNode wgNode = event.getWorkgroupNode();
                // A tick adds the node and an untick removes it, and OK is enabled only while at
                // least one node is ticked.
                if (wgNode.getIndicatorData().getSelected()) {
                    m_alSelected.add(wgNode);
                } else {
                    m_alSelected.remove(wgNode);
                }
                m_jbtnOk.setEnabled(m_alSelected.size() > 0);
            }
        });

        // restore previous selection
        m_discoveryTreePanel
                .setInitiallySelectedServices(m_alSelectedSvcItems.size() == 0 ? null : m_alSelectedSvcItems
                        .toArray(new ServiceItem[m_alSelectedSvcItems.size()]));
        // Discovery is limited to services implementing the configuration UI interface whose
        // attributes match an entry template built from the requested service type; null template
        // fields match any value under Jini lookup matching.
        m_discoveryTreePanel.setServiceTypes(new Class<?>[] { IConfigurationServiceUI.class });
        m_discoveryTreePanel.setAttributeSetTemplate(new Entry[] { new SimpleProductType(
                null, m_serviceType, null) });
        m_discoveryTreePanel.setSelectedTab(1);
        // Called after the types, the template and the initial selection are set, so discovery
        // runs with all of them in place.
        m_discoveryTreePanel.beginDiscovery();

        // The tree sits in the first cell and takes all extra space in both directions.
        GridBagConstraints gridbagconstraintsTree = new GridBagConstraints();
        gridbagconstraintsTree.fill = GridBagConstraints.BOTH;
        gridbagconstraintsTree.insets = new Insets(10, 10, 0, 10);
        gridbagconstraintsTree.weightx = 1.0D;
        gridbagconstraintsTree.weighty = 1.0D;

        jpnlMain.add(m_discoveryTreePanel, gridbagconstraintsTree);

        // select/clear panel
        JPanel jpnlSelectClear = new JPanel(new GridLayout(1, 0, 2, 0));

        final JButton jbtnSelectAll = new JButton(resources.getString("ConfigurationServiceSelectionDialogUI.SelectAll.Text"));
        jbtnSelectAll.setMnemonic(resources.getString("ConfigurationServiceSelectionDialogUI.SelectAll.Mnemonic").charAt(0));
        // Not default-capable, so Enter keeps going to OK.
        jbtnSelectAll.setDefaultCapable(false);
        jbtnSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Ticks every indicator and expands the tree so the newly ticked leaves are
                // visible.
                m_discoveryTreePanel.setAllIndicatorStates(true);
                m_discoveryTreePanel.expandAll();
            }
        });
        jpnlSelectClear.add(jbtnSelectAll);

        final JButton jbtnClearAll = new JButton(resources.getString("ConfigurationServiceSelectionDialogUI.ClearAll.Text"));
        jbtnClearAll.setMnemonic(resources.getString("ConfigurationServiceSelectionDialogUI.ClearAll.Mnemonic").charAt(0));
        jbtnClearAll.setDefaultCapable(false);
        jbtnClearAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                m_discoveryTreePanel.setAllIndicatorStates(false);
            }
        });
        jpnlSelectClear.add(jbtnClearAll);

        GridBagConstraints gridbagconstraintsSelectClear = new GridBagConstraints();
        gridbagconstraintsSelectClear.gridx = 0;
        gridbagconstraintsSelectClear.gridy = 1;
        gridbagconstraintsSelectClear.insets = new Insets(5, 0, 0, 0);

        jpnlMain.add(jpnlSelectClear, gridbagconstraintsSelectClear);

        // paragraph layout
        JPanel jParagraphLayout = new JPanel(new ParagraphLayout());

        // Empty panel to the right of the tree; in GridBagConstraints a gridwidth of 0 is
        // REMAINDER and a gridheight of -1 is RELATIVE.
        GridBagConstraints gridbagconstraintsParagraph = new GridBagConstraints();
        gridbagconstraintsParagraph.gridwidth = 0;
        gridbagconstraintsParagraph.gridheight = -1;
        gridbagconstraintsParagraph.gridx = 1;
        gridbagconstraintsParagraph.gridy = 0;
        gridbagconstraintsParagraph.fill = GridBagConstraints.BOTH;
        gridbagconstraintsParagraph.insets = new Insets(30, 0, 10, 0);

        jpnlMain.add(jParagraphLayout, gridbagconstraintsParagraph);

        // ok & cancel buttons
        JPanel jpnlOkCancel = new JPanel(new GridLayout(1, 0, 5, 0));

        m_jbtnOk = new JButton(resources.getString("ConfigurationServiceSelectionDialogUI.Ok.Text"));
        // Starts disabled; only the indicator listener enables it.
        m_jbtnOk.setEnabled(false);
        m_jbtnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (validateFields()) {
                    m_nResult = ConfigurationServiceSelectionDialog.RESULT_OK;
                    // Hiding the modal dialog releases the blocked setVisible(true) call in the
                    // owner, and dispose then frees the window's resources.
                    setVisible(false);
                    dispose();
                }
            }
        });
        jpnlOkCancel.add(m_jbtnOk);
        // Enter anywhere in the dialog presses OK while it is enabled.
        getRootPane().setDefaultButton(m_jbtnOk);

        final JButton jbtnCancel = new JButton(resources
                .getString("ConfigurationServiceSelectionDialogUI.Cancel.Text"));
        jbtnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                m_nResult = ConfigurationServiceSelectionDialog.RESULT_CANCEL;
                setVisible(false);
                dispose();
            }
        });
        jpnlOkCancel.add(jbtnCancel);

        GridBagConstraints gridbagconstraintsOkCancel = new GridBagConstraints();
        // Both values are REMAINDER, so the button row fills the rest of the grid along the
        // bottom.
        gridbagconstraintsOkCancel.gridheight = 0;
        gridbagconstraintsOkCancel.gridwidth = 0;
        gridbagconstraintsOkCancel.gridx = 0;
        gridbagconstraintsOkCancel.gridy = 2;
        gridbagconstraintsOkCancel.insets = new Insets(10, 0, 10, 0);
        jpnlMain.add(jpnlOkCancel, gridbagconstraintsOkCancel);
        
        setContentPane(jpnlMain);

        // Get the ESC key to press the Cancel button.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "Dialog.Cancel");
        // Escape triggers a programmatic Cancel click, so it takes the same path and sets the
        // cancel result.
        getRootPane().getActionMap().put("Dialog.Cancel", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                jbtnCancel.doClick();                
            }
        });

        // Sizes the dialog from the preferred sizes, including the tree's 210 by 300, before the
        // constructor centres it on the owner.
        pack();
        
    }

    private boolean validateFields()
    {
        return true;
    }

    int getResult() {
        return m_nResult;
    }
    
    @NonNull
    ServiceItem[] getSelectedConfigurationServices() {
        // Builds the result from the ticked nodes rather than the initial selection; nodes without
        // a service item are dropped, and an empty array is returned when nothing is ticked.
        List<ServiceItem> list = new ArrayList<ServiceItem>(m_alSelected.size()); 
        for (WorkgroupNode wgNode : m_alSelected) {
            ServiceItem item = wgNode.getServiceItem();
            if (item != null) { // just to protect us against any invalid node selected
                list.add(item);
            }
        }
        return list.toArray(new ServiceItem[list.size()]);
    }

}

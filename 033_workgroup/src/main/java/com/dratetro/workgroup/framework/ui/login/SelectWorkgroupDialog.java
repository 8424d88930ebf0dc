package com.dratetro.workgroup.framework.ui.login;

import com.dratetro.workgroup.discovery.WorkgroupDiscovery;
import com.dratetro.workgroup.discovery.WorkgroupID;
import com.dratetro.workgroup.framework.ui.TaskbarDialog;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.JiniConfiguration;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.GroupsSetting;
import com.dratetro.workgroup.ui.LookAndFeelSetup;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.jini.config.ConfigurationException;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * A dialog-box that prompts the user for their Workgroup. This is a modal
 * dialog.
 */
public class SelectWorkgroupDialog extends TaskbarDialog {

    private static final long serialVersionUID = 1L;

    private static Logger s_logger = Logger.getLogger(SelectWorkgroupDialog.class.getName());

    private JPanel m_mainContentPane = null;

    private JButton m_selectButton = null;

    private JButton m_cancelButton = null;

    private JPanel m_okPanel;

    private JPanel m_topPanel;

    private JCheckBox m_rememberWorkgroupCheckbox;

    private JComboBox m_workgroupComboBox;

    private JLabel m_workgroupLabel;

    private LookupDiscoveryManager m_ldm = null;

    private boolean m_workgroupSelected = false;

    private String m_wkgrpID;

    private String m_localWkgrpID;

    /**
     * Static method to create, and potentially show, the SelectWorkgroup dialog
     * prompting the user for their Workgroup name. If the user has a
     * "Remember" workgroup selected, then the dialog will not be shown and that
     * remembered value used. Returns the dialog. The caller should call the
     * {@link #getWorkgroupSelected()} to obtain the value.
     * 
     * @return the dialog with the workgroup selected by the user or obtained
     *         from "remember" settings.
     */
    public static SelectWorkgroupDialog showDialog() {
        // The constructor has already read the settings and filled the list, so shouldShow can
        // check the remembered workgroup.
        SelectWorkgroupDialog dlg = new SelectWorkgroupDialog();
        if (dlg.shouldShow()) {
            dlg.setLocationRelativeTo(null);
            // Discovery starts only when the dialog will be shown. The path that skips the dialog
            // never creates a lookup manager.
            dlg.startDiscovery();
            // The dialog is modal, so this call returns only after Select, Cancel or closing the
            // window has disposed it.
            dlg.setVisible(true);
            dlg.getOwner().dispose();
        } else {
            dlg.noShow();
        }
        return dlg;
    }

    /**
     * Default constructor private to ensure it gets created in context.
     */
    private SelectWorkgroupDialog() {
        // we know better than TaskbarDialog about what parent to use...
        super(new JFrame());
        initialize();
    }

    /**
     * Returns wither the dialog should be shown.
     * <p>
     * This will be the case if the current preferences do not remember a
     * workgroup or if they did, we don't already have that workgroup.
     * 
     * @return true iif the dialog should be shown.
     */
    private boolean shouldShow() {
        // initialize sets m_wkgrpID only from a non-empty stored name. A set remember flag with an
        // empty or missing name therefore still shows the dialog.
        return (!SelectWorkgroupSettings.getRememberWorkgroup()) || (m_wkgrpID == null);
    }

    /**
     * Helper to close the dialog without showing it, using the remembered
     * workgroup.
     */
    private void noShow() {
        // get the remembered value...
        m_workgroupSelected = true;
        // Discovery was never started on this path, so m_ldm is null and this does nothing. The
        // result is the selected flag plus the remembered m_wkgrpID.
        terminateDiscovery();
        dispose();
    }

    /**
     * Wither a workgroup was selected by the user
     * 
     * @return true iff the user this dialog was "ok"d.
     */
    public boolean getWorkgroupSelected() {
        return m_workgroupSelected;
    }

    /**
     * Returns the workgroup selected. This could be a Remote Workgroup or a
     * (selected) Local Workgroup.
     * <p>
     * Note: to determine wither the workgroup is local or remote use
     * isLocalWorkgroup.
     * 
     * @return the selected workgroup, remote or local.
     */
    public String getWorkgroup() {
        return m_wkgrpID;
    }

    /**
     * Wither the workgroup selected was a local workgroup selected.
     * 
     * @return true iif the workgroup selected was a local workgroup selected.
     */
    public boolean isLocalWorkgroup() {
        return isMyLocalWorkgroup(m_wkgrpID);
    }

    /**
     * Wither the given workgroup is my local workgroup.
     * 
     * @param wkgrp - workgroup.
     * @return true iff this workgroup is my local workgroup iff that local
     *         workgroup is selected
     */
    private boolean isMyLocalWorkgroup(String wkgrp) {
        // If no local daemon group is known, no name matches.
        return (m_localWkgrpID != null) && (m_localWkgrpID.equals(wkgrp));
    }

    /**
     * This method initializes this. It fills the workgroup list, restores the
     * remembered workgroup and makes the select button the default button.
     */
    private void initialize() {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Closing the window shuts the lookup manager down, as Select and Cancel do.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                terminateDiscovery();
            }
        });
        setBounds(29, 59, 416, 125);
        setTitle("Select Workgroup...");
        setName("SelectWorkgroupDialog");
        setModal(true);
        setContentPane(getMainContentPane());
        try {
            LookAndFeelSetup.getInstance().install();
        } catch (PreferencesException e) {
            s_logger.log(Level.WARNING, "Could not set Look&Feel.  Details: " + e, e);
        }

        // An empty stored name counts as none and leaves m_wkgrpID null.
        String wkgrpID = SelectWorkgroupSettings.getWorkgroup();
        if ((wkgrpID != null) && (wkgrpID.length() != 0)) {
            m_wkgrpID = wkgrpID;
        }

        // grab the local daemon group for this machine
        try {
            // A null or empty array, or any failure reading the setting, ends in the catch and
            // leaves no local workgroup.
            String[] localDaemonGroups = GroupsSetting.getLocalDaemonGroupsForMachine();
            m_localWkgrpID = localDaemonGroups[0];
        } catch (Exception e) {
            m_localWkgrpID = null;

        }
        try {
            // This is queued on the event thread before restoreRememberedWorkgroup queues its
            // task. The cached groups are therefore already in the list when the remembered one is
            // looked up.
            String[] groupsInSystemCache = GroupLocatorsSetting.getGroupsInSystemCache();
            addGroupsByName(groupsInSystemCache);
        } catch (PreferencesException e) {
            // not major...
        }

        /*
         * if a remember workgroup exists and exists iff in the combo list, then
         * restore the remember workgroup, selecting it.
         */
        restoreRememberedWorkgroup();

        // The box is checked only when a non-empty workgroup is stored and the remember flag is
        // set.
        m_rememberWorkgroupCheckbox.setSelected(null != m_wkgrpID && SelectWorkgroupSettings.getRememberWorkgroup());

        /*
         * set select as the default button
         */
        this.getRootPane().setDefaultButton(getSelectButton());
    }

    /**
     * Starts the discovery of remote workgroups (groups other than that in
     * which we are a member).
     */
    private void startDiscovery() {
        // This guard keeps a second call from creating another lookup manager while one exists.
        if (m_ldm == null) {
            try {
                // Create the standard Jini configuration and apply the
                // universal remoting settings to it.
                JiniConfiguration jc = JiniConfiguration.makeStandardInstance();
                RemotingSetup.getInstance().applyUniversalConfiguration(jc);
                // ALL_GROUPS asks for lookup services of every group, not only ours. No explicit
                // locators are given.
                m_ldm = new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null, jc);
                final WorkgroupDiscovery wd = new WorkgroupDiscovery(m_ldm);

                // The listener is registered before the initial list is read, so groups found in
                // between are not lost. A group reported twice is dropped by the duplicate check
                // when it is added.
                wd.addListener(new WorkgroupDiscoveryListener());

                addGroupsByWorkgroupID(wd.getWorkgroups());
            } catch (IOException e) {
                s_logger.log(Level.SEVERE, "Could not populate Workgroup combo box with available workgroups.  Details: " + e, e);
            } catch (ConfigurationException e) {
                s_logger.log(Level.SEVERE, "Could not populate Workgroup combo box with available workgroups.  Details: " + e, e);
            }
        }
    }

    /**
     * Restores the remmebered workgroup, selecting it.
     */
    private void restoreRememberedWorkgroup() {
        // add all of the collected workgroups to the combo box on
        // the event thread
        SwingUtilities.invokeLater(new Runnable() {
            // This runs on the event thread after the add tasks queued earlier, because
            // invokeLater keeps submission order.
            public void run() {
                boolean found = false;
                /*
                 * first try to find the specific workgroup as defined in the
                 * prefs, running the remembered workgroup as a specific in the
                 * list
                 */
                for (int ii = 0; ii < m_workgroupComboBox.getItemCount(); ii++) {
                    // Items can be cast to String because only strings are ever inserted. The
                    // match is case-sensitive, like the duplicate check in the helper.
                    if (((String) m_workgroupComboBox.getItemAt(ii)).equals(m_wkgrpID)) {
                        m_workgroupComboBox.setSelectedItem(SelectWorkgroupSettings.getWorkgroup());
                        found = true;
                        break;
                    }
                }
                // finally, if still not found, we will add it...
                if (!found) {
                    // A null m_wkgrpID gives a null entry, and the helper skips it.
                    addGroupsByName(new String[] { m_wkgrpID });
                    // finally, finally, we can now make it selected
                    m_workgroupComboBox.setSelectedItem(SelectWorkgroupSettings.getWorkgroup());
                    if (m_localWkgrpID != null) {
                        // finally finally (2), we will add this (the local
                        // workgroup), if it exists...
                        addGroupsByName(new String[] { m_localWkgrpID });
                    }
                }
            }
        });
    }

    /**
     * Private listener to be notified when <br>
     * new groups being discovered and/or dropped.
     * 
     */
    private final class WorkgroupDiscoveryListener implements WorkgroupDiscovery.IListener {

        /**
         * @see WorkgroupDiscovery.IListener#discovered(WorkgroupID[])
         */
        @Override
        public void discovered(WorkgroupID[] ids) {
            addGroupsByWorkgroupID(ids);
        }

        /**
         * @see WorkgroupDiscovery.IListener#discarded(WorkgroupID[])
         */
        @Override
        public void discarded(WorkgroupID[] wkgrpId) {
            // don't really need to handle!  All of the dropped workgroups,
            // (already added to the combo-box) should be treated as potentially
            // dropped.  If the user selects one that is no longer available 
            // it won't show and the user can retry...  On the other hand this 
            // might be an interesting choice to remove a workgroup from the provided
            // list coming out of the UI.
        }
    }

    /**
     * Converts the array of given workgroupIDs, to workgroup names and adds
     * them to the combo-box.
     * 
     * @param wkgrpIDArray - array of workgroup IDs.
     */
    private void addGroupsByWorkgroupID(WorkgroupID[] wkgrpIDArray) {
        // Null IDs become null names, which the helper ignores. The result keeps the input's order
        // and length.
        String[] names = new String[wkgrpIDArray.length];
        for (int ii = 0; ii < wkgrpIDArray.length; ii++)
            names[ii] = wkgrpIDArray[ii] == null ? null : wkgrpIDArray[ii].getWorkgroupName();
        addGroupsByName(names);
    }

    private void addGroupsByName(final String[] aWkgrpNameArray) {
        // The combo box is only changed on the event thread, since discovery callbacks may arrive
        // on other threads. The array is read when the task runs, so changes made to it before
        // then are seen.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addGroupsToWorkgroupComboBoxHelper(aWkgrpNameArray);
            }
        });
    }

    /**
     * Wither the given workgroupID is a local workgroup.
     * <p>
     * By convention the local workgroup (for a daemon running on this machine)
     * will start with the string "Local Machine".
     * 
     * @param wkgrpID - workgroup ID.
     * @return true iff the workgroup is a local workgroup.
     */
    private boolean isOtherMachineLocalWorkgroup(String wkgrpID) {
        try {
            // Names starting with "Local Machine" are left out, except this machine's own local
            // workgroup. A null name throws here and yields false.
            return wkgrpID.startsWith("Local Machine") && !isMyLocalWorkgroup(wkgrpID);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Helper to add correct workgroup name.
     * <p>
     * Note: takes sorted (by name from discovery) array of workgroup names and
     * adds these workgroups to the combo-box in this dialog.
     * <p>
     * Note: there is expected only one Local Machine workgroup.
     * 
     * @param aWkgrpArray - array of workgroup names, sorted by name.
     */
    private void addGroupsToWorkgroupComboBoxHelper(final String[] aWkgrpArray) {
        if (aWkgrpArray == null)
            return;
        for (String grp : aWkgrpArray) {
            if (grp != null) {
                if (!isOtherMachineLocalWorkgroup(grp)) {
                    boolean found = false;
                    int position = 0;
                    // position counts every existing item that sorts before grp, ignoring case, so
                    // a sorted list stays sorted. Example: with ["alpha", "Delta"], a new "beta"
                    // gets position 1. An exact match stops the scan and nothing is inserted, but
                    // names differing only in case are both kept.
                    for (int ii = 0; ii < m_workgroupComboBox.getItemCount(); ii++) {
                        String item = (String) m_workgroupComboBox.getItemAt(ii);
                        if (item.equals(grp)) {
                            found = true;
                            break;
                        } else if (item.compareToIgnoreCase(grp) < 0) {
                            ++position;
                        }
                    }
                    if (!found) {
                        // This goes through the combo box override that keeps typed editor text.
                        m_workgroupComboBox.insertItemAt(grp, position);
                    }
                }
            }
        }
    }

    private JPanel getMainContentPane() {
        if (this.m_mainContentPane == null) {
            m_mainContentPane = new JPanel();
            GridBagLayout gridBagLayout = new GridBagLayout();
            gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
            gridBagLayout.rowHeights = new int[] { 7, 10, 7, 38, 21, 7, 7, 7, 7 };
            gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0 };
            gridBagLayout.columnWidths = new int[] { 7, 228, 12, 12 };
            m_mainContentPane.setLayout(gridBagLayout);
            m_mainContentPane.setPreferredSize(new Dimension(408, 82));
            // Column 1 is the only column with weight, so both panels take any extra width. The
            // last row's weight takes any extra height.
            m_mainContentPane.add(getTopPanel(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            m_mainContentPane.add(getOKPanel(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        return m_mainContentPane;
    }

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getSelectButton() {
        if (m_selectButton == null) {
            m_selectButton = new JButton();
            m_selectButton.setBounds(125, 44, 80, 28);
            m_selectButton.setText("Select");
            m_selectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onSelect();
                }
            });
        }
        return m_selectButton;
    }

    /**
     * Handler for "Select". Sets member flag to indicate the user selected it,
     * then closes the dialog.
     */
    private void onSelect() {
        boolean remember = m_rememberWorkgroupCheckbox.isSelected();
        // A null selection becomes "" so the checks below test only one empty value.
        m_wkgrpID = (String) getWorkgroupComboBox().getSelectedItem();

        if (m_wkgrpID == null)
            m_wkgrpID = "";
        // An empty choice with remember unchecked still closes as selected. The workgroup is then
        // "" and the stored settings are unchanged.
        if ("".equals(m_wkgrpID)) {
            if (remember) {
                JOptionPane.showMessageDialog(this, "Please select a workgroup to remember, or uncheck the remember box, or press Cancel", "No Workgroup Selected", JOptionPane.WARNING_MESSAGE);
                // Returning keeps the dialog open so the user can pick a workgroup, uncheck the
                // box or cancel.
                return;
            }
        } else {
            // remember it for next time...
            SelectWorkgroupSettings.setWorkgroup(m_wkgrpID);
            SelectWorkgroupSettings.setRememberWorkgroup(remember);
        }
        m_workgroupSelected = true;
        // The lookup manager is shut down before the window goes away.
        terminateDiscovery();
        hideTaskbarWindow();
        dispose();
    }

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (m_cancelButton == null) {
            m_cancelButton = new JButton();
            m_cancelButton.setBounds(222, 44, 80, 28);
            m_cancelButton.setText("Cancel");
            m_cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onCancel();
                }
            });
        }
        return m_cancelButton;
    }

    /**
     * Handler for "Cancel". Does not set flag, closes dialog.
     */
    private void onCancel() {
        // Cancel leaves m_workgroupSelected false, and m_wkgrpID keeps the value initialize gave
        // it.
        terminateDiscovery();
        hideTaskbarWindow();
        dispose();
    }

    private void terminateDiscovery() {
        if (m_ldm != null) {
            m_ldm.terminate();
            // Clearing the field means a second call does nothing further.
            m_ldm = null;
        }
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getTopPanel() {
        if (m_topPanel == null) {
            m_topPanel = new JPanel();
            GridBagLayout gridBagLayout = new GridBagLayout();
            gridBagLayout.rowWeights = new double[] { 0.1, 0.0 };
            gridBagLayout.rowHeights = new int[] { 7, 20 };
            gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
            gridBagLayout.columnWidths = new int[] { 7, 105, 7, 7 };
            m_topPanel.setLayout(gridBagLayout);
            m_topPanel.add(getWorkgroupLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            m_topPanel.add(getWorkgroupComboBox(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            m_topPanel.add(getRememberWorkgroupCheckbox(), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }
        return m_topPanel;
    }

    /**
     * This method initializes jLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getWorkgroupLabel() {
        if (m_workgroupLabel == null) {
            m_workgroupLabel = new JLabel();
            m_workgroupLabel.setText("Workgroup");
            m_workgroupLabel.setBounds(6, 12, 100, 20);
        }
        return m_workgroupLabel;
    }

    /**
     * This method initializes jComboBox
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getWorkgroupComboBox() {
        if (m_workgroupComboBox == null) {
            m_workgroupComboBox = new JComboBox() {
                private static final long serialVersionUID = 1L;

                // This is a nesting count, not a flag, so an insert that triggers another insert
                // stays guarded until the outer one ends.
                private int m_adding = 0;

                @Override
                public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
                    // While items are being added, don't let the combo box
                    // overwrite text already typed into the editor; an empty
                    // editor is still configured as usual.
                    if (m_adding > 0) {
                        // Adding to an empty model can select the new item, which reconfigures the
                        // editor. Returning here keeps text the user has typed. An empty editor is
                        // still filled in.
                        Object item = anEditor.getItem();
                        if (item != null && !"".equals(item)) {
                            return;
                        }
                    }
                    super.configureEditor(anEditor, anItem);
                }

                @Override
                public void addItem(Object anObject) {
                    ++m_adding;
                    super.addItem(anObject);
                    --m_adding;
                }

                @Override
                public void insertItemAt(Object anObject, int index) {
                    ++m_adding;
                    super.insertItemAt(anObject, index);
                    --m_adding;
                }
            };
            m_workgroupComboBox.setBounds(125, 12, 307, 20);
            // The box is editable so a workgroup that has not been discovered can be typed in.
            m_workgroupComboBox.setEditable(true);
        }
        return m_workgroupComboBox;
    }

    /**
     * This method initializes jCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getRememberWorkgroupCheckbox() {
        if (m_rememberWorkgroupCheckbox == null) {
            m_rememberWorkgroupCheckbox = new JCheckBox();
            m_rememberWorkgroupCheckbox.setText("Always select and use this workgroup");
        }
        return m_rememberWorkgroupCheckbox;
    }

    private JPanel getOKPanel() {
        if (m_okPanel == null) {
            m_okPanel = new JPanel();
            m_okPanel.add(getSelectButton(), null);
            m_okPanel.add(getCancelButton(), null);
        }
        return m_okPanel;
    }
}

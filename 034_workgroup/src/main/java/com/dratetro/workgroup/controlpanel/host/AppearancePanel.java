/*
 * Look-and-feel tab: load fills a combo with one custom entry followed by the installed look and
 * feels, then selects the entry whose class name matches the stored setting. Each combo change
 * rebuilds a setting from the selection and pushes it to two cascaded preview frames on an
 * internal desktop. isChanged compares that rebuilt setting with the stored baseline, and commit
 * writes it and replaces the baseline. The constructor must run before load, because fillCombos
 * adds to the combo that initialize creates.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.setting.LookAndFeelSetting;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Appearance tab panel
 *
 */
final class AppearancePanel extends JPanel implements IControlPanelTab {
    
    private static final long serialVersionUID = 1L;

    /**
     * The logger is named after the package, not the class.
     */
    private static final Logger s_logger = 
        Logger.getLogger(AppearancePanel.class.getPackage().getName());
    
    private JComboBox m_comboLookAndFeel = null;
    private AppearancePreviewFrame m_preview[] = null;
    private LookAndFeelSetting m_lookAndFeelSetting = null;
    /**
     * Kept parallel to the combo: list index i is combo index i, so a selected index maps directly
     * to a class name.
     */
    private List<UIManager.LookAndFeelInfo> m_listLookAndFeels =
        new ArrayList<UIManager.LookAndFeelInfo>();
    private JDesktopPane m_previewDesktop = null;
    
    public boolean isChanged() {
        // With no baseline read, m_lookAndFeelSetting is null, so the result rests on
        // LookAndFeelSetting.equals(null).
        return (!getLafSettingFromDialog().equals(m_lookAndFeelSetting));
    }
    
    public void load() {
        // The order is required: the list and combo must be filled before a stored class name can
        // be matched to an index.
        fillCombos();
        loadCurrentSettings();
    }

    private void fillCombos() {
        m_listLookAndFeels = new ArrayList<UIManager.LookAndFeelInfo>();
        // The custom entry is added first, so it is combo index 0, ahead of every installed look
        // and feel.
        m_listLookAndFeels.add(new UIManager.LookAndFeelInfo(
                Messages.getString("AppearancePanel.LookAndFeel.Avid.Name"),
                "com.dratetro.plaf.AvidLookAndFeel"));
        m_listLookAndFeels.addAll(Arrays.asList(UIManager
                .getInstalledLookAndFeels()));
        for (UIManager.LookAndFeelInfo lafi : m_listLookAndFeels) {
            // Only display names go into the combo; class names stay in the list at the same
            // index.
            m_comboLookAndFeel.addItem(lafi.getName());
        }        
    }

    private void loadCurrentSettings() {
        try {
            // Clearing first means a stored class name that matches no entry leaves nothing
            // selected.
            m_comboLookAndFeel.setSelectedIndex(-1);
            m_lookAndFeelSetting = LookAndFeelSetting.read();
            if (null != m_lookAndFeelSetting) {
                // A setting without a class name is handled exactly like no stored setting.
                if (m_lookAndFeelSetting.getLookAndFeelClassName() == null) {
                    m_lookAndFeelSetting = null;
                }
            }
                
            if (null != m_lookAndFeelSetting) {
                for (int i = 0; i < m_listLookAndFeels.size(); i++) {
                    UIManager.LookAndFeelInfo lafi = m_listLookAndFeels.get(i);

                    // The loop has no break, so if a class name appears more than once, the last
                    // matching index is selected.
                    if (m_lookAndFeelSetting.getLookAndFeelClassName()
                            .equals(lafi.getClassName())) {
                        m_comboLookAndFeel.setSelectedIndex(i);
                    }
                }
            }
        } catch (PreferencesException e) {
            s_logger.log(Level.WARNING,
                "Could not read current look and feel setting.", e);
        }
    }

    /**
     * Returns null in three cases: nothing changed, the selection has no class name, or that check
     * throws. Otherwise it writes the setting, makes it the new baseline for later isChanged
     * calls, and returns a result flagged FLAG_LOOK_AND_FEEL_CHANGED.
     */
    public CommitResult commit() throws CommitException {
        CommitResult result = null;
        if (isChanged()) {
            // Check look and feel 
            LookAndFeelSetting lafSetting = getLafSettingFromDialog();
            try {
                if (lafSetting.getLookAndFeelClassName() == null) {
                    // default look and feel, ignore it.
                    return null;
                }
            } catch (PreferencesException e) {
                // ignore
                return null;
            }
            try {
                // The baseline is replaced only after the write succeeds, so a failed write keeps
                // the old baseline.
                LookAndFeelSetting.write(lafSetting);
                m_lookAndFeelSetting = lafSetting;
                result = new CommitResult(CommitResult.FLAG_LOOK_AND_FEEL_CHANGED);
            } catch (BackingStoreException e) {
                // Each of the three store failures goes through failCommit with its own log text;
                // the security case reuses the backing-store dialog message.
                throw failCommit("Could not store look and feel.",
                    Messages.getString("AppearancePanel.Commit.BackingStoreException"),
                    e);
            } catch (SecurityException e) {
                throw failCommit("Denied access to store look and feel.",
                    Messages.getString("AppearancePanel.Commit.BackingStoreException"),
                    e);
            } catch (PreferencesException e) {
                throw failCommit("Unexpected failure to store look and feel.",
                    Messages.getString("AppearancePanel.Commit.PreferencesException"),
                    e);
            }
        }
        return result;
    }

    /**
     * Shows dialogMsg to the user, logs failMsg and the cause at FINE, and returns the exception
     * rather than throwing it, so callers write throw failCommit(...).
     */
    private CommitException failCommit(String failMsg, 
                                       String dialogMsg,
                                       Exception e) {
        JOptionPane.showMessageDialog(this, dialogMsg);
        s_logger.log(Level.FINE, failMsg, e);
        return new CommitException(failMsg, e);
    }

    private LookAndFeelSetting getLafSettingFromDialog() {
        // Starts from a clone so other fields carry over, and the setter below changes the copy,
        // not the baseline object.
        LookAndFeelSetting lafSettings = null == m_lookAndFeelSetting ? new LookAndFeelSetting()
                : (LookAndFeelSetting) m_lookAndFeelSetting.clone(); 
        int indexLafSelected = m_comboLookAndFeel.getSelectedIndex();
        // Index -1 (no selection) keeps the copied class name, or the default when no baseline
        // exists.
        if (0 <= indexLafSelected) {
            lafSettings.setLookAndFeelClassName(
                m_listLookAndFeels.get(indexLafSelected).getClassName());
        }
        return lafSettings;
    }

    /**
     * This is the default constructor
     */
    public AppearancePanel() {
        // initialize must come before createPreview, which adds frames to the desktop that
        // initialize creates.
        super();
        initialize();
        createPreview();
    }

    private void createPreview() {
        m_preview = new AppearancePreviewFrame[2];
        for (int i = 0; i < m_preview.length; i++) {
            m_preview[i] = new AppearancePreviewFrame();
            // Each frame is shown and added to the desktop, then cascaded 20 pixels apart: frame 0
            // at (0,0), frame 1 at (20,20).
            m_preview[i].setVisible(true);
            m_previewDesktop.add(m_preview[i]);
            // Cascade 'em.
            m_preview[i].setLocation(20 * i, 20 * i);
        }
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        setLayout(new GridBagLayout());
        setSize(499, 279);

        GridBagConstraints previewPanelGridConstraints = new GridBagConstraints();
        GridBagConstraints lookAndFeelComboConstraints = new GridBagConstraints();
        GridBagConstraints lookAndFeelLabelConstraints = new GridBagConstraints();

        JLabel lookAndFeelLabel = new JLabel();

        // Set up look-and-feel combo label.
        lookAndFeelLabel.setText("Look and feel:");
        lookAndFeelLabel.setHorizontalAlignment(SwingConstants.RIGHT);        
        // Grid: label at (0,0), combo at (1,0), preview in row 2 spanning both columns; no
        // component uses row 1.
        lookAndFeelLabelConstraints.gridx = 0;
        lookAndFeelLabelConstraints.gridy = 0;
        lookAndFeelLabelConstraints.ipadx = 0;
        lookAndFeelLabelConstraints.ipady = 9;
        lookAndFeelLabelConstraints.insets = new Insets(13, 12, 3, 4);
        lookAndFeelLabelConstraints.anchor = GridBagConstraints.NORTHEAST;

        // Set up component for look-and-feel combo.
        lookAndFeelComboConstraints.gridx = 1;
        lookAndFeelComboConstraints.gridy = 0;
        // In row 0, only the combo's column takes extra width; the label keeps its preferred size.
        lookAndFeelComboConstraints.weightx = 1.0;
        lookAndFeelComboConstraints.weighty = 0.0;
        lookAndFeelComboConstraints.fill = GridBagConstraints.HORIZONTAL;
        lookAndFeelComboConstraints.ipadx = 10;
        lookAndFeelComboConstraints.ipady = 0;
        lookAndFeelComboConstraints.insets = new Insets(13, 5, 3, 12);
        lookAndFeelComboConstraints.anchor = GridBagConstraints.NORTHWEST;

        // Set up preview panel.
        previewPanelGridConstraints.gridx = 0;
        previewPanelGridConstraints.gridy = 2;
        previewPanelGridConstraints.gridwidth = 2;
        previewPanelGridConstraints.ipadx = 10;
        previewPanelGridConstraints.ipady = 10;
        previewPanelGridConstraints.insets = new Insets(10, 14, 19, 13);
        previewPanelGridConstraints.fill = GridBagConstraints.BOTH;
        previewPanelGridConstraints.anchor = GridBagConstraints.NORTH;
        previewPanelGridConstraints.weightx = 1.0;
        // Full weights in both directions let the preview absorb all extra space when the tab
        // grows.
        previewPanelGridConstraints.weighty = 1.0;

        m_comboLookAndFeel = new JComboBox();
        // The handler ignores the event's state, so a selection change that deselects one item and
        // selects another updates the previews twice, including changes made by load.
        m_comboLookAndFeel.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                doComboLookAndFeelChanged(e);
            }
        });
        m_previewDesktop = new JDesktopPane();
        // Outline mode paints only a frame outline while a preview is dragged.
        m_previewDesktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.add(m_previewDesktop, BorderLayout.CENTER);
        previewPanel.setBorder(BorderFactory.createTitledBorder(null,
            Messages.getString("AppearancePanel.Group.Preview.Title"),
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            null, null));

        add(lookAndFeelLabel, lookAndFeelLabelConstraints);
        add(m_comboLookAndFeel, lookAndFeelComboConstraints);
        add(previewPanel, previewPanelGridConstraints);
        
    }

    private void doComboLookAndFeelChanged(java.awt.event.ItemEvent e) {
        // Update the dialogs when the look and feel setting changes.
        LookAndFeelSetting laf = getLafSettingFromDialog();
        // m_preview is still null until createPreview runs, and closed preview frames are skipped.
        if (null != m_preview) {
            for (int i = 0; i < m_preview.length; i++) {
                if (!m_preview[i].isClosed()) {
                    m_preview[i].update(laf);
                }
            }            
        }
    }

}

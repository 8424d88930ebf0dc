package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.setting.LookAndFeelSetting;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Appearance preview frame
 * 
 * <p>
 * This class provides preview of look and feel setting to appearance tab in
 * control panel API. When a look and feel selected in <tt>Appearance</tt>
 * panel, it opens an internal preview frame to show up it.
 */
public class AppearancePreviewFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private static final Logger s_logger =
        Logger.getLogger(AppearancePreviewFrame.class.getPackage().getName());
    
    private JPanel m_contentPane = null;
    private JTextField m_textField = null;
    private JCheckBox m_checkBox = null;
    private JTree m_tree = null;
    private JScrollPane m_scrollPane = null;

    /**
     * This is the default constructor
     */
    public AppearancePreviewFrame() {
        super();
        initialize();
    }

    /**
     * Update Look and Feel
     * 
     * <p>
     * Updates the preview frame with specific look and feel. It toggles
     * specific look and feel to system property then updates component ui in
     * preview frame. 
     * 
     * @param setting
     *            lookAndFeel setting
     */
    public void update(LookAndFeelSetting setting) {
        // Without a window ancestor, which happens before the frame is shown in a window, the
        // update does nothing.
        Window frame = SwingUtilities.getWindowAncestor(this);
        if (null != frame) {
            boolean isEnabled = frame.isEnabled();
            // The whole window is disabled while the global look and feel is temporarily switched.
            // Its previous enabled state is restored in finally.
            frame.setEnabled(false);
            // The current look and feel is captured so that only this frame is restyled; it is
            // reinstated in finally.
            final LookAndFeel lnf = UIManager.getLookAndFeel();
            try {
                // setAsDefault installs the chosen look and feel through UIManager, which affects
                // any component UI created until the reset below.
                setting.setAsDefault();              
                // Re-shows a frame that an earlier failed update had hidden.
                setVisible(true);
                // UI delegates are recreated from whatever look and feel is installed now, so this
                // must run before the reset in finally.
                SwingUtilities.updateComponentTreeUI(this);
            } catch (PreferencesException e) {
                // Not critical operation - ignore, but log so can explain why
                // preview doesn't happen for this specific look and feel.
                setVisible(false);
                s_logger.log(
                    Level.FINE,
                    "Could not show look-and-feel in preview.",
                    e
                );
            } finally {
                try {
                    UIManager.setLookAndFeel(lnf);
                } catch (UnsupportedLookAndFeelException e) {
                    // ignore for InternalFrame.
                    s_logger.log(
                            Level.FINE,
                            "Unexpected error resetting look-and-feel.",
                            e
                        );
                }
                // Runs even after a failure, so the window is never left disabled.
                frame.setEnabled(isEnabled);
            }
        }
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setResizable(true);
        this.setMaximizable(true);
        this.setClosable(true);
        this.setTitle(Messages.getString("AppearancePreviewFrame.Title"));
        // Small enough that the two cascaded previews fit together in the preview desktop.
        this.setSize(286, 140);
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Built only on the first call; later calls return the same panel.
        if (m_contentPane == null) {
            GridBagConstraints gridBagTreeConstraints = new GridBagConstraints();
            GridBagConstraints gridBagCheckboxConstraints = new GridBagConstraints();
            GridBagConstraints gridBagTextConstraints = new GridBagConstraints();

            //
            // Text Field
            //
            gridBagTextConstraints.gridx = 1;
            gridBagTextConstraints.gridy = 0;
            gridBagTextConstraints.weightx = 1.0;
            gridBagTextConstraints.weighty = 0.0;
            gridBagTextConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagTextConstraints.ipadx = 138;
            // Enough to make text stand out...
            gridBagTextConstraints.ipady = 5;
            gridBagTextConstraints.insets = new Insets(8, 2, 3, 8);

            //
            // Checkbox
            //
            gridBagCheckboxConstraints.gridx = 0;
            gridBagCheckboxConstraints.gridy = 0;
            gridBagCheckboxConstraints.ipadx = 0;
            gridBagCheckboxConstraints.ipady = 1;
            gridBagCheckboxConstraints.insets = new Insets(8, 10, 3, 1);

            //
            // Tree
            //
            gridBagTreeConstraints.gridx = 1;
            gridBagTreeConstraints.gridy = 1;
            gridBagTreeConstraints.weightx = 1.0;
            gridBagTreeConstraints.weighty = 1.0;
            gridBagTreeConstraints.fill = GridBagConstraints.BOTH;
            gridBagTreeConstraints.ipadx = 83;
            // Negative padding takes 302 pixels off the scroll pane's requested height, so the
            // tree fits in the small preview frame.
            gridBagTreeConstraints.ipady = -302;
            gridBagTreeConstraints.insets = new Insets(3, 2, 7, 8);
            m_contentPane = new JPanel();
            m_contentPane.setLayout(new GridBagLayout());
            m_contentPane.add(getJTextField(), gridBagTextConstraints);
            m_contentPane.add(getJCheckBox(), gridBagCheckboxConstraints);
            m_contentPane.add(getJScrollPane(), gridBagTreeConstraints);
        }
        return m_contentPane;
    }

    /**
     * This method initializes jTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField() {
        if (m_textField == null) {
            m_textField = new JTextField();
            m_textField.setText(Messages.getString("AppearancePreviewFrame.Text"));
        }
        return m_textField;
    }

    /**
     * This method initializes jCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBox() {
        if (m_checkBox == null) {
            m_checkBox = new JCheckBox();
            m_checkBox.setText(Messages.getString("AppearancePreviewFrame.Label"));
            m_checkBox.setSelected(true);
        }
        return m_checkBox;
    }

    /**
     * This method initializes jTree
     * 
     * @return javax.swing.JTree
     */
    private JTree getJTree() {
        if (m_tree == null) {
            m_tree = new JTree();
        }
        return m_tree;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (m_scrollPane == null) {
            m_scrollPane = new JScrollPane();
            m_scrollPane.setViewportView(getJTree());
        }
        return m_scrollPane;
    }
}

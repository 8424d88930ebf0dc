/*
 * Workgroup tab: load reads the stored workgroup name and remember flag, shows the name read-only
 * in a text field, and sets the checkbox. When no workgroup is stored, the field shows a
 * not-specified text and all three controls are disabled. isChanged compares only the checkbox
 * with the stored flag, and commit writes that flag back. The lazy getters build each control
 * once, from the constructor, so load, isChanged and commit need a constructed panel.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupSettings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Applications tab panel
 *
 * <p>
 * Provides an interface to:
 *
 * <ol>
 * <li>Display a workgroup name (or a "not specified" text if workgroup is not specified).</li>
 * <li>Automatically connect to a given workgroup.</li>
 * </ol>
 *
 */
final class ApplicationsPanel extends JPanel implements IControlPanelTab {

    private static final long serialVersionUID = 1L;

    private JPanel m_spacerPanel = null;
    private JTextField m_workgroupName;
    private JLabel m_rememberedWorkgroup;
    private JCheckBox m_rememberWorkgroupCheckbox;

    /**
     * This is the default constructor
     */
    public ApplicationsPanel() {
        super();
        GridBagLayout gridBagLayout = new GridBagLayout();
        // The grid has nine columns and five rows with fixed minimum sizes. The 0.1 weights on
        // columns 6 and 8 and on row 4 take all extra space, so the controls stay packed toward
        // the top left.
        gridBagLayout.columnWidths =
            new int[] {0, 0, 0, 7, 122, 7, 7, 7, 7};
        gridBagLayout.columnWeights =
            new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1};
        gridBagLayout.rowWeights =
            new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
        gridBagLayout.rowHeights = new int[] {7, 38, 27, 7, 7};
        setLayout(gridBagLayout);
        setPreferredSize(new Dimension(615, 127));
        // gridx -1 is GridBagConstraints.RELATIVE; because the spacer is added first, it takes
        // columns 0 to 2 of row 1.
        add(
                getSpacerPanel(),
                new GridBagConstraints(
                        -1, 1, 3, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 0, 0, 0), 0, 0
                    )
            );
        // The checkbox starts at column 4 of row 1 and spans four columns.
        add(
                getRememberWorkgroupCheckbox(),
                new GridBagConstraints(
                        4, 1, 4, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0
                    )
            );
        // The label is in column 4 of row 2; the text field in column 6 of the same row fills its
        // cell.
        add(
                getRememberedWorkgroup(),
                new GridBagConstraints(
                        4, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 10, 0, 0), 0, 0
                    )
            );
        add(
                getWorkgroupNameTextField(),
                new GridBagConstraints(
                        6, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 1, 0, 0), 0, 0
                    )
            );
    }

    public boolean isChanged() {
        // Only the checkbox is compared; the workgroup name is display-only and never committed.
        return (   m_rememberWorkgroupCheckbox.isSelected()
                != SelectWorkgroupSettings.getRememberWorkgroup());
    }

    public void load() {
        String currentWorkgroup = SelectWorkgroupSettings.getWorkgroup();
        // A null or empty name counts as no workgroup. For example, a stored name of "" has length
        // 0, so enabled is false and the not-specified text is shown.
        boolean enabled =
                currentWorkgroup != null
             && currentWorkgroup.length() > 0;
        // The checkbox reflects the stored flag even when it is about to be disabled.
        m_rememberWorkgroupCheckbox.setSelected(
                SelectWorkgroupSettings.getRememberWorkgroup()
            );
        m_workgroupName.setText(
                enabled ?
                currentWorkgroup :
                Messages.getString("ApplicationsPanel.Workgroup.NotSpecified")
            );

        // All three controls follow the same flag, so without a workgroup the user cannot toggle
        // the checkbox.
        m_rememberWorkgroupCheckbox.setEnabled(enabled);
        m_rememberedWorkgroup.setEnabled(enabled);
        m_workgroupName.setEnabled(enabled);
    }

    public CommitResult commit() throws CommitException {
        // Writes the flag on every call, even when it is unchanged or the controls are disabled;
        // null means no follow-up flags are needed.
        SelectWorkgroupSettings.setRememberWorkgroup(
                m_rememberWorkgroupCheckbox.isSelected()
            );
        return null;
    }

    /**
     * This method initializes spacerPanel
     * A panel used to add a fill to the leftSpacer of the GridBagLayout
     * @return javax.swing.JPanel
     */
    private JPanel getSpacerPanel() {
        // Each getter builds its control once and returns the same instance afterwards.
        if (m_spacerPanel == null) {
            m_spacerPanel = new JPanel();
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            gridLayout.setColumns(1);
            gridLayout.setHgap(4);
            gridLayout.setVgap(1);
            m_spacerPanel.setLayout(gridLayout);
        }
        return m_spacerPanel;
    }

    /**
     * This method initializes rememberWorkgroupCheckbox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getRememberWorkgroupCheckbox() {
        if (m_rememberWorkgroupCheckbox == null) {
            m_rememberWorkgroupCheckbox = new JCheckBox(
                    Messages.getString("ApplicationsPanel.AutomaticallyJoin")
                );

        }
        return m_rememberWorkgroupCheckbox;
    }

    /**
     * This method initializes rememberedWorkgroup
     *
     * @return javax.swing.JLabel
     */
    private JLabel getRememberedWorkgroup() {
        if (m_rememberedWorkgroup == null) {
            m_rememberedWorkgroup = new JLabel(
                    Messages.getString("ApplicationsPanel.PreferredWorkgroup")
                );
            m_rememberedWorkgroup.setHorizontalAlignment(
                    SwingConstants.TRAILING
                );
        }
        return m_rememberedWorkgroup;
    }

    /**
     * This method initializes workgroupName
     *
     * @return javax.swing.JTextField
     */
    private JTextField getWorkgroupNameTextField() {
        // The field is display-only: non-editable, centered and etched, holding the name or the
        // not-specified text set by load.
        if (m_workgroupName == null) {
            m_workgroupName = new JTextField();
            m_workgroupName.setBorder(
                    BorderFactory.createEtchedBorder(
                            javax.swing.border.EtchedBorder.LOWERED
                        )
                );
            m_workgroupName.setHorizontalAlignment(JTextField.CENTER);
            m_workgroupName.setEditable(false);
        }
        return m_workgroupName;
    }
}

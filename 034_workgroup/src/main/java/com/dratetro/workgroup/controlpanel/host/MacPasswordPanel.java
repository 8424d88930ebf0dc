/*
 * Shows a one-line prompt above a 10-column password field, stacked in one left-aligned
 * GridBagLayout column. The ActionListener passed in is attached to the field, so it runs when the
 * user presses Enter there. tryAgain clears the field so the same panel can take another attempt
 * after a failed one.
 */
package com.dratetro.workgroup.controlpanel.host;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * This panel prompts the user for their Mac password in order to run some elevated commands
 */
public class MacPasswordPanel extends JPanel
{
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INSTANCE DATA MEMBERS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private JPasswordField    m_passwordField;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public MacPasswordPanel(ActionListener listener)
    {
        // Layout and listener wiring happen here, so the field exists before tryAgain can be
        // called.
        initialize(listener);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void tryAgain()
    {
        // Empties the field so a new password can be typed. The listener stays attached.
        m_passwordField.setText(""); //$NON-NLS-1$
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initialize(ActionListener listener)
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // One constraints object is reused for both components. GridBagLayout copies it on add, so
        // changing gridy after the first add moves only the field, one row below the label.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        add(new JLabel("Access to root daemons requires your MacOS password."), gridBagConstraints); //$NON-NLS-1$
        gridBagConstraints.gridy = 1;
        m_passwordField = new JPasswordField(10);
        add(m_passwordField, gridBagConstraints);

        // Pressing Enter in the field sends the given listener an ActionEvent whose source is this
        // field.
        m_passwordField.addActionListener(listener);
    }
}

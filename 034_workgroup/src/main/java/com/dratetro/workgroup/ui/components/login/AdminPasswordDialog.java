/*
 * Shows a modal, fixed-size dialog that asks for an administrator password and reports whether the
 * user confirmed it. showDialog() builds and centres the dialog, then blocks in setVisible(true)
 * until OK, Cancel or the close box disposes it; afterwards the caller reads getAttemptLogin() and
 * getPassword(). OK copies the field's characters into the password and sets the flag. Cancel
 * clears both. Closing the window leaves both as they were, so the flag is true only if OK
 * completed.
 */
package com.dratetro.workgroup.ui.components.login;

import com.dratetro.workgroup.framework.ui.TaskbarDialog;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.LookAndFeelSetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

public class AdminPasswordDialog extends TaskbarDialog {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    private static Logger s_logger = Logger.getLogger(AdminPasswordDialog.class.toString());

    private JPasswordField m_passwordField = null;
    private JButton m_okButton = null;
    private JButton m_cancelButton = null;
    /**
     * Starts false and only onOK sets it true, after the password has been copied; false after the
     * dialog closes means OK did not complete.
     */
    private boolean m_attemptLogin = false;
    private String m_password = null;

    /**
     * @return the password
     */
    public String getPassword() {
        return m_password;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        m_password = password;
    }

    /**
     * @return True if attempting login
     */
    public boolean getAttemptLogin() {
        return m_attemptLogin;
    }

    public static AdminPasswordDialog showDialog() {
        AdminPasswordDialog dlg = new AdminPasswordDialog();
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        // This runs only after the modal dialog has been disposed. It releases the owner window
        // too, so the returned object serves only to hold the results.
        dlg.getOwner().dispose();
        return dlg;
    }

    @SuppressWarnings("deprecation")
    AdminPasswordDialog() {

        // Every dialog instance passes a new, never-shown JFrame to the superclass.
        super(new JFrame());

        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBounds(0, 0, 513, 146);
        setResizable(false);
        setTitle("Administrator Password Needed");
        setName("AdminPasswordDialog");
        // Because the dialog is modal, setVisible(true) in showDialog does not return until a
        // handler or the close box disposes the dialog.
        setModal(true);

        createMainPane();

        // Pressing Enter in the password field fires OK. The lazy getter returns the same button
        // that createMainPane already placed, so the default button is the visible one.
        getRootPane().setDefaultButton(getOKButton());

        try {
            // The look and feel is installed after the components exist. A failure is only logged,
            // and the dialog still opens with the current look.
            LookAndFeelSetup.getInstance().install();
        } catch (PreferencesException pe) {
            s_logger.log(Level.WARNING, "Could not set Look&Feel.  Details: " + pe, pe);
        }
    }

    private void createMainPane() {

        JLabel passwordLabel = new JLabel();
        passwordLabel.setBounds(16, 45, 174, 20);
        passwordLabel.setText("Administrator Password");

        JLabel label = new JLabel();
        label.setBounds(14, 6, 470, 35);
        label.setText("An Administrator password is required to proceed.");
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel panel = new JPanel();
        // With a null layout, each child is placed by its own setBounds, sized for the 513 by 146
        // window; for example, the field starts at x 195 with width 287 and ends at 482.
        panel.setLayout(null);
        panel.add(passwordLabel, null);
        panel.add(getPasswordField(), null);
        panel.add(getOKButton(), null);
        panel.add(getCancelButton(), null);
        panel.add(label, null);

        setContentPane(panel);
    }

    private JPasswordField getPasswordField() {

        // The component is created on the first call and reused afterwards, so createMainPane and
        // onOK work on the same field.
        if (m_passwordField == null) {
            m_passwordField = new JPasswordField();
            m_passwordField.setBounds(195, 45, 287, 20);
            m_passwordField.setName("AdminPasswordDialog.password");
        }

        return m_passwordField;
    }

    private JButton getOKButton() {

        if (m_okButton == null) {
            m_okButton = new JButton();
            m_okButton.setBounds(156, 76, 80, 28);
            m_okButton.setText("OK");
            m_okButton.setName("AdminPasswordDialog.ok");
            m_okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    onOK();
                }
            });
        }

        return m_okButton;
    }

    private void onOK() {

        try {

            // JPasswordField hands back a char array, and new String copies it into a value that
            // outlives the field.
            m_password = new String(getPasswordField().getPassword());

            m_attemptLogin = true;

        } catch (Exception e) {
            // If an exception is thrown, the flag stays false, but the dialog is still disposed
            // below, so the caller sees the same flag as after a cancel.
            s_logger.log(Level.SEVERE, "onLogin failed.  Details: " + e, e);
        }

        dispose();
    }

    private JButton getCancelButton() {

        if (m_cancelButton == null) {
            m_cancelButton = new JButton();
            m_cancelButton.setBounds(253, 76, 80, 28);
            m_cancelButton.setText("Cancel");
            m_cancelButton.setName("AdminPasswordDialog.cancel");
            m_cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    onCancel();
                }
            });
        }

        return m_cancelButton;
    }

    private void onCancel() {

        // Clearing the password means a value given earlier through setPassword is not returned
        // after a cancel.
        m_password = null;

        m_attemptLogin = false;

        dispose();
    }
}

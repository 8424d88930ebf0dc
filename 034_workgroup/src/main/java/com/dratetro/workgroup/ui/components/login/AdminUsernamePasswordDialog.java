/*
 * Shows a modal administrator login dialog with username and password fields. The fields are
 * prefilled from AdminUsernamePasswordSettings and written back there when the user presses OK.
 * showDialog() blocks until OK, Cancel or the close box disposes the dialog; then the caller reads
 * getAttemptLogin(), getUsername() and getPassword(). The components sit in a GridBagLayout with
 * fixed minimum row and column sizes, including thin spacer rows and columns between the controls.
 * Cancel resets only the password and the flag, so getUsername() still returns the prefilled or
 * typed name.
 */
package com.dratetro.workgroup.ui.components.login;

import com.dratetro.workgroup.framework.ui.TaskbarDialog;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.LookAndFeelSetup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AdminUsernamePasswordDialog extends TaskbarDialog {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    private static Logger s_logger = Logger.getLogger(AdminUsernamePasswordDialog.class.toString());

    private String m_password = null;
    private String m_username = null;
    /**
     * Stays false until onOK has read both fields and stored them in the settings; it remains
     * false on cancel, on close, and when onOK throws.
     */
    private boolean m_attemptLogin = false;
    private JTextField m_usernameField = null;
    private JPasswordField m_passwordField = null;
    private JButton m_okButton = null;
    private JButton m_cancelButton = null;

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
     * @return the username
     */
    public String getUsername() {
        return m_username;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        m_username = username;
    }

    /**
     * @return True if attempting login
     */
    public boolean getAttemptLogin() {
        return m_attemptLogin;
    }

    public static AdminUsernamePasswordDialog showDialog() {
        AdminUsernamePasswordDialog dlg = new AdminUsernamePasswordDialog();
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        // This runs once the modal dialog is gone and releases its owner window.
        dlg.getOwner().dispose();
        return dlg;
    }

    @SuppressWarnings("deprecation")
    AdminUsernamePasswordDialog() {

        // Each instance passes its own new, never-shown JFrame to the superclass.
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
        setTitle("Administrator Login");
        setName("AdminUsernamePasswordDialog");
        // Because the dialog is modal, setVisible(true) in showDialog blocks until a handler or
        // the close box disposes the dialog.
        setModal(true);

        createMainPane();

        // Pressing Enter in either field fires OK. The lazy getter returns the same button that
        // was already added to the panel.
        getRootPane().setDefaultButton(getOKButton());

        // Read saved settings for Admin Username/Password
        m_username = AdminUsernamePasswordSettings.getUsername();
        // createMainPane above has already created the fields. The settings return the stored
        // username, or Administrator when none is saved; a null is shown as empty text.
        getUsernameField().setText(m_username == null ? "" : m_username);
        // The settings keep the password only in memory, so this is the value stored by an earlier
        // OK in the same run, or null the first time.
        m_password = AdminUsernamePasswordSettings.getPassword();
        getPasswordField().setText(m_password == null ? "" : m_password);

        try {
            LookAndFeelSetup.getInstance().install();
        } catch (PreferencesException pe) {
            s_logger.log(Level.WARNING, "Could not set Look&Feel.  Details: " + pe, pe);
        }
    }

    private void createMainPane() {

        JLabel label = new JLabel();
        label.setBounds(14, 6, 470, 35);
        label.setText("An Administrator username and password are required to proceed.");
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);

        JLabel usernameLabel = new JLabel();
        usernameLabel.setText("Administrator Username:");
        usernameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JLabel passwordLabel = new JLabel();
        passwordLabel.setBounds(16, 45, 174, 20);
        passwordLabel.setText("Administrator Password:");
        passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        GridBagLayout gbag = new GridBagLayout();
        // There are nine rows: a 20 px message row, the username row (7 px minimum, grown to the
        // field's height), the 22 px password row and the button row, with 7 px spacers between
        // them. Only rows 1, 3, 6 and 7 carry weight 0.1, so spare height in the 146 px window is
        // split evenly among those four rows.
        gbag.rowWeights = new double[] {0.0, 0.1, 0.0, 0.1, 0.0, 0.0, 0.1, 0.1, 0.0};
        gbag.rowHeights = new int[] {7, 20, 7, 7, 7, 22, 7, 7, 7};
        // All column weights are zero, so the columns keep their widths: 7+116+89+7+88+7+88+7 =
        // 409 px in total. GridBagLayout centres that grid horizontally in the wider window.
        gbag.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        gbag.columnWidths = new int[] {7, 116, 89, 7, 88, 7, 88, 7};

        JPanel panel = new JPanel();
        panel.setLayout(gbag);
        // The message spans columns 1 to 6, which is 116+89+7+88+7+88 = 395 px, leaving only the
        // two outer 7 px spacers.
        panel.add(label, new GridBagConstraints(1, 1, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Labels span columns 1 and 2 (205 px) and fields span columns 4 to 6 (183 px), with
        // column 3 as a 7 px gap between them.
        panel.add(usernameLabel, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(getUsernameField(), new GridBagConstraints(4, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(passwordLabel, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(getPasswordField(), new GridBagConstraints(4, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // OK sits in column 2 and Cancel in column 4, so the 7 px spacer column 3 separates the
        // two buttons.
        panel.add(getOKButton(), new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(getCancelButton(), new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        setContentPane(panel);
    }

    private JTextField getUsernameField() {

        if (m_usernameField == null) {
            m_usernameField = new JTextField();
            m_usernameField.setName("AdminUsernamePasswordDialog.username");
        }
        return m_usernameField;
    }

    private JPasswordField getPasswordField() {

        if (m_passwordField == null) {
            m_passwordField = new JPasswordField();
            m_passwordField.setBounds(195, 45, 287, 20);
            m_passwordField.setName("AdminUsernamePasswordDialog.password");
        }

        return m_passwordField;
    }

    private JButton getOKButton() {

        if (m_okButton == null) {
            m_okButton = new JButton();
            m_okButton.setBounds(156, 76, 80, 28);
            m_okButton.setText("OK");
            m_okButton.setName("AdminUsernamePasswordDialog.ok");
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

            // Both values are read at the moment OK is pressed; the password's char array is
            // copied into a new String.
            m_username = getUsernameField().getText();

            m_password = new String(getPasswordField().getPassword());

            // Store the values in the settings
            AdminUsernamePasswordSettings.setUsername(m_username);
            AdminUsernamePasswordSettings.setPassword(m_password);

            m_attemptLogin = true;

        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "onLogin failed.  Details: " + e, e);
        }

        dispose();
    }

    private JButton getCancelButton() {

        if (m_cancelButton == null) {
            m_cancelButton = new JButton();
            m_cancelButton.setBounds(253, 76, 80, 28);
            m_cancelButton.setText("Cancel");
            m_cancelButton.setName("AdminUsernamePasswordDialog.cancel");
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

        // Only the password and the flag are reset; m_username keeps the value loaded in
        // initialize or read by an earlier OK.
        m_password = null;

        m_attemptLogin = false;

        dispose();
    }
}

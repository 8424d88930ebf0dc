/*
 * Collects a user name, password and workgroup in a modal dialog whose workgroup list is filled by
 * Jini lookup discovery. The constructor builds the absolutely positioned components and installs
 * the look and feel. It then starts a LookupDiscoveryManager for all groups, wraps it in a
 * WorkgroupDiscovery, adds the workgroups already known, and lets the inner listener append later
 * ones. showLogin() blocks until the dialog is closed; Login and Cancel both stop discovery before
 * disposing it. The caller then reads getAttemptLogin() and the three strings, where the workgroup
 * is the selected WorkgroupID's name.
 */
package com.dratetro.workgroup.ui.components.login;

import com.dratetro.workgroup.discovery.WorkgroupDiscovery;
import com.dratetro.workgroup.discovery.WorkgroupID;
import com.dratetro.workgroup.framework.ui.TaskbarDialog;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.JiniConfiguration;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.ui.LookAndFeelSetup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.config.ConfigurationException;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;

@Deprecated
public class LoginDialog extends TaskbarDialog {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    private static Logger s_logger = Logger.getLogger(LoginDialog.class.toString());

    private String m_userName = null;
    private String m_password = null;
    private String m_workgroup = null;
    /**
     * Only onLogin sets this true, after all three values have been read; Cancel and a failed
     * login leave it false.
     */
    private boolean m_attemptLogin = false;
    private JPanel m_jContentPane = null;
    private JLabel m_userNameLabel = null;
    private JLabel m_passwordLabel = null;
    private JTextField m_userNameTextField = null;
    private JPasswordField m_passwordField = null;
    private JLabel m_workgroupLabel = null;
    private JComboBox m_workgroupComboBox = null;
    private JButton m_loginButton = null;
    private JButton m_cancelButton = null;
    private JCheckBox m_rememberPasswordCheckBox = null;
    /**
     * Kept so that terminateDiscovery can stop discovery when the dialog closes. It is null if
     * setup failed before the manager was stored, or once discovery has been terminated.
     */
    private LookupDiscoveryManager m_discoveryManager = null;

    /**
     * @return the userName
     */
    public String getUserName() {
        return this.m_userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.m_userName = userName;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return this.m_password;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.m_password = password;
    }

    /**
     * @return the workgroup
     */
    public String getWorkgroup() {
        return this.m_workgroup;
    }

    /**
     * @param workgroup
     *            the workgroup to set
     */
    public void setWorkgroup(String workgroup) {
        this.m_workgroup = workgroup;
    }

    /**
     * @return True if attempting login
     */
    public boolean getAttemptLogin() {
        return this.m_attemptLogin;
    }

    public static LoginDialog showLogin() {
        LoginDialog dlg = new LoginDialog();
        // No centring is done, so the dialog opens at the 0,0 position set by setBounds in
        // initialize.
        dlg.setVisible(true);
        // This runs after the modal dialog has closed and releases its owner window.
        dlg.getOwner().dispose();

        return dlg;
    }

    @SuppressWarnings("deprecation")
    LoginDialog() {

        super(new JFrame());

        this.initialize();
    }

    @Deprecated
    @Override
    public void show() {

        // setVisible(true) reaches this override through AWT's show path. The focus task is queued
        // before super.show() because a modal show() blocks while it pumps events, so the task
        // runs while the dialog is on screen. Both fields were already created by getJContentPane
        // during construction.
        this.changeFocus(this.m_userNameTextField, this.m_passwordField);
        super.show();
    }

    private void changeFocus(final Component origComp, final Component comp) {

        // invokeLater defers the work to the event dispatch thread, behind events already queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The synthetic FOCUS_GAINED event names origComp as its source but is passed to
                // comp's own dispatchEvent.
                FocusEvent faintFocusGained = new FocusEvent(origComp, FocusEvent.FOCUS_GAINED);
                comp.dispatchEvent(faintFocusGained);
            }
        });
    }

    /**
     * This method initializes this
     */
    private void initialize() {

        this.setBounds(0, 0, 428, 195);
        this.setResizable(false);
        this.setTitle("Login");
        this.setName("LoginDialog");
        this.setModal(true);
        // getJContentPane creates the combo box that the discovery code below and the listener add
        // items to directly, so it must run before discovery starts.
        this.setContentPane(this.getJContentPane());

        try {
            LookAndFeelSetup.getInstance().install();
        } catch (PreferencesException pe) {
            s_logger.log(Level.WARNING, "Could not set Look&Feel.  Details: " + pe, pe);
        }

        try {

            WorkgroupDiscoveryListener listener = new WorkgroupDiscoveryListener();

            // The program-wide remoting settings are applied to the standard Jini configuration
            // before the discovery manager is built from it.
            JiniConfiguration config = JiniConfiguration.makeStandardInstance();
            RemotingSetup.getInstance().applyUniversalConfiguration(config);
            // ALL_GROUPS with no locators finds lookup services of every group. The listener
            // receives the raw discovery events but does nothing with them.
            LookupDiscoveryManager ldm = new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null,
                    listener, config);
            this.m_discoveryManager = ldm;

            // WorkgroupDiscovery builds on the manager, and the same listener object is registered
            // with it, so workgroups found later also reach the combo box.
            WorkgroupDiscovery wgd = new WorkgroupDiscovery(ldm);
            wgd.addListener(listener);

            // Loop over all the discovered Workgroup Services and add them to the list.
            WorkgroupID[] workgroupIds = wgd.getWorkgroups();

            for (int i = 0; i < workgroupIds.length; i++) {
                WorkgroupID workgroupId = workgroupIds[i];
                m_workgroupComboBox.addItem(workgroupId);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts both as the Jini DiscoveryListener for raw lookup-service events and as the
     * WorkgroupDiscovery listener. Only the WorkgroupID callback does any work, appending each id
     * to the combo box in the order given.
     */
    class WorkgroupDiscoveryListener implements DiscoveryListener, WorkgroupDiscovery.IListener {

        @Override
        public void discovered(WorkgroupID[] workgroupIds) {

            for (int i = 0; i < workgroupIds.length; i++) {
                WorkgroupID workgroupId = workgroupIds[i];
                m_workgroupComboBox.addItem(workgroupId);
            }
        }

        @Override
        public void discarded(WorkgroupID[] workgroupIds) {

        }

        /**
         * @see net.jini.discovery.DiscoveryListener#discovered(net.jini.discovery.DiscoveryEvent)
         */
        @Override
        public void discovered(DiscoveryEvent e) {
        }

        /**
         * @see net.jini.discovery.DiscoveryListener#discarded(net.jini.discovery.DiscoveryEvent)
         */
        @Override
        public void discarded(DiscoveryEvent e) {
        }
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {

        // The pane is built once. Besides the labels, it triggers the lazy getters, so every field
        // and button exists before initialize continues. Children use absolute bounds in the 428
        // by 195 window: labels at x 16 with width 119, inputs at x 143 with width 251, on rows 28
        // px apart (y 14, 42, 70).
        if (this.m_jContentPane == null) {
            this.m_passwordLabel = new JLabel();
            this.m_userNameLabel = new JLabel();
            this.m_workgroupLabel = new JLabel();
            this.m_jContentPane = new JPanel();
            this.m_jContentPane.setLayout(null);
            this.m_userNameLabel.setBounds(16, 14, 119, 20);
            this.m_userNameLabel.setText("User Name");
            this.m_passwordLabel.setBounds(16, 42, 119, 20);
            this.m_passwordLabel.setText("Password");
            this.m_workgroupLabel.setBounds(16, 70, 119, 20);
            this.m_workgroupLabel.setText("Workgroup");
            this.m_jContentPane.add(this.m_userNameLabel, null);
            this.m_jContentPane.add(this.m_passwordLabel, null);
            this.m_jContentPane.add(this.getPasswordField(), null);
            this.m_jContentPane.add(this.m_workgroupLabel, null);
            this.m_jContentPane.add(this.getWorkgroupComboBox(), null);
            this.m_jContentPane.add(this.getLoginButton(), null);
            this.m_jContentPane.add(this.getCancelButton(), null);
            this.m_jContentPane.add(this.getUserNameTextField(), null);
            this.m_jContentPane.add(this.getRememberPasswordCheckBox(), null);
        }

        return this.m_jContentPane;
    }

    /**
     * This method initializes userNameTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getUserNameTextField() {

        if (this.m_userNameTextField == null) {
            this.m_userNameTextField = new JTextField();
            this.m_userNameTextField.setBounds(143, 14, 251, 20);
        }

        return this.m_userNameTextField;
    }

    /**
     * This method initializes passwordField
     *
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getPasswordField() {

        if (this.m_passwordField == null) {
            this.m_passwordField = new JPasswordField();
            this.m_passwordField.setBounds(143, 42, 251, 20);
        }

        return this.m_passwordField;
    }

    /**
     * This method initializes workgroupComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getWorkgroupComboBox() {

        if (this.m_workgroupComboBox == null) {
            this.m_workgroupComboBox = new JComboBox();
            this.m_workgroupComboBox.setBounds(143, 70, 251, 20);
        }

        return this.m_workgroupComboBox;
    }

    /**
     * This method initializes loginButton
     *
     * @return javax.swing.JButton
     */
    private JButton getLoginButton() {

        if (this.m_loginButton == null) {
            this.m_loginButton = new JButton();
            this.m_loginButton.setBounds(115, 123, 80, 28);
            this.m_loginButton.setText("Login");
            this.m_loginButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    onLogin();
                }
            });
        }

        return this.m_loginButton;
    }

    /**
     * With no workgroup selected, the dialog stays open so that one can be chosen.
     */
    private void onLogin() {

        if (this.getWorkgroupComboBox().getSelectedItem() == null) {
            return;
        }

        try {

            this.m_userName = this.getUserNameTextField().getText();

            this.m_password = new String(this.getPasswordField().getPassword());

            // The cast holds because this class adds only WorkgroupID values to the combo box, in
            // initialize and in the listener.
            this.m_workgroup = ((WorkgroupID) this.getWorkgroupComboBox().getSelectedItem()).getWorkgroupName();

            this.m_attemptLogin = true;

        } catch (Exception e) {
            // Any exception leaves m_attemptLogin false, but discovery is still stopped and the
            // dialog closed below.
            s_logger.log(Level.SEVERE, "onLogin failed.  Details: " + e, e);
        }

        // Discovery is stopped before dispose so that the manager is not left running after the
        // dialog closes.
        this.terminateDiscovery();
        this.dispose();
    }

    /**
     * This method initializes cancelButton
     *
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {

        if (this.m_cancelButton == null) {
            this.m_cancelButton = new JButton();
            this.m_cancelButton.setBounds(212, 123, 80, 28);
            this.m_cancelButton.setText("Cancel");
            this.m_cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    onCancel();
                }
            });
        }

        return this.m_cancelButton;
    }

    private void onCancel() {

        // All results are cleared, so values set through the setters before showing are not
        // returned after a cancel.
        this.m_userName = null;

        this.m_password = null;

        this.m_workgroup = null;

        this.m_attemptLogin = false;

        this.terminateDiscovery();
        this.dispose();
    }

    private void terminateDiscovery() {

        // The null check and the reset make a second call do nothing, and they also cover a
        // manager that was never created.
        if (this.m_discoveryManager != null) {
            this.m_discoveryManager.terminate();
            this.m_discoveryManager = null;
        }
    }

    /**
     * This method initializes rememberPasswordCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getRememberPasswordCheckBox() {

        if (this.m_rememberPasswordCheckBox == null) {
            this.m_rememberPasswordCheckBox = new JCheckBox();
            this.m_rememberPasswordCheckBox.setBounds(143, 95, 251, 21);
            this.m_rememberPasswordCheckBox.setText("Login Automatically");
        }

        return this.m_rememberPasswordCheckBox;
    }

}

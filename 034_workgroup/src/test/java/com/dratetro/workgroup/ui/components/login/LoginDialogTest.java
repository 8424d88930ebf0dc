package com.dratetro.workgroup.ui.components.login;

import static com.dratetro.workgroup.ui.components.Gui.button;
import static com.dratetro.workgroup.ui.components.Gui.edt;
import static com.dratetro.workgroup.ui.components.Gui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Test;

/**
 * The login dialog finds workgroups by multicast discovery only, which this machine's loopback
 * does not carry: with no workgroup to choose, a login is not attempted.
 */
public class LoginDialogTest {

    @Test(timeout = 60000)
    public void withoutADiscoveredWorkgroupNoLoginIsAttempted() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final LoginDialog dialog = edt(new Callable<LoginDialog>() {
            public LoginDialog call() {
                return new LoginDialog();
            }
        });
        assertEquals("Login", dialog.getTitle());
        assertEquals(1, find(dialog.getContentPane(), JComboBox.class).size());
        edt(new Callable<Void>() {
            public Void call() {
                for (JTextField f : find(dialog.getContentPane(), JTextField.class))
                    if (!(f instanceof JPasswordField))
                        f.setText("admin"); // the user name
                find(dialog.getContentPane(), JPasswordField.class).get(0).setText("secret");
                button(dialog.getContentPane(), "Login").doClick();
                return null;
            }
        });
        assertEquals("admin", dialog.getUserName());
        assertEquals("secret", dialog.getPassword());
        assertFalse(dialog.getAttemptLogin());
    }
}

package com.dratetro.workgroup.ui.components.login;

import static com.dratetro.workgroup.ui.components.Gui.button;
import static com.dratetro.workgroup.ui.components.Gui.edt;
import static com.dratetro.workgroup.ui.components.Gui.find;
import static com.dratetro.workgroup.ui.components.Gui.showing;
import static com.dratetro.workgroup.ui.components.Gui.waitForDialog;
import static com.dratetro.workgroup.ui.components.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.discovery.WorkgroupID;
import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;
import com.dratetro.workgroup.framework.systemconfig.consumer.AvidSystemConfigurationServiceConsumer;
import com.dratetro.workgroup.stubs.sysconfig.SystemConfigurationServer;
import com.dratetro.workgroup.testsupport.LookupService;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The login dialog finds the workgroup of a lookup service by multicast discovery and returns the
 * credentials; the administrator password is then checked with the workgroup's system
 * configuration service (the dialog itself checks nothing).
 */
public class LoginDialogTest {

    @Test(timeout = 20000)
    public void discoversTheWorkgroupAndLogsInAWrongPasswordIsRefused() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("multicast does not loop back here", multicastLoopsBack());
        String group = LookupService.shared().getGroup();
        LookupService lus = LookupService.start(group, LookupService.freePort(), true);
        SystemConfigurationServer sysconfig = new SystemConfigurationServer();
        sysconfig.register();
        ConfigurationObject admin = new ConfigurationObject("administratorsettings", ConfigurationStore.SYSTEM);
        admin.addProperty("administratorsettings", "AdministratorPasswordDigest", PasswordEncryption.encrypt("secret"));
        sysconfig.setSystemConfiguration(admin);
        AvidSystemConfigurationServiceConsumer consumer = new AvidSystemConfigurationServiceConsumer();
        consumer.register();
        try {
            LoginDialog ok = login(group, "secret");
            assertTrue(ok.getAttemptLogin());
            assertEquals(group, ok.getWorkgroup());
            assertEquals("Administrator", ok.getUserName());
            assertTrue(consumer.checkAdministratorPassword(ok.getPassword()));
            LoginDialog wrong = login(group, "wrong");
            assertTrue(wrong.getAttemptLogin());
            assertFalse(consumer.checkAdministratorPassword(wrong.getPassword()));
        } finally {
            consumer.unregister();
            sysconfig.unregister();
            lus.stop();
        }
    }

    @Test(timeout = 20000)
    public void loginWithNoWorkgroupSelectedKeepsTheDialogOpen() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        LookupService.shared();
        LoginDialog dialog = edt(() -> new LoginDialog());
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        waitUntil(() -> dialog.isShowing(), 10000);
        edt(() -> {
            find(dialog.getContentPane(), JComboBox.class).get(0).setSelectedItem(null);
            button(dialog.getContentPane(), "Login").doClick();
            return null;
        });
        assertTrue(edt(() -> dialog.isShowing()));
        assertFalse(dialog.getAttemptLogin());
        edt(() -> {
            button(dialog.getContentPane(), "Cancel").doClick();
            return null;
        });
        assertFalse(edt(() -> dialog.isShowing()));
    }

    @Test(timeout = 20000)
    public void administratorPromptsReleaseTheirOwnerWindowWhenClosed() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        assertFalse(closed(AdminPasswordDialog::showDialog, "AdminPasswordDialog.cancel").getOwner().isDisplayable());
        assertFalse(closed(AdminUsernamePasswordDialog::showDialog, "AdminUsernamePasswordDialog.cancel").getOwner().isDisplayable());
    }

    /** Shows a (modal) prompt on the event thread, cancels it and returns it once showDialog has returned. */
    private static <T extends JDialog> T closed(Supplier<T> show, String cancel) throws Exception {
        List<Window> before = showing();
        CompletableFuture<T> shown = new CompletableFuture<T>();
        SwingUtilities.invokeLater(() -> shown.complete(show.get()));
        JDialog prompt = waitForDialog(before);
        edt(() -> {
            for (AbstractButton b : find(prompt.getContentPane(), AbstractButton.class))
                if (cancel.equals(b.getName()))
                    b.doClick();
            return null;
        });
        return shown.get(10, TimeUnit.SECONDS);
    }

    /** Opens the (modal) dialog, waits until it lists the workgroup, and logs in to it. */
    private static LoginDialog login(String group, String password) throws Exception {
        LoginDialog dialog = edt(() -> new LoginDialog());
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        WorkgroupID workgroup = new WorkgroupID(group);
        JComboBox<?> workgroups = find(dialog.getContentPane(), JComboBox.class).get(0);
        waitUntil(() -> dialog.isShowing() && ((DefaultComboBoxModel<?>) workgroups.getModel()).getIndexOf(workgroup) >= 0, 10000);
        edt(() -> {
            workgroups.setSelectedItem(workgroup);
            for (JTextField f : find(dialog.getContentPane(), JTextField.class))
                f.setText(f instanceof JPasswordField ? password : "Administrator");
            button(dialog.getContentPane(), "Login").doClick();
            return null;
        });
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /** Sends a packet to the Jini multicast group and port, and hears it back. */
    private static boolean multicastLoopsBack() {
        try (MulticastSocket s = new MulticastSocket(4160)) {
            InetAddress jini = InetAddress.getByName("224.0.1.85");
            s.joinGroup(jini);
            s.setSoTimeout(1000);
            byte[] mark = UUID.randomUUID().toString().getBytes("US-ASCII");
            s.send(new DatagramPacket(mark, mark.length, jini, 4160));
            while (true) {
                DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                s.receive(p);
                if (Arrays.equals(mark, Arrays.copyOf(p.getData(), p.getLength())))
                    return true;
            }
        } catch (IOException e) {
            return false;
        }
    }
}

package com.dratetro.workgroup.ui.components;

import static com.dratetro.workgroup.ui.components.Gui.button;
import static com.dratetro.workgroup.ui.components.Gui.clickLater;
import static com.dratetro.workgroup.ui.components.Gui.edt;
import static com.dratetro.workgroup.ui.components.Gui.find;
import static com.dratetro.workgroup.ui.components.Gui.showing;
import static com.dratetro.workgroup.ui.components.Gui.waitForDialog;
import static com.dratetro.workgroup.ui.components.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationService;
import com.dratetro.workgroup.configuration.ConfigurationServiceUI;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigurationServiceUI;
import com.dratetro.workgroup.configuration.IConfigurationUI;
import com.dratetro.workgroup.configuration.IConfigured;
import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;
import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupSettings;
import com.dratetro.workgroup.health.producer.statusproviders.ProcessConfigUIFactory;
import com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;
import com.dratetro.workgroup.stubs.sysconfig.SystemConfigurationServer;
import com.dratetro.workgroup.testsupport.LookupService;
import com.dratetro.workgroup.ui.components.configuration.CMUIPanel;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupNode;
import com.dratetro.workgroup.ui.components.discoverytree.WorkgroupTree;
import com.dratetro.workgroup.util.HostUtil;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.rmi.MarshalledObject;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceItem;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The discovery tree viewer, the about box and the configuration panel against a real lookup
 * service. The viewer installs the workgroup process setup of this JVM, as the program does; the
 * last test stops the configuration service.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkgroupProgramsTest {

    private static LookupService s_lus;
    private static String s_group;
    private static JFrame s_viewer;
    private static ConfigurationService s_service;
    private static IConfigurationFactory s_applied;

    @BeforeClass
    public static void presetWorkgroup() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File policy = File.createTempFile("all", ".policy");
        policy.deleteOnExit();
        Files.write(policy.toPath(), "grant { permission java.security.AllPermission; };".getBytes("US-ASCII"));
        System.setProperty("java.security.policy", policy.getPath());
        s_group = "wg-" + UUID.randomUUID().toString().substring(0, 8);
        int port = LookupService.freePort();
        s_lus = LookupService.start(s_group, port);
        // the workgroup preset: its lookup service, and the workgroup remembered for the dialog
        GroupLocatorsSetting.makeInstance(s_group, new LookupLocatorSetting[] {
            LookupLocatorSetting.makeInstance(LookupLocatorFactory.createLocator("127.0.0.1", port), true) }).write();
        SelectWorkgroupSettings.setWorkgroup(s_group);
        SelectWorkgroupSettings.setRememberWorkgroup(true);
    }

    /** Starts the viewer (and so installs the workgroup process setup) on first use. */
    private static synchronized JFrame viewer() throws Exception {
        if (s_viewer != null)
            return s_viewer;
        edt(new Callable<DiscoveryTreeViewer>() {
            public DiscoveryTreeViewer call() {
                return new DiscoveryTreeViewer();
            }
        });
        for (Frame f : Frame.getFrames())
            if ("Discovery Tree Viewer".equals(f.getTitle()) && f.isShowing())
                s_viewer = (JFrame) f;
        assertNotNull(s_viewer);

        // one workgroup service with a configuration panel
        ConfigurationObject config = new ConfigurationObject("test/process", ConfigurationStore.USER);
        config.addProperty(ProcessConstants.s_CPU_WARNING_KEY, 70f);
        config.addProperty(ProcessConstants.s_CPU_CRITICAL_KEY, 90f);
        s_service = ConfigurationServiceUI.getInstance(); // registers with the workgroup
        s_service.addAdminUIFactory(new ProcessConfigUIFactory(config, "process-test"), new IConfigured() {
            public IConfigurationFactory update(IConfigurationFactory factory) {
                s_applied = factory;
                return factory;
            }
        });
        return s_viewer;
    }

    @AfterClass
    public static void stop() throws Exception {
        if (s_viewer != null)
            s_viewer.dispose();
        if (s_lus != null)
            s_lus.stop();
    }

    @Test(timeout = 60000)
    public void aboutBoxShowsTheProductInformation() throws Exception {
        WorkgroupProcessSetup.getInstance().addProductEntry(new ProductInfo("Workgroup Test", "Dratetro", "1.2.3"));
        WorkgroupProcessSetup.getInstance().addProductEntry(new SimpleProductType(Locale.getDefault(), "Workgroup Test Suite", "test"));
        List<Window> before = showing();
        clickLater(new javax.swing.JButton() {
            public void doClick() {
                new AboutBox(null).doDialog();
            }
        });
        JDialog about = waitForDialog(before);
        String text = find(about.getContentPane(), JTextArea.class).get(0).getText();
        assertTrue(text, text.contains("Workgroup Test Suite\nVersion: 1.2.3"));
        assertEquals("About Workgroup Test Suite", about.getTitle());
        edt(new Callable<Void>() {
            public Void call() {
                button(about.getContentPane(), "Close").doClick();
                return null;
            }
        });
    }

    @Test(timeout = 120000)
    public void configurationPanelAsksTheAdministratorPasswordAndApplies() throws Exception {
        viewer();
        SystemConfigurationServer sysconfig = new SystemConfigurationServer();
        sysconfig.register();
        ConfigurationObject admin = new ConfigurationObject("administratorsettings", ConfigurationStore.SYSTEM);
        admin.addProperty("administratorsettings", "AuthenticationMethod", "internal");
        admin.addProperty("administratorsettings", "AdministratorPasswordDigest", PasswordEncryption.encrypt("secret"));
        sysconfig.setSystemConfiguration(admin);

        final CMUIPanel panel = edt(new Callable<CMUIPanel>() {
            public CMUIPanel call() throws Exception {
                CMUIPanel p = new CMUIPanel(null, null, null, s_group);
                JFrame f = new JFrame("configuration");
                f.setContentPane(p);
                f.setSize(700, 500);
                f.setVisible(true);
                return p;
            }
        });
        final WorkgroupTree tree = find(panel, WorkgroupTree.class).get(0);
        final String host = HostUtil.getNonCanonicalHostName().toLowerCase(Locale.ENGLISH);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serviceNode(tree, host) != null;
            }
        }, 60000);

        // selecting the service asks for the administrator password: a wrong one is refused
        List<Window> before = showing();
        clickLater(new javax.swing.JButton() {
            public void doClick() {
                tree.setSelectionPath(serviceNode(tree, host));
            }
        });
        JDialog password = waitForDialog(before);
        assertEquals("Administrator Password Needed", password.getTitle());
        find(password.getContentPane(), JPasswordField.class).get(0).setText("wrong");
        before = showing();
        clickLater((javax.swing.JButton) button(password.getContentPane(), "OK"));
        JDialog refused = waitForDialog(before);
        assertEquals("Incorrect Password", refused.getTitle());
        before = showing();
        clickLater((javax.swing.JButton) button(refused.getContentPane(), "OK"));
        password = waitForDialog(before);
        find(password.getContentPane(), JPasswordField.class).get(0).setText("secret");
        clickLater((javax.swing.JButton) button(password.getContentPane(), "OK"));

        // the service's configuration panel is downloaded and shown; its owner applies it
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getMainTabbedPane().getTabCount() == 1;
            }
        }, 30000);
        JPanel ui = edt(new Callable<JPanel>() {
            public JPanel call() {
                return (JPanel) panel.getMainTabbedPane().getComponentAt(0);
            }
        });
        IConfigurationFactory factory = panel.getMainTabbedPane().get(ui);
        assertTrue(((IConfigurationUI) ui).apply());
        ((IConfigurationServiceUI) serviceItem(tree, host).service).updateConfigurationObject(new MarshalledObject<Object>(factory));
        assertEquals(70f, s_applied.getConfigurationObject().getProperty(ProcessConstants.s_CPU_WARNING_KEY).floatValue(), 0f);
        sysconfig.unregister();
    }

    @Test(timeout = 120000)
    public void viewerShowsTheHostAndTheServiceAndFollowsItsStop() throws Exception {
        final WorkgroupTree hosts = find(viewer().getContentPane(), WorkgroupTree.class).get(0);
        final String host = HostUtil.getNonCanonicalHostName().toLowerCase(Locale.ENGLISH);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serviceNode(hosts, host) != null;
            }
        }, 60000);
        s_service.unregister();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serviceNode(hosts, host) == null;
            }
        }, 60000);
    }

    private static ServiceItem serviceItem(WorkgroupTree tree, String host) {
        TreePath path = serviceNode(tree, host);
        return ((WorkgroupNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getServiceItem();
    }

    /** The path of the configuration service under the host, or null. */
    private static TreePath serviceNode(WorkgroupTree tree, String host) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        for (int h = 0; h < root.getChildCount(); h++)
            if (root.getChildAt(h).toString().equals(host))
                for (int s = 0; s < root.getChildAt(h).getChildCount(); s++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(h).getChildAt(s);
                    ServiceItem item = ((WorkgroupNode) node.getUserObject()).getServiceItem();
                    if (item != null && item.service instanceof IConfigurationServiceUI)
                        return new TreePath(node.getPath());
                }
        return null;
    }
}

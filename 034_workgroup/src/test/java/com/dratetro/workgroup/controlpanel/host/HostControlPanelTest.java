package com.dratetro.workgroup.controlpanel.host;

import static com.dratetro.workgroup.ui.components.Gui.button;
import static com.dratetro.workgroup.ui.components.Gui.clickLater;
import static com.dratetro.workgroup.ui.components.Gui.edt;
import static com.dratetro.workgroup.ui.components.Gui.find;
import static com.dratetro.workgroup.ui.components.Gui.showing;
import static com.dratetro.workgroup.ui.components.Gui.waitForDialog;
import static com.dratetro.workgroup.ui.components.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.activation.AbstractActivatableStatus;
import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.action.ActionStatus;
import com.dratetro.workgroup.activation.action.IActivatableAction;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.ui.setting.LookAndFeelSetting;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class HostControlPanelTest {

    @Before
    public void needsDisplay() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void close() throws Exception {
        edt(new Callable<Void>() {
            public Void call() {
                for (Window w : Window.getWindows())
                    w.dispose();
                return null;
            }
        });
    }

    private HostControlPanel open() throws Exception {
        return edt(new Callable<HostControlPanel>() {
            public HostControlPanel call() {
                HostControlPanel cp = new HostControlPanel();
                cp.setVisible(true);
                return cp;
            }
        });
    }

    private static JTabbedPane tabs(HostControlPanel cp) {
        return find(cp.getContentPane(), JTabbedPane.class).get(0);
    }

    @Test(timeout = 60000)
    public void opensWithEveryLinuxTabAndTheSystemCheckResults() throws Exception {
        // the system check (its name lookups) runs off the event thread, on loading and on the button
        final List<Boolean> checkOnEventThread = new CopyOnWriteArrayList<Boolean>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if ("Performing System Check...".equals(record.getMessage()))
                    checkOnEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger(SystemCheckPanel.class.getPackage().getName()).addHandler(handler);
        HostControlPanel cp = open();
        JTabbedPane tabs = tabs(cp);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTitleAt(i));
        // no timecode card here, so no Timecode tab
        assertEquals("[Services, Applications, Lookup, Location, System Check, Network Tester, Appearance, About]", titles.toString());
        assertEquals("Host Control Panel", cp.getTitle());

        SystemCheckPanel check = find(cp.getContentPane(), SystemCheckPanel.class).get(0);
        final JTextArea detailsArea = find(check, JTextArea.class).get(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detailsArea.getText().contains("network adapter(s) detected.");
            }
        }, 10000);
        String details = detailsArea.getText();
        assertTrue(details, details.contains("DNS server(s):"));

        edtClick(button(check, "Perform System Check"));
        try {
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return checkOnEventThread.size() == 2;
                }
            }, 10000);
        } finally {
            Logger.getLogger(SystemCheckPanel.class.getPackage().getName()).removeHandler(handler);
        }
        assertEquals("[false, false]", checkOnEventThread.toString());
    }

    @Test(timeout = 60000)
    public void lookupLocatorIsStoredAndShownOnTheNextStart() throws Exception {
        final String group = "cp-test-" + System.nanoTime();
        HostControlPanel cp = open();
        final LookupPanel lookup = find(cp.getContentPane(), LookupPanel.class).get(0);

        // add the workgroup
        List<Window> before = showing();
        clickLater(button(lookup, "Add..."));
        JDialog input = waitForDialog(before);
        find(input.getContentPane(), JTextField.class).get(0).setText(group);
        edtClick(button(input.getContentPane(), "OK"));

        // select it and add a lookup service
        edt(new Callable<Void>() {
            public Void call() {
                JList list = find(lookup, JList.class).get(0);
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (list.getModel().getElementAt(i).toString().equals(group))
                        list.setSelectedIndex(i);
                return null;
            }
        });
        before = showing();
        javax.swing.AbstractButton addLookup = null;
        for (javax.swing.JButton b : find(lookup, javax.swing.JButton.class))
            if ("Add a lookup service to the selected workgroup".equals(b.getToolTipText()))
                addLookup = b;
        assertTrue(addLookup.isEnabled());
        clickLater(addLookup);
        JDialog locator = waitForDialog(before);
        List<JTextField> fields = find(locator.getContentPane(), JTextField.class);
        fields.get(0).setText("localhost");
        fields.get(1).setText("4199");
        pressOk(locator);
        assertFalse(locator.isShowing());

        // apply, then a new panel (the next start) shows what is stored
        before = showing();
        clickLater(button(cp.getContentPane(), "Apply"));
        JDialog restart = waitForDialog(before);
        assertEquals("Restart Services", restart.getTitle());
        edtClick(button(restart.getContentPane(), "No"));
        GroupLocatorsSetting stored = GroupLocatorsSetting.read(group);
        assertEquals("localhost:4199", stored.getConfiguredLocators()[0].getHost() + ":" + stored.getConfiguredLocators()[0].getPort());

        HostControlPanel next = open();
        final LookupPanel nextLookup = find(next.getContentPane(), LookupPanel.class).get(0);
        String shown = edt(new Callable<String>() {
            public String call() {
                JList list = find(nextLookup, JList.class).get(0);
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (list.getModel().getElementAt(i).toString().equals(group))
                        list.setSelectedIndex(i);
                JTable table = find(nextLookup, JTable.class).get(0);
                return table.getValueAt(0, 1) + ":" + table.getValueAt(0, 2);
            }
        });
        assertEquals("localhost:4199", shown);
    }

    @Test(timeout = 60000)
    public void anInvalidPortIsRefused() throws Exception {
        final LookupServiceDialog dialog = edt(new Callable<LookupServiceDialog>() {
            public LookupServiceDialog call() {
                return new LookupServiceDialog(null);
            }
        });
        List<Window> before = showing();
        clickLater(new javax.swing.JButton() {
            public void doClick() {
                dialog.setVisible(true);
            }
        });
        waitForDialog(before);
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        fields.get(0).setText("localhost");
        fields.get(1).setText("70000");
        before = showing();
        clickLater(button(dialog.getContentPane(), "OK"));
        JDialog warning = waitForDialog(before);
        assertEquals(find(warning.getContentPane(), JOptionPane.class).toString(), "Invalid Port", warning.getTitle());
        edtClick(button(warning.getContentPane(), "OK"));
        assertTrue("out of range: the dialog stays open", dialog.isShowing());

        fields.get(1).setText("port");
        before = showing();
        clickLater(button(dialog.getContentPane(), "OK"));
        warning = waitForDialog(before);
        assertEquals(find(warning.getContentPane(), JOptionPane.class).toString(), "Invalid Port", warning.getTitle());
        edtClick(button(warning.getContentPane(), "OK"));
        assertTrue("not a number: the dialog stays open", dialog.isShowing());
        edtClick(button(dialog.getContentPane(), "Cancel"));
        assertTrue(dialog.isCancelled());
    }

    @Test(timeout = 60000)
    public void appearanceTabStoresTheLookAndFeelAndAsksForARestart() throws Exception {
        HostControlPanel cp = open();
        final AppearancePanel appearance = find(cp.getContentPane(), AppearancePanel.class).get(0);
        edt(new Callable<Void>() {
            public Void call() {
                JComboBox combo = find(appearance, JComboBox.class).get(0);
                combo.setSelectedIndex(combo.getSelectedIndex() == 1 ? 2 : 1); // an installed look and feel
                return null;
            }
        });
        List<Window> before = showing();
        clickLater(button(cp.getContentPane(), "Apply"));
        JDialog message = waitForDialog(before);
        JOptionPane pane = find(message.getContentPane(), JOptionPane.class).get(0);
        assertEquals("The new appearance is used the next time the program starts.", pane.getMessage());
        edtClick(button(message.getContentPane(), "OK"));
        int chosen = find(appearance, JComboBox.class).get(0).getSelectedIndex();
        assertEquals(javax.swing.UIManager.getInstalledLookAndFeels()[chosen - 1].getClassName(),
            LookAndFeelSetting.read().getLookAndFeelClassName());
    }

    @Test(timeout = 60000)
    public void cancellingTheServicesProgressStartsNoFurtherService() throws Exception {
        final List<String> initiated = new CopyOnWriteArrayList<String>();
        final List<String> polled = new CopyOnWriteArrayList<String>();
        final IActivatableAction neverDone = new IActivatableAction() {
            public void initiate(IActivatable activatable) {
                initiated.add(activatable.toString());
            }

            public ActionStatus getStatus(IActivatable activatable) {
                polled.add(activatable.toString());
                return ActionStatus.running;
            }
        };
        final ServicesProgressDialog dialog = edt(new Callable<ServicesProgressDialog>() {
            public ServicesProgressDialog call() {
                ServicesProgressDialog d = new ServicesProgressDialog((Frame) null, new ServicesProgressDialog.Options(
                    neverDone, Arrays.asList(service("first"), service("second"), service("third")), "Starting"));
                d.setVisible(true);
                return d;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !polled.isEmpty();
            }
        }, 10000);
        edtClick(button(dialog.getContentPane(), "Cancel"));
        Thread.sleep(1000);
        assertEquals("[first]", initiated.toString());
    }

    @Test(timeout = 60000)
    public void cancellingTheStopStepOfARestartStartsNothing() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        final AtomicReference<ActivatableStatusType> status = new AtomicReference<ActivatableStatusType>(ActivatableStatusType.active);
        final IActivatable service = (IActivatable) Proxy.newProxyInstance(IActivatable.class.getClassLoader(),
            new Class<?>[] { IActivatable.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if ("equals".equals(name))
                        return proxy == args[0];
                    if ("hashCode".equals(name))
                        return 1;
                    if ("getStatus".equals(name))
                        return new AbstractActivatableStatus(status.get());
                    if ("getStartType".equals(name))
                        return ActivatableStartType.automatic;
                    if ("getDependencies".equals(name) || "getDependents".equals(name))
                        return new ArrayList<IActivatable>();
                    if ("stop".equals(name))
                        status.set(ActivatableStatusType.stopping); // stops slowly
                    if ("start".equals(name))
                        status.set(ActivatableStatusType.active);
                    calls.add(name);
                    return "toString".equals(name) || "getDisplayName".equals(name) ? "slow" : null;
                }
            });
        final JFrame parent = edt(new Callable<JFrame>() {
            public JFrame call() {
                return new JFrame();
            }
        });
        final AtomicReference<Boolean> restarted = new AtomicReference<Boolean>();
        List<Window> before = showing();
        Thread restart = new Thread() {
            public void run() {
                restarted.set(new ServicesStarter().restartServices(parent, Arrays.asList(service)));
            }
        };
        restart.start();
        JDialog progress = waitForDialog(before);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains("stop");
            }
        }, 10000);
        edtClick(button(progress.getContentPane(), "Cancel"));
        restart.join(10000);
        assertEquals(Boolean.FALSE, restarted.get());
        assertFalse(calls.toString(), calls.contains("start"));
    }

    @Test(timeout = 60000)
    public void aServiceWithoutStatusOrStartTypeShowsAnErrorTip() throws Exception {
        String tips = edt(new Callable<String>() {
            public String call() {
                ServicesTable table = new ServicesTable(new ServicesTableModel(Arrays.asList(service("first"))));
                String tips = "";
                for (int column = 0; column < 2; column++)
                    tips += ((JComponent) table.prepareRenderer(table.getCellRenderer(0, column), 0, column)).getToolTipText() + ";";
                return tips;
            }
        });
        assertEquals("Status Error;Start type Error;", tips);
    }

    /** A service that answers only its name. */
    private static IActivatable service(final String name) {
        return (IActivatable) Proxy.newProxyInstance(IActivatable.class.getClassLoader(), new Class<?>[] { IActivatable.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return "toString".equals(method.getName()) || "getDisplayName".equals(method.getName()) ? name : null;
                }
            });
    }

    /** Presses OK; a question whether to use the DNS name of the host is answered No. */
    private static void pressOk(JDialog dialog) throws Exception {
        List<Window> before = showing();
        clickLater(button(dialog.getContentPane(), "OK"));
        for (int i = 0; i < 40 && dialog.isShowing(); i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w != dialog && w.isShowing() && !before.contains(w))
                    edtClick(button(((JDialog) w).getContentPane(), "No"));
            Thread.sleep(50);
        }
    }

    private static void edtClick(final javax.swing.AbstractButton b) throws Exception {
        edt(new Callable<Void>() {
            public Void call() {
                b.doClick();
                return null;
            }
        });
    }
}

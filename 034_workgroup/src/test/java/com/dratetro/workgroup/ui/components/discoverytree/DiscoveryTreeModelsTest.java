package com.dratetro.workgroup.ui.components.discoverytree;

import static com.dratetro.workgroup.ui.components.Gui.edt;
import static com.dratetro.workgroup.ui.components.Gui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.stubs.sysconfig.SystemConfigurationServer;
import com.dratetro.workgroup.testsupport.LookupService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

import org.junit.Test;

public class DiscoveryTreeModelsTest {

    /** Discovery events are fed in by hand. */
    static class Events implements IWorkgroupDiscovery {
        final List<IWorkgroupDiscoveryListener> listeners = new ArrayList<IWorkgroupDiscoveryListener>();

        public void addDiscoveryListener(IWorkgroupDiscoveryListener l) {
            listeners.add(l);
        }

        public void removeDiscoveryListener(IWorkgroupDiscoveryListener l) {
            listeners.remove(l);
        }

        void added(ServiceItem item) {
            for (IWorkgroupDiscoveryListener l : listeners)
                l.serviceAdded(item);
        }

        void removed(ServiceItem item) {
            for (IWorkgroupDiscoveryListener l : listeners)
                l.serviceRemoved(item);
        }

        void changed(ServiceItem before, ServiceItem after) {
            for (IWorkgroupDiscoveryListener l : listeners)
                l.serviceChanged(before, after);
        }

        public void beginDiscovery() {
        }

        public void endDiscovery() {
        }

        public void setServiceFilter(Class<?>[] filter) {
        }

        public Class<?>[] getServiceFilter() {
            return null;
        }

        public void setAttributeSetTemplate(Entry[] template) {
        }

        public Entry[] getAttributeSetTemplate() {
            return null;
        }

        public ServiceID[] getAllServiceIDs() {
            return new ServiceID[0];
        }

        public void refresh() {
        }

        public void setDiscoverRequiredHosts(boolean b) {
        }

        public void requiredHostAdded(String hostname) {
        }

        public void requiredHostRemoved(String hostname) {
        }
    }

    private static ServiceItem item(long id, String host, String name) {
        return new ServiceItem(new ServiceID(1, id), "proxy", new Entry[] { new HostName(host), new Name(name) });
    }

    private static String dump(final DiscoveryTreeModel model) throws Exception {
        return edt(new Callable<String>() {
            public String call() {
                return dump((TreeNode) model.getRoot());
            }
        });
    }

    private static String dump(TreeNode node) {
        if (node.getChildCount() == 0)
            return node.toString();
        StringBuilder s = new StringBuilder(node.toString()).append('[');
        for (int i = 0; i < node.getChildCount(); i++)
            s.append(i > 0 ? " " : "").append(dump(node.getChildAt(i)));
        return s.append(']').toString();
    }

    @Test
    public void treesFollowTheDiscoveryEvents() throws Exception {
        Events events = new Events();
        DiscoveryTreeModel hosts = new HostTreeModel(events);
        DiscoveryTreeModel processes = new ProcessTreeModel(events);
        ServiceItem a = item(1, "Beta", "config");
        ServiceItem b = item(2, "alpha", "config");
        ServiceItem c = item(3, "alpha", "health");
        events.added(a);
        events.added(b);
        events.added(c);
        assertTrue(dump(hosts).endsWith("[alpha[config health] beta[config]]"));
        assertTrue(dump(processes).endsWith("[config[alpha beta] health[alpha]]"));

        // a service that moves to another host
        events.changed(c, item(3, "beta", "health"));
        assertTrue(dump(hosts).endsWith("[alpha[config] beta[config health]]"));
        assertTrue(dump(processes).endsWith("[config[alpha beta] health[beta]]"));

        // the last service of a host and of a process goes with them
        events.removed(b);
        events.removed(item(3, "beta", "health"));
        assertTrue(dump(hosts).endsWith("[beta[config]]"));
        assertTrue(dump(processes).endsWith("[config[beta]]"));

        // the process view holds the instances as host nodes with their service item
        DefaultMutableTreeNode instance = edt(new Callable<DefaultMutableTreeNode>() {
            public DefaultMutableTreeNode call() {
                return (DefaultMutableTreeNode) ((TreeNode) processes.getRoot()).getChildAt(0).getChildAt(0);
            }
        });
        assertSame(a, ((WorkgroupHostNode) instance.getUserObject()).getServiceItem());
    }

    @Test
    public void indicatorsChangeOnlyLeavesAndNotifyOnlyWhenEnabled() throws Exception {
        final Events events = new Events();
        final WorkgroupTree tree = edt(new Callable<WorkgroupTree>() {
            public WorkgroupTree call() {
                WorkgroupTree t = new WorkgroupTree();
                t.setModel(new HostTreeModel(events));
                t.setIndicatorCellRenderer(new TreeCellRenderer() {
                    public java.awt.Component getTreeCellRendererComponent(JTree tr, Object v, boolean s, boolean e, boolean l, int r, boolean f) {
                        return new JCheckBox();
                    }
                });
                return t;
            }
        });
        final List<IndicatorChangeEvent> heard = new ArrayList<IndicatorChangeEvent>();
        tree.addIndicatorStateListener(new IIndicatorStateListener() {
            public void indicatorStateChanged(IndicatorChangeEvent e) {
                heard.add(e);
            }
        });
        events.added(item(1, "alpha", "config"));
        final TreePath leaf = edt(new Callable<TreePath>() {
            public TreePath call() {
                TreeNode root = (TreeNode) tree.getModel().getRoot();
                return new TreePath(new Object[] { root, root.getChildAt(0), root.getChildAt(0).getChildAt(0) });
            }
        });
        WorkgroupNode node = (WorkgroupNode) ((DefaultMutableTreeNode) leaf.getLastPathComponent()).getUserObject();

        tree.getIndicatorPanel().setSelectedState(tree, leaf, true);
        assertTrue(node.getIndicatorData().getSelected());
        assertTrue("notification is off until enabled", heard.isEmpty());

        tree.enableIndicatorEventNotification();
        tree.getIndicatorPanel().setSelectedState(tree, leaf, false);
        assertEquals(1, heard.size());
        assertSame(node, heard.get(0).getWorkgroupNode());
        assertFalse(node.getIndicatorData().getSelected());

        // a path whose node carries no workgroup node is ignored
        tree.getIndicatorPanel().setSelectedState(tree, new TreePath(new DefaultMutableTreeNode("plain")), true);
        assertEquals(1, heard.size());
        assertNull(((WorkgroupHostNode) ((DefaultMutableTreeNode) leaf.getPathComponent(1)).getUserObject()).getServiceItem());
    }

    @Test(timeout = 60000)
    public void theSystemConfigurationServiceIsShownByItsName() throws Exception {
        LookupService.shared();
        SystemConfigurationServer sysconfig = new SystemConfigurationServer();
        sysconfig.register();
        WorkgroupDiscovery discovery = new WorkgroupDiscovery();
        ProcessTreeModel processes = new ProcessTreeModel(discovery);
        discovery.beginDiscovery();
        try {
            // beside the lookup service and the notification producer (named by the workgroup)
            waitUntil(() -> dump((TreeNode) processes.getRoot()).contains(" System Configuration Service["), 30000);
        } finally {
            discovery.endDiscovery();
            sysconfig.unregister();
        }
    }
}

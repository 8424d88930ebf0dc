package com.dratetro.workgroup.framework.ui;

import static org.junit.Assert.*;

import com.dratetro.workgroup.framework.ui.layout.ParagraphLayout;
import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupDialog;
import com.dratetro.workgroup.framework.ui.login.SelectWorkgroupSettings;
import com.dratetro.workgroup.framework.ui.remoting.DiscoveryManagerStatusIndicator;
import com.dratetro.workgroup.framework.ui.remoting.TableSorter;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.jini.discovery.LookupDiscoveryManager;

import org.junit.Assume;
import org.junit.Test;

public class FrameworkUiTest {

    private static List<AbstractButton> buttons(Container c, List<AbstractButton> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) found.add((AbstractButton) child);
            if (child instanceof Container) buttons((Container) child, found);
        }
        return found;
    }

    @Test
    public void panesShowTheirTextsAndIcons() throws Exception {
        List<String> texts = new ArrayList<String>();
        for (AbstractButton b : buttons(new ErrorPane(), new ArrayList<AbstractButton>())) texts.add(b.getText());
        assertTrue(texts.toString(), texts.contains("Support Information..."));

        LookupDiscoveryManager discovery = new LookupDiscoveryManager(new String[0], null, null);
        try {
            AbstractButton status = buttons(new DiscoveryManagerStatusIndicator(discovery), new ArrayList<AbstractButton>()).get(0);
            assertNotNull(status.getIcon());
            assertFalse(status.getToolTipText().startsWith("!"));
        } finally {
            discovery.terminate();
        }
    }

    @Test(timeout = 30000)
    public void closingTheSelectWorkgroupWindowEndsItsDiscovery() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String workgroup = SelectWorkgroupSettings.getWorkgroup();
        boolean remember = SelectWorkgroupSettings.getRememberWorkgroup();
        SelectWorkgroupSettings.setRememberWorkgroup(false);
        try {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            // a thread of its own: under a security manager the common pool's threads have no permissions
            CompletableFuture<SelectWorkgroupDialog> shown = new CompletableFuture<SelectWorkgroupDialog>();
            new Thread(() -> shown.complete(SelectWorkgroupDialog.showDialog())).start();
            Window dialog = null;
            while (dialog == null) {
                Thread.sleep(50);
                if (shown.isDone())
                    fail("not shown");
                for (Window w : Window.getWindows())
                    if ("SelectWorkgroupDialog".equals(w.getName()) && w.isShowing())
                        dialog = w;
            }
            final Window closing = dialog;
            SwingUtilities.invokeAndWait(() -> closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
            assertFalse(shown.get(10, TimeUnit.SECONDS).getWorkgroupSelected());
            // the lookup manager's multicast threads end once it is terminated
            List<String> discovery = new ArrayList<String>();
            long end = System.currentTimeMillis() + 5000;
            do {
                Thread.sleep(50);
                discovery.clear();
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if (!before.contains(t) && t.getName().startsWith("multicast"))
                        discovery.add(t.getName());
            } while (!discovery.isEmpty() && System.currentTimeMillis() < end);
            assertTrue(discovery.toString(), discovery.isEmpty());
        } finally {
            SelectWorkgroupSettings.setWorkgroup(workgroup);
            SelectWorkgroupSettings.setRememberWorkgroup(remember);
        }
    }

    @Test
    public void paragraphLayoutAlignsLabelsAndStretchesFields() {
        JPanel panel = new JPanel(new ParagraphLayout());
        JLabel shortLabel = new JLabel("A"), longLabel = new JLabel("A longer label");
        JTextField first = new JTextField(5), second = new JTextField(5);
        panel.add(shortLabel, ParagraphLayout.NEW_PARAGRAPH);
        panel.add(first, ParagraphLayout.STRETCH_H);
        panel.add(longLabel, ParagraphLayout.NEW_PARAGRAPH);
        panel.add(second);
        panel.setSize(400, 100);
        panel.doLayout();
        assertEquals(first.getX(), second.getX());
        assertTrue(first.getY() < second.getY());
        assertEquals(400, first.getX() + first.getWidth());
        assertEquals(second.getPreferredSize().width, second.getWidth());
    }

    @Test
    public void tableSorterSortsByTheClickedColumn() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "b" }, { "c" }, { "a" } }, new Object[] { "name" });
        TableSorter sorter = new TableSorter(model);
        JTable table = sortableTable(sorter);
        clickHeader(table);
        assertEquals("a", table.getValueAt(0, 0));
        assertEquals(2, sorter.modelIndex(0));
        assertEquals(2, sorter.viewIndex(1));
        clickHeader(table);
        assertEquals("c", table.getValueAt(0, 0));
    }

    @Test
    public void sortedTableSeesRowsAddedToTheModel() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "b" }, { "a" } }, new Object[] { "name" });
        TableSorter sorter = new TableSorter(model);
        JTable table = sortableTable(sorter);
        clickHeader(table);
        table.setRowSelectionInterval(1, 1);
        model.addRow(new Object[] { "0" });
        // the selection must not move to another row ("a") when "0" sorts in before "b"
        int selected = table.getSelectedRow();
        assertTrue(selected < 0 || "b".equals(table.getValueAt(selected, 0)));
    }

    @Test
    public void supportPaneWithoutAnExceptionHasNoExceptionTab() {
        SupportInformationPane pane = new SupportInformationPane(new ErrorPane.Options("message"));
        assertEquals(3, ((JTabbedPane) pane.getComponent(0)).getTabCount());
    }

    private static JTable sortableTable(TableSorter sorter) {
        JTable table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        table.getTableHeader().setSize(100, 20);
        table.getColumnModel().getColumn(0).setWidth(100);
        return table;
    }

    private static void clickHeader(JTable table) {
        MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 10, 5, 1, false, MouseEvent.BUTTON1);
        for (MouseListener l : table.getTableHeader().getMouseListeners()) l.mouseClicked(click);
    }
}

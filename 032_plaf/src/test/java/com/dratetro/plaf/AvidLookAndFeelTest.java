package com.dratetro.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.*;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ComponentUI;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class AvidLookAndFeelTest {

    @After
    public void restore() throws Exception {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }

    @Test
    public void everySwingComponentGetsItsUI() throws Exception {
        // the look and feel sets the toolkit's dynamic layout, which needs a display
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
        assertEquals("Avid", UIManager.getLookAndFeel().getID());
        JComponent[] components = { new JButton("b"), new JToggleButton(), new JCheckBox(), new JRadioButton(),
            new JComboBox(), new JTree(), new JTable(new Object[][] { { "x" } }, new Object[] { "a" }).getTableHeader(),
            new JTabbedPane(), new JScrollBar(), new JSplitPane(), new JToolBar(), new JSlider(), new JList(),
            new JTextField(), new JMenuBar(), new JProgressBar(), new JSpinner(), new JTextArea(), new JLabel(),
            new JScrollPane(), new JPopupMenu(), new JMenu(), new JMenuItem(), new JSeparator(), new JRootPane(),
            new JInternalFrame(), new JOptionPane(), new JDesktopPane(), new JToolTip(), new JEditorPane() };
        for (JComponent c : components) {
            ComponentUI ui = UIManager.getUI(c);
            assertNotNull(c.getClass().getName(), ui);
        }
        assertTrue(UIManager.getUI(new JButton()) instanceof AvidButtonUI);
        assertTrue(UIManager.getUI(new JRootPane()) instanceof AvidRootPaneUI);
        assertNotNull(UIManager.getIcon("Tree.collapsedIcon"));

        // buttons on a tool bar get the tool bar borders
        JToolBar bar = new JToolBar();
        bar.setRollover(true);
        JButton button = new JButton("t");
        bar.add(button);
        CompoundBorder border = (CompoundBorder) button.getBorder();
        assertTrue(border.getOutsideBorder() instanceof AvidBorders.ToolBarBorder);
        assertTrue(border.getInsideBorder() instanceof AvidBorders.ToolBarMarginBorder);
    }
}

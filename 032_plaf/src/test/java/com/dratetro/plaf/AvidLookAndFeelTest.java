package com.dratetro.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.*;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ComponentUI;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import com.dratetro.plaf.border.GradientBackgroundBorder;
import com.dratetro.plaf.border.ShadedTextureBorder;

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

    @Test
    public void serverChooserComboReachesTheFirstEntryAndTabsWithoutComponentLayOut() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
        JComboBox box = new JComboBox(new Object[] { "a", "b", "c" });
        box.putClientProperty(AvidComboBoxUI.SERVER_CHOOSER_MODE_PROPERTY, Boolean.TRUE);
        box.setSelectedIndex(1);
        AvidComboBoxUI ui = (AvidComboBoxUI) box.getUI();
        ui.selectPreviousPossibleValue();
        assertEquals(0, ((javax.swing.plaf.basic.ComboPopup) ui.getAccessibleChild(box, 0)).getList().getSelectedIndex());

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("a", null);
        assertTrue(tabs.getPreferredSize().width > 0);
    }

    @Test
    public void bordersPaintAtTheirOffsetAndLeaveTheGraphicsUntranslated() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame();
        JPanel panel = new JPanel();
        frame.add(panel);
        frame.pack();
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        new GradientBackgroundBorder(SwingConstants.VERTICAL, Color.RED, Color.BLUE).paintBorder(panel, g, 5, 5, 10, 10);
        assertEquals(0, g.getTransform().getTranslateX(), 0);
        new ShadedTextureBorder(Color.GREEN).paintBorder(panel, g, 30, 30, 30, 30);
        assertEquals(0, img.getRGB(20, 20) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(45, 45) & 0xffffff);
        frame.dispose();
    }
}

package com.dratetro.workgroup.ui.components;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.Test;

/** A look and feel or theme that fails to load is logged with the bundle's message, not the raw key. */
public class LookAndFeelMenuTest {

    @Test
    public void failedLoadsAreLoggedWithTheirMessages() {
        final List<String> logged = new ArrayList<String>();
        Logger logger = Logger.getLogger("com.dratetro.workgroup.ui.components.X");
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                logged.add(new SimpleFormatter().formatMessage(r));
            }
            public void flush() {
            }
            public void close() {
            }
        };
        logger.addHandler(handler);
        UIManager.installLookAndFeel("Missing", "com.dratetro.no.such.LookAndFeel");
        JMenu menu = LookAndFeelMenu.getLookAndFeelMenu("Look", 'L', new JPanel());
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && "Missing".equals(menu.getItem(i).getText()))
                menu.getItem(i).doClick();
        JMenu themes = (JMenu) menu.getItem(0);
        for (int i = 0; i < themes.getItemCount(); i++)
            if ("Avid".equals(themes.getItem(i).getText()))
                themes.getItem(i).doClick();
        logger.removeHandler(handler);
        assertEquals("[Could not load the selected look and feel, Could not load the selected theme]", logged.toString());
    }
}

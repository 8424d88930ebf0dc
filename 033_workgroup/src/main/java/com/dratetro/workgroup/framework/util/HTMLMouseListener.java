/*
 * Listener that opens a stored URL by handing it to BrowserLaunch.openURL on a left-button click
 * and, when a parent panel is given, shows a hand cursor while the pointer is over the component
 * and restores the default cursor on exit. The URL can be swapped with setURL between clicks.
 */
package com.dratetro.workgroup.framework.util;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class HTMLMouseListener implements MouseListener {

    private final JPanel m_parent;
    private String m_htmlURL =  null;

    public HTMLMouseListener(JPanel parent, String url) {
        m_parent = parent;
        m_htmlURL = url;
    }

    /**
     * With no parent panel the cursor never changes, and only clicks have an effect.
     */
    public HTMLMouseListener(String url) {
        m_parent = null;
        m_htmlURL = url;
    }

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {
        changeToHandCursor();
    }

    public void mouseClicked(MouseEvent e) {
        mouseClick(e);
    }

    public void mouseExited(MouseEvent e) {
        changeToDefaultCursor();
    }

    private void changeToHandCursor() {
        if (m_parent != null) {
            m_parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    private void changeToDefaultCursor() {
        if (m_parent != null) {
            m_parent.setCursor(Cursor.getDefaultCursor());
        }
    }

    private void mouseClick(MouseEvent e) {
        // Only BUTTON1 opens the URL; other buttons are ignored.
        if (e.getButton() == MouseEvent.BUTTON1) {
            BrowserLaunch.openURL(m_htmlURL);
        }
    }

    public String getURL() {
        return m_htmlURL;
    }

    public void setURL(String newURL) {
        m_htmlURL = newURL;
    }
}

package com.dratetro.plaf;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The Avid combo box UI.
 */
public class AvidComboBoxUI
    extends BasicComboBoxUI {

    /**
     * The Client Property Key that controls whether this ComboBox is being used
     * as the Server Chooser widget. This mode is indicated by the application
     * setting the key to Boolean.TRUE. In this mode, the arrow keys skip
     * entries that are components.
     */
    public static final String SERVER_CHOOSER_MODE_PROPERTY =
        "JComboBox.isTableCellEditor";

    /**
     * Only a Boolean client property counts. A missing key or a value of any other type keeps the
     * normal arrow-key behaviour.
     */
    private boolean isInServerChooserMode() {
        final Object mode =
            comboBox.getClientProperty(SERVER_CHOOSER_MODE_PROPERTY);
        if (mode instanceof Boolean) {
            return ((Boolean) mode).booleanValue();
        }
        return false;
    }

    /**
     * Returns an instance of <code>AvidComboBoxUI</code>.
     * 
     * @param aComponent
     *            the combo box
     */
    public static ComponentUI createUI(JComponent aComponent) {
        // A new instance per combo box, because this UI holds per-component state such as the
        // arrow button.
        return new AvidComboBoxUI();
    }

    /**
     * Creates the JButton displayed on the right side of the combo box.
     * 
     * @see BasicComboBoxUI#createArrowButton()
     */
    protected JButton createArrowButton() {

        // Repeated calls on the same UI instance return the same button.
        if (arrowButton == null) {
            arrowButton = new JButton(getIconButtonDown());
            arrowButton.setPressedIcon(getIconButtonDownPressed());
            arrowButton.setFocusable(false);
        }
        return arrowButton;
    }

    protected void selectPreviousPossibleValue() {
        // Scans backwards from just before the current selection. If the scan finds no entry that
        // is not a Component, the selection stays unchanged.
        if (isInServerChooserMode()) {
            // Select the previous value that is not a component
            int i = listBox.getSelectedIndex() - 1;
            int count = comboBox.getModel().getSize();

            // Skip all components
            for (; i >= 0; i--) {
                final Object value = listBox.getModel().getElementAt(i);
                if (!(value instanceof Component)) {
                    listBox.setSelectedIndex(i);
                    listBox.ensureIndexIsVisible(i);
                    comboBox.repaint();
                    return;
                }
            }
        } else {
            super.selectPreviousPossibleValue();
        }
    }

    protected void selectNextPossibleValue() {
        // With no selection the index starts at -1 + 1 = 0. If every later entry is a Component,
        // the selection stays unchanged.
        if (isInServerChooserMode()) {
            // Select the next value that is not a component
            int i = listBox.getSelectedIndex() + 1;
            int count = comboBox.getModel().getSize();
            // Skip all components

            for (; i < count; i++) {
                final Object value = listBox.getModel().getElementAt(i);
                if (!(value instanceof Component)) {
                    listBox.setSelectedIndex(i);
                    listBox.ensureIndexIsVisible(i);
                    comboBox.repaint();
                    return;
                }
            }
        } else {
            super.selectNextPossibleValue();
        }
    }

    /**
     * UIManager returns null when this key holds no Icon.
     */
    private Icon getIconButtonDown() {
        return UIManager.getIcon("AvidComboBox.iconButtonDown");
    }

    private Icon getIconButtonDownPressed() {
        return UIManager.getIcon("AvidComboBox.iconButtonDownPressed");
    }

}
/* eof */

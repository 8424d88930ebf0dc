/*
 * Provides check-box UI built on the Alloy check box UI, with one shared instance returned for
 * every check box. Building that instance at class load reads the selected and plain check-box
 * icons from UIManager into static fields. installDefaults then hands those icons to buttons
 * without one.
 */
package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyCheckBoxUI;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class AvidCheckBoxUI
    extends AlloyCheckBoxUI {

    private static Icon SELECTED_ICON;
    private static Icon DEFAULT_ICON;
    private final static AvidCheckBoxUI CHECKBOX_UI = new AvidCheckBoxUI();

    public AvidCheckBoxUI() {
        super();
        SELECTED_ICON = UIManager.getIcon("CheckBox.selectedIcon");
        DEFAULT_ICON = UIManager.getIcon("CheckBox.icon");
    }

    public static ComponentUI createUI(final JComponent aComponent) {
        return CHECKBOX_UI;
    }

    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // A button that already has an icon keeps both its own icon and its own selected icon.
        if (b.getIcon() == null) {
            b.setIcon(DEFAULT_ICON);
            b.setSelectedIcon(SELECTED_ICON);
        }
    }

    public void paint(Graphics aGraphics, JComponent c) {
        super.paint(aGraphics, c);
    }

}

// eof

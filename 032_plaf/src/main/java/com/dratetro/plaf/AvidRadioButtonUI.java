/*
 * Installs radio buttons with the Alloy look plus three icons (default, selected, rollover) read
 * from UIManager. createUI hands every button one shared delegate, whose construction during class
 * loading copies those icons into static fields that installDefaults then applies.
 */
package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyRadioButtonUI;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class AvidRadioButtonUI extends AlloyRadioButtonUI {

    private static Icon SELECTED_ICON;
    private static Icon ROLLOVER_ICON;
    private static Icon DEFAULT_ICON;

    private static final AvidRadioButtonUI RADIO_BUTTON_UI = new AvidRadioButtonUI();

    public AvidRadioButtonUI() {
        SELECTED_ICON = UIManager.getIcon("RadioButton.selectedIcon");
        ROLLOVER_ICON = UIManager.getIcon("RadioButton.rolloverIcon");
        DEFAULT_ICON = UIManager.getIcon("RadioButton.icon");
    }

    public static ComponentUI createUI(JComponent c) {
        return RADIO_BUTTON_UI;
    }

    @Override
    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Applied after the superclass defaults, so these icons are the ones left on the button.
        b.setIcon(DEFAULT_ICON);
        b.setSelectedIcon(SELECTED_ICON);
        b.setRolloverIcon(ROLLOVER_ICON);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
    }

}

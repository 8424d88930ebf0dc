package com.dratetro.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Button UI of the project's look and feel. One shared instance serves every button.
 */
public class AvidButtonUI extends MetalButtonUI {

    private final static AvidButtonUI BUTTON_UI = new AvidButtonUI();

    public static ComponentUI createUI(JComponent c) {
        return BUTTON_UI;
    }
}

/*
 * Root-pane delegate that keeps the Alloy root pane behaviour unchanged, creating a new instance
 * per component.
 */
package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyRootPaneUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class AvidRootPaneUI extends AlloyRootPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new AvidRootPaneUI();
    }

}

// Stand-in for com.incors.plaf.alloy.AlloyTabbedPaneUI of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class AlloyTabbedPaneUI extends MetalTabbedPaneUI {
  public static ComponentUI createUI( JComponent c ) {
    return new AlloyTabbedPaneUI();
  }
}

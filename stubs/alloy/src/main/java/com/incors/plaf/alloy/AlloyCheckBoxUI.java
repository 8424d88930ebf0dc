// Stand-in for com.incors.plaf.alloy.AlloyCheckBoxUI of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

public class AlloyCheckBoxUI extends MetalCheckBoxUI {
  private static final AlloyCheckBoxUI UI = new AlloyCheckBoxUI();

  public static ComponentUI createUI( JComponent c ) {
    return UI;
  }
}

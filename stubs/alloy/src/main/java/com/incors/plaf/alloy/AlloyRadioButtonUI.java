// Stand-in for com.incors.plaf.alloy.AlloyRadioButtonUI of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public class AlloyRadioButtonUI extends MetalRadioButtonUI {
  private static final AlloyRadioButtonUI UI = new AlloyRadioButtonUI();

  public static ComponentUI createUI( JComponent c ) {
    return UI;
  }
}

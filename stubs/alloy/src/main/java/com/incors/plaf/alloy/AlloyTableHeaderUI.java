// Stand-in for com.incors.plaf.alloy.AlloyTableHeaderUI of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class AlloyTableHeaderUI extends BasicTableHeaderUI {
  public static ComponentUI createUI( JComponent c ) {
    return new AlloyTableHeaderUI();
  }
}

// Stand-in for com.incors.plaf.alloy.AlloyFontTheme of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

import javax.swing.plaf.FontUIResource;

public interface AlloyFontTheme {
  FontUIResource getControlTextFont();

  FontUIResource getSystemTextFont();

  FontUIResource getUserTextFont();

  FontUIResource getMenuTextFont();

  FontUIResource getWindowTitleFont();

  FontUIResource getSubTextFont();
}

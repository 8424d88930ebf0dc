// Stand-in for com.incors.plaf.alloy.FrameMaximizer of the commercial Alloy look-and-feel library (not served):
// a frame drawn by the look and feel is maximized to the screen's usable area, not over the task bar.
package com.incors.plaf.alloy;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class FrameMaximizer {
  public static void prepare( Frame f ) {
    if( !f.isUndecorated() )
      return;
    GraphicsConfiguration gc = f.getGraphicsConfiguration();
    Rectangle r = gc.getBounds();
    Insets in = Toolkit.getDefaultToolkit().getScreenInsets( gc );
    f.setMaximizedBounds( new Rectangle( r.x + in.left, r.y + in.top,
        r.width - in.left - in.right, r.height - in.top - in.bottom ) );
  }
}

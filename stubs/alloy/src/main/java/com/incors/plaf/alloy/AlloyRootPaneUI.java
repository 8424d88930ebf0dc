// Stand-in for com.incors.plaf.alloy.AlloyRootPaneUI of the commercial Alloy look-and-feel library (not served):
// Metal's root pane (window decoration) plus the resize-edge and resize helpers the Alloy window
// handler uses.
package com.incors.plaf.alloy;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRootPaneUI;

public class AlloyRootPaneUI extends MetalRootPaneUI {
  /** Width of the border band in which a press resizes the window. */
  private static final int EDGE = 5;
  private static final int[] CURSORS = { 0, Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR,
      Cursor.SE_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR,
      Cursor.NW_RESIZE_CURSOR };

  boolean resizing;
  boolean bgPainter = true;
  JComponent titlePane;
  JComponent window;

  public static ComponentUI createUI( JComponent c ) {
    return new AlloyRootPaneUI();
  }

  public void installUI( JComponent c ) {
    super.installUI( c );
    window = c;
  }

  private static boolean decorated( Window w ) {
    return w instanceof RootPaneContainer
        && ( (RootPaneContainer) w ).getRootPane().getWindowDecorationStyle() != JRootPane.NONE;
  }

  static boolean mayMove( Window w ) {
    return decorated( w );
  }

  static boolean mayResize( Window w ) {
    boolean resizable = w instanceof Frame ? ( (Frame) w ).isResizable() : !( w instanceof Dialog ) || ( (Dialog) w ).isResizable();
    return decorated( w ) && resizable;
  }

  /** -1 inside, else 1 (top) to 8 (top left) clockwise. */
  static int getResizeEdge( JComponent c, int x, int y ) {
    boolean top = y < EDGE, bottom = y >= c.getHeight() - EDGE, left = x < EDGE, right = x >= c.getWidth() - EDGE;
    if( top )
      return left ? 8 : right ? 2 : 1;
    if( bottom )
      return left ? 6 : right ? 4 : 5;
    return left ? 7 : right ? 3 : -1;
  }

  static int getCursor( int edge ) {
    return edge < 1 || edge > 8 ? 0 : CURSORS[edge];
  }

  /** Moves the top and left edges and the bottom and right edges by the given amounts. */
  void resize( Window w, int top, int left, int bottom, int right ) {
    w.setBounds( w.getX() + left, w.getY() + top, w.getWidth() - left + right, w.getHeight() - top + bottom );
  }
}

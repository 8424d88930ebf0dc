// Stand-in for com.incors.plaf.alloy.AlloySliderUI of the commercial Alloy look-and-feel library (not served):
// a Metal slider that remembers which slider the mouse is over.
package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

public class AlloySliderUI extends MetalSliderUI {
  private static Component rolloverComponent;
  private final MouseAdapter rolloverListener = new MouseAdapter() {
    public void mouseEntered( MouseEvent e ) {
      rolloverComponent = e.getComponent();
      e.getComponent().repaint();
    }

    public void mouseExited( MouseEvent e ) {
      if( rolloverComponent == e.getComponent() )
        rolloverComponent = null;
      e.getComponent().repaint();
    }
  };

  public static ComponentUI createUI( JComponent c ) {
    return new AlloySliderUI();
  }

  public static boolean isRolloverComponent( Component c ) {
    return c != null && c == rolloverComponent;
  }

  protected void installListeners( JSlider s ) {
    super.installListeners( s );
    s.addMouseListener( rolloverListener );
  }

  protected void uninstallListeners( JSlider s ) {
    super.uninstallListeners( s );
    s.removeMouseListener( rolloverListener );
  }
}

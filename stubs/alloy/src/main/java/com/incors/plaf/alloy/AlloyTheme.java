// Stand-in for com.incors.plaf.alloy.AlloyTheme of the commercial Alloy look-and-feel library (not served):
// the colours and fonts of the look and feel, handed to Swing's Metal theme machinery.
package com.incors.plaf.alloy;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class AlloyTheme extends DefaultMetalTheme {
  protected final ColorUIResource contrast, standard, arrowButton, frame, desktop, selection, rollover, highlight;
  protected final AlloyFontTheme fontTheme;

  public AlloyTheme( Color contrast, Color standard, Color arrowButton, Color frame, Color desktop,
                     Color selection, Color rollover, Color highlight, AlloyFontTheme fontTheme ) {
    this.contrast = new ColorUIResource( contrast );
    this.standard = new ColorUIResource( standard );
    this.arrowButton = new ColorUIResource( arrowButton );
    this.frame = new ColorUIResource( frame );
    this.desktop = new ColorUIResource( desktop );
    this.selection = new ColorUIResource( selection );
    this.rollover = new ColorUIResource( rollover );
    this.highlight = new ColorUIResource( highlight );
    this.fontTheme = fontTheme;
  }

  public String getName() {
    return "Alloy";
  }

  protected ColorUIResource getPrimary1() {
    return highlight;
  }

  protected ColorUIResource getPrimary2() {
    return selection;
  }

  protected ColorUIResource getPrimary3() {
    return rollover;
  }

  protected ColorUIResource getSecondary1() {
    return new ColorUIResource( contrast.darker().darker() );
  }

  protected ColorUIResource getSecondary2() {
    return new ColorUIResource( contrast.darker() );
  }

  protected ColorUIResource getSecondary3() {
    return standard;
  }

  public ColorUIResource getDesktopColor() {
    return desktop;
  }

  public ColorUIResource getTextHighlightColor() {
    return selection;
  }

  public ColorUIResource getWindowTitleBackground() {
    return frame;
  }

  public FontUIResource getControlTextFont() {
    return fontTheme == null ? super.getControlTextFont() : fontTheme.getControlTextFont();
  }

  public FontUIResource getSystemTextFont() {
    return fontTheme == null ? super.getSystemTextFont() : fontTheme.getSystemTextFont();
  }

  public FontUIResource getUserTextFont() {
    return fontTheme == null ? super.getUserTextFont() : fontTheme.getUserTextFont();
  }

  public FontUIResource getMenuTextFont() {
    return fontTheme == null ? super.getMenuTextFont() : fontTheme.getMenuTextFont();
  }

  public FontUIResource getWindowTitleFont() {
    return fontTheme == null ? super.getWindowTitleFont() : fontTheme.getWindowTitleFont();
  }

  public FontUIResource getSubTextFont() {
    return fontTheme == null ? super.getSubTextFont() : fontTheme.getSubTextFont();
  }
}

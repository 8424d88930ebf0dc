// Stand-in for com.incors.plaf.alloy.themes.custom.Theme of the commercial Alloy look-and-feel library (not served):
// a theme built from eight colours, with the colour sets of buttons, scroll bars, tabs and tool bars.
package com.incors.plaf.alloy.themes.custom;

import java.awt.Color;

import com.incors.plaf.GradientColors;
import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.AlloyTheme;

public class Theme extends AlloyTheme {
  public Theme( Color contrast, Color standard, Color arrowButton, Color frame, Color desktop,
                Color selection, Color rollover, Color highlight, AlloyFontTheme fontTheme ) {
    super( contrast, standard, arrowButton, frame, desktop, selection, rollover, highlight, fontTheme );
  }

  public static GradientColors getButtonColors( Theme t ) {
    return new GradientColors( t.standard );
  }

  public static GradientColors getButtonBorderColors( Theme t ) {
    return new GradientColors( t.contrast );
  }

  public static GradientColors getScrollBarColors( Theme t ) {
    return new GradientColors( t.arrowButton );
  }

  public static GradientColors getScrollBarBaseColors( Theme t ) {
    return new GradientColors( t.standard );
  }

  public static GradientColors getScrollBarBorderColors( Theme t ) {
    return new GradientColors( t.contrast );
  }

  public static GradientColors getTabColors( Theme t ) {
    return new GradientColors( t.standard );
  }

  public static GradientColors getTabBaseColors( Theme t ) {
    return new GradientColors( t.standard );
  }

  public static GradientColors getTabBorderColors( Theme t ) {
    return new GradientColors( t.contrast );
  }

  public static GradientColors getToolBarColors( Theme t ) {
    return new GradientColors( t.standard );
  }

  public static GradientColors getToolBarBaseColors( Theme t ) {
    return new GradientColors( t.standard );
  }

  public static GradientColors getToolBarBorderColors( Theme t ) {
    return new GradientColors( t.contrast );
  }
}

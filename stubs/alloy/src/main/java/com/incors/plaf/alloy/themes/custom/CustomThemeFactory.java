// Stand-in for com.incors.plaf.alloy.themes.custom.CustomThemeFactory of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy.themes.custom;

import java.awt.Color;

import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.AlloyTheme;

public class CustomThemeFactory {
  public static AlloyTheme createTheme( Color contrast, Color standard, Color arrowButton, Color frame, Color desktop,
                                        Color selection, Color rollover, Color highlight, AlloyFontTheme fontTheme ) {
    return new Theme( contrast, standard, arrowButton, frame, desktop, selection, rollover, highlight, fontTheme );
  }
}

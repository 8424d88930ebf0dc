// Stand-in for com.incors.plaf.GradientColors of the commercial Alloy look-and-feel library (not served):
// the colours of one kind of control, each state starting as the given colour.
package com.incors.plaf;

import java.awt.Color;

public class GradientColors {
  protected Color normalColor;
  protected Color pressedColor;
  protected Color rolloverColor;
  protected Color borderColor;
  protected final Color backgroundColor;

  public GradientColors( Color color ) {
    backgroundColor = color;
    normalColor = color;
    pressedColor = color.darker();
    rolloverColor = color.brighter();
    borderColor = color.darker().darker();
  }

  public Color getPrimaryColor() {
    return normalColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public Color getBorderColor() {
    return borderColor;
  }
}

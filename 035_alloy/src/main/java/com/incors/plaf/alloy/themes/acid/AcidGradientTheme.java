/*
 * Builds the gradient resource used as the Acid accent color. Its plain color is the wrapped
 * theme's base color, and it holds three gradients that each pair that base color with a fixed
 * list of colors and stop positions from 0 to 1. The alternate color is copied from the wrapped
 * theme too.
 */
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.alloy.AlloyUtils;
import com.incors.plaf.GradientResource;
import com.incors.plaf.ColorStops;
import com.incors.plaf.GradientColorUIResource;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

class AcidGradientTheme extends GradientColorUIResource {
  private final AcidColorTheme owner;

  public AcidGradientTheme(AcidColorTheme owner) {
    super(AcidColorTheme.getBaseTheme(owner).getBaseColor());
    this.owner=owner;

	ColorUIResource base = AcidColorTheme.getBaseTheme(owner).getBaseColor();

    // Each colors array has one entry per stop position: five here and four for the two later
    // gradients.
    float[] stops = new float[] {0f,0.1f,0.35f,0.55f,1f};
    Color[] from = new Color[] {new Color(224, 223, 215), new Color(187, 204, 170), new Color(145, 155, 115), new Color(150, 160, 95), new Color(215, 240, 143)};
	this.primaryGradient = new GradientResource(base, new ColorStops(from, stops));

    stops = new float[] {0f,0.35f,0.55f,1f}; from = new Color[] {new Color(188, 209, 133), new Color(154, 166, 95), new Color(154, 166, 95), new Color(190, 205, 135)};
	this.secondaryGradient = new GradientResource(base, new ColorStops(from, stops));

    // Two stops share position 0.45 but carry different colors.
    stops = new float[] {0f,0.45f,0.45f,1f}; from = new Color[] {new Color(215, 240, 163), new Color(155, 165, 120), new Color(160, 170, 105), new Color(223, 248, 140)};
	this.tertiaryGradient = new GradientResource(base, new ColorStops(from, stops));

    this.alternateColor=AcidColorTheme.getBaseTheme(owner).getAlternateColor();
    if (AcidColorTheme.tracing)
      AlloyUtils.counter++;
  }
}

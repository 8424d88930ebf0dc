/*
 * Builds the button color set from the theme's primary button color: normal, pressed and rollover
 * each become a GradientColor over three shades derived from that one base, and the border comes
 * from the theme's button border colors.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.Gradient;
import com.incors.plaf.GradientColor;
import com.incors.plaf.GradientColors;
import com.incors.plaf.alloy.util.ColorUtils;

import java.awt.Color;

class ButtonGradientTheme extends GradientColors
{
    private final Theme theme;

    public ButtonGradientTheme(Theme theme)
    {
        super(Theme.getButtonColors(theme).getPrimaryColor());
        this.theme = theme;
        Color base = normalColor;
        Color light = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.15F);
        Color dark = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, -0.1F, 0.0F, -0.15F);
        Color lighter = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2F);
        Gradient normalGradient = new Gradient(new Color[] {
            base, light, dark
        }, new float[] {
            0.0F, 0.2F, 1.0F
        });
        normalColor = new GradientColor(base, normalGradient);
        // Pressed mirrors the normal gradient: dark and base swap ends, and the light stop moves
        // from 0.2 to 0.8.
        Gradient pressedGradient = new Gradient(new Color[] {
            dark, light, base
        }, new float[] {
            0.0F, 0.8F, 1.0F
        });
        pressedColor = new GradientColor(base, pressedGradient);
        borderColor = Theme.getButtonBorderColors(theme).getBorderColor();
        // Rollover keeps the normal stop layout and swaps only the middle color for lighter (0.2
        // instead of 0.15 on the sixth adjust argument).
        Gradient rolloverGradient = new Gradient(new Color[] {
            base, lighter, dark
        }, new float[] {
            0.0F, 0.2F, 1.0F
        });
        rolloverColor = new GradientColor(base, rolloverGradient);
    }
}

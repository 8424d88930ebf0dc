/*
 * Builds the scroll bar color set: the superclass gets the scroll-bar base background, while the
 * gradients start from the scroll-bar primary color adjusted by 0.6 on the sixth argument. Normal,
 * rollover and pressed each get five stops made by blendWithWhite from a base and dark pair, and
 * the border comes from the scroll-bar border colors.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.Gradient;
import com.incors.plaf.GradientColor;
import com.incors.plaf.GradientColors;
import com.incors.plaf.alloy.util.ColorUtils;

import java.awt.Color;

class ScrollBarGradientTheme extends GradientColors
{
    private final Theme theme;

    public ScrollBarGradientTheme(Theme theme)
    {
        super(Theme.getScrollBarBaseColors(theme).getBackgroundColor());
        this.theme = theme;
        Color base = ColorUtils.adjust(Theme.getScrollBarColors(theme).getPrimaryColor(), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.6F);
        Color dark = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, -0.5F, 0.0F, -0.3F);
        // Each stop is a mix weight then a white weight; stop1 (0, 70) uses mix weight 0 and white
        // weight 255 * 70 / 100 = 178.
        Color stop1 = blendWithWhite(base, dark, 0, 70);
        Color stop2 = blendWithWhite(base, dark, 10, 80);
        Color stop3 = blendWithWhite(base, dark, 35, 20);
        Color stop4 = blendWithWhite(base, dark, 35, 0);
        Color stop5 = blendWithWhite(base, dark, 100, 0);
        // stop3 and stop4 share position 0.45 and differ only in white (20 vs 0); the last stop
        // sits at 0.9, not 1.0.
        Gradient normalGradient = new Gradient(new Color[] {
            stop1, stop2, stop3, stop4, stop5
        }, new float[] {
            0.0F, 0.1F, 0.45F, 0.45F, 0.9F
        });
        normalColor = new GradientColor(base, normalGradient);
        // Rollover moves the base a further 0.05 on the sixth argument, darkens with -0.3 instead
        // of -0.5 on the fourth, and raises the mix percentages.
        Color rolloverBase = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.05F);
        Color rolloverDark = ColorUtils.adjust(rolloverBase, 0.0F, 0.0F, 0.0F, -0.3F, 0.0F, -0.3F);
        Color rolloverStop1 = blendWithWhite(rolloverBase, rolloverDark, 10, 70);
        Color rolloverStop2 = blendWithWhite(rolloverBase, rolloverDark, 25, 80);
        Color rolloverStop3 = blendWithWhite(rolloverBase, rolloverDark, 50, 20);
        Color rolloverStop4 = blendWithWhite(rolloverBase, rolloverDark, 50, 0);
        Color rolloverStop5 = blendWithWhite(rolloverBase, rolloverDark, 100, 0);
        Gradient rolloverGradient = new Gradient(new Color[] {
            rolloverStop1, rolloverStop2, rolloverStop3, rolloverStop4, rolloverStop5
        }, new float[] {
            0.0F, 0.1F, 0.45F, 0.45F, 0.9F
        });
        rolloverColor = new GradientColor(rolloverBase, rolloverGradient);
        // Pressed reuses the normal base and dark, moves the shared stop to 0.3, ends at 1.0 and
        // caps the mix at 90.
        Color pressedStop1 = blendWithWhite(base, dark, 0, 70);
        Color pressedStop2 = blendWithWhite(base, dark, 10, 50);
        Color pressedStop3 = blendWithWhite(base, dark, 30, 20);
        Color pressedStop4 = blendWithWhite(base, dark, 30, 0);
        Color pressedStop5 = blendWithWhite(base, dark, 90, 0);
        Gradient pressedGradient = new Gradient(new Color[] {
            pressedStop1, pressedStop2, pressedStop3, pressedStop4, pressedStop5
        }, new float[] {
            0.0F, 0.1F, 0.3F, 0.3F, 1.0F
        });
        pressedColor = new GradientColor(base, pressedGradient);
        borderColor = Theme.getScrollBarBorderColors(theme).getBorderColor();
    }

    // Mixes the two colors by the first percentage, then blends the result with white by the second.
    private Color blendWithWhite(Color first, Color second, int blendPercent, int whitePercent)
    {
        // The weight uses int division and truncates, so 35 gives 89 and 100 gives 255.
        Color mixed = ColorUtils.blend(first, second, (255 * blendPercent) / 100);
        return ColorUtils.blend(Color.white, mixed, (255 * whitePercent) / 100);
    }
}

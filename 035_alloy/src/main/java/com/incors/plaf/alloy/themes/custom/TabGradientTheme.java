/*
 * Builds normal and rollover gradient colors for tabs from the tab background adjusted by 0.6 on
 * the sixth argument, and takes the border from the tab border colors. Each gradient has five
 * stops that blendWithWhite makes from a base and dark pair; the superclass gets the tab base
 * background.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.Gradient;
import com.incors.plaf.GradientColor;
import com.incors.plaf.GradientColors;
import com.incors.plaf.alloy.util.ColorUtils;

import java.awt.Color;

class TabGradientTheme extends GradientColors
{
    private final Theme theme;

    public TabGradientTheme(Theme theme)
    {
        super(Theme.getTabBaseColors(theme).getBackgroundColor());
        this.theme = theme;
        Color base = ColorUtils.adjust(Theme.getTabColors(theme).getBackgroundColor(), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.6F);
        Color dark = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, -0.4F, 0.0F, -0.3F);
        // Stop weights run from (100, 20) to (0, 70), the toolbar stops reversed, and positions 0,
        // 0.65, 0.65, 0.9, 1.0 mirror the toolbar's as 1 - p.
        Color stop1 = blendWithWhite(base, dark, 100, 20);
        Color stop2 = blendWithWhite(base, dark, 40, 0);
        Color stop3 = blendWithWhite(base, dark, 35, 40);
        Color stop4 = blendWithWhite(base, dark, 10, 75);
        Color stop5 = blendWithWhite(base, dark, 0, 70);
        // The two stops at 0.65 differ in mix (40 vs 35) and white (0 vs 40).
        Gradient normalGradient = new Gradient(new Color[] {
            stop1, stop2, stop3, stop4, stop5
        }, new float[] {
            0.0F, 0.65F, 0.65F, 0.9F, 1.0F
        });
        normalColor = new GradientColor(base, normalGradient);
        Color rolloverBase = ColorUtils.adjust(base, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.05F);
        // Unlike the normal dark, rolloverDark changes only the sixth argument and leaves the
        // fourth as in rolloverBase.
        Color rolloverDark = ColorUtils.adjust(rolloverBase, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3F);
        Color rolloverStop1 = blendWithWhite(rolloverBase, rolloverDark, 100, 20);
        Color rolloverStop2 = blendWithWhite(rolloverBase, rolloverDark, 55, 0);
        Color rolloverStop3 = blendWithWhite(rolloverBase, rolloverDark, 45, 30);
        // The rollover stops keep the normal positions but raise the middle mixes to 55 and 45 and
        // shift the white weights.
        Color rolloverStop4 = blendWithWhite(rolloverBase, rolloverDark, 10, 70);
        Color rolloverStop5 = blendWithWhite(rolloverBase, rolloverDark, 0, 65);
        Gradient rolloverGradient = new Gradient(new Color[] {
            rolloverStop1, rolloverStop2, rolloverStop3, rolloverStop4, rolloverStop5
        }, new float[] {
            0.0F, 0.65F, 0.65F, 0.9F, 1.0F
        });
        rolloverColor = new GradientColor(rolloverBase, rolloverGradient);
        borderColor = Theme.getTabBorderColors(theme).getBorderColor();
    }

    // Mixes the two colors by the first percentage, then blends the result with white by the second.
    private Color blendWithWhite(Color first, Color second, int blendPercent, int whitePercent)
    {
        // Integer weights: 45 gives 114, 55 gives 140.
        Color mixed = ColorUtils.blend(first, second, (255 * blendPercent) / 100);
        return ColorUtils.blend(Color.white, mixed, (255 * whitePercent) / 100);
    }
}

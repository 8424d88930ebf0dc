package com.dratetro.plaf;

import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.metal.MetalBorders;

/**
 * Borders of the project's look and feel.
 */
public class AvidBorders {

    /**
     * Border of a tool bar button: drawn while the mouse is over the button or it is pressed.
     */
    public static class ToolBarBorder extends MetalBorders.RolloverButtonBorder {
    }

    /**
     * Inner border of a tool bar button: the button's margin.
     */
    public static class ToolBarMarginBorder extends BasicBorders.MarginBorder {
    }
}

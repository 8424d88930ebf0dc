/*
 * Basic tool bar delegate that gives tool bar buttons the same border whether rollover is on or
 * off: an AvidBorders.ToolBarBorder outside an AvidBorders.ToolBarMarginBorder, with each call
 * building a fresh compound.
 */
package com.dratetro.plaf;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

public class AvidToolBarUI extends BasicToolBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new AvidToolBarUI();
    }

    @Override
    protected Border createRolloverBorder() {
        // Wrapped as a UIResource so a later look-and-feel switch may replace it.
        return new BorderUIResource.CompoundBorderUIResource(new AvidBorders.ToolBarBorder(), new AvidBorders.ToolBarMarginBorder());
    }

    @Override
    protected Border createNonRolloverBorder() {
        return new BorderUIResource.CompoundBorderUIResource(new AvidBorders.ToolBarBorder(), new AvidBorders.ToolBarMarginBorder());
    }
}

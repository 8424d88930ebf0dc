/*
 * Alloy table header delegate that hands sizing and filler painting to a TableHeaderPatch built
 * for the header in createUI, so each header gets its own delegate and patch.
 */
package com.dratetro.plaf;

import com.incors.plaf.alloy.AlloyTableHeaderUI;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.JTableHeader;

public class AvidTableHeaderUI extends AlloyTableHeaderUI {

    public AvidTableHeaderUI(JTableHeader header) {
        super();
        patch = new TableHeaderPatch(header);
    }

    public static ComponentUI createUI(JComponent comp) {
        if (!(comp instanceof JTableHeader)) {
            throw new IllegalArgumentException("comp must be a JTableHeader");
        }
        return new AvidTableHeaderUI((JTableHeader) comp);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        Dimension size = super.getPreferredSize(c);
        // The patch may widen the computed size to the enclosing viewport's width.
        return patch.getPreferredSize(size);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        // The filler is painted after the columns, to the right of the last one.
        patch.paintFillerColumn(g, rendererPane);
    }

    private TableHeaderPatch patch;
}

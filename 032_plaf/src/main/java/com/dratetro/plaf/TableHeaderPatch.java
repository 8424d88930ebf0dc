/*
 * Fills the blank strip of a table header to the right of its last column. getPreferredSize widens
 * the header to its viewport's width. paintFillerColumn, called after normal header painting, uses
 * getColumnX to find where the clipped columns end and paints one empty renderer cell from there
 * to the preferred width.
 */
package com.dratetro.plaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableHeaderPatch {
    private JTableHeader header;
    private TableCellRenderer renderer;

    public TableHeaderPatch(JTableHeader header) {
        // With a DefaultHeaderRenderer, the filler takes the header's colours, font and cell
        // border.
        this(header, new DefaultHeaderRenderer());
    }

    public TableHeaderPatch(JTableHeader header, TableCellRenderer renderer) {
        if (header == null)
            throw new NullPointerException("header");
        if (renderer == null)
            throw new NullPointerException("renderer");
        this.header = header;
        this.renderer = renderer;
    }

    public JTableHeader getHeader() {
        return header;
    }

    public void paintFillerColumn(Graphics graphics, CellRendererPane rendererPane) {
        // With no table there is nothing to pass the renderer, so painting is skipped before the
        // argument checks run.
        if (header.getTable() == null)
            return;
        if (graphics == null)
            throw new NullPointerException("graphics");
        if (rendererPane == null)
            throw new NullPointerException("rendererPane");

        // The preferred width is used rather than the current width so that the filler reaches the
        // viewport edge: columns ending at 130 in a 400-wide viewport give a 270-wide filler.
        Dimension size = header.getPreferredSize();
        // Paint heading to the right of the last column header
        int x = getColumnX(graphics);
        Rectangle bounds = new Rectangle(x, 0, size.width - x, header.getHeight());
        Component comp =
                renderer.getTableCellRendererComponent(header.getTable(), "", false, false, 0, 0);
        // paint with the validate flag set
        rendererPane.paintComponent(graphics, comp, header, bounds.x, bounds.y, bounds.width, bounds.height, true);
    }

    /**
     * Starts at the left edge of the header rect of the first clipped column and steps across each
     * column through the last clipped one.
     */
    protected int getColumnX(Graphics graphics) {
        TableColumnModel cm = header.getColumnModel();
        int column;
        int columnMargin = cm.getColumnMargin();
        Rectangle clip = graphics.getClipBounds();
        Point left = clip.getLocation();
        Point right = new Point();
        right.x = clip.x + clip.width - 1;
        right.y = clip.y;

        // In right-to-left order the first column sits at the right, so the clip's end points
        // swap.
        int cMin = header.columnAtPoint(isLeftToRight() ? left : right);
        int cMax = header.columnAtPoint(isLeftToRight() ? right : left);
        // This should never happen.
        if (cMin == -1) {
            cMin = 0;
        }
        // If the table does not have enough columns to fill the view we'll get
        // -1.
        // Replace this with the index of the last column.
        if (cMax == -1) {
            // A clip reaching past the last of three columns gives -1, which is replaced by 2.
            cMax = cm.getColumnCount() - 1;
        }

        TableColumn aColumn;
        Rectangle cellRect = header.getHeaderRect(cMin);

        if (isLeftToRight()) {
            // Adding each width from cMin to cMax yields cMax's right edge: widths 50 and 80 from
            // x=0 return 130.
            for (column = cMin; column <= cMax; column++) {
                aColumn = cm.getColumn(column);
                int columnWidth = aColumn.getWidth();
                cellRect.width = columnWidth - columnMargin;
                cellRect.x += columnWidth;
            }
        } else {
            aColumn = cm.getColumn(cMin);
            // Stepping left by each later column's width yields cMax's left edge.
            for (column = cMin + 1; column <= cMax; column++) {
                aColumn = cm.getColumn(column);
                int columnWidth = aColumn.getWidth();
                cellRect.width = columnWidth - columnMargin;
                cellRect.x -= columnWidth;
            }
        }
        return cellRect.x;
    }

    private boolean isLeftToRight() {
        return header.getComponentOrientation().isLeftToRight();
    }

    public Dimension getPreferredSize(Dimension size) {
        // Widen the header to at least the width of its viewport
        if (header.getParent() instanceof JViewport) {
            Component p = header.getParent();
            // Mutates and returns the caller's Dimension: a 130-wide size inside a 400-wide
            // viewport becomes 400.
            if (p.getWidth() > size.width)
                size.width = p.getWidth();
        }
        return size;
    }

    /**
     * One panel is reconfigured and returned on every call.
     */
    static class DefaultHeaderRenderer extends JPanel implements TableCellRenderer {
        public DefaultHeaderRenderer() {
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
        }
    }
}

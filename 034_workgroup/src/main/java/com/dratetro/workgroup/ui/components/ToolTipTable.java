/*
 * A JTable whose tooltip comes from the renderer component under the mouse. When a label renderer
 * is wider than its column, the cell's full text is shown instead. The logic lives in a static
 * method that takes any JTable, and the instance override only delegates to it with itself.
 */
package com.dratetro.workgroup.ui.components;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ToolTipTable extends JTable
{
	/** Flag to help with serialisation of this class. */
	private static final long serialVersionUID = 1L;

	/*
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	public String getToolTipText(MouseEvent p_event)
    {
        return getTableToolTipText(this, p_event);
    }


    public static String getTableToolTipText(JTable p_table, MouseEvent p_event)
    {
        String strTip = null;
        Point pt = p_event.getPoint();
        int iCol = p_table.columnAtPoint(pt);
        int iRow = p_table.rowAtPoint(pt);

        // columnAtPoint and rowAtPoint return -1 outside any cell, and only the table's own
        // tooltip is used then.
        if ((iCol != -1) && (iRow != -1))
        {
        	TableCellRenderer renderer = p_table.getCellRenderer(iRow, iCol);
        	Component compRenderer = p_table.prepareRenderer(renderer, iRow, iCol);

        	if (compRenderer instanceof JComponent)
        	{
        		Rectangle rectCellBounds = p_table.getCellRect(iRow, iCol, false);
        		// The renderer expects local coordinates, so the point is shifted into the cell:
        		// for example, (130, 45) in a cell at (100, 32) becomes (30, 13).
        		pt.translate(-rectCellBounds.x, -rectCellBounds.y);
        		MouseEvent event = new MouseEvent(compRenderer, p_event.getID(), p_event.getWhen(), p_event.getModifiers(),
        				pt.x, pt.y, p_event.getClickCount(), p_event.isPopupTrigger());
        		strTip = ((JComponent) compRenderer).getToolTipText(event);
        	}
        	
        	//--
        	// Default to check for the text sliced off case.
        	//--
        	if (strTip == null)
        	{
        		TableColumn column = p_table.getColumnModel().getColumn(iCol);
        		
        		// Text counts as cut off when the preferred width exceeds the column width; for
        		// example, a 140-pixel label in a 100-pixel column yields its text.
        		if ((compRenderer.getPreferredSize().width > column.getWidth()) &&
        			(compRenderer instanceof JLabel))
        		{
        			strTip = ((JLabel) compRenderer).getText();
        		}
        	}
        }

        // Default to component toolTip if nothing else.
        if (strTip == null)
        {
            // Falls back to the table's own tooltip, which may be null.
            strTip = p_table.getToolTipText();
        }

        return strTip;

    }

}

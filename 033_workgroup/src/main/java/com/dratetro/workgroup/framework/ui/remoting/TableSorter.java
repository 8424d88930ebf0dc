package com.dratetro.workgroup.framework.ui.remoting;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column, ascending; a second click on the same column sorts descending and a
 * third restores the model order.
 */
public class TableSorter extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    private final TableModel m_model;
    private JTableHeader m_header;
    private int m_sortColumn = -1;
    private int m_direction = 0;
    private Integer[] m_viewToModel;
    private int[] m_modelToView;

    private final MouseAdapter m_headerListener = new MouseAdapter()
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            int column = m_header.columnAtPoint(e.getPoint());
            if (column < 0) return;
            column = m_header.getTable().convertColumnIndexToModel(column);
            if (column != m_sortColumn) { m_sortColumn = column; m_direction = 1; }
            else if (m_direction == 1) m_direction = -1;
            else { m_sortColumn = -1; m_direction = 0; }
            sortChanged();
        }
    };

    public TableSorter(TableModel model)
    {
        m_model = model;
        m_model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                m_viewToModel = null;
                m_modelToView = null;
                if (m_sortColumn < 0 && e.getFirstRow() != TableModelEvent.HEADER_ROW)
                    fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
                else
                    fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW ? new TableModelEvent(TableSorter.this, TableModelEvent.HEADER_ROW) : new TableModelEvent(TableSorter.this));
            }
        });
    }

    public void setTableHeader(JTableHeader header)
    {
        if (m_header != null) m_header.removeMouseListener(m_headerListener);
        m_header = header;
        if (m_header != null) m_header.addMouseListener(m_headerListener);
    }

    private void sortChanged()
    {
        m_viewToModel = null;
        m_modelToView = null;
        fireTableDataChanged();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Integer[] viewToModel()
    {
        if (m_viewToModel == null)
        {
            int n = m_model.getRowCount();
            Integer[] rows = new Integer[n];
            for (int i = 0; i < n; i++) rows[i] = Integer.valueOf(i);
            if (m_sortColumn >= 0)
            {
                final int column = m_sortColumn;
                final int direction = m_direction;
                Arrays.sort(rows, new Comparator<Integer>()
                {
                    public int compare(Integer a, Integer b)
                    {
                        Object o1 = m_model.getValueAt(a.intValue(), column);
                        Object o2 = m_model.getValueAt(b.intValue(), column);
                        int c;
                        if (o1 == null || o2 == null) c = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
                        else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) c = ((Comparable) o1).compareTo(o2);
                        else c = o1.toString().compareTo(o2.toString());
                        return c * direction;
                    }
                });
            }
            m_viewToModel = rows;
        }
        return m_viewToModel;
    }

    public int modelIndex(int viewIndex)
    {
        return viewToModel()[viewIndex].intValue();
    }

    public int viewIndex(int modelIndex)
    {
        if (m_modelToView == null)
        {
            Integer[] v2m = viewToModel();
            m_modelToView = new int[v2m.length];
            for (int i = 0; i < v2m.length; i++) m_modelToView[v2m[i].intValue()] = i;
        }
        return m_modelToView[modelIndex];
    }

    public int getRowCount()
    {
        return m_model.getRowCount();
    }

    public int getColumnCount()
    {
        return m_model.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
        return m_model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return m_model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return m_model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return m_model.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        m_model.setValueAt(value, modelIndex(row), column);
    }
}

/*
 * Displays the services of a `ServicesTableModel` with fixed preferred column widths and no
 * auto-resize. Each column header gets its own tooltip, and the status and start-type cells get
 * tooltips built from the live state of that row's activatable. Selected rows are turned back into
 * activatables through the model. `sizeViewportReasonably` sums row heights and preferred column
 * widths so an enclosing scroll pane can be packed to show the whole table.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.IActivatable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ServicesTable extends JTable {
	/** default version */	
    private static final long serialVersionUID = 1L;
	
	private static final int NAME_FIELD_WIDTH = 200;
	private static final int DESCRIPTION_FIELD_WIDTH = 430;
	/**
	 * Kept with its specific type for the column tooltips and the row-to-activatable lookups.
	 */
	private ServicesTableModel m_model = null;
	
	/**
	 * Constructor
	 * @param model, ServicesTableModel
	 */
	public ServicesTable( ServicesTableModel model) {
		super(model);
		m_model = model;
		initialize();
	}
	
	private void initialize() {
		setModel(m_model);
		initializeColumns();
		
		int minimumRowHeight = ServicesTableModel.MAX_ICON_HEIGHT;
		// The row is at least the tallest icon plus the row margin plus 2 pixels, and never lower
		// than the default. With an icon height of 16 and a margin of 1 the row is at least 19
		// pixels.
		setRowHeight( Math.max( getRowHeight(), minimumRowHeight + getRowMargin() + 2));
	}

    private void initializeColumns() {
        int iconWidth = ServicesTableModel.MAX_ICON_WIDTH;
        int columnPadding = 4;
        // Icon width plus intercell spacing plus 4 pixels of padding; used by both icon columns.
        int iconColumnWidth = iconWidth + getIntercellSpacing().width + columnPadding;
        
        // The cast holds because `createDefaultTableHeader` below creates a `TableHeader`.
        TableHeader header = (TableHeader) getTableHeader();
        for (int x = 0; x < m_model.getColumnCount(); ++x) {
        	TableColumn column = getColumnModel().getColumn(x);
        	
        	// Initialize and tooltip for header
            TableCellRenderer renderer = header.createDefaultRenderer();
            // Each column gets its own renderer instance, so the tooltip set on its component
            // applies to that header alone.
            column.setHeaderRenderer(renderer);
            Component component = renderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, 0);

            if (component instanceof JComponent) {
                JComponent jcomponent = (JComponent) component;
                jcomponent.setToolTipText(m_model.getColumnToolTip(x));
            }
            
        	// Set columns preferred sizes: status and start type, name, description.
            switch (x) {
            case ServicesTableModel.COL_STATUS:
            case ServicesTableModel.COL_START_TYPE:
                column.setPreferredWidth(iconColumnWidth);
                break;
            case ServicesTableModel.COL_NAME:
                column.setPreferredWidth(NAME_FIELD_WIDTH);
                break;
            case ServicesTableModel.COL_DESCRIPTION:
                column.setPreferredWidth(DESCRIPTION_FIELD_WIDTH);
                break;
            }            
        }
        getColumnModel().getColumn(ServicesTableModel.COL_STATUS).setPreferredWidth(iconColumnWidth);
        getColumnModel().getColumn(ServicesTableModel.COL_START_TYPE).setPreferredWidth(iconColumnWidth);
        
        // With auto-resize off the preferred widths are kept; a table wider than its viewport
        // scrolls horizontally.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        doLayout();
    }

    protected JTableHeader createDefaultTableHeader() {
    	return new TableHeader(columnModel);
    }

    /**
     * Subclassed so `createDefaultRenderer`, which is protected in `JTableHeader`, can be called
     * from `initializeColumns`.
     */
    static class TableHeader extends JTableHeader {
		/** default version */	
	    private static final long serialVersionUID = 1L;

		/**
         * Constructor
         * @param model, TableColumnModel
         */
        TableHeader(TableColumnModel model) {
            super(model);
        }

        /**
         * Creates default renderer
         * @return TableCellRenderer 
         */
        public TableCellRenderer createDefaultRenderer() {
            return super.createDefaultRenderer();
        }
    }
    
    /**
     * Retrieves selected activatables.
     * @return a list of IActivatable
     */
    public List<IActivatable> getSelectedActivatables() {
		List<IActivatable> selectedActivatables = new ArrayList<IActivatable>();
		int[] selectedRows = getSelectedRows();
		for (int x = 0; x < selectedRows.length; ++x) {
			// The selected view row indices go straight to the model's row lookup.
			selectedActivatables.add(m_model.getActivatableAtRow(selectedRows[x]));
		}
		return selectedActivatables;
	}

	@Override
	public Component prepareRenderer( TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		if (component instanceof JComponent) {
			JComponent jComponent = (JComponent) component;
			
			//
			// Set the comment for the status and start type columns
			//
			if (column == ServicesTableModel.COL_STATUS || 
				column == ServicesTableModel.COL_START_TYPE) {
				
				IActivatable activatable = m_model.getActivatableAtRow(row);
				// Placeholder text; the branch below replaces it for the status and start-type
				// columns.
				String comment = Messages.getString("ServicesTableModel.Error"); //$NON-NLS-1$
				try {
					if (column == ServicesTableModel.COL_STATUS) {
						comment = Messages.getString("ServicesTableModel.Status"); //$NON-NLS-1$
						comment += " "; //$NON-NLS-1$
						comment += activatable.getStatus().getStatusType().toLocalizedString();
					} 
					else if (column == ServicesTableModel.COL_START_TYPE) {
						comment = Messages.getString("ServicesTableModel.Start.Type"); //$NON-NLS-1$
						comment += " "; //$NON-NLS-1$
						comment += activatable.getStartType().toLocalizedString();
					}
				} catch (Exception ae) {
					// If reading the status or start type throws, the error text is appended to
					// whatever label had been built so far.
					comment += Messages.getString("ServicesTableModel.Error"); //$NON-NLS-1$
				}				
				jComponent.setToolTipText(comment);				
			}
		}
		return component;
	}

	/**
	 * This is a convenience method that sets the preferred scrollable viewport size
	 * of the table appropriately.
	 */
	public void sizeViewportReasonably() {
        Dimension d = new Dimension();
        d.height = 0;
        d.width = 0;
        int rowMargin = getRowMargin();
        for (int row = 0; row < getRowCount(); ++row) {
            // Each row adds its height plus the row margin. Three rows of 20 pixels with a margin
            // of 1 give 63.
            d.height += getRowHeight(row) + rowMargin;
        }
        TableColumnModel columnModel = getTableHeader().getColumnModel();
        int columnMargin = columnModel.getColumnMargin();
        for (Enumeration<?> columns = columnModel.getColumns(); columns.hasMoreElements();) {
            TableColumn column = (TableColumn) columns.nextElement();
            // Each column adds its preferred width plus the column margin, so the four preferred
            // widths set above decide the total width.
            d.width += column.getPreferredWidth() + columnMargin;
        }
        setPreferredScrollableViewportSize(d);
	}
}

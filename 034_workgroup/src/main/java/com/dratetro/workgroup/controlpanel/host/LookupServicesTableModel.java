/*
 * Backs a read-only JTable with an editable list of lookup locator settings, one row per setting
 * and three columns: the expected flag, the host and the port. Column headers, tooltips and value
 * classes come from a static Column table whose order matches the COL_ index constants. Owning
 * code changes rows only through the package-private add, update and delete methods, which change
 * the list and then fire the matching table event so attached views repaint. The final list is
 * read back with getLookupLocatorSettings.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model representing all lookup services.
 */
final class LookupServicesTableModel
    extends AbstractTableModel
{
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INSTANCE DATA MEMBERS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    /**
     * The position of a setting in this list is its row index, so rows keep insertion order and a
     * deletion shifts later rows up.
     */
    private List<LookupLocatorSetting> m_listLookupLocatorSettings;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CLASSES
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static class Column
    {
        /**
         * Header text, header tooltip and value class for one column; getColumnClass hands the
         * class to JTable so it can choose a renderer, such as a check box for Boolean.
         */
        private String m_strName;
        private String m_strToolTip;
        private Class<?> m_class;

        private Column( String strName, String strToolTip, Class<?> theClass )
        {
            m_strName = strName;
            m_strToolTip = strToolTip;
            m_class = theClass;
        }

        private String getName()
        {
            return m_strName;
        }

        private String getToolTip()
        {
            return m_strToolTip;
        }

        private Class<?> getColumnClass()
        {
            return m_class;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final int COL_EXPECTED = 0;
    private static final int COL_HOST = 1;
    private static final int COL_PORT = 2;

    /**
     * Array order must match COL_EXPECTED, COL_HOST and COL_PORT (0, 1, 2), because getValueAt
     * switches on those constants while the header methods index this array directly. The message
     * lookups run once, when the class is initialized.
     */
    private static final Column[] m_columns =
    {
        new Column( Messages.getString( "LookupServicesTableModel.Column.Expected.Text" ),
            Messages.getString( "LookupServicesTableModel.Column.Expected.Tooltip" ),
            Boolean.class ),
        new Column( Messages.getString( "LookupServicesTableModel.Column.Host.Text" ),
            Messages.getString( "LookupServicesTableModel.Column.Host.Tooltip" ),
            String.class ),
        new Column( Messages.getString( "LookupServicesTableModel.Column.Port.Text" ),
            Messages.getString( "LookupServicesTableModel.Column.Port.Tooltip" ),
            Integer.class )
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS AND FINALIZERS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public LookupServicesTableModel( LookupLocatorSetting[] aLookupLocatorSettings )
    {
        // The settings are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and would reject the add and remove calls below. Later changes to the array's
        // slots don't reach the model.
        m_listLookupLocatorSettings = new ArrayList<LookupLocatorSetting>(
            Arrays.asList( aLookupLocatorSettings ) );
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONCRETE IMPLEMENTATION - TableModel
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Class<?> getColumnClass( int nColumn )
    {
        return m_columns[ nColumn ].getColumnClass();
    }

    public String getColumnName( int nColumn )
    {
        return m_columns[ nColumn ].getName();
    }

    public int getColumnCount()
    {
        return m_columns.length;
    }

    public int getRowCount()
    {
        return m_listLookupLocatorSettings.size();
    }

    public Object getValueAt( int nRow, int nColumn )
    {
        LookupLocatorSetting lookupLocatorSetting = getLookupLocatorSettingAtRow( nRow );
        switch ( nColumn )
        {
            case COL_HOST:
                return lookupLocatorSetting.getLocator().getHost();
            // The port is boxed to Integer and the expected flag to Boolean, matching the classes
            // declared in m_columns.
            case COL_PORT:
                return lookupLocatorSetting.getLocator().getPort();
            case COL_EXPECTED:
                return lookupLocatorSetting.isExpected();
        }
        // Reached only for a column index outside 0..2.
        return null;
    }

    public boolean isCellEditable( int nRow, int nColumn )
    {
        // Every cell is read-only, so an edit replaces a whole setting through
        // updateLookupLocatorSetting.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PACKAGE PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    String[] getColumnToolTips()
    {
        // Tooltips are returned in model column order.
        String[] astrToolTips = new String[ m_columns.length ];

        for ( int nCol = 0; nCol < m_columns.length; nCol++ )
        {
            astrToolTips[ nCol ] = m_columns[ nCol ].getToolTip();
        }
        return astrToolTips;
    }

    void deleteRows( int[] anRows )
    {
        // Copy the selected list items to a temporary storage area.
        // Then filter them out all at once from the ones to keep, so that
        // the row indices stay valid while collecting.

        List<LookupLocatorSetting> listLookupLocatorSettingsToDelete = new ArrayList<LookupLocatorSetting>();
        // Settings are collected by index before anything is removed, so every index still points
        // at its original row. An index given twice just adds the same setting twice, which
        // removeAll handles.
        for ( int i = 0; i < anRows.length; i++ )
        {
            listLookupLocatorSettingsToDelete.add( m_listLookupLocatorSettings.get( anRows[ i ] ) );
        }

        // removeAll matches by equals, so every list entry equal to a collected setting is
        // removed.
        m_listLookupLocatorSettings.removeAll( listLookupLocatorSettingsToDelete );

        // The removed rows need not be contiguous, so a full data-changed event is fired instead
        // of a row-range event.
        fireTableDataChanged();
    }

    void deleteAllRows()
    {
        int nRows = m_listLookupLocatorSettings.size();
        // Skipped when the list is empty, since there is no range to report. With 3 rows, the
        // event covers rows 0 to 2.
        if ( nRows > 0 )
        {
            m_listLookupLocatorSettings.clear();
            fireTableRowsDeleted( 0, nRows - 1 );
        }
    }

    void addLookupLocatorSetting( LookupLocatorSetting lookupLocatorSetting )
    {
        m_listLookupLocatorSettings.add( lookupLocatorSetting );
        // Rows are appended at the end. With 4 rows after the add, row 3 is reported as inserted.
        int nLastRow = m_listLookupLocatorSettings.size() - 1;
        fireTableRowsInserted( nLastRow, nLastRow );
    }

    void updateLookupLocatorSetting( int nRow, LookupLocatorSetting lookupLocatorSetting )
    {
        // The setting is replaced in place, so the row keeps its position. An index outside the
        // list throws IndexOutOfBoundsException.
        m_listLookupLocatorSettings.set( nRow, lookupLocatorSetting );
        fireTableRowsUpdated( nRow, nRow );
    }

    LookupLocatorSetting[] getLookupLocatorSettings()
    {
        LookupLocatorSetting[] aLookupLocatorSettings = new LookupLocatorSetting[ m_listLookupLocatorSettings
            .size() ];
        // toArray fills and returns the presized array, so the caller gets a new array, but the
        // settings in it are the same objects the model holds.
        return m_listLookupLocatorSettings.toArray( aLookupLocatorSettings );
    }

    LookupLocatorSetting getLookupLocatorSettingAtRow( int nRow )
    {
        return m_listLookupLocatorSettings.get( nRow );
    }
}

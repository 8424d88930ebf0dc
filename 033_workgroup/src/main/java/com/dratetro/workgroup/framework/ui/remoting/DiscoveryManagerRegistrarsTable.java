package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.framework.ui.AlertFactory;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.DiscoveryManagerFacade;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;

/**
 * A table that displays discovered <code>ServiceRegistrar</code> information.
 */
class DiscoveryManagerRegistrarsTable extends JTable
{
    
    /** The Serial Version UID */
    private static final long serialVersionUID = 1L;

    // logger
    /** The logger. */
    private static final Logger s_logger =
        Logger.getLogger(DiscoveryManagerRegistrarsTable.class.getPackage().getName());
    
    
    /**
     * A container for the internal resources we use.
     */
    private static final class InternalResources
    {
        // GUI elements
        /** The icon for a discovered registrar. */
        private Icon m_iconDiscovered = null;
        /** The icon for a non-discovered registrar. */
        private Icon m_iconDiscoveredNot = null;
        
        /**
         * Constructor.
         */
        private InternalResources()
        {
            m_iconDiscovered = new ImageIcon(DiscoveryManagerRegistrarsTable.class
                .getResource("/com/dratetro/workgroup/framework/ui/remoting/resources/Discovered.png")); //$NON-NLS-1$
            m_iconDiscoveredNot = new ImageIcon(DiscoveryManagerRegistrarsTable.class
                .getResource("/com/dratetro/workgroup/framework/ui/remoting/resources/DiscoveredNot.png")); //$NON-NLS-1$
        }
    }
    /** Our resource container. */
    private static InternalResources s_resources = null;
    
    /**
     * Our internal class to listen to discovery events.
     */
    private class InternalDiscoveryListener implements DiscoveryListener
    {
        /**
         * {@inheritDoc}
         */
        public void discovered(DiscoveryEvent event)
        {
            try
            {
                // Discovery callbacks arrive on the discovery manager's thread. Every failure is
                // logged and swallowed so nothing escapes back into the manager that called us.
                m_registrarTableModel.updateModel(false);
            }
            catch (Throwable t)
            {
                s_logger.log(Level.WARNING, "Problem while processing discovered event.", t); //$NON-NLS-1$
            }
        }
    
        /**
         * {@inheritDoc}
         */
        public void discarded(DiscoveryEvent event)
        {
            try
            {
                // Same as the discovered case: the table is rebuilt from scratch rather than
                // removing just the discarded registrar.
                m_registrarTableModel.updateModel(false);
            }
            catch (Throwable t)
            {
                s_logger.log(Level.WARNING, "Problem while processing discarded event.", t); //$NON-NLS-1$
            }
        }
    }

    /** Our column definition. */
    private static class Column
    {
        private String m_name;
        private String m_toolTip;
        private Class<?> m_class;
        
        /**
         * Creates a new column.
         */
        public Column(String name, String toolTip, Class<?> clazz)
        { m_name = name; m_toolTip = toolTip; m_class = clazz; }
        
        public String getName()
        { return m_name; }
        public String getToolTip()
        { return m_toolTip; }
        public Class<?> getColumnClass()
        { return m_class; }
    }

    /** Our columns. */
    private static final Column[] COLUMNS =
    {
        new Column(
            "", //$NON-NLS-1$
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Discovered.Header.ToolTip"), //$NON-NLS-1$
            ImageIcon.class
        ),
        new Column(
            "", //$NON-NLS-1$
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Header.ToolTip"), //$NON-NLS-1$
            Boolean.class
        ),
        new Column(
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Url.Header"), //$NON-NLS-1$
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Url.Header.ToolTip"), //$NON-NLS-1$
            String.class
        ),
        new Column(
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.ServiceID.Header"), //$NON-NLS-1$
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.ServiceID.Header.ToolTip"), //$NON-NLS-1$
            String.class
        ),
        new Column(
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Groups.Header"), //$NON-NLS-1$
            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Groups.Header.ToolTip"), //$NON-NLS-1$
            String.class
        )
    };

    /** Our column definitions. */
    private static final int COL_STATUS = 0;
    /**
     * These indices must match the order of entries in COLUMNS, because the model reads COLUMNS by
     * index.
     */
    private static final int COL_EXPECTED = 1;
    private static final int COL_URL = 2;
    private static final int COL_SVC_ID = 3;
    private static final int COL_GROUPS = 4;
    
    /**
     * A row data.
     */
    private static final class RowData
    {
        /** The locator. */
        private LookupLocator m_locator = null;
        /** Is expected? */
        private boolean m_isExpected = false;
        /** Is discovered? */
        private boolean m_isDiscovered = false;
        /** The underlying registrar. */
        private ServiceRegistrar m_registrar = null;
    
        /**
         * Creates a new RowData.
         * 
         * @param locator the locator of that row.
         */
        RowData(LookupLocator locator)
        { super(); m_locator = locator; }
        
    }
    
    /** keeps track of the data behind the rows */ 
    private class RegistrarTableModel extends AbstractTableModel
    {
        
        /** The Serial Version UID */
        private static final long serialVersionUID = 1L;

        // sizing
        static final int MAX_ICON_HEIGHT = 18;
        /**
         * Used for the status column width and the minimum row height.
         */
        static final int MAX_ICON_WIDTH = 18;
    
        // the data store - list of RowData
        private List<RowData> m_listRows = new ArrayList<RowData>();
        // the underlying discovery manager
        private DiscoveryManagement m_discoveryMgr = null;
        // our own facade
        private DiscoveryManagerFacade m_discMgrFacade = null;
    
        /**
         * Constructor.
         */
        RegistrarTableModel(DiscoveryManagement discoveryMgr)
        {
            super();
            // local cache
            m_discoveryMgr = discoveryMgr;
            m_discMgrFacade = new DiscoveryManagerFacade(discoveryMgr);
            // the resources
            if (null == s_resources)
            { s_resources = new InternalResources(); }
        }
    
        /**
         * Accesses the data.
         * 
         * @return The <code>List&lt;RowData&gt;</code> of rows.
         */
        public List<RowData> getRowData()
        { return m_listRows; }
    
        @Override
        public int getColumnCount()
        { return COLUMNS.length; }
        
        @Override
        public Class<?> getColumnClass(int col)
        { return COLUMNS[col].getColumnClass(); }
    
        @Override
        public int getRowCount()
        { return m_listRows.size(); }
    
        @Override
        public Object getValueAt(int row, int col)
        {
            // A column outside the switch yields null.
            Object value = null;
    
            // access the row data
            RowData data = m_listRows.get(row);
            LookupLocator locator = data.m_locator;
    
            // build the proper value type
            switch (col)
            {
                case COL_STATUS:
                    value = (data.m_isDiscovered) ? s_resources.m_iconDiscovered
                        : s_resources.m_iconDiscoveredNot;
                    break;
                case COL_EXPECTED:
                    value = Boolean.valueOf(data.m_isExpected);
                    break;
                case COL_URL:
                    value = locator.getHost() + ":" + locator.getPort(); //$NON-NLS-1$
                    break;
                case COL_SVC_ID:
                    if (null != data.m_registrar)
                    { value = data.m_registrar.getServiceID().toString(); }
                    break;
                case COL_GROUPS:
                    if (null != data.m_registrar)
                    {
                        try
                        {
                            StringBuilder builder = new StringBuilder();
                            // getGroups throws RemoteException and is called each time this cell's
                            // value is requested. For example, groups {"a","b"} give "a,b", and an
                            // empty or null array gives "".
                            String[] groups = data.m_registrar.getGroups();
                            if (null != groups)
                            {
                                for (int idx=0; idx<groups.length; idx++)
                                {
                                    if (0 != idx)
                                    { builder.append(","); } //$NON-NLS-1$
                                    builder.append(groups[idx]);
                                }
                            }
                            value = builder.toString();
                        }
                        catch (RemoteException ex)
                        { s_logger.log(Level.FINE, Messages.getString("DiscoveryManagerRegistrarsTable.Column.Groups.Error.Remote"), ex); } //$NON-NLS-1$
                    }
                    break;
            }
            // return the cell value
            return value;
        }
        
        /**
         * Gets the tool tip associated with the cell at the given position.
         * 
         * @param row the row to query.
         * @param col the column to query.
         * @return The tool tip associated with the cell, may be <code>null</code>.
         */
        String getToolTipAt(int row, int col)
        {
            // Only the status and expected columns have per-cell tips; the others return null.
            String tip = null;
            
            // retrieve the row data
            RowData data = m_listRows.get(row);
            switch (col)
            {
                case COL_STATUS:
                    tip = (data.m_isDiscovered) ? 
                        Messages.getString("DiscoveryManagerRegistrarsTable.Column.Discovered.Cell.ToolTip.Discovered") : //$NON-NLS-1$
                        Messages.getString("DiscoveryManagerRegistrarsTable.Column.Discovered.Cell.ToolTip.NotDiscovered"); //$NON-NLS-1$
                    break;
                case COL_EXPECTED:
                    tip = (data.m_isExpected) ?
                        Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Cell.ToolTip.Expected") : //$NON-NLS-1$
                        Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Cell.ToolTip.NotExpected"); //$NON-NLS-1$
                    break;
            }
            
            return tip;
        }
    
        @Override
        public String getColumnName(int col)
        { return COLUMNS[col].getName(); }
    
        @Override
        public boolean isCellEditable(int row, int col)
        { return COL_EXPECTED == col; }
    
        @Override
        public void setValueAt(Object aValue, int row, int col)
        {
            // retrieve the row data
            RowData data = m_listRows.get(row);
    
            // build the proper value type
            switch (col)
            {
                case COL_EXPECTED:
                    boolean isExpected = false;
                    // A value that is not a Boolean is ignored: nothing is written and the row is
                    // not refreshed.
                    if (aValue instanceof Boolean)
                    { isExpected = ((Boolean)aValue).booleanValue(); }
                    else
                    { break; }
                    // The flag is written under each discovered group that has a system cache.
                    // Groups without one are skipped, so if none qualify nothing is stored.
                    try
                    {
                        // get the groups being discovered
                        String[] groups = m_discMgrFacade.getGroups();
                        if (null != groups)
                        {
                            for (String group : groups)
                            {
                                // only groups with a system cache are updated
                                if (GroupLocatorsSetting.hasSystemCacheForGroup(group))
                                {
                                    LookupLocatorSetting.setExpected(
                                        GroupLocatorsSetting.getLocatorSettingNode(
                                            GroupLocatorsSetting.getSystemCacheForGroup(group), data.m_locator),
                                        isExpected);
                                }
                            }
                        }
                    }
                    catch (PreferencesException ex)
                    {
                        // error communicating with the preference store
                        AlertFactory.showMessageDialog(
                            DiscoveryManagerRegistrarsTable.this,
                            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Set.Failed.Message"), //$NON-NLS-1$
                            ex,
                            Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Set.Failed.Title"), //$NON-NLS-1$
                            JOptionPane.OK_OPTION
                        );
                    }
                    finally
                    {
                        // This always re-reads the stored expected set, even after a failed write,
                        // so the check box shows what the store actually holds. If the read fails,
                        // the row keeps its old value and no update is fired.
                        try
                        {
                            // refresh this row
                            data.m_isExpected = m_discMgrFacade.getExpectedLocators().contains(data.m_locator);
                            fireTableCellUpdated(row, col);
                        }
                        catch (PreferencesException pex)
                        {
                            // error communicating with the preference store
                            AlertFactory.showMessageDialog(
                                DiscoveryManagerRegistrarsTable.this,
                                Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Get.Failed.Message"), //$NON-NLS-1$
                                pex,
                                Messages.getString("DiscoveryManagerRegistrarsTable.Column.Expected.Get.Failed.Title"), //$NON-NLS-1$
                                JOptionPane.OK_OPTION
                            );
                        }
                    }
                    break;
            }
        }
    
        /**
         * Access the tool tip text for a table column.
         * @param col The column.
         * @return The tool tip text for the column, may be <code>null</code>.
         */
        String getColumnToolTip(int col)
        { return COLUMNS[col].getToolTip(); }
    

        /**
         * Revalidate the data model.
         */
        void updateModel(boolean discoverFromPrefsStore)
        {
            // get the discovered locators
            Set<LookupLocator> setDiscovered = m_discMgrFacade.getDiscoveredLocators();
            Set<LookupLocator> setExpected = null;
            
            try
            {
                // get the persisted expected locators
                setExpected = m_discMgrFacade.getExpectedLocators();
            }
            catch (PreferencesException ex)
            {
                // empty it
                setExpected = Collections.<LookupLocator>emptySet();
            }
    
            // and merge the sets
            Set<LookupLocator> setLocators = new HashSet<LookupLocator>(setDiscovered);
            setLocators.addAll(setExpected);
    
            // retrieve the registrars
            Map<LookupLocator,ServiceRegistrar> mapRegistrars =
                new HashMap<LookupLocator,ServiceRegistrar>();
            ServiceRegistrar[] registrars = m_discoveryMgr.getRegistrars();
            for (int idx=0; idx<registrars.length; idx++)
            {
                ServiceRegistrar reg = registrars[idx];
                try
                {
                    // Registrars are keyed by the locator LookupLocatorFactory builds. A row finds
                    // its registrar only when that key equals the row's locator. A registrar whose
                    // locator can't be fetched is left out, so its row shows blank service ID and
                    // groups.
                    mapRegistrars.put(LookupLocatorFactory.createLocator(reg.getLocator()), reg);
                }
                catch (RemoteException ex)
                { s_logger.log(Level.FINE, "Unable to get locator from registrar.", ex); }
            }
    
            // start recreating the table...
            List<RowData> listRows = new ArrayList<RowData>();
            for (LookupLocator locator : setLocators)
            {
                // create the row
                RowData data = new RowData(locator);
                data.m_isDiscovered = setDiscovered.contains(locator);
                data.m_isExpected = setExpected.contains(locator);
                // Null when no registrar matched; the service ID and groups cells then stay empty.
                data.m_registrar = mapRegistrars.get(locator);
                // append it
                listRows.add(data);
            }
    
            // apply the rows - no exception if we're here
            applyRows(listRows, null);
        }
    
        /**
         * Applies the rows.
         * 
         * @param listRows the rows to apply.
         */
        private void applyRows(final List<RowData> listRows, final PreferencesException exc)
        {
            Runnable r = new Runnable()
            {
                public void run()
                {
                    // The row list is replaced whole on the event dispatch thread, never edited in
                    // place, so painting and selection code reading it there always sees one
                    // complete snapshot.
                    m_listRows = listRows;
                    fireTableDataChanged();
                    
                    if (exc != null)
                    {
                        AlertFactory.showMessageDialog(
                            DiscoveryManagerRegistrarsTable.this,
                            Messages.getString("DiscoveryManagerRegistrarsTable.Update.Failed.Message"), //$NON-NLS-1$
                            exc,
                            Messages.getString("DiscoveryManagerRegistrarsTable.Update.Failed.Title"), //$NON-NLS-1$
                            JOptionPane.OK_OPTION
                        );
                    }
                }
            };
            
            // Callers run on background and discovery threads, so work arriving off the event
            // dispatch thread is queued to it; work already on it runs at once.
            if (SwingUtilities.isEventDispatchThread())
            { r.run(); }
            else
            { SwingUtilities.invokeLater(r); }
        }
    }
    
    /**
     * Our table header.
     */
    static class TableHeader extends JTableHeader
    {
        /** The Serial Version UID */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        TableHeader(TableColumnModel tcm)
        {
            // createDefaultRenderer is protected in JTableHeader; the override below widens it to
            // public so the table can call it.
            super(tcm);
        }
    
        /**
         * Delegates to the component table header.
         */
        @Override
        public TableCellRenderer createDefaultRenderer()
        {
            // re-publish in order to permit the component table to access that renderer
            return super.createDefaultRenderer();
        }
    }

    // the underlying discovery manager
    private DiscoveryManagement m_discMgr = null;
    // our table model
    private RegistrarTableModel m_registrarTableModel = null;
    // our discovery listener
    private InternalDiscoveryListener m_discoveryListener = null;

    /**
     * Constructor.
     */
    DiscoveryManagerRegistrarsTable()
    {
        // initialize
        initialize();
    }

    /**
     * Constructor.
     */
    DiscoveryManagerRegistrarsTable(final DiscoveryManagement discMgr)
    {
        // initialize
        initialize();

        // based on our properties
        if (null != discMgr)
        {
            // local cache
            m_discMgr = discMgr;
            // Only this path creates the model. refresh, prepareRenderer, getToolTipAt and
            // getSelectedRegistrars all read m_registrarTableModel.
            m_registrarTableModel = new RegistrarTableModel(m_discMgr);
            setModel(m_registrarTableModel);

            // initialize the table columns 
            initializeTable();
            
            m_discoveryListener = new InternalDiscoveryListener();
            
            // add our discovery listener and force a refresh
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    discMgr.addDiscoveryListener(m_discoveryListener);
                    
                    m_registrarTableModel.updateModel(true);
                }
            }).start();
        }
    }
    
    /**
     * Detaches the listener. Does nothing when the table was built without a manager.
     */
    public void dispose()
    {
        if (null != m_discMgr)
        { m_discMgr.removeDiscoveryListener(m_discoveryListener); }
    }
    
    /**
     * Each call starts its own thread. Overlapping refreshes each post a full row list, and the
     * last one to reach the event dispatch thread is what shows.
     */
    public void refresh()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                m_registrarTableModel.updateModel(true);
            }
        }).start();
    }

    /**
     * Sets the layout manager etc for the JTable.
     */
    private final void initialize()
    {
        // sets attributes
        setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // now setup defaults
        setSize(300, 200);
    }
    
    /**
     * Initialize the table different elements.
     */
    private final void initializeTable()
    {
        // the rows
        initializeTableRows();
        
        // the columns
        initializeTableColumns();
    }
    
    /**
     * Initialize the table columns.
     */
    private void initializeTableColumns()
    {
        // setup the columns so they show in an optimal way with respect to their contents
        int min = RegistrarTableModel.MAX_ICON_WIDTH + getIntercellSpacing().width;
        // With an intercell spacing of 1: min = 18 + 1 = 19, so each of the first two columns gets
        // 23. Preferred widths then total 23 + 23 + 210 + 240 + 169 = 665.
        int colStatus = min + 4;
        int colExpected = min + 4;
        int colUrl = 210;
        int colSvcId = 240;
        int colGroups = 169;
        
        // loops all over the columns
        TableHeader th = (TableHeader)getTableHeader();
        for (int column=0; column<m_registrarTableModel.getColumnCount(); column++)
        {
            // access the column
            TableColumn col = getColumnModel().getColumn(column);

            // setup the header renderer
            TableCellRenderer headerRenderer = th.createDefaultRenderer();
            col.setHeaderRenderer(headerRenderer);
        
            // setup the tool tip for the column header
            Component c = headerRenderer.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, 0, 0);
            if (c instanceof JComponent)
            { ((JComponent)c).setToolTipText(m_registrarTableModel.getColumnToolTip(column)); }
            
            switch (column)
            {
                case COL_STATUS:
                    col.setPreferredWidth(colStatus); break; 
                case COL_EXPECTED:
                    // Only the expected column's header is rendered disabled.
                    c.setEnabled(false);
                    col.setPreferredWidth(colExpected); break;
                case COL_URL:
                    col.setPreferredWidth(colUrl); break;
                case COL_SVC_ID:
                    col.setPreferredWidth(colSvcId); break;
                case COL_GROUPS:
                    col.setPreferredWidth(colGroups); break;
            }
            
            // force the 2 first columns to take as little space as possible
            getColumnModel().getColumn(COL_STATUS).setPreferredWidth(colStatus);
            getColumnModel().getColumn(COL_EXPECTED).setPreferredWidth(colExpected);
            
            // UGLY HACK: Turn off size adjustment while we resize the columns
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Trigger resizing process
            doLayout();
        }
    }
    
    /**
     * Initialize the table rows.
     */
    private void initializeTableRows()
    { setRowHeight(Math.max(getRowHeight(), RegistrarTableModel.MAX_ICON_HEIGHT + getRowMargin() + 2)); }
    

    /**
     * Gives a chance to the UI to plug its own table header.
     */
    @Override
    protected JTableHeader createDefaultTableHeader()
    { return new TableHeader(columnModel); }
    
    /**
     * Overriden so we can add tooltip.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        // get the component
        Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JComponent)
        {
            JComponent comp = (JComponent)c;
            // Renderer components are reused from cell to cell, and a null tip leaves whatever
            // tooltip the component already carries.
            String tip = m_registrarTableModel.getToolTipAt(row, column);
            if (null != tip)
            { comp.setToolTipText(tip); }
        }
        return c;
    }

    /**
     * Retrieve the <code>ServiceRegistrar</code> s that are selected in the table.
     * 
     * @return An array of <code>ServiceRegistrar</code> s, never <code>null</code>.
     */
    public ServiceRegistrar[] getSelectedRegistrars()
    { 
        List<ServiceRegistrar> list = new ArrayList<ServiceRegistrar>();
        int[] sel = getSelectedRows();
        // Selected indices are used directly as model indices, which holds while no row sorter is
        // installed. The copy isolates the loop from a later swap of the row list.
        List<RowData> rowData = new ArrayList<RowData>(m_registrarTableModel.getRowData());
        for (int idx=0; idx<sel.length; idx++)
        {
            RowData data = rowData.get(sel[idx]);
            if (null != data.m_registrar)
            { list.add(data.m_registrar); }
        }
        // Never null. Empty when nothing is selected or no selected row has a registrar.
        return list.toArray(new ServiceRegistrar[list.size()]);
    }
}

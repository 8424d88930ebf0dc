package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.IActivatableStatus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * A data model based client deployment services.
 * <p> This will be used as the model for a {@link JTable} which will contain the details of client deployment services.
 * </p>
 * <p> It contains static resources for supplying icons to be used for service status and service start type columns.
 * </p>
 */
public class ServicesTableModel extends AbstractTableModel
{
    /**
     * The status icon table may name a status type that has no entry or whose image is missing;
     * getStatusIcon then returns null and the cell stays blank.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Used to map an object to a resource path.
     */
    private static class IconResource
    {
        private Object m_key;
        private String m_path;

        private IconResource(Object key, String path)
        {
            m_key = key;
            m_path = path;
        }
    }

    /**
     * Resources needed for the icons to be used in this panel.
     */
    private static class Resources
    {
        private static final String baseImagePath = "resources/images/"; //$NON-NLS-1$

        /**
         * Status icons are keyed by ActivatableStatusType.
         */
        private static final IconResource[] s_statusIconResources = {
                new IconResource(ActivatableStatusType.starting, baseImagePath + "ActivatableStatusStarting.png"), //$NON-NLS-1$
                new IconResource(ActivatableStatusType.active, baseImagePath + "ActivatableStatusActive.png"), //$NON-NLS-1$
                new IconResource(ActivatableStatusType.stopping, baseImagePath + "ActivatableStatusStopping.png"), //$NON-NLS-1$
                new IconResource(ActivatableStatusType.inactive, baseImagePath + "ActivatableStatusInactive.png") //$NON-NLS-1$
        };

        /**
         * automatic and automaticDelayed share one image, so those two start types look the same
         * in the table.
         */
        private static final IconResource[] s_startTypeIconResources = {
                new IconResource(ActivatableStartType.disabled, baseImagePath + "ActivatableStartTypeDisabled.png"), //$NON-NLS-1$
                new IconResource(ActivatableStartType.automatic, baseImagePath + "ActivatableStartTypeAutomatic.png"), //$NON-NLS-1$
                new IconResource(ActivatableStartType.automaticDelayed, baseImagePath + "ActivatableStartTypeAutomatic.png"), //$NON-NLS-1$
                new IconResource(ActivatableStartType.controlled, baseImagePath + "ActivatableStartTypeControlled.png"), //$NON-NLS-1$
                new IconResource(ActivatableStartType.manual, baseImagePath + "ActivatableStartTypeManual.png") //$NON-NLS-1$
        };

        private Map<Object, ImageIcon> m_mapStatusIcons;
        private Map<Object, ImageIcon> m_mapStartTypeIcons;

        private Resources()
        {
            Map<Object, ImageIcon> mapStatusIcons = new HashMap<Object, ImageIcon>();
            Map<Object, ImageIcon> mapStartTypeIcons = new HashMap<Object, ImageIcon>();

            // A path that is not found is skipped without any log entry, so that type simply gets
            // no icon.
            loadIconsInto(mapStatusIcons, s_statusIconResources);
            loadIconsInto(mapStartTypeIcons, s_startTypeIconResources);

            // Both maps are read-only once loading ends; icons are loaded once, when the single
            // static instance is built.
            m_mapStatusIcons = Collections.unmodifiableMap(mapStatusIcons);
            m_mapStartTypeIcons = Collections.unmodifiableMap(mapStartTypeIcons);
        }

        private void loadIconsInto(Map<Object, ImageIcon> map, IconResource[] iconInfos)
        {
            for (int idx = 0; idx < iconInfos.length; ++idx)
            {
                IconResource iconInfo = iconInfos[idx];
                loadIconInto(map, iconInfo.m_key, iconInfo.m_path);
            }
        }

        private void loadIconInto(Map<Object, ImageIcon> map, Object key, String path)
        {
            // The path has no leading '/', so it resolves relative to this class's package; a
            // missing resource gives null.
            URL url = ServicesTableModel.class.getResource(path);
            if (null != url)
            {
                ImageIcon icon = new ImageIcon(url);
                map.put(key, icon);
            }
        }

        private ImageIcon getStatusIcon(ActivatableStatusType statusType)
        {
            return m_mapStatusIcons.get(statusType);
        }

        private ImageIcon getStartIcon(ActivatableStartType startType)
        {
            return m_mapStartTypeIcons.get(startType);
        }

    }

    /**
     * Holds all of the important facts about a column.
     */
    private static class Column
    {
        private String m_name;
        private String m_toolTip;
        private Class<?> m_class;

        private Column(String name, String toolTip, Class<?> clazz)
        {
            m_name = name;
            m_toolTip = toolTip;
            m_class = clazz;
        }

        private String getName()
        {
            return m_name;
        }

        private String getToolTip()
        {
            return m_toolTip;
        }

        private Class<?> getColumnClass()
        {
            return m_class;
        }
    }

    private static final Logger s_logger = Logger.getLogger(ServicesTableModel.class.getPackage().getName());
    /**
     * This is built during class initialization, so every model shares one set of icons loaded a
     * single time.
     */
    private static Resources s_resources = new Resources();

    /** Reference to a column about status. Used by panel. */
    static final int COL_STATUS = 0;

    /** Reference to a column about service start type. Used by panel. */
    static final int COL_START_TYPE = 1;

    /** Reference to a column about service name. Used by panel. */
    static final int COL_NAME = 2;

    /** Reference to a column about service description. Used by panel. */
    static final int COL_DESCRIPTION = 3;

    /** Maximum height of an icon that can appear in this model's table. Used by panel. */
    static final int MAX_ICON_HEIGHT = 18;

    /** Maximum width of an icon that can appear in this model's table. Used by panel. */
    static final int MAX_ICON_WIDTH = 18;

    /**
     * Array positions must match COL_STATUS through COL_DESCRIPTION (0 to 3). Name, class and
     * tooltip are looked up by position, while getValueAt switches on the constants. The two icon
     * columns have empty headers, so their tooltip is their only label.
     */
    private static final Column[] m_columns = {
            new Column("", Messages.getString("ServicesTableModel.Status"), ImageIcon.class), //$NON-NLS-1$ //$NON-NLS-2$
            new Column("", Messages.getString("ServicesTableModel.Start.Type"), ImageIcon.class), //$NON-NLS-1$ //$NON-NLS-2$
            new Column(Messages.getString("ServicesTableModel.Name"), Messages.getString("ServicesTableModel.Service.Name"), //$NON-NLS-1$ //$NON-NLS-2$
                    String.class),
            new Column(Messages.getString("ServicesTableModel.Description"), Messages //$NON-NLS-1$
                    .getString("ServicesTableModel.Description.Of.Service"), String.class), //$NON-NLS-1$
    };

    /**
     * Rows are only added in the constructor and no change events are fired, so the table contents
     * are fixed for the life of the model.
     */
    private final List<IActivatable> m_list = new ArrayList<IActivatable>();

    /**
     * Construct a services table model based on a pre-existing collection of IActivatables.
     *
     * @param coll  A collection of {@link IActivatable}'s giving details about client deployment services.
     */
    public ServicesTableModel(Collection<IActivatable> coll)
    {
        // The elements are copied, so later changes to coll are not seen. A null coll throws
        // NullPointerException.
        m_list.addAll(coll);
    }

    /**
     * Construct an empty services table model.
     */
    public ServicesTableModel()
    {
        this(new ArrayList<IActivatable>());
    }

    /**
     * Obtain the IActivatable which will be displayed at the row with the specified row index.
     *
     * @param row  The row index that is currently being displayed.
     */
    public IActivatable getActivatableAtRow(int row)
    {
        // A row outside 0 to getRowCount()-1 throws IndexOutOfBoundsException.
        return m_list.get(row);
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
    {
        return m_columns.length;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column)
    {
        return m_columns[column].getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount()
    {
        return m_list.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
        return m_columns[column].getColumnClass();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int column)
    {
        // This is fetched before the switch, so a bad row throws even for an unknown column; a bad
        // column with a good row falls to default and returns null.
        IActivatable activatable = getActivatableAtRow(row);

        Object result = null;

        switch (column)
        {
        case COL_STATUS:
            try
            {
                // A null status also lands in the catch block as a NullPointerException, giving an
                // empty cell.
                IActivatableStatus status = activatable.getStatus();
                result = s_resources.getStatusIcon(status.getStatusType());
            }
            catch (Exception e)
            {
                //
                // In the event of an exception, we will warn the user in the log and return null.
                //
                s_logger.log(Level.FINE, "Error obtaining status.", e); //$NON-NLS-1$
                result = null;
            }
            break;

        case COL_START_TYPE:
            try
            {
                ActivatableStartType startType = activatable.getStartType();
                result = s_resources.getStartIcon(startType);
            }
            catch (Exception e)
            {
                //
                // In the event of an exception, we will warn the user in the log and return null.
                //
                s_logger.log(Level.FINE, "Error obtaining start type.", e); //$NON-NLS-1$
                result = null;
            }
            break;

        case COL_NAME:
            try
            {
                result = activatable.getDisplayName();
            }
            catch (Exception e)
            {
                s_logger.log(Level.FINE, "Error obtaining display name.", e); //$NON-NLS-1$
                // The name column shows error text instead of null, so the row can still be told
                // apart.
                result = Messages.getString("ServicesTableModel.Error"); //$NON-NLS-1$
            }
            break;

        case COL_DESCRIPTION:
            try
            {
                result = activatable.getDescription();
            }
            catch (Exception e)
            {
                s_logger.log(Level.FINE, Messages.getString("ServicesTableModel.Error.Obtaining.Description"), e); //$NON-NLS-1$
                // The description falls back to an empty string, not null.
                result = ""; //$NON-NLS-1$
            }
            break;
        default:
            break;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int ignoredRowIndex, int ignoredColumnIndex)
    {
        // All cells are read-only.
        return false;
    }

    /**
     * Obtain the ToolTip for the column at the specified column index.
     *
     * @param column   The column index
     */
    public String getColumnToolTip(int column)
    {
        // Only indices 0 to 3 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return m_columns[column].getToolTip();
    }

}

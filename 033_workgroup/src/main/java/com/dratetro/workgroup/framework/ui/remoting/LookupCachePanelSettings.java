package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;
import com.dratetro.workgroup.prefs.PreferencesType;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The settings for the LookupCache panel.
 */
final class LookupCachePanelSettings
{

    /** The default divider position. */
    final private static int DEFAULT_DIVIDER_POSITION = -1;

    /** The base path for the preference node. */
    private static final String BASE_PATH = LookupCachePanelSettings.class
            .getName();

    /** The key used to store the position of the divider for the lookup table. */
    private static final String KEY_LOOKUP_TABLE_LOCATION =
            "lookup_table_location"; //$NON-NLS-1$

    /**
     * The key used to store the position of the divider for the attributes
     * list.
     */
    private static final String KEY_ATTRIBUTES_LIST_LOCATION =
            "attributes_list_location"; //$NON-NLS-1$

    /** The divider location for the lookup table. */
    private int m_lookupTableDividerPosition = DEFAULT_DIVIDER_POSITION;

    /** The divider location for the attributes list. */
    private int m_attributesListDividerPosition = DEFAULT_DIVIDER_POSITION;

    /**
     * Constructor.
     */
    LookupCachePanelSettings()
    {
    }

    /**
     * Read the settings.
     */
    void read()
    {
        // Any failure is ignored and the current values are kept, which are -1 before the first
        // successful read.
        try
        {
            // The same node, named after this class in the user product preferences, is used by
            // write().
            final Preferences node =
                    PreferencesNodeFactory.user().node(BASE_PATH,
                            PreferencesType.product);
            m_lookupTableDividerPosition =
                    node.getInt(KEY_LOOKUP_TABLE_LOCATION,
                            DEFAULT_DIVIDER_POSITION);
            m_attributesListDividerPosition =
                    node.getInt(KEY_ATTRIBUTES_LIST_LOCATION,
                            DEFAULT_DIVIDER_POSITION);
        }
        catch (SecurityException see)
        {
        }
        catch (PreferencesException e)
        {
        }
    }

    /**
     * Write the settings.
     */
    void write()
    {
        try
        {
            final Preferences node =
                    PreferencesNodeFactory.user().node(BASE_PATH,
                            PreferencesType.product);
            node.putInt(KEY_LOOKUP_TABLE_LOCATION,
                    m_lookupTableDividerPosition);
            node.putInt(KEY_ATTRIBUTES_LIST_LOCATION,
                    m_attributesListDividerPosition);
            // flush() pushes the values to the backing store. Failures are ignored, so positions
            // may simply not persist.
            node.flush();
        }
        catch (PreferencesException e)
        {
        }
        catch (BackingStoreException e)
        {
        }
        catch (SecurityException e)
        {
        }
    }

    /**
     * Gets the lookup table divider position.
     *
     * @param defaultPos
     *            The default position use.
     * @return The divider position.
     */
    public int getLookupTableDividerPosition(final int defaultPos)
    {
        // Positions of zero or less, including the default -1, count as unset. Example: a stored 0
        // returns defaultPos, so a divider dragged fully to 0 is not restored.
        return (m_lookupTableDividerPosition > 0) ? m_lookupTableDividerPosition
                : defaultPos;
    }

    /**
     * Sets the lookup table divider position.
     *
     * @param lookupTableDividerPosition
     *            the lookup table divider position to set
     */
    public void setLookupTableDividerPosition(
            final int lookupTableDividerPosition)
    {
        // Held in memory only until write() is called.
        m_lookupTableDividerPosition = lookupTableDividerPosition;
    }

    /**
     * Gets the attributes list divider position.
     *
     * @param defaultPos
     *            The default position use.
     * @return The gets the attributes list divider position.
     */
    public int getAttributesListDividerPosition(final int defaultPos)
    {
        // Same rule as the lookup table position: only a positive stored value is returned.
        return (m_attributesListDividerPosition > 0) ? m_attributesListDividerPosition
                : defaultPos;
    }

    /**
     * Sets the attributes list divider position.
     *
     * @param attributesListDividerPosition
     *            the attributes list divider position to set
     */
    public void setAttributesListDividerPosition(
            final int attributesListDividerPosition)
    {
        // Held in memory only until write() is called.
        m_attributesListDividerPosition = attributesListDividerPosition;
    }

}

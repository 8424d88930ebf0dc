package com.dratetro.workgroup.framework.ui.remoting;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.jini.lookup.LookupCache;

/**
 * Just a showable panel for the LookupCachePanel.
 */
public class LookupCacheFrame extends JFrame
{

    /** Version used for serialization. */
    private static final long serialVersionUID = 1L;

    /** Content panel. */
    private javax.swing.JPanel jContentPane = null;

    /** The lookup cache. */
    private LookupCache m_lookupCache = null;

    /** The panel for lookup cache. */
    private javax.swing.JPanel m_panelLookupCache = null;

    /**
     * Creates a frame displaying the given lookup cache.
     * @param lookupCache The lookup cache to display
     * @param title The title to use for the frame
     */
    public LookupCacheFrame(LookupCache lookupCache, String title)
    {
        // The title is set after initialize(), because initialize() sets the default title and
        // would overwrite the caller's title.
        super();
        m_lookupCache = lookupCache;
        initialize();
        this.setTitle(title);
    }

    /**
     * Dispose of the frame.
     */
    @Override
    public void dispose()
    {
        if (m_panelLookupCache instanceof LookupCachePanel)
        {
            ((LookupCachePanel) m_panelLookupCache).dispose();
        }
        super.dispose();
    }

    /**
     * Creates a frame without a lookup cache.
     * @throws HeadlessException if the set up failed.
     */
    LookupCacheFrame() throws HeadlessException
    {
        // Without a lookup cache, the frame shows an empty plain panel.
        super();
        initialize();
    }

    /**
     * This method initializes this.
     *
     */
    private final void initialize()
    {
        // Closing the window disposes it instead of only hiding it.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setSize(LookupCachePanel.PREFERRED_SIZE);
        this.setContentPane(getJContentPane());
        this.setTitle(Messages
                .getString("LookupCacheFrame.Default.Title"));
    }

    /**
     * This method initializes jContentPane.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        // Built once. Later calls return the same pane.
        if (jContentPane == null)
        {
            GridBagConstraints constraintsPanel =
                    new GridBagConstraints();

            jContentPane = new javax.swing.JPanel();
            jContentPane.setLayout(new GridBagLayout());
            constraintsPanel.gridx = 0;
            constraintsPanel.gridy = 0;
            // A single grid cell with weight 1.0 in both directions, so the panel fills the whole
            // frame.
            constraintsPanel.weightx = 1.0;
            constraintsPanel.weighty = 1.0;
            constraintsPanel.fill = GridBagConstraints.BOTH;
            jContentPane.add(getLookupCachePanel(), constraintsPanel);
        }
        return jContentPane;
    }

    /**
     * This method initializes panelLookupCache.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getLookupCachePanel()
    {
        if (m_panelLookupCache == null)
        {
            // A null cache gets a plain JPanel, because LookupCachePanel is given a cache here.
            if (null == m_lookupCache)
            {
                m_panelLookupCache = new JPanel();
            }
            else
            {
                m_panelLookupCache = new LookupCachePanel(m_lookupCache);
            }
        }
        return m_panelLookupCache;
    }

}

package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.framework.ui.ApplicationIconRegistry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.jini.discovery.DiscoveryManagement;

/**
 * Window displaying a panel largely containing a table describing the Jini remoting discovery manager and the list of its discovered Jini lookup
 * services.
 */
public class DiscoveryManagerFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Content pane of this window, holding the discovery manager panel */
    private JPanel jContentPane = null;

    /**
     * Panel containing:
     * <UL>
     * <LI>A table listing the service registrars discovered by the discovery manager</LI>
     * <LI>Buttons to launch some actions like refreshing discovered lookup services or opening up some details about them</LI>
     * </UL>
     */
    private JPanel m_panelDiscMgr = null;

    /** Discovery manager being monitored */
    private DiscoveryManagement m_discMgr = null;

    /**
     * Default constructor.<BR>
     * As soon as such an instance is created, <B>the window is constructed</B> but not necessary shown. It will be later shown using:
     * 
     * <PRE>
     * {@code
     * // Create the window
     * DiscoveryManagerFrame frameDiscMgr = new DiscoveryManagerFrame();
     * // Show the window
     * frameDiscMgr.setVisible( true );
     * }
     * </PRE>
     */
    DiscoveryManagerFrame() throws HeadlessException {
        super();

        // Build the window
        initialize();
    }

    /**
     * Note this constructor receives a supposed-to be valid (i.e. non-null) discovery manager, in which case it is expected the creator of such an
     * instance will handle manually its dispose() method (@see dispose())
     * 
     * @param discMgr
     *            A valid (i.e. non-null) discovery management implementation to be monitored.
     * 
     * @param title
     *            <UL>
     *            <LI>The title of the window (identifying the discovery manager being monitored</I>
     *            <LI>If <B>null</B>, a default title is set.</LI>
     *                </UL>
     * 
     * @throws HeadlessException
     *             If it is not posible to build a  window
     */
    public DiscoveryManagerFrame( DiscoveryManagement discMgr, String title ) throws HeadlessException {
        // Create the window with requested title
        super( title );

        // Remember discovery manager
        m_discMgr = discMgr;

        // Build the window
        initialize();
    }

     /**
     * Dispose of hold resources.<BR>
     */
    @Override
    public void dispose() {
        // The cast holds because getPanelDiscMgr only ever creates a DiscoveryManagerPanel. The
        // panel is released before the window itself goes away.
        if( null != m_panelDiscMgr ) {
            ((DiscoveryManagerPanel)m_panelDiscMgr).dispose();
        }

        super.dispose();
    }

    /**
     * This method initializes this panel.
     * 
     */
    private final void initialize() {
        // With DISPOSE_ON_CLOSE, closing the window runs the overridden dispose(), so the panel's
        // table resources are released too.
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        setSize( 789, 224 );
        // This builds the discovery manager panel, so m_panelDiscMgr is set once construction
        // ends.
        setContentPane( getJContentPane() );
        // Use the default title only when no title was given
        String title = getTitle();
        // Both a null and an empty title fall back to the default. The no-argument constructor
        // leaves the title empty, so it always gets the default.
        if( null == title || 0 == title.length() ) {
            setTitle( Messages.getString( "DiscoveryManagerFrame.Title.Default" ));
        }
        // Use the application icon
        ImageIcon icon = ApplicationIconRegistry.getInstance().getIcon();
        // No icon may be registered; the window then keeps its platform default icon.
        if( null != icon ) {
            setIconImage( icon.getImage() );
        }
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if( jContentPane == null ) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            jContentPane = new JPanel();
            jContentPane.setLayout( new GridBagLayout() );

            // Panel with the list of all the currently discovered service registrars
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.ipadx = 0;
            gridBagConstraints.ipady = 0;
            gridBagConstraints.insets = new Insets( 8, 8, 8, 8 );
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            jContentPane.add( getPanelDiscMgr(), gridBagConstraints );
        }
        return jContentPane;
    }

    /**
     * This method initializes m_panelDiscMgr
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPanelDiscMgr() {
        if( m_panelDiscMgr == null ) {
            // m_discMgr is null when the no-argument constructor is used; the panel then shows a
            // plain empty table.
            m_panelDiscMgr = new DiscoveryManagerPanel( m_discMgr );
        }
        return m_panelDiscMgr;
    }
}

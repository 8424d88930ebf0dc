package com.dratetro.workgroup.framework.ui.remoting;

import com.dratetro.workgroup.framework.ui.AlertFactory;
import com.dratetro.workgroup.remoting.DiscoveryManagerFacade;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryManagement;

/**
 * Panel containing a table describing the Jini remoting discovery manager and the list of its discovered Jini lookup services. It also contains a set
 * a buttons designed to launch some actions on the list of service registrars.
 */
public class DiscoveryManagerPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Panel holding the discovery groups used by the discovery manager */
    private JPanel jPanel = null;

    private JLabel jLabel = null;

    /** Field displaying the list of discovery groups used by the discovery manager */
    private JTextField m_tfGroups = null;

    /** Discovery manager being monitored */
    private DiscoveryManagement m_discMgr = null;

    /** Facade to retrieve extended information on the current discovery manager */
    private DiscoveryManagerFacade m_discMgrFacade = null;

    /** Table displaying the list of discovered service registrars */
    private JTable m_tableRegistrars = null;

    /** Scroll pane containing the table of discovered service registrars */
    private JScrollPane jScrollPane = null;

    /** Panel containing:
     * <UL>
     * <LI>Buttons to monitor service registrars discovered by the discovery manager</LI>
     * </UL>
     */
    private JPanel jPanel1 = null;

    /** Button dedicated to refreshing the list of known service registers */
    private JButton m_btnRefresh = null;

    /** Button dedicated to opening a window showing the details of the currently selected service registers */
    private JButton m_btnServices = null;

    /**
     * Builds the panel without any discovery manager; the registrars table is then a plain, empty table.
     */
    DiscoveryManagerPanel() {
        super();

        // Neither the discovery manager nor the facade is set here, so initializeGroups() is not
        // called and the groups field stays empty.
        initialize();
    }

    /**
     * @param discMgr
     *            Discovery manager to be monitored
     */
    public DiscoveryManagerPanel( DiscoveryManagement discMgr ) {
        super();

        // Remember the discovery manager being monitored
        m_discMgr = discMgr;

        // Create the facade on top of the discovery manager
        m_discMgrFacade = new DiscoveryManagerFacade( discMgr );

        // initialize() must run before initializeGroups(), which writes into m_tfGroups; that
        // field is only created while the panel is laid out.
        initialize();

        // Fill the list of groups (i.e. {@link #m_tfGroups}) once the panel has been built
        initializeGroups();
    }

    /**
     * Dispose of hold resources.<BR>
     */
    public void dispose() {
        if( m_tableRegistrars instanceof DiscoveryManagerRegistrarsTable ) {
            ((DiscoveryManagerRegistrarsTable) m_tableRegistrars).dispose();
        }
    }

    /**
     * This method initializes this panel.
     * 
     */
    private final void initialize() {
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        GridBagConstraints registrarTableConstraints = new GridBagConstraints();
        GridBagConstraints groupsPanelConstraints = new GridBagConstraints();
        this.setLayout( new GridBagLayout() );
        this.setSize( 604, 149 );
        // Enclosing layouts use the preferred size, not the size set just above.
        this.setPreferredSize( new Dimension( 650, 150 ));

        groupsPanelConstraints.gridx = 0;
        groupsPanelConstraints.gridy = 0;
        groupsPanelConstraints.ipadx = 0;
        groupsPanelConstraints.ipady = 0;
        groupsPanelConstraints.insets = new Insets( 0, 0, 8, 0 );
        groupsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Spans both columns, so the groups row runs above the table and the button column.
        groupsPanelConstraints.gridwidth = 2;

        // The table cell takes all extra width and height when the panel is resized.
        registrarTableConstraints.weightx = 1.0D;
        registrarTableConstraints.weighty = 1.0D;
        registrarTableConstraints.fill = GridBagConstraints.BOTH;
        registrarTableConstraints.gridx = 0;
        registrarTableConstraints.gridy = 1;
        registrarTableConstraints.insets = new Insets( 0, 0, 0, 0 );

        // The button column keeps its natural size and sits at the top of its cell, next to the
        // table.
        buttonPanelConstraints.fill = GridBagConstraints.NONE;
        buttonPanelConstraints.gridheight = 1;
        buttonPanelConstraints.gridx = 1;
        buttonPanelConstraints.gridy = 1;
        buttonPanelConstraints.anchor = GridBagConstraints.NORTH;
        buttonPanelConstraints.insets = new Insets( 0, 4, 0, 0 );

        // Panel dedicated to displaying the discovery groups currently used by the discovery manager
        this.add( getJPanel(), groupsPanelConstraints );

        // Table of service registrars
        this.add( getJScrollPane(), registrarTableConstraints );

        // Buttons
        this.add( getJPanel1(), buttonPanelConstraints );
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if( jPanel == null ) {
            jLabel = new JLabel();
            GridBagConstraints groupsLabelConstraints = new GridBagConstraints();
            GridBagConstraints groupsFieldConstraints = new GridBagConstraints();
            jPanel = new JPanel();
            jPanel.setLayout( new GridBagLayout() );
            jLabel.setText( Messages.getString( "DiscoveryManagerPanel.DiscoveryGroups.Label" ));
            jLabel.setHorizontalAlignment( SwingConstants.RIGHT );
            groupsLabelConstraints.gridx = 0;
            groupsLabelConstraints.gridy = 0;
            groupsLabelConstraints.ipadx = 0;
            groupsLabelConstraints.ipady = 0;
            groupsLabelConstraints.insets = new Insets( 0, 0, 0, 4 );

            groupsFieldConstraints.gridx = 1;
            groupsFieldConstraints.gridy = 0;
            groupsFieldConstraints.weightx = 1.0D;
            // The field stretches across the remaining width; setColumns(4) only sets a small
            // preferred width.
            groupsFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            groupsFieldConstraints.ipadx = 0;
            groupsFieldConstraints.ipady = 0;
            groupsFieldConstraints.insets = new Insets( 0, 4, 0, 0 );

            jPanel.add( jLabel, groupsLabelConstraints );
            jPanel.add( getM_tfGroups(), groupsFieldConstraints );
        }
        return jPanel;
    }

    /**
     * This method initializes m_tfGroups
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getM_tfGroups() {
        if( m_tfGroups == null ) {
            m_tfGroups = new JTextField();
            m_tfGroups.setToolTipText( Messages.getString( "DiscoveryManagerPanel.DiscoveryGroups.ToolTip" ));
            m_tfGroups.setColumns( 4 );
            m_tfGroups.setEditable( false );
        }
        return m_tfGroups;
    }

    /**
     * Fill the groups field with the discovery groups of the monitored discovery manager, separated by a localized separator.<BR>
     */
    private final void initializeGroups() {
        String[] groups = m_discMgrFacade.getGroups();
        StringBuilder groupsTitle = new StringBuilder();

        if( null != groups ) {
            for( int i = 0; i < groups.length; i++ ) {
                // The separator goes only between entries, e.g. groups {"a", "b"} give "a" +
                // separator + "b". A null or zero-length array leaves the field empty.
                if( 0 != i ) {
                    groupsTitle.append( Messages.getString( "DiscoveryManagerPanel.Groups.Separator" ));
                }
                groupsTitle.append( groups[i] );
            }
        }
        m_tfGroups.setText( groupsTitle.toString() );
    }

    /**
     * This method initializes m_tableRegistrars
     * 
     * @return javax.swing.JTable
     */
    private JTable getM_tableRegistrars() {
        if( m_tableRegistrars == null ) {
            // Without a discovery manager, a plain JTable stands in. It never enables the Services
            // button, since doSelectionChanged checks for DiscoveryManagerRegistrarsTable.
            m_tableRegistrars = (null == m_discMgr ? new JTable() : new DiscoveryManagerRegistrarsTable( m_discMgr ));

            // Intercept any selection change
            ListSelectionModel selectionModel = m_tableRegistrars.getSelectionModel();
            // Listening on the selection model keeps the Services button in step with every
            // selection change.
            if( null != selectionModel ) {
                selectionModel.addListSelectionListener( new ListSelectionListener() {
                    public void valueChanged( ListSelectionEvent event ) {
                        doSelectionChanged();
                    }
                } );
            }
        }
        return m_tableRegistrars;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if( jScrollPane == null ) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView( getM_tableRegistrars() );
        }
        return jScrollPane;
    }

    /**
     * This method initializes jPanel1
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        if( jPanel1 == null ) {
            GridLayout gridLayout = new GridLayout();
            jPanel1 = new JPanel();
            jPanel1.setLayout( gridLayout );
            gridLayout.setColumns( 1 );
            gridLayout.setVgap( 5 );
            // Zero rows with one column stacks any number of buttons vertically, 5 pixels apart.
            gridLayout.setRows( 0 );
            jPanel1.add( getM_btnRefresh(), null );
            jPanel1.add( getM_btnServices(), null );
        }
        return jPanel1;
    }

    /**
     * This method initializes m_btnRefresh
     * 
     * @return javax.swing.JButton
     */
    private JButton getM_btnRefresh() {
        if( m_btnRefresh == null ) {
            m_btnRefresh = new JButton();
            m_btnRefresh.setText( Messages.getString( "DiscoveryManagerPanel.Button.Refresh.Title" ));
            m_btnRefresh.setToolTipText( Messages.getString( "DiscoveryManagerPanel.Button.Refresh.ToolTip" ));
            m_btnRefresh.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    if( m_tableRegistrars instanceof DiscoveryManagerRegistrarsTable ) {
                        ((DiscoveryManagerRegistrarsTable) m_tableRegistrars).refresh();
                    }
                }
            } );
        }
        return m_btnRefresh;
    }

    /**
     * This method initializes m_btnServices
     * 
     * @return javax.swing.JButton
     */
    private JButton getM_btnServices() {
        if( m_btnServices == null ) {
            m_btnServices = new JButton();
            m_btnServices.setText( Messages.getString( "DiscoveryManagerPanel.Button.Services.Title" ));
            m_btnServices.setToolTipText( Messages.getString( "DiscoveryManagerPanel.Button.Services.ToolTip" ));
            // Disabled until doSelectionChanged sees at least one selected registrar.
            m_btnServices.setEnabled( false );
            m_btnServices.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    showServicesWindows();
                }
            } );
        }
        return m_btnServices;
    }

    /**
     * Invoked when the selection in the table changes.<BR>
     * Ensure some buttons are disabled when the current selection doesn&apos; match their required selected service registrars
     */
    private void doSelectionChanged() {
        // Determine if the "Services" button should be enabled i.e. at least one service registrar is selected
        boolean isEnabled = false;

        // Only the registrars table reports selected registrars. For any other table the button
        // stays disabled.
        if( m_tableRegistrars instanceof DiscoveryManagerRegistrarsTable ) {
            isEnabled = (0 < ((DiscoveryManagerRegistrarsTable)m_tableRegistrars).getSelectedRegistrars().length);
        }
        m_btnServices.setEnabled( isEnabled );
    }

    /**
     * Show up a service registrar window for each service registrar currently selected.<BR>
     */
    private void showServicesWindows() {
        // Pick up the current selected service registrars
        ServiceRegistrar[] selectedRegistrars = ((DiscoveryManagerRegistrarsTable) m_tableRegistrars).getSelectedRegistrars();

        // Create a window for each selected service registrar
        for( int i = 0; i < selectedRegistrars.length; i++ ) {
            // Each registrar gets its own window. A failure for one registrar shows a dialog
            // inside showServicesWindow and does not stop the loop for the rest.
            showServicesWindow( selectedRegistrars[i] );
        }
    }

    /**
     * Create a (currently hidden) window displaying the details of a given service registrar and present it to the user.<BR>
     * 
     * @param registrar
     *            Service registrar which window will be created.
     */
    private void showServicesWindow( ServiceRegistrar registrar ) {
        // Create/Show up the window
        try {
            ServiceRegistrarFrame serviceRegistrarFrame = new ServiceRegistrarFrame( registrar );

            serviceRegistrarFrame.setVisible( true );
        }
        catch( RemoteException re ) {
            // RemoteException is a subclass of IOException, so it has to be caught first; swapping
            // the two catch blocks does not compile.
            AlertFactory.showMessageDialog( this, Messages.getString( "DiscoveryManagerPanel.Button.Services.Error.Remote.Message" ), re,
                    Messages.getString( "DiscoveryManagerPanel.Button.Services.Error.Remote.Title" ), JOptionPane.ERROR_MESSAGE );
        }
        catch( IOException ioe ) {
            AlertFactory.showMessageDialog( this, Messages.getString( "DiscoveryManagerPanel.Button.Services.Error.IOException.Message" ), ioe,
                    Messages.getString( "DiscoveryManagerPanel.Button.Services.Error.IOException.Title" ), JOptionPane.ERROR_MESSAGE );
        }
        catch( ConfigurationException ce ) {
            AlertFactory.showMessageDialog( this, Messages.getString( "DiscoveryManagerPanel.Button.Services.Error.ConfigException.Message" ), ce,
                    Messages.getString( "DiscoveryManagerPanel.Button.Services.Error.ConfigException.Title" ), JOptionPane.ERROR_MESSAGE );
        }
    }
}

/*
 * Builds a settings panel: a tabbed pane of host setting tabs above a right-aligned row of Apply,
 * OK, Cancel and, optionally, Help buttons. The buttons forward to the nested HostControlTabs,
 * which walks its tabs. OK and Apply commit every changed tab that implements IControlPanelTab,
 * and OK and Cancel then notify the registered done listeners. Commit results are combined as bit
 * flags, which decide whether to show a one-time appearance notice and whether to offer a service
 * restart. The outer panel creates HostControlTabs with deferred setup and adds its holder panel
 * to the layout; only then are the tabs built and loaded.
 */
package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.activation.ActivatableControlFacade;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.framework.ui.AlertFactory;
import com.dratetro.workgroup.util.HostUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.EventListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Top-level panel holding the tab pane over the commit buttons. The listener and restart methods
 * delegate to m_tabbedPane, which initialize creates inside the constructor.
 */
public final class HostControlPanelComponent extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final boolean s_simplifiedMacInterface = true;

    /**
     * Set once in the constructor; when true, and only on Windows, a Help button joins the commit
     * row.
     */
    private boolean           m_fShowHelp;
    /**
     * Created on the first Help click and reused for later clicks, so its parent window is the one
     * found at that first click.
     */
    private Action            m_helpAction;
    private JPanel            m_commitButtonPanelHolder = null;
    private JButton           m_applyButton             = null;
    private JButton           m_cancelButton            = null;
    private JButton           m_helpButton              = null;
    private JButton           m_okButton                = null;
    private JPanel            m_commitButtonPanel       = null;
    /**
     * Owns the tabs and all commit, cancel and restart logic; the buttons here only forward to it.
     */
    private HostControlTabs   m_tabbedPane              = null;

    public HostControlPanelComponent()
    {
        // Defaults to no Help button.
        this( false );
    }

    public HostControlPanelComponent( boolean fShowHelp )
    {
        super();
        // Must be assigned before initialize, because building the commit button row reads it to
        // decide on the Help button.
        m_fShowHelp = fShowHelp;
        initialize();
    }

    /**
     * Listeners are stored by the tab pane and called after OK or Cancel, never after Apply.
     */
    public void addDoneListener( IHostControlPanelDoneListener doneListener )
    {
        m_tabbedPane.addDoneListener( doneListener );
    }

    public void removeDoneListener( IHostControlPanelDoneListener doneListener )
    {
        m_tabbedPane.removeDoneListener( doneListener );
    }

    /**
     * This method initializes m_commitButtonPanelHolder
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getCommitButtonPanelHolder()
    {
        // Built lazily, so repeated calls return the same holder. A right-aligned FlowLayout with
        // zero gaps keeps the button grid at its preferred width against the right edge instead of
        // stretching it across the row.
        if( m_commitButtonPanelHolder == null )
        {
            FlowLayout flowLayout = new FlowLayout();
            m_commitButtonPanelHolder = new JPanel();
            m_commitButtonPanelHolder.setLayout( flowLayout );
            flowLayout.setAlignment( java.awt.FlowLayout.RIGHT );
            flowLayout.setHgap( 0 );
            flowLayout.setVgap( 0 );
            m_commitButtonPanelHolder.add( getCommitButtonPanel(), null );
        }
        return m_commitButtonPanelHolder;
    }

    /**
     * This method initializes m_applyButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getApplyButton()
    {
        if( m_applyButton == null )
        {
            m_applyButton = new JButton();
            m_applyButton.setText( Messages.getString( "HostControlPanel.Apply" ) ); //$NON-NLS-1$
            // The listener reads m_tabbedPane at click time, so it uses the pane created in
            // initialize. Apply commits changed tabs without notifying done listeners.
            m_applyButton.addActionListener( new java.awt.event.ActionListener() {
                public void actionPerformed( java.awt.event.ActionEvent e )
                {
                    m_tabbedPane.apply();
                }
            } );
        }
        return m_applyButton;
    }

    /**
     * This method initializes m_cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton()
    {
        if( m_cancelButton == null )
        {
            m_cancelButton = new JButton();
            m_cancelButton.setText( Messages.getString( "HostControlPanel.Cancel" ) ); //$NON-NLS-1$
            // Cancel commits nothing; it only notifies done listeners, so edits not yet applied
            // are not saved.
            m_cancelButton.addActionListener( new java.awt.event.ActionListener() {
                public void actionPerformed( java.awt.event.ActionEvent e )
                {
                    m_tabbedPane.cancel();
                }
            } );
        }
        return m_cancelButton;
    }

    /**
     * This method initializes m_helpButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getHelpButton()
    {
        if( m_helpButton == null )
        {
            m_helpButton = new JButton();
            m_helpButton.setText( Messages.getString( "HostControlPanel.Help" ) ); //$NON-NLS-1$
            m_helpButton.addActionListener( new java.awt.event.ActionListener() {
                public void actionPerformed( java.awt.event.ActionEvent e )
                {
                    doHelp( e );
                }
            } );
        }
        return m_helpButton;
    }

    /**
     * This method initializes m_okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOKButton()
    {
        if( m_okButton == null )
        {
            m_okButton = new JButton();
            m_okButton.setText( Messages.getString( "HostControlPanel.OK" ) ); //$NON-NLS-1$
            // Forwards OK to the tab pane, which commits before telling listeners.
            m_okButton.addActionListener( new java.awt.event.ActionListener() {
                public void actionPerformed( java.awt.event.ActionEvent e )
                {
                    m_tabbedPane.ok();
                }
            } );
        }
        return m_okButton;
    }

    /**
     * This method initializes m_commitButtonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getCommitButtonPanel()
    {
        if( m_commitButtonPanel == null )
        {
            // A single-row GridLayout gives every button the same width, that of the widest label,
            // with 4 pixels between them.
            GridLayout gridLayout = new GridLayout();
            m_commitButtonPanel = new JPanel();
            m_commitButtonPanel.setLayout( gridLayout );
            gridLayout.setRows( 1 );
            gridLayout.setHgap( 4 );
            m_commitButtonPanel.add( getApplyButton(), null );
            m_commitButtonPanel.add( getOKButton(), null );
            m_commitButtonPanel.add( getCancelButton(), null );

            // The Help button is added only when both conditions hold; otherwise the row has three
            // buttons.
            if( m_fShowHelp && HostUtil.isWindows() )
            {
                m_commitButtonPanel.add( getHelpButton(), null );
            }
        }
        return m_commitButtonPanel;
    }

    /**
     * This method initializes this
     *
     */
    private void initialize()
    {
        // True is passed as the deferral flag of HostControlTabs, so its constructor builds no
        // tabs; the last steps of this method do that instead.
        boolean fUseSimpleTabs = true;

        m_tabbedPane = new HostControlTabs( fUseSimpleTabs );
        m_tabbedPane.setPreferredSize( new java.awt.Dimension( 400, 100 ) );
        GridBagConstraints gridBagConstraints;
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        GridBagConstraints gridBagConstraintsButtons = new GridBagConstraints();
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

        // Row 1 holds the buttons with no vertical weight. Row 0 holds the tabs with weight 1 in
        // both directions and BOTH fill, so extra width and height go to the tabs while the
        // buttons keep their height at the bottom.
        this.setLayout( new java.awt.GridBagLayout() );

        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.ipadx = 216;
        gridBagConstraints1.ipady = 2;
        gridBagConstraints1.insets = new java.awt.Insets( 5, 12, 6, 11 );
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new java.awt.Insets( 1, 0, 5, 1 );
        gridBagConstraintsButtons.gridx = 0;
        gridBagConstraintsButtons.gridy = 1;
        gridBagConstraintsButtons.ipadx = 0;
        gridBagConstraintsButtons.ipady = 0;
        gridBagConstraintsButtons.insets = new java.awt.Insets( 5, 12, 5, 5 );
        gridBagConstraintsButtons.weightx = 1.0D;
        gridBagConstraintsButtons.weighty = 0.0D;
        gridBagConstraintsButtons.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraintsButtons.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.insets = new java.awt.Insets( 1, 0, 5, 1 );
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The pane is placed in its holder and laid out before tabs are added. loadTabs runs last,
        // so every tab exists when its load is called.
        this.add( getCommitButtonPanelHolder(), gridBagConstraintsButtons );
        this.add( m_tabbedPane.makeTabPanelHolder(), gridBagConstraints );
        m_tabbedPane.initializeTabs();
        this.validate();
        m_tabbedPane.loadTabs();
    }

    private void doHelp( ActionEvent eventHelp )
    {
        if( null == m_helpAction )
        {
            // Passes the Help click event on to the shared action; the action's parent is the
            // window that contains this panel.
            m_helpAction = new HelpAction( (JFrame)SwingUtilities.windowForComponent( this ), "Help", //$NON-NLS-1$
                    0, null, HelpAction.View.Contents, "Workgroup Properties Help", //$NON-NLS-1$
                    "Displays help for the Workgroup Properties application", //$NON-NLS-1$
                    "ASF_Help-1-06_html_wp1675500" ); //$NON-NLS-1$

        }
        m_helpAction.actionPerformed( eventHelp );
    }

    /**
     * Delegates to the tab pane: true on success or on Mac, false when the services to restart
     * cannot be obtained.
     */
    public boolean restartServices()
    {
        return m_tabbedPane.restartServices();
    }

    /**
     * Tabbed pane that builds the setting tabs, loads them, commits changes and fires done events.
     * Only tabs implementing IControlPanelTab take part in load and commit; other tabs are just
     * shown.
     */
    public static final class HostControlTabs extends javax.swing.JTabbedPane
    {
        private static final long              serialVersionUID              = 1L;

        /**
         * Holds the registered done listeners; fireDone reads them through getDoneListeners, which
         * takes a snapshot.
         */
        private final EventListenerList        m_doneListeners               = new EventListenerList();

        private MacPasswordPanel               m_passwordPanel;
        /**
         * Per-instance flag, so the appearance notice after Apply appears at most once for the
         * life of this pane.
         */
        private boolean                        m_hasShownPostCommitAppearanceMessage;

        public HostControlTabs()
        {
            // Public construction builds and loads the tabs at once; the outer panel uses the
            // deferred form instead.
            this( false );
        }

        private HostControlTabs( boolean fDeferInit )
        {
            super();
            m_hasShownPostCommitAppearanceMessage = false;
            if( !fDeferInit )
            {
                initializeTabs();
                loadTabs();
            }
        }

        /**
         * Wraps this pane in a GridBagLayout panel with weight 1 and BOTH fill, so it stretches
         * with the holder. ipadx 120 and ipady 135 enlarge its minimum size by those pixels.
         */
        public javax.swing.JPanel makeTabPanelHolder()
        {
            GridBagConstraints gridBagConstraints;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

            javax.swing.JPanel panelHolder = new JPanel();
            panelHolder.setLayout( new java.awt.GridBagLayout() );
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints1.ipadx = 120;
            gridBagConstraints1.ipady = 135;
            gridBagConstraints1.insets = new java.awt.Insets( 5, 5, 0, 4 );
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.ipadx = 120;
            gridBagConstraints.ipady = 135;
            gridBagConstraints.insets = new java.awt.Insets( 5, 5, 0, 4 );
            panelHolder.setPreferredSize( new java.awt.Dimension( 529, 100 ) );
            panelHolder.add( this, gridBagConstraints );
            return panelHolder;
        }

        public void addDoneListener( IHostControlPanelDoneListener doneListener )
        {
            m_doneListeners.add( IHostControlPanelDoneListener.class, doneListener );
        }

        public void removeDoneListener( IHostControlPanelDoneListener doneListener )
        {
            m_doneListeners.remove( IHostControlPanelDoneListener.class, doneListener );
        }

        public void cancel()
        {
            // No commit runs; only listeners are told.
            fireDone();
        }

        public void ok()
        {
            // Commit runs first, including any restart prompt, and only then are listeners told.
            commit( true );
            fireDone();
        }

        public void apply()
        {
            // Apply passes false, the only case in which the appearance notice can appear.
            commit( false );
        }

        private void fireDone()
        {
            // Iterates a snapshot array, so listeners added or removed during done do not change
            // this round.
            EventListener[] doneListeners = getDoneListeners();

            for( EventListener el : doneListeners )
            {
                IHostControlPanelDoneListener doneListener = (IHostControlPanelDoneListener)el;
                doneListener.done();
            }
        }

        private EventListener[] getDoneListeners()
        {
            EventListener[] doneListeners;

            // getListeners copies the listeners registered under this class into a new array.
            synchronized( m_doneListeners )
            {
                doneListeners = m_doneListeners.getListeners( IHostControlPanelDoneListener.class );
            }
            return doneListeners;
        }

        private void commit( boolean forOk )
        {
            // Each changed IControlPanelTab commits in tab order, and flags from non-null results
            // are ORed. For example, one tab returning FLAG_RESTART_SERVICES and another returning
            // FLAG_LOOK_AND_FEEL_CHANGED leave both bits set, so both checks below fire once each.
            int tabCount = getTabCount();
            long commitAggregateFlags = 0;

            for( int i = 0; i < tabCount; i++ )
            {
                Component tab = getComponentAt( i );

                if( tab instanceof IControlPanelTab )
                {
                    IControlPanelTab panel = (IControlPanelTab)tab;

                    if( panel.isChanged() )
                    {
                        // A failing tab is skipped so later tabs still commit; it adds no flags,
                        // and it reports the error itself.
                        try
                        {
                            CommitResult commitResult = panel.commit();

                            // A null result means there is nothing to report and adds no flags.
                            if( null != commitResult )
                            {
                                commitAggregateFlags |= commitResult.getFlags();
                            }
                        }
                        catch( CommitException ce )
                        {
                            //
                            // Commit can fail for many reasons. If reason was
                            // intended, these have already been logged.
                            // Error was already presented to user.
                        }
                    }
                }
            }

            boolean fAppearanceChanged = (0 != (commitAggregateFlags & CommitResult.FLAG_LOOK_AND_FEEL_CHANGED));

            // Shown only for Apply and only the first time; after OK the notice is not shown.
            if( fAppearanceChanged && !forOk && !m_hasShownPostCommitAppearanceMessage )
            {
                String sNeedsRestart = Messages.getString( "HostControlPanel.Tab.Appearance.PostCommitMessage" ); //$NON-NLS-1$

                JOptionPane.showMessageDialog( this, sNeedsRestart );
                m_hasShownPostCommitAppearanceMessage = true;
            }

            boolean fServiceNeedsRestart = (0 != (commitAggregateFlags & CommitResult.FLAG_RESTART_SERVICES));

            // Offered after both OK and Apply whenever any committed tab set the flag; declining
            // skips the restart.
            if( fServiceNeedsRestart )
            {
                String sNeedsRestart = Messages.getString( "HostControlPanel.Changes.After.Restart" ); //$NON-NLS-1$
                String sTitle = Messages.getString( "HostControlPanel.Restart" ); //$NON-NLS-1$

                int restartResult = JOptionPane.showConfirmDialog( this, sNeedsRestart, sTitle,
                        JOptionPane.YES_NO_OPTION );

                if( JOptionPane.YES_OPTION == restartResult )
                {
                    restartServices();
                }
            }
        }

        public boolean restartServices()
        {
            if( HostUtil.isMac() )
            {
                // Restarting is skipped on Mac and reported as success.
                return true;
            }

            try
            {
                // The activatables are handed to ServicesStarter with the nearest Frame ancestor
                // as the dialog parent; that ancestor is null when the pane sits in no Frame.
                List toRestart = new ActivatableControlFacade().getSystemActivatables();
                ServicesStarter starter = new ServicesStarter();

                return starter.restartServices( (Frame)(SwingUtilities.getAncestorOfClass( Frame.class, this )),
                        toRestart );
            }
            catch( ActivationException e )
            {
                // The failure is shown to the user with the exception, and false tells the caller
                // that no restart happened.
                AlertFactory.showMessageDialog( this, Messages.getString( "HostControlPanel.No.Activatables" ), //$NON-NLS-1$
                        e, Messages.getString( "HostControlPanel.Cannot.Restart" ), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }
        }

        public void initializeTabs()
        {
            // On Mac the services tab is a ServicesPanel built with true; elsewhere the
            // no-argument form is used.
            JPanel servicesPanel = HostUtil.isMac() ? makeMacServicesOrPasswordPanel() : new ServicesPanel();

            // Tab order is Services, Applications, Lookup, Location, System Check (not on Mac),
            // Timecode (when shown), Network Tester, Appearance and About. A non-Mac host showing
            // timecode gets nine tabs; a Mac without it gets seven.
            this.addTab( Messages.getString( "HostControlPanel.Tab.Services.Title" ), null, servicesPanel, Messages //$NON-NLS-1$
                    .getString( "HostControlPanel.Tab.Services.Tooltip" ) ); //$NON-NLS-1$

            this.addTab( Messages.getString( "HostControlPanel.Tab.Applications.Title" ), null, //$NON-NLS-1$
                    new ApplicationsPanel(), Messages.getString( "HostControlPanel.Tab.Applications.Tooltip" ) ); //$NON-NLS-1$

            this.addTab( Messages.getString( "HostControlPanel.Tab.Lookup.Title" ), null, new LookupPanel(), Messages //$NON-NLS-1$
                    .getString( "HostControlPanel.Tab.Lookup.Tooltip" ) ); //$NON-NLS-1$

            this.addTab( Messages.getString( "HostControlPanel.Tab.Location.Title" ), null, new LocationPanel(), //$NON-NLS-1$
                    Messages.getString( "HostControlPanel.Tab.Location.Tooltip" ) ); //$NON-NLS-1$

            if( !HostUtil.isMac() )
            {
                this.addTab( Messages.getString( "HostControlPanel.Tab.SystemCheck.Title" ), null, //$NON-NLS-1$
                        new SystemCheckPanel(),
                        Messages.getString( "HostControlPanel.Tab.SystemCheck.Tooltip" ) ); //$NON-NLS-1$
            }

            //
            // Add the time code tab only if the panel says it should be shown.
            //
            final TimecodePanel timecodePanel = new TimecodePanel();

            if( timecodePanel.shouldShow() )
            {
                this.addTab( Messages.getString( "HostControlPanel.Tab.Timecode.Title" ), null, //$NON-NLS-1$
                        timecodePanel, Messages.getString( "HostControlPanel.Tab.Timecode.Tooltip" ) ); //$NON-NLS-1$

                // On each selection change the timecode panel is told true only while it is the
                // selected component.
                this.addChangeListener( new ChangeListener() {
                    public void stateChanged( ChangeEvent event )
                    {
                        timecodePanel.setShowing( getSelectedComponent() == timecodePanel );
                    }
                } );
            }

            this.addTab( Messages.getString( "HostControlPanel.Tab.NetworkTester.Title" ), null, //$NON-NLS-1$
                    new NetworkTesterPanel(), Messages.getString( "HostControlPanel.Tab.NetworkTester.Tooltip" ) ); //$NON-NLS-1$

            this.addTab( Messages.getString( "HostControlPanel.Tab.Appearance.Title" ), null, new AppearancePanel(), //$NON-NLS-1$
                    Messages.getString( "HostControlPanel.Tab.Appearance.Tooltip" ) ); //$NON-NLS-1$

            this.addTab( Messages.getString( "HostControlPanel.Tab.About.Title" ), null, new AboutPanel(), Messages //$NON-NLS-1$
                    .getString( "HostControlPanel.Tab.About.Tooltip" ) ); //$NON-NLS-1$
        }

        private JPanel makeMacServicesOrPasswordPanel()
        {
            return new ServicesPanel( true );
        }

        /**
         * Calls load on each tab implementing IControlPanelTab; it must run after initializeTabs,
         * since before that there are no tabs.
         */
        public void loadTabs()
        {
            int tabCount = this.getTabCount();

            for( int i = 0; i < tabCount; i++ )
            {
                java.awt.Component tab = this.getComponent( i );

                if( tab instanceof IControlPanelTab )
                {
                    IControlPanelTab panel = (IControlPanelTab)tab;
                    panel.load();
                }
            }
        }
    }
}

package com.dratetro.workgroup.controlpanel.host;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The dialog for editing lookup service.
 */
final class LookupServiceDialog
    extends JDialog
{
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INSTANCE DATA MEMBERS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, which equals RESULT_CANCEL. Only a validated OK sets RESULT_OK, so any other
     * way of closing the dialog reads as cancelled.
     */
    private int m_nResult;
    /**
     * These three hold the constructor's values until OK passes validation. On cancel, the getters
     * return exactly what was passed in.
     */
    private String m_strHostName;
    private int m_nPort;
    private boolean m_fExpected;

    // Member variables maintaining visible components

    private JPanel m_contentPane = null;
    private JLabel m_hostLabel = null;
    private JTextField m_tfHostname = null;
    private JLabel m_portLabel = null;
    private JTextField m_tfPort = null;
    private JLabel m_expectedLabel = null;
    private JCheckBox m_cbExpected = null;
    private JPanel m_okPanel = null;
    private JButton m_btnOk = null;
    private JButton m_btnCancel = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final int RESULT_CANCEL = 0;
    private static final int RESULT_OK = 1;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS AND FINALIZERS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    LookupServiceDialog( Frame frame )
    {
        // The defaults are an empty host name, port 4160 and not expected.
        this( frame, "", 4160, false );
    }

    LookupServiceDialog( Frame frame, String strHostName, int nPort, boolean fExpected )
    {
        super( frame );
        m_strHostName = strHostName;
        m_nPort = nPort;
        m_fExpected = fExpected;
        // Because the dialog is modal, showing it blocks the caller until a handler hides it. The
        // caller then reads the result through the getters.
        setModal( true );
        setResizable( false );
        setTitle( Messages.getString( "LookupServiceDialog.Title" ) );
        // The content pane has to be built before the key bindings below. m_btnOk and m_btnCancel
        // are only created inside getOKPanel(), so before this call they are null.
        setContentPane( getJContentPane() );

        // Add key input mappings

        JRootPane rp = getRootPane();

        rp.setDefaultButton( m_btnOk );

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work no matter which field has focus.
        InputMap im = rp.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        im.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false ), "Dialog.Cancel" );
        rp.getActionMap().put( "Dialog.Cancel", new AbstractAction()
            {
            public void actionPerformed( ActionEvent e )
            {
                // Escape clicks the Cancel button, so it goes through the same listener and result
                // as a mouse click.
                m_btnCancel.doClick();
            }
        });

        // Sizes the dialog once all components exist. The dialog is not resizable, so this size is
        // final.
        pack();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private JPanel getJContentPane()
    {
        if ( null == m_contentPane )
        {
            GridBagConstraints gridBagConstraintsHostLabel = new GridBagConstraints();
            gridBagConstraintsHostLabel.gridx = 0;
            gridBagConstraintsHostLabel.gridy = 0;
            gridBagConstraintsHostLabel.anchor = GridBagConstraints.EAST;

            m_hostLabel = new JLabel();
            m_hostLabel.setText( Messages.getString( "LookupServiceDialog.HostnameLabel" ) );

            GridBagConstraints gridBagConstraintsHostField = new GridBagConstraints();
            gridBagConstraintsHostField.gridx = 1;
            gridBagConstraintsHostField.gridy = 0;
            gridBagConstraintsHostField.weightx = 1;
            gridBagConstraintsHostField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsHostField.insets = new Insets( 0, 5, 0, 0 );

            m_tfHostname = new JTextField( m_strHostName );
            m_tfHostname.setColumns( 20 );

            GridBagConstraints gridBagConstraintsPortLabel = new GridBagConstraints();
            gridBagConstraintsPortLabel.gridx = 0;
            gridBagConstraintsPortLabel.gridy = 1;
            gridBagConstraintsPortLabel.anchor = GridBagConstraints.EAST;
            gridBagConstraintsPortLabel.insets = new Insets( 5, 0, 0, 0 );

            m_portLabel = new JLabel();
            m_portLabel.setText( Messages.getString( "LookupServiceDialog.PortLabel" ) );

            GridBagConstraints gridBagConstraintsPortField = new GridBagConstraints();
            gridBagConstraintsPortField.gridx = 1;
            gridBagConstraintsPortField.gridy = 1;
            gridBagConstraintsPortField.weightx = 1;
            gridBagConstraintsPortField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsPortField.insets = new Insets( 5, 5, 0, 0 );

            m_tfPort = new JTextField();
            m_tfPort.setColumns( 5 );
            m_tfPort.setText( Integer.toString( m_nPort ) );

            GridBagConstraints gridBagConstraintsExpectedLabel = new GridBagConstraints();
            gridBagConstraintsExpectedLabel.gridx = 0;
            gridBagConstraintsExpectedLabel.gridy = 2;
            gridBagConstraintsExpectedLabel.anchor = GridBagConstraints.EAST;
            gridBagConstraintsExpectedLabel.insets = new Insets( 5, 0, 0, 0 );

            m_expectedLabel = new JLabel();
            m_expectedLabel.setText( Messages.getString( "LookupServiceDialog.ExpectedLabel" ) );

            GridBagConstraints gridBagConstraintsExpectedCheckBox = new GridBagConstraints();
            gridBagConstraintsExpectedCheckBox.gridx = 1;
            gridBagConstraintsExpectedCheckBox.gridy = 2;
            gridBagConstraintsExpectedCheckBox.anchor = GridBagConstraints.WEST;
            gridBagConstraintsExpectedCheckBox.insets = new Insets( 5, 5, 0, 0 );

            m_cbExpected = new JCheckBox();
            m_cbExpected.setSelected( m_fExpected );

            // The button row spans both columns and has a 20 pixel gap above the fields.
            GridBagConstraints gridBagConstraintsOkPanel = new GridBagConstraints();
            gridBagConstraintsOkPanel.gridx = 0;
            gridBagConstraintsOkPanel.gridy = 3;
            gridBagConstraintsOkPanel.gridwidth = 2;
            gridBagConstraintsOkPanel.insets = new Insets( 20, 0, 0, 0 );

            // Assemble everything

            m_contentPane = new JPanel();
            m_contentPane.setLayout( new GridBagLayout() );
            m_contentPane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
            m_contentPane.add( m_hostLabel, gridBagConstraintsHostLabel );
            m_contentPane.add( m_tfHostname, gridBagConstraintsHostField );
            m_contentPane.add( m_portLabel, gridBagConstraintsPortLabel );
            m_contentPane.add( m_tfPort, gridBagConstraintsPortField );
            m_contentPane.add( m_expectedLabel, gridBagConstraintsExpectedLabel );
            m_contentPane.add( m_cbExpected, gridBagConstraintsExpectedCheckBox );
            m_contentPane.add( getOKPanel(), gridBagConstraintsOkPanel );
        }
        return m_contentPane;
    }

    private JPanel getOKPanel()
    {
        if ( null == m_okPanel )
        {
            // A no-argument GridLayout puts the buttons in one row with equal widths.
            GridLayout gridLayout = new GridLayout();

            m_okPanel = new JPanel();
            m_okPanel.setLayout( gridLayout );
            // The layout is set on the panel before this, but it is the same object, so the gap
            // still applies.
            gridLayout.setHgap( 5 );

            m_btnOk = new JButton();
            m_btnOk.setText( Messages.getString( "LookupServiceDialog.OK.Text" ) );
            m_btnOk.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    handleOKPressed();
                }
            } );
            m_okPanel.add( m_btnOk, null );

            m_btnCancel = new JButton();
            m_btnCancel.setText( Messages.getString( "LookupServiceDialog.Cancel.Text" ) );
            m_btnCancel.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    handleCancelPressed();
                }
            } );
            m_okPanel.add( m_btnCancel, null );
        }
        return m_okPanel;
    }

    /**
     * The fields are copied only if validation passes; otherwise the dialog stays open and the old
     * values remain. The host name text may already have been replaced with the DNS name by
     * validateFields(). parseInt cannot fail here, because a bad port makes validation return
     * false.
     */
    private void handleOKPressed()
    {
        if ( validateFields() )
        {
            setVisible( false );
            m_strHostName = m_tfHostname.getText().trim();
            m_nPort = Integer.parseInt( m_tfPort.getText().trim());
            m_fExpected = m_cbExpected.isSelected();
            m_nResult = RESULT_OK;
        }
    }

    private void handleCancelPressed()
    {
        setVisible( false );
        m_nResult = RESULT_CANCEL;
    }

    /**
     * Returns true only when the port parses to a value from 1 to 65535. The host check can
     * rewrite the host name field, and an unresolvable host is accepted if the user agrees.
     */
    private boolean validateFields()
    {
        // Attempt to resolve the label
        boolean fReturn = true;

        String hostname = m_tfHostname.getText().trim();
        String newName = null;

        // Host name resolution can potentially take a while, so switch the cursor to busy
        // and restore it after.

        Cursor oldCursor = getCursor();
        // Resolution blocks this thread. The finally block puts the old cursor back even if
        // resolution throws.
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        try
        {
            newName = canonicalizeHostname( hostname );
        }
        finally
        {
            setCursor( oldCursor );
        }

        // Null means the locator did not resolve at all.
        if ( null == newName )
        {
            int nResult = JOptionPane.showConfirmDialog( this, "The specified host name could not be resolved" +
                ". Do you want to add it anyway?", getTitle(), JOptionPane.YES_NO_OPTION );
            if ( JOptionPane.YES_OPTION != nResult )
            {
                return false;
            }
        }
        else if ( hostname.equalsIgnoreCase( newName ) )
        {
            // No problem there
            m_tfHostname.setText( newName );
        }
        else
        {
            // They are different. Prompt for change.
            int nResult = JOptionPane.showConfirmDialog( this, "DNS reported the proper host name as '" +
                newName + "'. Do you want to use that name?", getTitle(), JOptionPane.YES_NO_OPTION );
            // If the user answers anything but yes, the field keeps the name as typed.
            if ( JOptionPane.YES_OPTION == nResult )
            {
                m_tfHostname.setText( newName );
            }
        }

        // Port is easy

        try
        {
            // Surrounding spaces are trimmed, so " 4160 " is accepted.
            int nPort = Integer.parseInt( m_tfPort.getText().trim() );
            if ( nPort < 1 || nPort > 65535 )
            {
                JOptionPane.showMessageDialog( this, Messages.getString( "LookupServiceDialog.InvalidPortError" ),
                    Messages.getString( "LookupServiceDialog.InvalidPort.Title" ), JOptionPane.WARNING_MESSAGE );
                fReturn = false;
            }
        }
        catch ( NumberFormatException e )
        {
            JOptionPane.showMessageDialog( this, Messages.getString( "LookupServiceDialog.InvalidPortError" ),
                Messages.getString( "LookupServiceDialog.InvalidPort.Title" ), JOptionPane.WARNING_MESSAGE );
            fReturn = false;
        }

        return fReturn;
    }

    /**
     * Resolves the canonical name for this network location.
     * <p>
     * The canonical name is the fully qualified domain name if it exists. For example, if the locator
     * is set to "blahspot", and DNS is setup to resolve "blahspot.corp.example" to this host as
     * "blahspot.corp.example", the latter is returned. Likewise, if the locator is set to an IP,
     * the actual hostname is resolved (via the system or via DNS).
     *
     * @param   strLocator
     *          The locator that was specified, hostname or IP address. Non-null.
     *
     * @return  The canonical name as described. Null if the given locator does not resolve.
     */
    private String canonicalizeHostname( String strLocator )
    {
        // The order of preference is: a canonical name equal to the locator; a fully qualified
        // name that extends a bare locator; the first name found; the locator itself if only
        // literal addresses came back; otherwise null.
        InetAddress[] addresses = null;

        try
        {
            // This is a blocking operation in Java!

            addresses = InetAddress.getAllByName( strLocator );
        }
        catch ( Exception e )
        {
            // Any failure to resolve, of any exception type, is reported as null, meaning
            // unresolvable.
            return null;
        }

        // First remove the tailing '.' from the locator if any so that
        // comparisons go more smoothly.

        String bareLocator = strLocator.toLowerCase().replaceAll( "\\.$",  "" );

        // Now, try to find the best match. It should either be the IP or a canonical
        // name matching the locator.

        String resolvedHostName = null;
        // Set when at least one address resolved but only back to a literal IP text.
        boolean fIPAddressFound = false;

        for ( InetAddress address : addresses )
        {
            // Trap runtime exceptions from the name resolution as well.

            try
            {
                // If no name is known, getCanonicalHostName() returns the literal address.
                // Anything with ':' (IPv6), or made only of digits and dots (IPv4), counts as a
                // literal.
                String canonicalName = address.getCanonicalHostName();

                // In some cases, the address isn't DNS-resolvable in which case the canonical
                // name will still be a literal address. If so, note it and continue.

                if ( canonicalName.contains( ":" ) || canonicalName.matches( "^[\\d\\.]*$" ) )
                {
                    // We found an address-based name. Remember it but keep looking to see if there is
                    // anything more suitable.

                    fIPAddressFound = true;
                    continue;
                }

                // The name is good, remember it
                if ( null == resolvedHostName )
                {
                    // Keeps the first real name as a fallback, even if it is unrelated to the
                    // locator.
                    resolvedHostName = canonicalName;
                }

                // Remove the tailing '.' in the canonical name if any, for later string comparisons.
                String bareCanonicalName = canonicalName.toLowerCase().replaceAll( "\\.$", "" );

                // Case 1: If the canonical name matches the locator, we're done.

                if ( bareCanonicalName.equals( bareLocator ) )
                {
                    // Returns the name as DNS gave it, keeping its case and any trailing dot. Only
                    // the comparison uses the bare form.
                    return canonicalName;
                }

                // Case 2: If the locator does not contain domain information, see
                // if the canonical name contains the locator. If so, use it.

                if ( bareLocator.contains( "." ) )
                {
                    // The locator contains a FQDN, keep looking.
                    continue;

                }

                // Matching on locator plus "." means "host1" matches "host1.corp.example" but not
                // "host10.corp.example". A locator that already contains a dot never reaches this
                // test.
                if ( bareCanonicalName.startsWith( bareLocator + "." ) )
                {
                    // They're both host names really. The FQDN is good.

                    return canonicalName;
                }
            }
            catch ( RuntimeException e )
            {
                // Consume, any and all.
            }
        }

        // Looks like we've gone through the whole list. Let's just use whatever is there.

        if ( null != resolvedHostName )
        {
            return resolvedHostName;
        }
        if ( fIPAddressFound )
        {
            // Returned unchanged, trailing dot included.
            return strLocator;
        }

        // Not even a valid DNS or a valid IP.

        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PACKAGE PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    boolean isCancelled()
    {
        // True unless OK was pressed and validation passed.
        return RESULT_CANCEL == m_nResult;
    }

    String getHostname()
    {
        return m_strHostName;
    }

    int getPort()
    {
        return m_nPort;
    }

    boolean isExpected()
    {
        return m_fExpected;
    }
}

package com.dratetro.workgroup.controlpanel.host;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.setting.LocationSetting;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.jini.lookup.entry.Location;

/**
 * Tab for editing the building, floor and room of the host's Location. Saving asks for a service
 * restart.
 */
final class LocationPanel extends JPanel implements IControlPanelTab
{
    private static final long serialVersionUID = 1L;
    private static final Logger s_logger = Logger.getLogger( LocationPanel.class.getPackage().getName() );

    private JTextField     m_tfBuilding;
    private JTextField     m_tfFloor;
    private JTextField     m_tfRoom;

    /**
     * Null when nothing is stored or the last read failed. In that case, empty fields count as
     * unchanged.
     */
    private Location       m_location = null;

    public LocationPanel()
    {
        super();
        initialize();
    }

    public boolean isChanged()
    {
        Location dialogLocation = getLocationFromDialog();

        // Without a stored location, whitespace-only fields count as unchanged. For example, a
        // building of "  " is not a change.
        if( null == m_location )
        {
            // Only changed if one or more strings is not empty.
            boolean fIsChanged = !(dialogLocation.building.trim().equals( "" ) ) //$NON-NLS-1$
                    || !(dialogLocation.floor.trim().equals( "" ) ) //$NON-NLS-1$
                    || !(dialogLocation.room.trim().equals( "" ) ); //$NON-NLS-1$
            return fIsChanged;
        }
        // No trimming here, so "A " against a stored "A" counts as a change.
        return !(dialogLocation.equals( m_location ));
    }

    public void load()
    {
        try
        {
            // May return null when no location is stored.
            m_location = LocationSetting.read();
            if( null == m_location )
            {
                setLocationInDialog( new Location( "", "", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            else
            {
                setLocationInDialog( m_location );
            }
        }
        catch( PreferencesException pe )
        {
            // On failure the fields and m_location are both cleared.
            m_location = null;
            s_logger.log( Level.WARNING, "Could not obtain location.", pe );
            setLocationInDialog( new Location( "", "", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    public CommitResult commit() throws CommitException
    {
        // Checked again because commit can be called without a prior isChanged call.
        if( !isChanged() )
        {
            return null;
        }

        Location dialogLocation = getLocationFromDialog();
        try
        {
            // m_location is updated only after the write succeeds. A failed write leaves the panel
            // changed, so a later commit retries.
            LocationSetting.write( dialogLocation );
            m_location = dialogLocation;
            // Flag 2 makes the caller offer to restart services.
            return new CommitResult( 2L );
        }
        catch( BackingStoreException bse )
        {
            throw failCommit( "Could not store location.", Messages //$NON-NLS-1$
                    .getString( "LocationPanel.Commit.BackingStoreException" ), bse ); //$NON-NLS-1$
        }
        catch( SecurityException se )
        {
            throw failCommit( "Denied access to store location.", Messages //$NON-NLS-1$
                    .getString( "LocationPanel.Commit.BackingStoreException" ), se ); //$NON-NLS-1$
        }
        catch( PreferencesException pe )
        {
            throw failCommit( "Unexpected failure to store location.", Messages //$NON-NLS-1$
                    .getString( "LocationPanel.Commit.PreferencesException" ), pe ); //$NON-NLS-1$
        }
    }

    /**
     * The dialog is shown before the exception is returned, because the caller assumes the user
     * has already seen the error. The caller throws what this returns.
     */
    private CommitException failCommit( String logMessage, String dialogMessage, Exception e )
    {
        JOptionPane.showMessageDialog( this, dialogMessage );
        s_logger.log( Level.FINE, logMessage, e );
        return new CommitException( logMessage, e );
    }

    /**
     * Builds a new Location from the raw, untrimmed field text on every call.
     */
    private Location getLocationFromDialog()
    {
        Location tmpLocation = new Location();
        tmpLocation.building = m_tfBuilding.getText();
        tmpLocation.floor = m_tfFloor.getText();
        tmpLocation.room = m_tfRoom.getText();
        return tmpLocation;
    }

    private void setLocationInDialog( Location location )
    {
        m_tfBuilding.setText( location.building );
        m_tfFloor.setText( location.floor );
        m_tfRoom.setText( location.room );
    }

    /**
     * Labels sit in column 0 and stretching text fields in column 1, one row per field, with a
     * filler in row 3.
     */
    private void initialize()
    {
        GridBagConstraints gridBagConstraints3;
        GridBagConstraints gridBagConstraints6;
        GridBagConstraints gridBagConstraints9;
        GridBagConstraints gridBagConstraints2;
        GridBagConstraints gridBagConstraints5;
        GridBagConstraints gridBagConstraints8;
        GridBagConstraints gridBagConstraints1;
        GridBagConstraints gridBagConstraints4;
        GridBagConstraints gridBagConstraints7;
        JLabel lblBuilding = new JLabel();
        JLabel lblFloor = new JLabel();
        JLabel lblRoom = new JLabel();

        this.setLayout( new GridBagLayout() );
        this.setSize( 415, 113 );
        this.setPreferredSize( new Dimension( 450, 113 ) );
        lblBuilding.setText( Messages.getString( "LocationPanel.Building.Label" ) ); //$NON-NLS-1$
        lblBuilding.setHorizontalAlignment( SwingConstants.RIGHT );
        m_tfBuilding = new JTextField();
        m_tfBuilding.setName( "LocationPanel.buildingText" ); //$NON-NLS-1$
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.ipadx = 0;
        gridBagConstraints3.ipady = 6;
        gridBagConstraints3.insets = new Insets( 11, 9, 3, 3 );
        gridBagConstraints3.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.weightx = 1.0D;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.ipadx = 0;
        gridBagConstraints6.ipady = 2;
        gridBagConstraints6.insets = new Insets( 11, 3, 3, 10 );
        lblFloor.setText( Messages.getString( "LocationPanel.Floor.Label" ) ); //$NON-NLS-1$
        lblFloor.setHorizontalAlignment( SwingConstants.RIGHT );
        m_tfFloor = new JTextField();
        m_tfFloor.setName( "LocationPanel.floorText" ); //$NON-NLS-1$
        gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.ipadx = 0;
        gridBagConstraints9.ipady = 6;
        gridBagConstraints9.insets = new Insets( 4, 9, 3, 3 );
        gridBagConstraints9.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.weightx = 1.0D;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.ipadx = 0;
        gridBagConstraints2.ipady = 2;
        gridBagConstraints2.insets = new Insets( 4, 3, 3, 10 );
        lblRoom.setText( Messages.getString( "LocationPanel.Room.Label" ) ); //$NON-NLS-1$
        lblRoom.setHorizontalAlignment( SwingConstants.RIGHT );
        m_tfRoom = new JTextField();
        m_tfRoom.setName( "LocationPanel.roomText" ); //$NON-NLS-1$
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.ipadx = 0;
        gridBagConstraints5.ipady = 6;
        gridBagConstraints5.insets = new Insets( 4, 9, 2, 3 );
        gridBagConstraints5.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.weightx = 1.0D;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.ipadx = 0;
        gridBagConstraints8.ipady = 2;
        gridBagConstraints8.insets = new Insets( 4, 3, 2, 10 );
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.insets = new Insets( 0, 0, 0, 0 ); 
        gridBagConstraints1.weighty = 1.0; /* cause mainpanel to stick to top */

        this.add( lblBuilding, gridBagConstraints3 );
        this.add( m_tfBuilding, gridBagConstraints6 );
        this.add( lblFloor, gridBagConstraints9 );
        this.add( m_tfFloor, gridBagConstraints2 );
        this.add( lblRoom, gridBagConstraints5 );
        this.add( m_tfRoom, gridBagConstraints8 );
        this.add( new JPanel(), gridBagConstraints1 );
    }
}

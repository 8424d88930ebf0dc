/*
 * Edits the building, floor and room of a host location in three text fields and saves them
 * through LocationSetting. load reads the stored value into m_location and the fields, and
 * isChanged compares the fields with m_location. commit writes the fields, makes them the new
 * m_location and asks for a service restart. Read failures are logged and leave the fields blank;
 * write failures show a dialog, are logged and surface as CommitException.
 */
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
 * Serves as a tab of HostControlTabs, which calls load once after the tabs are built and calls
 * commit only when isChanged is true.
 */
final class LocationPanel extends JPanel implements IControlPanelTab
{
    private static final long serialVersionUID = 1L;
    private static final Logger s_logger = Logger.getLogger( LocationPanel.class.getPackage().getName() );

    /**
     * Created in initialize, so every other method relies on the constructor having run.
     */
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

    /**
     * Rebuilds a Location from the fields on every call, so the answer reflects the current text.
     */
    public boolean isChanged()
    {
        Location dialogLocation = getLocationFromDialog();

        // With no stored baseline, whitespace-only fields count as unchanged: building "  ", floor
        // "" and room "" give false, while floor "2" gives true.
        if( null == m_location )
        {
            // Only changed if one or more strings is not empty.
            boolean fIsChanged = !(dialogLocation.building.trim().equals( "" ) ) //$NON-NLS-1$
                    || !(dialogLocation.floor.trim().equals( "" ) ) //$NON-NLS-1$
                    || !(dialogLocation.room.trim().equals( "" ) ); //$NON-NLS-1$
            return fIsChanged;
        }
        // With a baseline, the untrimmed field text is compared through Location.equals.
        return !(dialogLocation.equals( m_location ));
    }

    public void load()
    {
        try
        {
            // The value read becomes the baseline for isChanged; a null read keeps the baseline
            // null and shows blank fields.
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
            // Logged at WARNING only; no dialog is shown for a read failure.
            s_logger.log( Level.WARNING, "Could not obtain location.", pe );
            setLocationInDialog( new Location( "", "", "" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    public CommitResult commit() throws CommitException
    {
        // Checked again so that a direct call with nothing edited writes nothing and returns null,
        // which adds no flags.
        if( !isChanged() )
        {
            return null;
        }

        Location dialogLocation = getLocationFromDialog();
        try
        {
            LocationSetting.write( dialogLocation );
            // Updated only after a successful write, so a failed write keeps the old baseline and
            // isChanged stays true.
            m_location = dialogLocation;
            // The restart flag makes the caller offer to restart services.
            return new CommitResult( CommitResult.FLAG_RESTART_SERVICES );
        }
        catch( BackingStoreException bse )
        {
            throw failCommit( "Could not store location.", Messages //$NON-NLS-1$
                    .getString( "LocationPanel.Commit.BackingStoreException" ), bse ); //$NON-NLS-1$
        }
        catch( SecurityException se )
        {
            // Security and backing-store failures show the same user message; only the log text
            // differs.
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
     * Shows the dialog and logs at FINE, then returns the exception rather than throwing it, so
     * each catch can write throw failCommit and end its path. The commit loop in HostControlTabs
     * catches it without reporting it again.
     */
    private CommitException failCommit( String logMessage, String dialogMessage, Exception e )
    {
        JOptionPane.showMessageDialog( this, dialogMessage );
        s_logger.log( Level.FINE, logMessage, e );
        return new CommitException( logMessage, e );
    }

    private Location getLocationFromDialog()
    {
        // A fresh Location is filled from the raw field text; trimming happens only in the
        // no-baseline branch of isChanged.
        Location location = new Location();
        location.building = m_tfBuilding.getText();
        location.floor = m_tfFloor.getText();
        location.room = m_tfRoom.getText();
        return location;
    }

    private void setLocationInDialog( Location location )
    {
        // load passes either the stored value or an all-blank Location here.
        m_tfBuilding.setText( location.building );
        m_tfFloor.setText( location.floor );
        m_tfRoom.setText( location.room );
    }

    private void initialize()
    {
        GridBagConstraints gridBagConstraintsBuildingLabel;
        GridBagConstraints gridBagConstraintsBuildingField;
        GridBagConstraints gridBagConstraintsFloorLabel;
        GridBagConstraints gridBagConstraintsFloorField;
        GridBagConstraints gridBagConstraintsRoomLabel;
        GridBagConstraints gridBagConstraintsRoomField;
        GridBagConstraints gridBagConstraintsFiller;
        GridBagConstraints gridBagConstraints4;
        GridBagConstraints gridBagConstraints7;
        JLabel lblBuilding = new JLabel();
        JLabel lblFloor = new JLabel();
        JLabel lblRoom = new JLabel();

        // Labels sit in column 0, right-aligned and anchored north-east in their cells. Fields sit
        // in column 1 with weightx 1 and horizontal fill, so only the fields widen when the panel
        // grows.
        this.setLayout( new GridBagLayout() );
        this.setSize( 415, 113 );
        this.setPreferredSize( new Dimension( 450, 113 ) );
        lblBuilding.setText( Messages.getString( "LocationPanel.Building.Label" ) ); //$NON-NLS-1$
        lblBuilding.setHorizontalAlignment( SwingConstants.RIGHT );
        m_tfBuilding = new JTextField();
        m_tfBuilding.setName( "LocationPanel.buildingText" ); //$NON-NLS-1$
        gridBagConstraintsBuildingLabel = new GridBagConstraints();
        gridBagConstraintsBuildingLabel.gridx = 0;
        gridBagConstraintsBuildingLabel.gridy = 0;
        gridBagConstraintsBuildingLabel.ipadx = 0;
        gridBagConstraintsBuildingLabel.ipady = 6;
        gridBagConstraintsBuildingLabel.insets = new Insets( 11, 9, 3, 3 );
        gridBagConstraintsBuildingLabel.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraintsBuildingField = new GridBagConstraints();
        gridBagConstraintsBuildingField.gridx = 1;
        gridBagConstraintsBuildingField.gridy = 0;
        gridBagConstraintsBuildingField.weightx = 1.0D;
        gridBagConstraintsBuildingField.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsBuildingField.ipadx = 0;
        gridBagConstraintsBuildingField.ipady = 2;
        gridBagConstraintsBuildingField.insets = new Insets( 11, 3, 3, 10 );
        lblFloor.setText( Messages.getString( "LocationPanel.Floor.Label" ) ); //$NON-NLS-1$
        lblFloor.setHorizontalAlignment( SwingConstants.RIGHT );
        m_tfFloor = new JTextField();
        m_tfFloor.setName( "LocationPanel.floorText" ); //$NON-NLS-1$
        gridBagConstraintsFloorLabel = new GridBagConstraints();
        gridBagConstraintsFloorLabel.gridx = 0;
        gridBagConstraintsFloorLabel.gridy = 1;
        gridBagConstraintsFloorLabel.ipadx = 0;
        gridBagConstraintsFloorLabel.ipady = 6;
        gridBagConstraintsFloorLabel.insets = new Insets( 4, 9, 3, 3 );
        gridBagConstraintsFloorLabel.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraintsFloorField = new GridBagConstraints();
        gridBagConstraintsFloorField.gridx = 1;
        gridBagConstraintsFloorField.gridy = 1;
        gridBagConstraintsFloorField.weightx = 1.0D;
        gridBagConstraintsFloorField.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsFloorField.ipadx = 0;
        gridBagConstraintsFloorField.ipady = 2;
        gridBagConstraintsFloorField.insets = new Insets( 4, 3, 3, 10 );
        lblRoom.setText( Messages.getString( "LocationPanel.Room.Label" ) ); //$NON-NLS-1$
        lblRoom.setHorizontalAlignment( SwingConstants.RIGHT );
        m_tfRoom = new JTextField();
        m_tfRoom.setName( "LocationPanel.roomText" ); //$NON-NLS-1$
        gridBagConstraintsRoomLabel = new GridBagConstraints();
        gridBagConstraintsRoomLabel.gridx = 0;
        gridBagConstraintsRoomLabel.gridy = 2;
        gridBagConstraintsRoomLabel.ipadx = 0;
        gridBagConstraintsRoomLabel.ipady = 6;
        gridBagConstraintsRoomLabel.insets = new Insets( 4, 9, 2, 3 );
        gridBagConstraintsRoomLabel.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraintsRoomField = new GridBagConstraints();
        gridBagConstraintsRoomField.gridx = 1;
        gridBagConstraintsRoomField.gridy = 2;
        gridBagConstraintsRoomField.weightx = 1.0D;
        gridBagConstraintsRoomField.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsRoomField.ipadx = 0;
        gridBagConstraintsRoomField.ipady = 2;
        gridBagConstraintsRoomField.insets = new Insets( 4, 3, 2, 10 );
        // Row 3 holds an empty JPanel in column 1, the only cell with vertical weight, so it
        // absorbs all extra height.
        gridBagConstraintsFiller = new GridBagConstraints();
        gridBagConstraintsFiller.gridx = 1;
        gridBagConstraintsFiller.gridy = 3;
        gridBagConstraintsFiller.insets = new Insets( 0, 0, 0, 0 ); 
        gridBagConstraintsFiller.weighty = 1.0; /* cause mainpanel to stick to top */

        this.add( lblBuilding, gridBagConstraintsBuildingLabel );
        this.add( m_tfBuilding, gridBagConstraintsBuildingField );
        this.add( lblFloor, gridBagConstraintsFloorLabel );
        this.add( m_tfFloor, gridBagConstraintsFloorField );
        this.add( lblRoom, gridBagConstraintsRoomLabel );
        this.add( m_tfRoom, gridBagConstraintsRoomField );
        this.add( new JPanel(), gridBagConstraintsFiller );
    }
}
